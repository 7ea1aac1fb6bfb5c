/*
 * Runs one email uniqueness query on a background thread and reports the outcome to a listener. On
 * stores the listener and starts the task. doInBackground sends the first request's parameters
 * through IncodingHelper.Execute. onPostExecute then parses the reply and calls Success, or calls
 * Error with the server's model state or an error state built from the failure.
 */
package co.ixdatix.android.network.IsEmailUniqueQueryBySignUp;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class IsEmailUniqueQueryBySignUpTask extends AsyncTask<String, Integer, String>{
	private IsEmailUniqueQueryBySignUpRequest[] request = new IsEmailUniqueQueryBySignUpRequest[]{};
	private Context context;
	/**
	 * Set when the background call throws. In that case the result is the empty string and its
	 * parse fails, so this stored cause is reported instead of the parse error.
	 */
	private Exception failure;
	
	public IsEmailUniqueQueryBySignUpTask(Context context, IsEmailUniqueQueryBySignUpRequest[] request) {
		super();
		this.context = context;
		this.request = request;
	}
	
	public IsEmailUniqueQueryBySignUpTask(Context context, IsEmailUniqueQueryBySignUpRequest request) {
		this(context, new IsEmailUniqueQueryBySignUpRequest[]{request});
	}
	
	private IIsEmailUniqueQueryBySignUpListener listener;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			listener.Success(IsEmailUniqueQueryBySignUpResponse.Create(new JSONObject(result)));
		} catch (ModelStateException e) {
				listener.Error(e.getState());
		} catch (Exception e) {
		      e.printStackTrace();
		      listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, Object> parameters = new HashMap<>();
			// Only the first request is sent, and -1 asks for keys without an index prefix. An
			// empty array throws here and ends up in failure.
			parameters = request[0].GetParameters(-1);
		
	      return IncodingHelper.Execute(context, false, "Query", parameters);
	    }catch (Exception e) {
	      failure = e;
	      e.printStackTrace();
	    }
		return "";
	}

	/**
	 * The listener has to be set before execute because onPostExecute calls it, and AsyncTask
	 * allows only one execute per instance.
	 */
	public void On(IIsEmailUniqueQueryBySignUpListener listener){
		this.listener = listener;
		this.execute();
	};
}
