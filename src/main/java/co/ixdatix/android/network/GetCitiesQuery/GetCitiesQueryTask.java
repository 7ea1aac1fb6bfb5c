/*
 * Runs a city lookup in the background and delivers the cities to a listener. On() sets the
 * listener and starts the task. doInBackground sends the first request as a Query and returns the
 * raw reply text, and onPostExecute parses it on the main thread. A background exception is saved
 * in failure and an empty string is returned, so the parse fails and the saved exception is
 * reported.
 */
package co.ixdatix.android.network.GetCitiesQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCitiesQueryTask extends AsyncTask<String, Integer, String>
{
	private Context context;
	private Exception failure;
	private GetCitiesQueryRequest[] request;
	private IGetCitiesQueryListener listener;

	public GetCitiesQueryTask(Context context, GetCitiesQueryRequest[] request)
	{
		this.context = context;
		this.request = request;
	}

	public GetCitiesQueryTask(Context context, GetCitiesQueryRequest request)
	{
		this(context, new GetCitiesQueryRequest[] { request });
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try
		{
			this.listener.Success(GetCitiesQueryResponse.Create(new JSONObject(result)));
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

			// Only request[0] is used; an empty array throws here and is handled by the catch
			// below.
			parameters = this.request[0].GetParameters(-1);

			return IncodingHelper.Execute(this.context, false, "Query", parameters);
		}
		catch (Exception ex)
		{
			failure = ex;
			ex.printStackTrace();
			return "";
		}
	}

	public void On(IGetCitiesQueryListener listener)
	{
		this.listener = listener;

		this.execute();
	}
}
