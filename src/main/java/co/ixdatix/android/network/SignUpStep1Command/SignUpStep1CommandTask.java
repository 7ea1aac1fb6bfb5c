/*
 * Runs first-step sign-up requests in the background and reports the last reply to a listener.
 * Each request's parameters go to the "Push" call in order, and only the final reply string is
 * kept. Any background exception is stored in failure. onPostExecute parses the reply into a
 * response or an error. On sets the listener and then starts the task.
 */
package co.ixdatix.android.network.SignUpStep1Command;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpStep1CommandTask extends AsyncTask<String, Integer, String> 
{
	private SignUpStep1CommandRequest[] request = new SignUpStep1CommandRequest[0];
	private ISignUpStep1CommandListener listener;
	private Context context;
	private Exception failure;
	
	public SignUpStep1CommandTask(Context context, SignUpStep1CommandRequest[] request)
	{
		this.context = context;
		this.request = request;
	}
	
	public SignUpStep1CommandTask(Context context, SignUpStep1CommandRequest request)
	{
		this(context, new SignUpStep1CommandRequest[] { request });
	}
	
	@Override
    protected void onPostExecute(String json) 
	{
        super.onPostExecute(json);
        try 
        {
        	// If the background step failed, json is "" and parsing throws.
        	listener.Success(SignUpStep1CommandResponse.Create(new JSONObject(json)));
        }
        catch (ModelStateException e) 
        {
        	listener.Error(e.getState());
		}
        catch (Exception e) 
        {
			e.printStackTrace();
			// The stored background exception is preferred to the parse error it causes later.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
        		
    }

	@Override
	protected String doInBackground(String... params) 
	{
		try 
		{
			// A request after the first is sent only if the previous reply has a true "success". A
			// reply without that key stops the loop.
			String result = "";
			// each request in turn, stopping at the first one the server refuses
			for (int i = 0; i < request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
			{
				HashMap<String, Object> parameters = request[i].GetParameters(-1);
				result = IncodingHelper.Execute(context, true, "Push", parameters);
			}
			return result;
		} 
		catch (Exception e) 
		{
			// This also catches a reply that is not valid JSON, because the loop condition parses
			// it.
			failure = e;
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * A task can execute only once, so a retry needs a new task.
	 */
	public void On(ISignUpStep1CommandListener listener)
	{
		this.listener = listener;
		this.execute();
	}

}
