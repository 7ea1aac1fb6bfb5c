/*
 * Sends wallet-creation pushes on a background thread and reports the parsed reply or errors to a
 * listener on the UI thread. On sets the listener and starts the task. doInBackground builds the
 * parameters, calls IncodingHelper.Execute and returns its reply, which onPostExecute turns into a
 * response object.
 */
package co.ixdatix.android.network.CreateBlockchainWalletCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateBlockchainWalletCommandTask extends AsyncTask<String, Integer, String>{
	private CreateBlockchainWalletCommandRequest[] request = new CreateBlockchainWalletCommandRequest[0];
	private ICreateBlockchainWalletCommandListener listener;
	private Context context;
	private Exception failure;
		//constructors 
	public CreateBlockchainWalletCommandTask(Context context,	CreateBlockchainWalletCommandRequest request){
		this(context, new CreateBlockchainWalletCommandRequest[]{request});
	}
	public CreateBlockchainWalletCommandTask(Context context, CreateBlockchainWalletCommandRequest[] request){
		this.context = context;
		this.request = request;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			listener.Success(CreateBlockchainWalletCommandResponse.Create(new JSONObject(result)));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
		} catch (Exception e){
			e.printStackTrace();
			// failure holds the background exception, so it is reported instead of the error from
			// parsing the empty result.
			listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		String incType = "Push";
		if(request.length == 1){
			parameters = request[0].GetParameters(-1);
		}else{
			// Each request adds only incType, so merging any number of them yields one entry, sent
			// in a single Composite call. Zero requests also reach this branch and send an empty
			// Composite map.
			incType = "Composite";
			for(int i = 0; i < request.length; i++) {
				parameters.putAll(request[i].GetParameters(i));
			}
		}
		return IncodingHelper.Execute(context, true, incType, parameters);
		} catch (Exception e){
			failure = e;
			e.printStackTrace();
		}
		return "";
	}
	public void On(ICreateBlockchainWalletCommandListener listener){
		this.listener = listener;
		this.execute();
	}
}
