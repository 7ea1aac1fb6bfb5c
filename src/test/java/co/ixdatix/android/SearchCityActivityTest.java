/*
 * Checks the city search step. With location allowed, cities near a simulated position are listed.
 * A search narrows the list, clearing the search restores the nearby list, and a pick starts
 * SetMainIdActivity for a result. With location off and in edit mode, a searched pick carries the
 * edit flag and another request code, and the location settings screen is also started. Before
 * each test the country is fixed to the United States, and static location and city fields are
 * cleared because they outlive a test.
 */
package co.ixdatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;
import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    @Before
    public void codeStep() throws Exception {
        Host.backend();
        GetCountriesQueryResponse us = new GetCountriesQueryResponse();
        us.Name = "United States";
        us.Dial = "1";
        us.Code = "US";
        // The country is set directly on LoginActivity, so city requests are made for the United
        // States.
        LoginActivity.getCountriesQueryResponse = us;
        LoginActivity.lat = null;
        LoginActivity.lon = null;
        SetMainIdActivity.cities = null;
        SetMainIdActivity.startCities = null;
        SetMainIdActivity.selectedCity = null;
    }

    @Test
    public void citiesNearTheLocationAndThePickGoesOnToTheMainId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The lifecycle is run step by step up to resume.
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).create().start().postCreate(null).resume().get();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location chicago = new Location(LocationManager.GPS_PROVIDER);
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        // The simulated fix is what triggers the nearby cities request.
        locations.simulateLocation(chicago);
        ListView list = activity.findViewById(R.id.listViewCities);
        // Waits until the request has filled the list.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // LoginActivity.lat keeps the latitude as text.
        assertEquals("41.88", LoginActivity.lat);
        assertEquals("Chicago", city(list, 0).CityName);
        // Every listed city is in the fixed country.
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals("US", city(list, i).CountryCode);
        int nearby = list.getAdapter().getCount();

        // a search, then the search text erased: the nearby cities again
        EditText search = activity.findViewById(R.id.editTextSearch);
        search.setText("new");
        // The search "new" narrows the list to two cities whose names start with "New".
        Host.await(() -> list.getAdapter().getCount() == 2 && city(list, 0).CityName.startsWith("New"));
        search.setText("");
        // Erasing the text brings the nearby list back at once, with no wait needed.
        assertEquals(nearby, list.getAdapter().getCount());
        assertEquals("Chicago", city(list, 0).CityName);

        list.performItemClick(null, 1, 1);
        // The pick is stored in the static selectedCity.
        assertEquals(city(list, 1), SetMainIdActivity.selectedCity);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetMainIdActivity.class.getName(), started.intent.getComponent().getClassName());
        // A pick during sign-up uses request code 200; in edit mode it is 100.
        assertEquals(200, started.requestCode);
    }

    @Test
    public void searchedCityPickedInEditGoesOnWithTheEditRequest() {
        // Location is turned off, so the screen also asks the user to open the location settings.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCityActivity.class).putExtra("IS_EDIT", true);
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class, intent).create().start().postCreate(null).resume().get();
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("new");
        ListView list = activity.findViewById(R.id.listViewCities);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        assertEquals("New York", city(list, 0).CityName);
        assertEquals("Newark", city(list, 1).CityName);

        list.performItemClick(null, 1, 1);
        // Position 1 is Newark, whose city code is EWR.
        assertEquals("EWR", SetMainIdActivity.selectedCity.CityCode);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetMainIdActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("IS_EDIT", false));
        // The location settings screen is also started for a result, with request code 0.
        IntentForResult locationOff = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationOff.intent.getAction());
        assertEquals(0, locationOff.requestCode);
        // opened in the app's own task, so that its result comes when the user comes back from the settings
        assertEquals(0, locationOff.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void citiesNearTheLocationWithTheServerGoneShowTheConnectionFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).create().start().postCreate(null).resume().get();
        Location chicago = new Location(LocationManager.GPS_PROVIDER);
        chicago.setLatitude(41.88);
        chicago.setLongitude(-87.63);
        // Only the location fix and the wait run with the server gone; the screen was built
        // before.
        try (AutoCloseable down = Host.offline()) {
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(chicago);
            Host.await(() -> Host.banner(activity, Host.NO_CONNECTION) != null);
        }
    }

    private static GetCitiesQueryResponse city(ListView list, int i) {
        // Items are cast to GetCitiesQueryResponse; any other item type would throw
        // ClassCastException.
        return (GetCitiesQueryResponse) list.getAdapter().getItem(i);
    }
}
