package co.ixdatix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;

import co.ixdatix.stub.BackendServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Test support: the backend stand-in at the app's server setting, and the main looper run until the app's background
// work (AsyncTasks, Retrofit calls) has answered.
public final class Host {

    private static BackendServer backend;

    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
            backend = new BackendServer(Uri.parse(server).getPort());
            backend.start();
        }
        return backend;
    }

    /** Signs a new person up through SetMainIdActivity (the end of sign-up) in New York; leaves the app signed in. */
    public static String signUp(String login, String phone) throws IOException {
        backend();
        LoginActivity.firstName = "First" + login;
        LoginActivity.lastName = "Last";
        LoginActivity.email = login.toLowerCase() + "@example.com";
        LoginActivity.password = "secret1";
        LoginActivity.phone = phone;
        GetCitiesQueryResponse city = new GetCitiesQueryResponse();
        city.LocationId = "5128581";
        city.CountryCode = "US";
        city.CityCode = "NYC";
        city.CityName = "New York";
        SetMainIdActivity.selectedCity = city;

        SetMainIdActivity activity = Robolectric.buildActivity(SetMainIdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMainId)).setText(login);
        activity.findViewById(R.id.buttonDone).performClick();
        await(activity::isFinishing);
        return "US NYC " + login.toUpperCase();
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the app did not get there in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
