package co.ixdatix.android.network.ImportContactsCommand;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class ImportContactsCommandTask extends AsyncTask<String, Integer, String> {
    private IImportContactsCommandListener listener;
    private Context context;
    private ImportContactsCommandRequest[] request = new ImportContactsCommandRequest[0];

    public ImportContactsCommandTask(Context context, ImportContactsCommandRequest request)
    {
        this.context = context;
        this.request = new ImportContactsCommandRequest[] { request };
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            ImportContactsCommandResponse response = ImportContactsCommandResponse.Create(new JSONObject(result));
            this.listener.Success(response);
        } catch (ModelStateException e) {
            this.listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            HashMap<String, Object> incodingParams = new HashMap<String, Object>();
            incodingParams = this.request[0].GetParameters(-1);

            return IncodingHelper.Execute(this.context, true, "Push", incodingParams);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    public void On(IImportContactsCommandListener listener)
    {
        this.listener = listener;

        this.execute();
    }
}
