/*
 * Runs the travel-mode screen, where the user switches travel mode on or off, picks a country from
 * a list loaded from the server, types a phone number and saves it. Switching on only reveals the
 * details panel, checks the number and asks for location permission. Switching off sends the off
 * state at once. Saving sends the phone number first and only then turns the mode on. The country
 * list is fetched once into `countries`, and that same list backs the filterable adapter.
 * `selectedCountry` is shared by the label, the adapter's check marks and a static field on
 * LoginActivity.
 */
package co.ixdatix.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;
import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryTask;
import co.ixdatix.android.network.GetCountriesQuery.IGetCountriesQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SetTravelModeStateCommand.ISetTravelModeStateCommandListener;
import co.ixdatix.android.network.SetTravelModeStateCommand.SetTravelModeStateCommandRequest;
import co.ixdatix.android.network.SetTravelModeStateCommand.SetTravelModeStateCommandResponse;
import co.ixdatix.android.network.SetTravelModeStateCommand.SetTravelModeStateCommandTask;
import co.ixdatix.android.network.SetTravelPhoneCommand.ISetTravelPhoneCommandListener;
import co.ixdatix.android.network.SetTravelPhoneCommand.SetTravelPhoneCommandRequest;
import co.ixdatix.android.network.SetTravelPhoneCommand.SetTravelPhoneCommandResponse;
import co.ixdatix.android.network.SetTravelPhoneCommand.SetTravelPhoneCommandTask;
import co.ixdatix.android.utils.Preferences;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

/**
 * Screen state lives in the views. Whether the details panel is visible stands for the travel
 * toggle, and whether Save is visible stands for a number that passed the length check.
 */
public class TravelActivity extends BaseActivity {

    TextView textViewCountry;
    private TextView textViewCountryCode;
    RelativeLayout layoutFindCountry;
    private CountriesAdapter countriesAdapter;
    private EditText editTextSearchCountry;
    private EditText editTextPhone;
    private RelativeLayout layoutIsTravel;
    private RelativeLayout layoutIsTravelDetails;
    private ImageView imageViewTravel;
    private TextView textViewSave;
    private ImageView imageViewBack;
    private ImageView imageViewBack1;
    ImageButton imageButtonClose;
    ListView listViewCountries;
    /**
     * Null until the first successful load. The ArrayAdapter built in showCountries keeps this
     * same list object, so filter results clear and refill it, and a list position always indexes
     * the currently shown entries.
     */
    ArrayList<GetCountriesQueryResponse> countries;
    /**
     * Starts as a built-in default set in onCreate and is replaced when a list row is tapped.
     * getView compares row names against it to show the check mark.
     */
    GetCountriesQueryResponse selectedCountry;
    /**
     * Re-entrancy guard for the phone watcher, because setText inside onTextChanged fires the same
     * watcher again synchronously.
     */
    private boolean isInAfterTextChanged;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);

        textViewSave = (TextView)findViewById(R.id.textViewSave);
        // Save stays hidden until updateNationalNumber accepts the typed number.
        textViewSave.setVisibility(View.GONE);
        imageViewTravel = (ImageView)findViewById(R.id.imageViewTravel);

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CLEAR_TOP returns to an existing contact-list instance by finishing the
                // activities above it, instead of stacking a new copy.
                Intent myIntent = new Intent(getApplicationContext(), ContactListActivity2.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        imageViewBack1 = (ImageView) findViewById(R.id.imageViewBack1);
        imageViewBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the first back button, this one just pops this screen, with the same exit
                // animation as onBackPressed.
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        layoutIsTravelDetails = (RelativeLayout)findViewById(R.id.layoutIsTravelDetails);
        layoutIsTravel = (RelativeLayout)findViewById(R.id.layoutIncognito);
        layoutIsTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning off tells the server immediately. Turning on contacts nobody until Save,
                // but it re-runs the number check so Save's visibility matches the text already in
                // the field.
                if(layoutIsTravelDetails.getVisibility() == View.VISIBLE)
                {
                    imageViewTravel.setImageResource(R.mipmap.toggle_off);
                    layoutIsTravelDetails.setVisibility(View.GONE);
                    setModeOff();
                }
                else
                {
                    imageViewTravel.setImageResource(R.mipmap.toggle_on);
                    layoutIsTravelDetails.setVisibility(View.VISIBLE);
                    updateNationalNumber(editTextPhone.getText().toString());
                    checkPermission();
                }
            }
        });

        layoutFindCountry = (RelativeLayout)findViewById(R.id.layoutFindCountry);
        textViewCountryCode = (TextView)findViewById(R.id.textViewCountryCode);
        // The dial-code label and the country name use the same accent colour that the Save button
        // is restored to after a failed save.
        textViewCountryCode.setTextColor(Color.parseColor("#ffF68C1F"));

        textViewCountry = (TextView)findViewById(R.id.textViewCountry);
        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker overlay. getCountries returns early when a non-empty list is
                // already cached, so the server is asked only once.
                layoutFindCountry.setVisibility(View.VISIBLE);
                getCountries();
            }
        });
        textViewCountry.setTextColor(Color.parseColor("#ffF68C1F"));

        editTextSearchCountry = (EditText)findViewById(R.id.editTextSearch);
        editTextSearchCountry.addTextChangedListener(filterTextWatcher);

        editTextPhone = (EditText)findViewById(R.id.editTextPhone);

        // A default country fills the dial-code label ("+1") before any list is loaded, and
        // updateCountry also publishes it to LoginActivity.
        selectedCountry = new GetCountriesQueryResponse();
        selectedCountry.Name = "United States";
        selectedCountry.Dial = "1";
        selectedCountry.Id =  "c85bceee-7fc0-41c5-b14f-a45200318bfb";
        selectedCountry.Code = "US";
        updateCountry();

        // The formatting watcher is added first and may insert separators. The length checks in
        // updateNationalNumber then count whatever characters end up in the field, separators
        // included.
        editTextPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        editTextPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // the flag prevents recursion from the setText call below
                if (!isInAfterTextChanged){
                    // The flag is set before any setText so the nested callback skips its body
                    // instead of looping.
                    isInAfterTextChanged = true;

                    String phoneNumber = s.toString();
                    String nationalNumber = updateNationalNumber(phoneNumber);
                    // only a changed number is written back, so that typing mid-text keeps its cursor
                    if (!nationalNumber.equals(phoneNumber)) {
                        editTextPhone.setText(nationalNumber);

                        // now reset the cursor back to the end
                        editTextPhone.setSelection(editTextPhone.getText().length());
                    }

                    isInAfterTextChanged = false;
                }
            }
        });

        textViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled and relabelled at once so a second tap cannot start a
                // parallel save. Both error handlers in save restore its label, colour and enabled
                // state.
                textViewSave.setEnabled(false);
                textViewSave.setText(getString(R.string.travel_saved));
                textViewSave.setBackgroundColor(Color.parseColor("#ffaaaaaa"));
                save();
            }
        });

        imageButtonClose = (ImageButton)findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                layoutFindCountry.setVisibility(View.GONE);
                updateCountry();
            }
        });
    }

    /**
     * Forwards every search edit to the adapter's filter. The null check covers typing before the
     * first country load has built the adapter.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if(countriesAdapter != null)
                countriesAdapter.getFilter().filter(s);
        }

    };

        @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the search watcher when the activity is destroyed.
        editTextSearchCountry.removeTextChangedListener(filterTextWatcher);
    }

    /**
     * Two requests are chained. The mode is set to true only inside the phone command's Success,
     * so a rejected phone leaves the mode untouched.
     */
    private void save() {

        startProgress("", false);

        SetTravelPhoneCommandRequest phoneRequest = new SetTravelPhoneCommandRequest();
        // The stored phone is the label text plus the field text. For example, "+1" and
        // "5551234567" give "+15551234567", and any separators the formatter inserted stay in the
        // string.
        phoneRequest.Phone = textViewCountryCode.getText().toString() + editTextPhone.getText().toString();
        (new SetTravelPhoneCommandTask(TravelActivity.this, phoneRequest)).On(new ISetTravelPhoneCommandListener() {

            @Override
            public void Success(SetTravelPhoneCommandResponse result) {
                SetTravelModeStateCommandRequest request = new SetTravelModeStateCommandRequest();
                request.Value = true;
                (new SetTravelModeStateCommandTask(TravelActivity.this, request)).On(new ISetTravelModeStateCommandListener() {

                    @Override
                    public void Success(SetTravelModeStateCommandResponse result) {

                        // Logs the travel-mode change as an analytics event, then writes the
                        // stored profile back through the preferences object before closing the
                        // progress indicator.
                        Preferences.trackEvent(TravelActivity.this, "Profile", "Travel Mode", "true", 0L, false);
                        preferences.setMyProfile(preferences.getMyProfile());
                        stopProgress();
                    }

                    @Override
                    public void Error(JsonModelStateData[] modelStates) {
                        stopProgress();
                        textViewSave.setEnabled(true);
                        textViewSave.setText("Save");
                        textViewSave.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                        // Only the first invalid model state is shown. The loop breaks after one
                        // notification, so later errors are dropped.
                        for (int i = 0; i < modelStates.length; i++)
                            if (!modelStates[i].isValid) {
                                showNotification(modelStates[i].errorMessage, Color.RED);
                                break;
                            }
                    }
                });
            }

            @Override
            public void Error(JsonModelStateData[] modelStates) {
                stopProgress();
                textViewSave.setEnabled(true);
                textViewSave.setText("Save");
                textViewSave.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                for (int i = 0; i < modelStates.length; i++)
                    if (!modelStates[i].isValid) {
                        showNotification(modelStates[i].errorMessage, Color.RED);
                        break;
                    }
            }
        });
    }

    private void getCountries(){

        // A cached non-empty list short-circuits. A null list, or one emptied by a filter with no
        // matches, causes a new fetch.
        if(countries != null){
            if(countries.size() >0)
                return;
        }

        startProgress("Loading...", true);

        (new GetCountriesQueryTask(TravelActivity.this)).On(new IGetCountriesQueryListener() {

            @Override
            public void Success(GetCountriesQueryResponse[] result) {

                // Reuses the existing list object, clearing it first, so the reference stays the
                // one any adapter may already hold.
                if(countries == null){
                    countries = new ArrayList<GetCountriesQueryResponse>();
                }
                else{
                    countries.clear();
                }
                for(int i = 0; i < result.length; i++){
                    countries.add(result[i]);
                }
                // Builds a fresh adapter from the just-filled list before the progress indicator
                // is closed.
                showCountries();
                stopProgress();
            }

            @Override
            public void Error(JsonModelStateData[] modelStates) {
                stopProgress();
                // On failure the overlay stays open and empty, and only the first invalid model
                // state's message is shown.
                for (int i = 0; i < modelStates.length; i++)
                    if (!modelStates[i].isValid) {
                        showNotification(modelStates[i].errorMessage, Color.RED);
                        break;
                    }
            }
        });
    }

    private void showCountries(){

        listViewCountries = (ListView)findViewById(R.id.listViewCountries);
        // The adapter takes `countries` as its live backing list. Its constructor also keeps a
        // private copy as the unfiltered source.
        countriesAdapter = new CountriesAdapter(TravelActivity.this, R.layout.list_item, countries);
        listViewCountries.setAdapter(countriesAdapter);

        listViewCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The position is taken from the filtered view. Because the adapter shares
                // `countries`, this returns the row that was actually tapped.
                selectedCountry = countries.get(position);
                // Redraws the rows so the check mark moves to the new choice before the overlay
                // hides.
                countriesAdapter.notifyDataSetChanged();
                layoutFindCountry.setVisibility(View.GONE);
                updateCountry();
            }
        });
    }

    /**
     * Pushes the current choice to LoginActivity's static field and to the "+dial" label. Nothing
     * happens while no country is selected.
     */
    private void updateCountry(){

        if(selectedCountry != null){
            LoginActivity.getCountriesQueryResponse = selectedCountry;
            textViewCountry.setText(selectedCountry.Name);
            textViewCountryCode.setText("+"+selectedCountry.Dial);
        }
    }

    /**
     * Checks plausibility by length alone and returns the input unchanged. Text starting with
     * "000" needs more than 4 characters, and other text needs 6 to 14 characters. For example,
     * "00012" passes, "12345" fails with red text and a hidden Save button, "123456" passes, and a
     * 15-character number without "000" fails.
     */
    public String updateNationalNumber(String s){

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if(s.startsWith("000") && s.length() > 4){
            editTextPhone.setTextColor(Color.BLACK);
            textViewSave.setVisibility(View.VISIBLE);
        }
        else if(s.length() > 5 && s.length() < 15){
            editTextPhone.setTextColor(Color.BLACK);
            textViewSave.setVisibility(View.VISIBLE);
        }
        else{
            editTextPhone.setTextColor(Color.RED);
            textViewSave.setVisibility(View.GONE);
        }
        return s;
    }

    /**
     * Removes s only when it sits at index 0. For example, ("+15551", "+1") gives "5551", and
     * ("5+1", "+1") comes back unchanged.
     */
    private String replaceFirst(String input, String s){

        if(input.indexOf(s) == 0)
        return input.substring(s.length());
        return input;
    }

    /**
     * Filters country names as the search text changes. The ArrayAdapter's own list holds the
     * filtered rows, while mCountries keeps every country so matches can widen again when the
     * query is shortened.
     */
    private class CountriesAdapter extends ArrayAdapter<GetCountriesQueryResponse> implements Filterable {

        private final LayoutInflater mInflater;
        private ArrayList<GetCountriesQueryResponse> mCountries;
        private Filter mFilter;

        public CountriesAdapter(Context context, int textViewResourceId, ArrayList<GetCountriesQueryResponse> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Copies the list because the base adapter's list is cleared on every publish. Without
            // the copy, each filter would only narrow the previous result.
            mCountries = new ArrayList<>(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // getItem reads the current filtered list, which matches what the ListView is showing.
            final GetCountriesQueryResponse country = this.getItem(position);
            View row;

            // Recycled rows keep their ViewHolder in the tag, so child lookups happen once per
            // inflated row.
            if (convertView == null) {
                row = mInflater.inflate(R.layout.list_item, null);
                row.setTag(new ViewHolder(row));
            } else {
                row = convertView;
            }

            ViewHolder holder = (ViewHolder) row.getTag();

            TextView name = holder.getName();
            name.setText(country.Name);

            holder.getCode().setText("+"+country.Dial);

            ImageView imageViewCheck = holder.getImage();
            // The check mark is matched by display name, not by Id, so two countries sharing a
            // name would both be checked.
            if(selectedCountry != null && name.getText().toString().equals(selectedCountry.Name))
                imageViewCheck.setVisibility(View.VISIBLE);
            else
                imageViewCheck.setVisibility(View.INVISIBLE);

            return row;
        }

        @Override
        public Filter getFilter() {

            // One filter instance is created lazily and reused for every query.
            if(mFilter == null)
                mFilter = new ArrayFilter();
            return mFilter;
        }

        private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                if (mCountries == null) {
                    mCountries = new ArrayList<>();
                }

                // An empty or null query restores every country as a copy, so later edits cannot
                // alter mCountries.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<GetCountriesQueryResponse> list = new ArrayList<>(mCountries);
                    results.values = list;
                    results.count = list.size();
                } else {
                    final String prefixString = prefix.toString().toLowerCase();
                    final ArrayList<GetCountriesQueryResponse> values = mCountries;
                    final int count = values.size();

                    final ArrayList<GetCountriesQueryResponse> newValues = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        final GetCountriesQueryResponse value = values.get(i);
                        final String valueText = value.Name.toLowerCase();

                        if (valueText.contains(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split(" ");

                            for (String word : words) {
                                if (word.contains(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence prefix, FilterResults results) {

                // Runs on the UI thread. clear() and add() rewrite the shared backing list, and an
                // empty result invalidates the data set so the list shows no rows.
                clear();

                if (results.count > 0) {
                    for (GetCountriesQueryResponse country : (ArrayList<GetCountriesQueryResponse>) results.values) {
                        add(country);
                    }
                    notifyDataSetChanged();
                }
                else
                    notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Looks up each row's name, dial-code and check views on first use and caches them for the
     * recycled row.
     */
    private class ViewHolder {

        private final View mRow;
        private TextView name = null;
        private ImageView image = null;
        private TextView code = null;

        public ViewHolder(View row) {
            mRow = row;
        }

        public ImageView getImage() {

            if (null == image) {
                image = (ImageView) mRow.findViewById(R.id.imageViewCountryCheck);
            }
            return image;
        }

        public TextView getName() {

            if (null == name) {
                name = (TextView) mRow.findViewById(R.id.textViewProf);
            }

            return name;
        }

        public TextView getCode() {

            if (null == code) {
                code = (TextView) mRow.findViewById(R.id.textViewCountryCode);
            }

            return code;
        }
    }

    /**
     * The system back press behaves like imageViewBack1: it finishes with the same exit animation
     * and does not return to the contact list.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    /**
     * Sends the off state. On error, only a notification is shown and the toggle image and panel
     * keep the off state already applied.
     */
    private void setModeOff(){

        startProgress("", false);

        SetTravelModeStateCommandRequest request = new SetTravelModeStateCommandRequest();
        request.Value = false;
        (new SetTravelModeStateCommandTask(TravelActivity.this, request)).On(new ISetTravelModeStateCommandListener() {

            @Override
            public void Success(SetTravelModeStateCommandResponse result) {

                Preferences.trackEvent(TravelActivity.this, "Profile", "Travel Mode", "false", 0L, false);
                stopProgress();
            }

            @Override
            public void Error(JsonModelStateData[] modelStates) {
                stopProgress();
                for (int i = 0; i < modelStates.length; i++)
                    if (!modelStates[i].isValid) {
                        showNotification(modelStates[i].errorMessage, Color.RED);
                        break;
                    }
            }
        });
    }

    /**
     * Location is a runtime permission from API 23. Both permissions are requested only when
     * neither coarse nor fine is granted, and 100 is the request code passed back with the result.
     */
    private void checkPermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&

                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        100);

            }
        }
    }
}
