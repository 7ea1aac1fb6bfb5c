// Stands in for a device: starts the backend stand-in and runs the launcher activity under Robolectric (the app's host
// here), then prints what its screen shows. Started by the README's start command.
package co.ixdatix.stub;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.ixdatix.android.BeforeWelcomeActivity;
import co.ixdatix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        BackendServer backend = new BackendServer(Uri.parse(server).getPort());
        backend.start();
        try {
            Activity activity = Robolectric.buildActivity(BeforeWelcomeActivity.class).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " (backend stand-in at " + server + ")");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
