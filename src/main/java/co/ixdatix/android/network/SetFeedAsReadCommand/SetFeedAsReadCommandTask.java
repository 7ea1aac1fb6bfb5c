package co.ixdatix.android.network.SetFeedAsReadCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SetFeedAsReadCommandTask extends AsyncTask<String, Integer, String> {
    private ISetFeedAsReadCommandListener listener;
    private Context context;
    private Exception failure;
    private SetFeedAsReadCommandRequest[] request = new SetFeedAsReadCommandRequest[0];

    public SetFeedAsReadCommandTask(Context context, SetFeedAsReadCommandRequest[] request)
    {
        this.context = context;
        this.request = request;
    }
    public SetFeedAsReadCommandTask(Context context, SetFeedAsReadCommandRequest request)
    {
        this(context, new SetFeedAsReadCommandRequest[] { request });
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            SetFeedAsReadCommandResponse response = SetFeedAsReadCommandResponse.Create(new JSONObject(result));
            this.listener.Success(response);
        } catch (ModelStateException e) {
            this.listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            HashMap<String, Object> incodingParams = new HashMap<String, Object>();
            incodingParams = this.request[0].GetParameters(-1);

            return IncodingHelper.Execute(this.context, true, "Push", incodingParams);
        }
        catch (Exception ex)
        {
            failure = ex;
            ex.printStackTrace();
            return "";
        }
    }

    public void On(ISetFeedAsReadCommandListener listener)
    {
        this.listener = listener;

        this.execute();
    }
}
