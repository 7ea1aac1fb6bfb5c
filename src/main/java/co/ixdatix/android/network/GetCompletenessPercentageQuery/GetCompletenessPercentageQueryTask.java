/*
 * Runs one authorized Query call off the UI thread and delivers the parsed
 * GetCompletenessPercentageQueryResponse, or an error state, to the listener given to On.
 */
package co.ixdatix.android.network.GetCompletenessPercentageQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCompletenessPercentageQueryTask extends AsyncTask<String, Integer, String>
{
	private Context context;
	private Exception failure;
	private GetCompletenessPercentageQueryRequest[] request;
	private IGetCompletenessPercentageQueryListener listener;

	public GetCompletenessPercentageQueryTask(Context context)
	{
		this.context = context;
		this.request = new GetCompletenessPercentageQueryRequest[] { new GetCompletenessPercentageQueryRequest() };
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try
		{
			// If doInBackground failed it returned "", so new JSONObject("") throws here and the
			// listener gets the stored network failure instead of the parse error.
			this.listener.Success(GetCompletenessPercentageQueryResponse.Create(new JSONObject(result)));
		}
		catch (ModelStateException ex)
		{
			this.listener.Error(ex.getState());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			this.listener.Error(IncodingHelper.errorState(failure != null ? failure : ex));
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			HashMap<String, Object> parameters = new HashMap<String, Object>();

			// Index -1 asks the request for unindexed parameter names.
			parameters = this.request[0].GetParameters(-1);

			return IncodingHelper.Execute(this.context, true, "Query", parameters);
		}
		catch (Exception ex)
		{
			failure = ex;
			ex.printStackTrace();
			return "";
		}
	}

	public void On(IGetCompletenessPercentageQueryListener listener)
	{
		// The listener must be set before execute, because onPostExecute calls it unconditionally;
		// AsyncTask allows one execute, so On works once per task.
		this.listener = listener;

		this.execute();
	}
}
