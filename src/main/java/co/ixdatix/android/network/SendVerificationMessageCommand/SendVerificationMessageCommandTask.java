/*
 * Sends one or more send-verification-message requests in a single server call on a background
 * thread and reports the result to an ISendVerificationMessageCommandListener on the UI thread. On
 * sets the listener and starts execution. doInBackground builds one parameter map and calls
 * IncodingHelper.Execute once. onPostExecute turns the reply into a response through Create, or
 * turns model state or an exception into error entries.
 */
package co.ixdatix.android.network.SendVerificationMessageCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SendVerificationMessageCommandTask extends AsyncTask<String, Integer, String>
{
    private SendVerificationMessageCommandRequest[] request = new SendVerificationMessageCommandRequest[0];

    private Context context;
    /**
     * Records the exception from doInBackground so onPostExecute can report it in place of the
     * JSON parse failure on the empty result.
     */
    private Exception failure;

    private ISendVerificationMessageCommandListener listener;

    public SendVerificationMessageCommandTask(Context context, SendVerificationMessageCommandRequest[] request)
    {
        this.context = context;
        this.request = request;

    }

    public SendVerificationMessageCommandTask(Context context, SendVerificationMessageCommandRequest request)
    {
        this(context, new SendVerificationMessageCommandRequest[] { request });
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        try
        {
            // A failed background step leaves result as "", and parsing it throws into the generic
            // catch.
            this.listener.Success(SendVerificationMessageCommandResponse.Create(new JSONObject(result)));
        }
        catch (ModelStateException e)
        {
           this.listener.Error(e.getState());
        }
         catch (Exception e)
        {
            e.printStackTrace();
            // When failure is set, the original background exception is reported. Otherwise the
            // exception caught here is reported.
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

            // A single request is posted with the "Push" strategy and unprefixed keys.
            if (this.request.length == 1)
            {
                parameters = this.request[0].GetParameters(-1);
            }
            else
            {
                // Any other count, including an empty array, uses "Composite" with indexed keys.
                // Two requests give "[0].PhoneNumber" and "[1].PhoneNumber". Each request's
                // "incType" lands on the same key, so the map keeps one entry. With zero requests
                // the map stays empty but Execute is still called.
                strategy = "Composite";
                for (Integer index = 0; index < this.request.length; index++)
                {
                    parameters.putAll(this.request[index].GetParameters(index));
                }
            }

            return IncodingHelper.Execute(this.context, true, strategy, parameters);
        }
        catch (Exception e)
        {
            failure = e;
            e.printStackTrace();
            return "";
        }
    }

    public void On(ISendVerificationMessageCommandListener listener)
    {
        this.listener = listener;
        // execute may run only once per AsyncTask instance, so each new call needs a new task. The
        // listener must be set first because onPostExecute uses it.
        this.execute();
    }
}
