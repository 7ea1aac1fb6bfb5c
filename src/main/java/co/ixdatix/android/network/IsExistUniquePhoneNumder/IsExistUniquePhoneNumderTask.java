/*
 * Runs one phone number query off the UI thread and reports to a listener. On saves the listener
 * and starts the task. doInBackground sends the first request's parameters through
 * IncodingHelper.Execute with true as its flag. onPostExecute turns the reply into a response for
 * Success, or into model-state entries for Error.
 */
package co.ixdatix.android.network.IsExistUniquePhoneNumder;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class IsExistUniquePhoneNumderTask extends AsyncTask<String, Integer, String>{
	private IsExistUniquePhoneNumderRequest[] request = new IsExistUniquePhoneNumderRequest[]{};
	private Context context;
	/**
	 * Written on the background thread when the call throws. It is reported in preference to the
	 * JSONException that the empty result then causes.
	 */
	private Exception failure;
	
	public IsExistUniquePhoneNumderTask(Context context, IsExistUniquePhoneNumderRequest[] request) {
		super();
		this.context = context;
		this.request = request;
	}
	
	public IsExistUniquePhoneNumderTask(Context context, IsExistUniquePhoneNumderRequest request) {
		this(context, new IsExistUniquePhoneNumderRequest[]{request});
	}
	
	private IIsExistUniquePhoneNumderListener listener;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			listener.Success(IsExistUniquePhoneNumderResponse.Create(new JSONObject(result)));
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
			// Only request[0] is used. If the array is empty, the index error is caught and stored
			// in failure.
			parameters = request[0].GetParameters(-1);
		
	      return IncodingHelper.Execute(context, true, "Query", parameters);
	    }catch (Exception e) {
	      failure = e;
	      e.printStackTrace();
	    }
		return "";
	}

	/**
	 * The listener is assigned before execute because onPostExecute relies on it. A second call to
	 * On on the same task fails inside AsyncTask.
	 */
	public void On(IIsExistUniquePhoneNumderListener listener){
		this.listener = listener;
		this.execute();
	};
}
