/*
 * Posts SetTravelPhoneCommand requests from a background thread and passes the result to an
 * ISetTravelPhoneCommandListener. On must be called to start the task, because it both sets the
 * listener that onPostExecute relies on and calls execute. Requests run in array order, and a
 * later one is sent only while the previous reply parses as JSON with success true. The last reply
 * received becomes the input to onPostExecute.
 */
package co.ixdatix.android.network.SetTravelPhoneCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SetTravelPhoneCommandTask extends AsyncTask<String, Integer, String> {
    private ISetTravelPhoneCommandListener listener;
    private Context context;
    /**
     * Holds the exception caught by doInBackground, so that onPostExecute can report it instead of
     * the parse error from the empty reply.
     */
    private Exception failure;
    private SetTravelPhoneCommandRequest[] request = new SetTravelPhoneCommandRequest[0];

    public SetTravelPhoneCommandTask(Context context, SetTravelPhoneCommandRequest[] request)
    {
        this.context = context;
        this.request = request;
    }
    public SetTravelPhoneCommandTask(Context context, SetTravelPhoneCommandRequest request)
    {
        this(context, new SetTravelPhoneCommandRequest[] { request });
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            SetTravelPhoneCommandResponse response = SetTravelPhoneCommandResponse.Create(new JSONObject(result));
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
            String result = "";
            // each request in turn, stopping at the first one the server refuses
            for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
            {
                // For two requests where the first reply has success false, only the first is sent
                // and its reply is returned.
                incodingParams = this.request[i].GetParameters(-1);
                result = IncodingHelper.Execute(this.context, true, "Push", incodingParams);
            }
            return result;
        }
        catch (Exception ex)
        {
            failure = ex;
            ex.printStackTrace();
            return "";
        }
    }

    public void On(ISetTravelPhoneCommandListener listener)
    {
        this.listener = listener;

        this.execute();
    }
}
