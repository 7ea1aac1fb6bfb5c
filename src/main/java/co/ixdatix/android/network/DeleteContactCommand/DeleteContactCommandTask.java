/*
 * Deletes one or more contacts on a background thread, one Push call per contact, and reports the
 * last reply to a listener on the UI thread. On sets the listener just before execute.
 * onPostExecute either passes a parsed response to Success or turns a ModelStateException or other
 * failure into Error entries.
 */
package co.ixdatix.android.network.DeleteContactCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteContactCommandTask extends AsyncTask<String, Integer, String>{
	private DeleteContactCommandRequest[] request = new DeleteContactCommandRequest[0];
	private IDeleteContactCommandListener listener;
	private Context context;
	private Exception failure;
		//constructors 
	public DeleteContactCommandTask(Context context,	DeleteContactCommandRequest request){
		this(context, new DeleteContactCommandRequest[]{request});
	}
	public DeleteContactCommandTask(Context context, DeleteContactCommandRequest[] request){
		this.context = context;
        this.request = request;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			listener.Success(DeleteContactCommandResponse.Create(new JSONObject(result)));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
		} catch (Exception e){
			e.printStackTrace();
			// failure holds the background exception, so it is reported instead of the parse error
			// caused by the empty result.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// A reply without success set to true stops the loop. An empty array sends nothing and
		// returns an empty string, which then reaches Error as a parse failure.
		String result = "";
		// each request in turn, stopping at the first one the server refuses
		for (int i = 0; i < request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++) {
			parameters = request[i].GetParameters(-1);
			result = IncodingHelper.Execute(context, true, "Push", parameters);
		}
		return result;
		} catch (Exception e){
			failure = e;
			e.printStackTrace();
		}
		return "";
	}
	public void On(IDeleteContactCommandListener listener){
		this.listener = listener;
		this.execute();
	}
}
