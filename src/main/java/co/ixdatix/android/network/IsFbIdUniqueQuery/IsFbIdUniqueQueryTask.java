/*
 * Runs one Facebook token uniqueness query on a background thread. On saves the listener and
 * starts the task. doInBackground sends the first request through IncodingHelper.Execute.
 * onPostExecute parses the reply and calls Success, or calls Error with model state or with an
 * error built from the failure.
 */
package co.ixdatix.android.network.IsFbIdUniqueQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class IsFbIdUniqueQueryTask extends AsyncTask<String, Integer, String>{
	private IsFbIdUniqueQueryRequest[] request = new IsFbIdUniqueQueryRequest[]{};
	private Context context;
	/**
	 * Holds any exception thrown in the background so that it, rather than the parse error on the
	 * empty result, reaches Error.
	 */
	private Exception failure;
	
	public IsFbIdUniqueQueryTask(Context context, IsFbIdUniqueQueryRequest[] request) {
		super();
		this.context = context;
		this.request = request;
	}
	
	public IsFbIdUniqueQueryTask(Context context, IsFbIdUniqueQueryRequest request) {
		this(context, new IsFbIdUniqueQueryRequest[]{request});
	}
	
	private IIsFbIdUniqueQueryListener listener;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			listener.Success(IsFbIdUniqueQueryResponse.Create(new JSONObject(result)));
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
			// Sends the first request only, with unprefixed keys because of the -1.
			parameters = request[0].GetParameters(-1);
		
	      return IncodingHelper.Execute(context, false, "Query", parameters);
	    }catch (Exception e) {
	      failure = e;
	      e.printStackTrace();
	    }
		return "";
	}

	/**
	 * Sets the listener before execute, since onPostExecute calls it on the UI thread.
	 */
	public void On(IIsFbIdUniqueQueryListener listener){
		this.listener = listener;
		this.execute();
	};
}
