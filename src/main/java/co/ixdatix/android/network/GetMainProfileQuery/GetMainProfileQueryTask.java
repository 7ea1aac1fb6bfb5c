/*
 * Runs the main-profile query off the main thread and hands the parsed ContactModel to a listener.
 * On stores the listener and starts the task. doInBackground sends the first request through
 * IncodingHelper.Execute; on an exception it keeps it in failure and returns an empty string.
 * onPostExecute then parses the reply on the UI thread.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMainProfileQueryTask extends AsyncTask<String, Integer, String> {
	private GetMainProfileQueryRequest[] request = new GetMainProfileQueryRequest[0];
	private Context context;
	private Exception failure;
	private IGetMainProfileQueryListener listener;

	public GetMainProfileQueryTask(Context context_, GetMainProfileQueryRequest[] request_) {
		context = context_;
		request = request_;
	}

	public GetMainProfileQueryTask(Context context_, GetMainProfileQueryRequest request) {
		this(context_, new GetMainProfileQueryRequest[]{request});
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try {
			JSONObject parent = new JSONObject(result);
			listener.Success(ContactModel.Create(parent));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
		} catch (Exception e) {
			e.printStackTrace();

			// Builds a single invalid error state by hand; its message comes from the background
			// failure when there was one, since the empty reply it leaves would otherwise be
			// reported as a JSON parse error.
			JsonModelStateData jsonModelStateData[] = {new JsonModelStateData()};
			jsonModelStateData[0].isValid = false;
			jsonModelStateData[0].errorMessage = (failure != null ? failure : e).getMessage();

			listener.Error(jsonModelStateData);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters = request[0].GetParameters(-1);

			return IncodingHelper.Execute(context, true, "Query", parameters);
		} catch (Exception ex) {
			failure = ex;
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * Call once per task: AsyncTask allows execute only once, and listener must be set before
	 * onPostExecute uses it.
	 */
	public void On(IGetMainProfileQueryListener listener_) {
		listener = listener_;

		execute();
	}
}
