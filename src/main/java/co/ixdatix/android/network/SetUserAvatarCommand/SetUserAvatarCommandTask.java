/*
 * Uploads avatar requests on a background thread and reports to an ISetUserAvatarCommandListener
 * on the UI thread. On sets the listener and calls execute. doInBackground sends the requests in
 * order through IncodingHelper.Execute, stops after a reply without success true, and returns the
 * last reply. Unlike the other command tasks, a background failure here also tries to stop the
 * progress display and show a notification on the calling BaseActivity. onPostExecute also builds
 * its own single-entry error array from an exception message.
 */
package co.ixdatix.android.network.SetUserAvatarCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.BaseActivity;
import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SetUserAvatarCommandTask extends AsyncTask<String, Integer, String> {
    private ISetUserAvatarCommandListener listener;
    private Context context;
    private Exception failure;
    private SetUserAvatarCommandRequest[] request = new SetUserAvatarCommandRequest[0];

    public SetUserAvatarCommandTask(Context context, SetUserAvatarCommandRequest[] request)
    {
        this.context = context;
        this.request = request;
    }
    public SetUserAvatarCommandTask(Context context, SetUserAvatarCommandRequest request)
    {
        this(context, new SetUserAvatarCommandRequest[] { request });
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            SetUserAvatarCommandResponse response = SetUserAvatarCommandResponse.Create(new JSONObject(result));
            this.listener.Success(response);
        } catch (ModelStateException e) {
            this.listener.Error(e.getState());
        } catch (Exception e) {
            // Only errorMessage is filled; it comes from failure when the background phase threw,
            // and it may be null if that exception has no message.
            JsonModelStateData[] error = new JsonModelStateData[] { new JsonModelStateData() };
            error[0].errorMessage = (failure != null ? failure : e).getMessage();
            this.listener.Error(error);

            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            HashMap<String, Object> incodingParams = new HashMap<String, Object>();
            String result = "";
            // each request in turn, stopping at the first one the server refuses
            for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
            {
                incodingParams = this.request[i].GetParameters(-1);
                result = IncodingHelper.Execute(this.context, true, "Push", incodingParams);
            }
            return result;
        }
        catch (Exception ex)
        {
            failure = ex;
            // The casts fail when the context is not a BaseActivity; the empty catch swallows
            // that, so the empty reply is still returned.
            try {
                ((BaseActivity)this.context).stopProgress();
                ((BaseActivity)this.context).showNotification("Error connecting to internet", 0xffff0000);
            } catch (Exception e2) {
            }
            ex.printStackTrace();
            return "";
        }
    }

    public void On(ISetUserAvatarCommandListener listener)
    {
        this.listener = listener;

        this.execute();
    }
}
