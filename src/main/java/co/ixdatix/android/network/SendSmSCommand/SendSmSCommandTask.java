/*
 * Runs send-SMS-command requests on a background thread and reports the outcome on the UI thread
 * to an ISendSmSCommandListener. On stores the listener and starts the task. doInBackground then
 * posts each request in turn through IncodingHelper.Execute. onPostExecute parses the last reply
 * through SendSmSCommandResponse.Create and calls Success, or calls Error with server model state
 * or a wrapped exception.
 */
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
    /**
     * Set only by doInBackground when it fails. onPostExecute reads it later, so the background
     * exception is reported instead of the parse error caused by the empty result string.
     */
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
            // If the background step failed or the request array was empty, result is "". new
            // JSONObject("") then throws and control goes to the generic catch below.
            this.listener.Success(SendSmSCommandResponse.Create(new JSONObject(result)));
        }
        catch (ModelStateException e)
        {
           // Model-state errors come from Verify inside Create, and their entries go straight to
           // the listener.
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

            String result = "";
            // each request in turn, stopping at the first one the server refuses
            for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
            {
                parameters = this.request[i].GetParameters(-1);
                result = IncodingHelper.Execute(this.context, true, strategy, parameters);
            }
            return result;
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
        // AsyncTask allows only one execution, so a second call to On on the same task throws
        // IllegalStateException. The listener is assigned before execute because onPostExecute
        // relies on it.
        this.execute();
    }
}
