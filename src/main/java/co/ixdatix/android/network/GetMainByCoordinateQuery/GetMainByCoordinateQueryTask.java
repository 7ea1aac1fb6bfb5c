/*
 * Runs one coordinate lookup off the main thread and reports the parsed records to a listener. On
 * stores the listener and starts the task; doInBackground sends the first request through
 * IncodingHelper.Execute; onPostExecute parses the reply on the UI thread. A background exception
 * is kept in failure so the error report can name it.
 */
package co.ixdatix.android.network.GetMainByCoordinateQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMainByCoordinateQueryTask extends AsyncTask<String, Integer, String> {
	private GetMainByCoordinateQueryRequest[] request = {};
	private Context context;
	private Exception failure;
	private IGetMainByCoordinateQueryListener listener;

	public GetMainByCoordinateQueryTask(Context context, GetMainByCoordinateQueryRequest[] request_) {
		this.context = context;
		request = request_;
	}

	public GetMainByCoordinateQueryTask(Context context, GetMainByCoordinateQueryRequest request) {
		this(context, new GetMainByCoordinateQueryRequest[]{request});
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try {
			JSONObject parent = new JSONObject(result);

			listener.Success(GetMainByCoordinateQueryResponse.Create(parent));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request leaves an empty result, which makes the JSONObject constructor
			// throw; preferring failure reports the request error instead of that parse error.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// Only the first request is sent, with index -1 so the keys carry no prefix.
			parameters = request[0].GetParameters(-1);

			return IncodingHelper.Execute(context, false, "Query", parameters);
		} catch (Exception ex) {
			failure = ex;
			ex.printStackTrace();
		}

		return "";
	}

	public void On(IGetMainByCoordinateQueryListener listener_) {
		listener = listener_;

		execute();
	}
}
