/*
 * Sends one or more edit-share-packages commands off the main thread and reports the outcome to a
 * listener. On() stores the listener and starts the task. doInBackground posts each request as a
 * Push and returns the last reply text, which onPostExecute parses into a response or an error
 * list. An exception on the background thread is saved in failure and an empty string is returned,
 * so parsing fails and the saved exception is reported instead.
 */
package co.ixdatix.android.network.EditSharePackagesCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class EditSharePackagesCommandTask extends AsyncTask<String, Integer, String>
{
	private Context context;
	private Exception failure;
	private EditSharePackagesCommandRequest[] request;
	private IEditSharePackagesCommandListener listener;

	public EditSharePackagesCommandTask(Context context, EditSharePackagesCommandRequest[] request)
	{
		this.context = context;
		this.request = request;
	}

	public EditSharePackagesCommandTask(Context context, EditSharePackagesCommandRequest request)
	{
		this(context, new EditSharePackagesCommandRequest[] { request });
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		try
		{
			this.listener.Success(EditSharePackagesCommandResponse.Create(new JSONObject(result)));
		}
		catch (ModelStateException ex)
		{
			this.listener.Error(ex.getState());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			this.listener.Error(IncodingHelper.errorState(failure != null ? failure : ex));
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			HashMap<String, Object> parameters = new HashMap<String, Object>();

			String result = "";
			// each request in turn, stopping at the first one the server refuses
			for (int i = 0; i < this.request.length && (i == 0 || new JSONObject(result).optBoolean("success")); i++)
			{
				parameters = this.request[i].GetParameters(-1);
				result = IncodingHelper.Execute(this.context, true, "Push", parameters);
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

	public void On(IEditSharePackagesCommandListener listener)
	{
		this.listener = listener;

		this.execute();
	}
}
