/*
 * Sends the default GetMyFeedCountQueryRequest as an authorized Query on AsyncTask's background
 * thread. It then parses the answer on the UI thread and reports Success or Error to the listener
 * registered by On.
 */
package co.ixdatix.android.network.GetMyFeedCountQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMyFeedCountQueryTask extends AsyncTask<String, Integer, String> {

    private IGetMyFeedCountQueryListener listener;
    private Context context;
    private Exception failure;
    private GetMyFeedCountQueryRequest[] request = new GetMyFeedCountQueryRequest[0];

    public GetMyFeedCountQueryTask(Context context){
        this.context = context;
        this.request = new GetMyFeedCountQueryRequest[]{new GetMyFeedCountQueryRequest()};
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            // A ModelStateException carries the state built while parsing; any other exception
            // becomes a one-entry state whose message comes from the network failure if there was
            // one, otherwise from this exception.
            listener.Success(GetMyFeedCountQueryResponse.Create(new JSONObject(s)));
        } catch (ModelStateException e) {
            listener.Error(e.getState());
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.Error(IncodingHelper.errorState(failure != null ? failure : ex));
        }
    }

    @Override
    protected String doInBackground(String... query) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params = request[0].GetParameters(-1);
            // true makes IncodingHelper add the stored stoken header when one exists.
            return IncodingHelper.Execute(context, true, "Query",
                    params);

        } catch (Exception e) {
            failure = e;
            e.printStackTrace();
        }
        return "";
    }

    public void On(IGetMyFeedCountQueryListener listener){
        this.listener = listener;
        this.execute();
    }

}
