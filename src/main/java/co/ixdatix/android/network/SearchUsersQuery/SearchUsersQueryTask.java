/*
 * Runs a single user search query on a background thread and delivers the parsed results to a
 * listener. On attaches the listener and starts the task. doInBackground posts the first request's
 * form under Query and returns the reply text. onPostExecute turns that text into a response array
 * and calls Success, or calls Error.
 */
package co.ixdatix.android.network.SearchUsersQuery;

import android.content.Context;
import android.os.AsyncTask;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import java.util.HashMap;

import org.json.JSONObject;

public class SearchUsersQueryTask extends AsyncTask<String, Integer, String> {
	private ISearchUsersQueryListener listener;
	private Context context;
	/**
	 * Set when the background call throws, so that error is reported instead of the parse error on
	 * the empty result.
	 */
	private Exception failure;

	private SearchUsersQueryRequest[] request = new SearchUsersQueryRequest[0];

    public SearchUsersQueryTask(Context context, SearchUsersQueryRequest[] request){
		this.context = context;
		this.request = request;
	}

    public SearchUsersQueryTask(Context context, SearchUsersQueryRequest request) {
        this(context, new SearchUsersQueryRequest[] { request });
    }

	@Override
	protected void onPostExecute(String string) {
		super.onPostExecute(string);

		try {
            listener.Success(SearchUsersQueryResponse.Create(new JSONObject(string)));
		} catch (ModelStateException e) {
			listener.Error(e.getState());
        } catch (Exception e) {
            e.printStackTrace();

            // Prefers the stored background exception, because the empty string left after a
            // failure would otherwise be reported only as a JSON error.
            listener.Error(IncodingHelper.errorState(failure != null ? failure : e));
        }
    }

	@Override
	protected String doInBackground(String... params) {
		try {
            HashMap<String, Object> form = new HashMap<String, Object>();

            // Only the first request is sent, and any others in the array are ignored; an empty
            // array throws here, which is caught below and stored in failure.
            form = this.request[0].GetParameters(-1);

            return IncodingHelper.Execute(this.context, true, "Query", form);
		} catch (Exception e) {
			failure = e;
			e.printStackTrace();
		}

		return "";
    }

    public void On(ISearchUsersQueryListener listener) {
        this.listener = listener;

        // Execute runs once per AsyncTask, so each new search needs a new task object.
        this.execute();
    }
}
