/*
 * Fetches a blockchain balance in the background and hands it to a listener. On() sets the
 * listener and starts the task. doInBackground sends the first request as a Query and returns the
 * raw reply, and onPostExecute parses it on the main thread. An exception on the background thread
 * is saved in failure and an empty string is returned, so parsing fails and the saved exception is
 * reported rather than the parse error.
 */
package co.ixdatix.android.network.GetBlockchainBalanceQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetBlockchainBalanceQueryTask extends AsyncTask<String, Integer, String>
{
	private Context context;
	private Exception failure;
	private GetBlockchainBalanceRequest[] request;
	private IGetBlockchainBalanceQueryListener listener;

	public GetBlockchainBalanceQueryTask(Context context, GetBlockchainBalanceRequest[] request)
	{
		this.context = context;
		this.request = request;
	}

	public GetBlockchainBalanceQueryTask(Context context, GetBlockchainBalanceRequest request)
	{
		this(context, new GetBlockchainBalanceRequest[] { request });
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try
		{
			this.listener.Success(GetBlockchainBalanceResponse.Create(new JSONObject(result)));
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

			// Only request[0] is sent and other array entries are ignored; an empty array throws
			// here and ends in the catch.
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

	public void On(IGetBlockchainBalanceQueryListener listener)
	{
		this.listener = listener;

		this.execute();
	}
}
