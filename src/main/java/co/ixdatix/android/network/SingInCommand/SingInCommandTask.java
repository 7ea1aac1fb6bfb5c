/*
 * Sends sign-in requests in the background, one after another, and reports the final reply to a
 * listener. Each request's parameters go to the "Push" call, and only the last reply is kept. Any
 * background exception is stored in failure. onPostExecute then parses the reply into a response
 * or an error state. On sets the listener before starting the task.
 */
package co.ixdatix.android.network.SingInCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SingInCommandTask extends AsyncTask<String, Integer, String> 
{
	private SingInCommandRequest[] request = new SingInCommandRequest[0];
	private ISingInCommandListener listener;
	private Context context;
	private Exception failure;
	
	public SingInCommandTask(Context context, SingInCommandRequest[] request)
	{
		this.context = context;
		this.request = request;
	}
	
	public SingInCommandTask(Context context, SingInCommandRequest request)
	{
		this(context, new SingInCommandRequest[] { request });
	}
	
	@Override
    protected void onPostExecute(String json) 
	{
        super.onPostExecute(json);
        try 
        {
        	listener.Success(SingInCommandResponse.Create(new JSONObject(json)));
        }
        catch (ModelStateException e) 
        {
        	listener.Error(e.getState());
		}
        catch (Exception e) 
        {
			e.printStackTrace();
			// The background exception, if one was stored, is reported instead of the error from
			// parsing the empty string.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
        		
    }

	@Override
	protected String doInBackground(String... params) 
	{
		try 
		{
			// The second and later requests run only while the previous reply has a true
			// "success".
			String result = "";
			// each request in turn, stopping at the first one the server refuses
			for (int i = 0; i < request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
			{
				HashMap<String, Object> parameters = request[i].GetParameters(-1);
				// This passes false as the second argument to Execute, where the other command
				// tasks pass true.
				result = IncodingHelper.Execute(context, false, "Push", parameters);
			}
			return result;
		} 
		catch (Exception e) 
		{
			// A reply that is not valid JSON also ends here, through the parse in the loop
			// condition.
			failure = e;
			e.printStackTrace();
		}
		return "";
	}
	
	public void On(ISingInCommandListener listener)
	{
		this.listener = listener;
		this.execute();
	}

}
