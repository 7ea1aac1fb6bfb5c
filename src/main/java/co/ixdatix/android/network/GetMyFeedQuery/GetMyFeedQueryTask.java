/*
 * Runs the feed query on a background thread and delivers the parsed entries, or the errors, to a
 * listener on the UI thread. On stores the listener and starts the task. doInBackground sends only
 * the first request, with unindexed keys, through IncodingHelper.Execute as a Query. onPostExecute
 * then parses the reply.
 */
package co.ixdatix.android.network.GetMyFeedQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMyFeedQueryTask extends AsyncTask<String, Integer, String> {

    private IGetMyFeedQueryListener listener;
    private Context context;
    private Exception failure;
    private GetMyFeedQueryRequest[] request = new GetMyFeedQueryRequest[0];

    public GetMyFeedQueryTask(Context context, GetMyFeedQueryRequest[] request){
        this.context = context;
        this.request = request;
    }

    public GetMyFeedQueryTask(Context context, GetMyFeedQueryRequest request){
        this(context, new GetMyFeedQueryRequest[]{request});
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            listener.Success(GetMyFeedQueryResponse.Create(new JSONObject(s)));
        } catch (ModelStateException e) {
            // Model-state errors raised while parsing go to the listener unchanged.
            listener.Error(e.getState());
        } catch (Exception ex) {
            ex.printStackTrace();
            // A background failure leaves the reply as "", so parsing throws; the stored failure
            // is reported in place of that parse error.
            listener.Error(IncodingHelper.errorState(failure != null ? failure : ex));
        }
    }

    @Override
    protected String doInBackground(String... query) {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params = request[0].GetParameters(-1);
            return IncodingHelper.Execute(context, true, "Query",
                    params);

        } catch (Exception e) {
            failure = e;
            e.printStackTrace();
        }
        return "";
    }

    public void On(IGetMyFeedQueryListener listener){
        this.listener = listener;
        // An AsyncTask instance runs only once, so each task serves a single On call.
        this.execute();
    }

}
