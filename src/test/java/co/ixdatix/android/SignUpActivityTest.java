/*
 * Runs sign-up from the first screen through six screens to the contact list. It then checks the
 * stored account on the backend and signs in with it directly through SingInCommandTask. Screens
 * are not kept in one live stack: each step waits for the intent the current screen started and
 * builds the next activity from it with open. Choices pass between screens in static fields on
 * SetMainIdActivity and LoginActivity, so resetSignUpState clears them first. Two more tests check
 * refusals for a bad or used email and a taken Main ID, both online and with the server gone.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;
import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SingInCommand.ISingInCommandListener;
import co.ixdatix.android.network.SingInCommand.SingInCommandRequest;
import co.ixdatix.android.network.SingInCommand.SingInCommandResponse;
import co.ixdatix.android.network.SingInCommand.SingInCommandTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void resetSignUpState() throws Exception {
        Host.backend();
        // Cities, the chosen city, the country and the location are static and outlive a test. A
        // city left behind would change the Main ID prefix checked below.
        SetMainIdActivity.cities = null;
        SetMainIdActivity.startCities = null;
        SetMainIdActivity.selectedCity = null;
        LoginActivity.getCountriesQueryResponse = null;
        LoginActivity.lat = null;
        LoginActivity.lon = null;
    }

    @Test
    public void signUpThroughTheScreensCreatesAnAccountThatSignsIn() throws Exception {
        String login = "UP" + System.nanoTime();
        String email = login.toLowerCase() + "@example.com";
        // Gives "1519" followed by seven digits from 1000000 to 9999999. For example, a remainder
        // of 2345678 gives "15193345678".
        String digits = "1519" + (1000000 + System.nanoTime() % 9000000);

        BeforeWelcomeActivity launcher = Robolectric.buildActivity(BeforeWelcomeActivity.class).setup().get();
        launcher.findViewById(R.id.tv_up).performClick();

        // next asserts that the launcher started SignUpActivity, and open builds that activity
        // from the same intent.
        SignUpActivity signUp = open(SignUpActivity.class, next(launcher, SignUpActivity.class));
        type(signUp, R.id.editTextFirstName, "Ann");
        type(signUp, R.id.editTextLastName, "Lee");
        type(signUp, R.id.editTextEmail, email);
        type(signUp, R.id.editTextPassword, "secret1");
        signUp.findViewById(R.id.buttonNext).performClick();

        SetPhoneActivity setPhone = open(SetPhoneActivity.class, next(signUp, SetPhoneActivity.class));
        setPhone.findViewById(R.id.textViewCountry).performClick();
        ListView countries = setPhone.findViewById(R.id.listViewCountries);
        // More than 100 entries means the list has loaded; "germ" must then narrow it below five
        // before Germany is picked by name.
        Host.await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 100);
        type(setPhone, R.id.editTextSearch, "germ");
        Host.await(() -> countries.getAdapter().getCount() < 5);
        shadowOf(countries).performItemClick(position(countries.getAdapter(), "Germany"));
        type(setPhone, R.id.editPhone, digits);
        click(setPhone, R.id.buttonDone);

        SetPhoneCodeActivity setCode = open(SetPhoneCodeActivity.class, next(setPhone, SetPhoneCodeActivity.class));
        // Germany's dial code is 49, so the code is filed under "49" followed by the digits. The
        // wait covers the send that the code screen starts on opening.
        Host.await(() -> lastCode("49" + digits) != null);
        type(setCode, R.id.editTextPhone, lastCode("49" + digits));
        click(setCode, R.id.buttonDone);

        SearchCityActivity searchCity = open(SearchCityActivity.class, next(setCode, SearchCityActivity.class));
        type(searchCity, R.id.editTextSearch, "Berlin");
        ListView cities = searchCity.findViewById(R.id.listViewCities);
        Host.await(() -> cities.getAdapter().getCount() > 0);
        shadowOf(cities).performItemClick(position(cities.getAdapter(), "Berlin"));

        SetMainIdActivity setMainId = open(SetMainIdActivity.class, next(searchCity, SetMainIdActivity.class));
        // The prefix joins the picked country code and the city code, "DE" and "BER" here. The
        // full Main ID is that prefix, a space and the login.
        assertEquals("DE BER", ((TextView) setMainId.findViewById(R.id.textViewMainIdPrefix)).getText().toString());
        type(setMainId, R.id.editTextMainId, login);
        setMainId.findViewById(R.id.buttonDone).performClick();
        // Done on the Main ID screen opens the contact list and finishes this screen.
        next(setMainId, ContactListActivity2.class);
        assertTrue(setMainId.isFinishing());

        // The stored profile must hold the first name, the email, the phone with its dial code, a
        // first key named PGP, and three hashes.
        JsonObject account = JsonParser.parseString(Host.backend().profileJson("DE BER " + login)).getAsJsonObject();
        assertEquals("Ann", account.get("First").getAsString());
        assertEquals(email, account.get("Email").getAsString());
        assertEquals("49" + digits, account.get("Phone").getAsString());
        assertEquals("PGP", account.getAsJsonArray("UserKeys").get(0).getAsJsonObject().get("KeyName").getAsString());
        assertEquals(3, account.getAsJsonArray("Hashes").size());

        SingInCommandRequest request = new SingInCommandRequest();
        request.Login = "DE BER " + login;
        request.Password = "secret1";
        // The listener stores either the response or the error array, so the await ends in both
        // cases and the instanceof check tells which one came back.
        AtomicReference<Object> answer = new AtomicReference<>();
        new SingInCommandTask(RuntimeEnvironment.getApplication(), request).On(new ISingInCommandListener() {
            @Override
            public void Success(SingInCommandResponse data) {
                answer.set(data);
            }

            @Override
            public void Error(JsonModelStateData[] state) {
                answer.set(state);
            }
        });
        Host.await(() -> answer.get() != null);
        assertTrue(answer.get() instanceof SingInCommandResponse);
    }

    @Test
    public void invalidOrTakenEmailAndTakenMainIdAreRefused() throws Exception {
        String login = "TK" + System.nanoTime();
        // The account is registered first, so both its email (the lowercased login at example.com)
        // and its Main ID are already taken.
        Host.signUp(login, "1415" + (5570000 + System.nanoTime() % 10000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.editTextEmail, "not-an-email");
        signUp.findViewById(R.id.buttonNext).performClick();
        // The bad format is asserted with no wait, so it is refused on the click itself. The used
        // address needs the server, so its banner is awaited.
        assertNotNull(Host.banner(signUp, "Please enter a valid e-mail."));
        type(signUp, R.id.editTextEmail, login.toLowerCase() + "@example.com");
        signUp.findViewById(R.id.buttonNext).performClick();
        Host.await(() -> Host.banner(signUp, "This e-mail is already in use.") != null);

        // SetMainIdActivity.selectedCity is still New York from Host.signUp
        SetMainIdActivity setMainId = Robolectric.buildActivity(SetMainIdActivity.class).setup().get();
        // The Main ID is typed in lower case while the account used the original case, and it must
        // still be refused.
        type(setMainId, R.id.editTextMainId, login.toLowerCase());
        setMainId.findViewById(R.id.buttonDone).performClick();
        Host.await(() -> Host.banner(setMainId, "This Main ID is already taken.") != null);

        // Neither refusal may start a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withTheServerGoneTheEmailAndMainIdChecksShowTheConnectionFailure() throws Exception {
        // No sign-up ran in this test, so the Main ID screen is given a "US" "NYC" city by hand.
        GetCitiesQueryResponse city = new GetCitiesQueryResponse();
        city.CountryCode = "US";
        city.CityCode = "NYC";
        SetMainIdActivity.selectedCity = city;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both screens are built and tapped while offline, and each must end its progress with the
        // no-connection banner.
        try (AutoCloseable down = Host.offline()) {
            SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            type(signUp, R.id.editTextEmail, "gone" + System.nanoTime() + "@example.com");
            signUp.findViewById(R.id.buttonNext).performClick();
            Host.awaitProgressGone();
            assertNotNull(Host.banner(signUp, Host.NO_CONNECTION));

            SetMainIdActivity setMainId = Robolectric.buildActivity(SetMainIdActivity.class).setup().get();
            type(setMainId, R.id.editTextMainId, "GONE" + System.nanoTime());
            setMainId.findViewById(R.id.buttonDone).performClick();
            Host.awaitProgressGone();
            assertNotNull(Host.banner(setMainId, Host.NO_CONNECTION));
        }
        // After the block closes, no screen has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Not made visible: the phone, code and city screens' OnGlobalLayoutListeners set layout params on every layout pass,
    // so a shown window never lets the looper go idle
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Waits for the screen to start something, takes that intent off the queue, and fails
        // unless it targets the expected class.
        Host.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /**
     * Turns the backend's checked exception into an unchecked one, so the lookup can sit inside an
     * await condition.
     */
    private static String lastCode(String phone) {
        try {
            return Host.backend().lastVerificationCode(phone);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int position(Adapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // An item that is not a country is cast as a city and compared by CityName.
            String itemName = item instanceof GetCountriesQueryResponse ? ((GetCountriesQueryResponse) item).Name : ((GetCitiesQueryResponse) item).CityName;
            if (name.equals(itemName)) return i;
        }
        // A missing name fails the test with that name in the message.
        throw new AssertionError(name + " is not in the list");
    }
}
