/*
 * Sends the default countries request as an unauthorized Query on a background thread, so no
 * stoken header is sent, and hands the parsed response or an error state to the listener set by
 * On.
 */
package co.ixdatix.android.network.GetCountriesQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCountriesQueryTask extends AsyncTask<String, Integer, String> {
	/**
	 * Starts empty and is replaced in the constructor by one default request.
	 */
	private GetCountriesQueryRequest[] request = new GetCountriesQueryRequest[0];
	private Context context;
	private Exception failure;
	private IGetCountriesQueryListener listener;

	public GetCountriesQueryTask(Context context) {
		this.context = context;
		this.request = new GetCountriesQueryRequest[] { new GetCountriesQueryRequest() };
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			listener.Success(GetCountriesQueryResponse.Create(new JSONObject(result)));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request leaves an empty body; the JSON parse then fails here, and the
			// original exception is what gets reported.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters = request[0].GetParameters(-1);

			return IncodingHelper.Execute(context, false, "Query", parameters);
		} catch (Exception ex) {
			failure = ex;
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * Sets the listener and starts the task in one step; a task instance can be executed only
	 * once.
	 */
	public void On(IGetCountriesQueryListener listener) {
		this.listener = listener;

		execute();
	}
}
