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
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
        		
    }

	@Override
	protected String doInBackground(String... params) 
	{
		try 
		{
			HashMap<String, Object> headers = new HashMap<String, Object>();
			HashMap<String, Object> parameters = request[0].GetParameters(-1);
			return IncodingHelper.Execute(context, false, "Push", parameters);
		} 
		catch (Exception e) 
		{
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
