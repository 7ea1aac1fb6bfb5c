/*
 * Sends feed removal requests on a background thread and reports to a listener on the UI thread.
 * On must be called to attach the listener and start the work. doInBackground pushes each
 * request's form in turn and passes the last reply text to onPostExecute. onPostExecute builds the
 * response from that text and picks either Success or Error. failure links the two phases when the
 * background step throws.
 */
package co.ixdatix.android.network.RemoveFeedCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class RemoveFeedCommandTask extends AsyncTask<String, Integer, String> {
	private IRemoveFeedCommandListener listener;
	private Context context;
	/**
	 * Holds the exception from doInBackground, if any, so the listener sees the real cause rather
	 * than a later parse error.
	 */
	private Exception failure;

	private RemoveFeedCommandRequest[] request = new RemoveFeedCommandRequest[0];

    public RemoveFeedCommandTask(Context context, RemoveFeedCommandRequest[] request){
		this.context = context;
		this.request = request;
	}

    public RemoveFeedCommandTask(Context context, RemoveFeedCommandRequest request) {
        this(context, new RemoveFeedCommandRequest[] { request });
    }

	@Override
	protected void onPostExecute(String string) {
		super.onPostExecute(string);

		try {
            listener.Success(RemoveFeedCommandResponse.Create(new JSONObject(string)));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result after a background failure fails to parse here, and the stored
            // failure is reported instead of that JSON error.
            listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

	@Override
	protected String doInBackground(String... params) {
		try {
            HashMap<String, Object> form = new HashMap<String, Object>();

            // Stays empty if the array has no requests, and onPostExecute then turns that empty
            // string into an Error call.
            String result = "";
            // each request in turn, stopping at the first one the server refuses
            for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++) {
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

    public void On(IRemoveFeedCommandListener listener) {
        this.listener = listener;

        // Each AsyncTask instance can execute once, so each removal run needs a new task object.
        this.execute();
    }
}
