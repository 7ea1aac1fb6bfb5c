/*
 * Sends one or more password recovery requests off the UI thread and hands the outcome to a
 * listener. On stores the listener and starts the task, so nothing runs until it is called.
 * doInBackground posts each request's form in order and returns the last reply text. onPostExecute
 * then parses that text on the UI thread and calls either Success or Error. The failure field
 * carries an exception from the background step over to onPostExecute.
 */
package co.ixdatix.android.network.RecoveryPasswordCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class RecoveryPasswordCommandTask extends AsyncTask<String, Integer, String> {
	private IRecoveryPasswordCommandListener listener;
	private Context context;
	/**
	 * Set only when doInBackground throws; onPostExecute prefers it over the parse error that the
	 * resulting empty string causes.
	 */
	private Exception failure;

	private RecoveryPasswordCommandRequest[] request = new RecoveryPasswordCommandRequest[0];

    public RecoveryPasswordCommandTask(Context context, RecoveryPasswordCommandRequest[] request){
		this.context = context;
		this.request = request;
	}

    public RecoveryPasswordCommandTask(Context context, RecoveryPasswordCommandRequest request) {
        this(context, new RecoveryPasswordCommandRequest[] { request });
    }

	@Override
	protected void onPostExecute(String string) {
		super.onPostExecute(string);

		try {
            listener.Success(RecoveryPasswordCommandResponse.Create(new JSONObject(string)));
		} catch (ModelStateException e) {
			// A ModelStateException from Create passes its state list straight to the listener.
			listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();
            // After a background failure the empty result cannot be parsed, so this reports the
            // stored network or form error instead of that JSON error.
            listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

	@Override
	protected String doInBackground(String... params) {
		try {
            HashMap<String, Object> form = new HashMap<String, Object>();

            // With a zero-length request array the loop never runs, and this empty string reaches
            // onPostExecute, which reports it through Error.
            String result = "";
            // each request in turn, stopping at the first one the server refuses
            for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++) {
                // Index -1 gives unprefixed keys, because each request goes out in its own call.
                form = this.request[i].GetParameters(-1);
                result = IncodingHelper.Execute(this.context, true, "Push", form);
            }
            return result;
		} catch (Exception e) {
			failure = e;
			e.printStackTrace();
		}

		return "";
    }

    public void On(IRecoveryPasswordCommandListener listener) {
        this.listener = listener;

        // AsyncTask allows execute only once per instance, so calling On a second time on the same
        // task throws IllegalStateException.
        this.execute();
    }
}
