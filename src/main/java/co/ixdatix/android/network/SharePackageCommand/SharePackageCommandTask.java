package co.ixdatix.android.network.SharePackageCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SharePackageCommandTask extends AsyncTask<String, Integer, String> 
{
	private SharePackageCommandRequest[] request = new SharePackageCommandRequest[0];
	private ISharePackageCommandListener listener;
	private Context context;
	private Exception failure;
	
	public SharePackageCommandTask(Context context, SharePackageCommandRequest[] request)
	{
		this.context = context;
		this.request = request;
	}
	
	public SharePackageCommandTask(Context context, SharePackageCommandRequest request)
	{
		this(context, new SharePackageCommandRequest[] { request });
	}
	
	@Override
    protected void onPostExecute(String json) 
	{
        super.onPostExecute(json);
        try 
        {
        	listener.Success(SharePackageCommandResponse.Create(new JSONObject(json)));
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
			return IncodingHelper.Execute(context, true, "Push", parameters);
		} 
		catch (Exception e) 
		{
			failure = e;
			e.printStackTrace();
		}
		return "";
	}
	
	public void On(ISharePackageCommandListener listener)
	{
		this.listener = listener;
		this.execute();
	}

}
