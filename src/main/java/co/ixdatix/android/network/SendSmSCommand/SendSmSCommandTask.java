package co.ixdatix.android.network.SendSmSCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SendSmSCommandTask extends AsyncTask<String, Integer, String>
{
    private SendSmSCommandRequest[] request = new SendSmSCommandRequest[0];

    private Context context;
    private Exception failure;

    private ISendSmSCommandListener listener;

    public SendSmSCommandTask(Context context, SendSmSCommandRequest[] request)
    {
        this.context = context;
        this.request = request;

    }

    public SendSmSCommandTask(Context context, SendSmSCommandRequest request)
    {
        this(context, new SendSmSCommandRequest[] { request });
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        try
        {
            this.listener.Success(SendSmSCommandResponse.Create(new JSONObject(result)));
        }
        catch (ModelStateException e)
        {
           this.listener.Error(e.getState());
        }
         catch (Exception e)
        {
            e.printStackTrace();
            this.listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

    @Override
    protected String doInBackground(String... unused)
    {
        try
        {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            String strategy = "Push";

            parameters = this.request[0].GetParameters(-1);

            return IncodingHelper.Execute(this.context, true, strategy, parameters);
        }
        catch (Exception e)
        {
            failure = e;
            e.printStackTrace();
            return "";
        }
    }

    public void On(ISendSmSCommandListener listener)
    {
        this.listener = listener;
        this.execute();
    }
}
