/*
 * Lets the user pick a country and enter a phone number, checks the number with the server, then
 * opens the code-entry screen. The chosen country lives in the static selectedCountry. onCreate
 * fills it from LoginActivity's stored country in edit mode, or from the device locale through
 * PhoneNumberUtil otherwise; picking a row in the country list replaces it. Tapping the country
 * label swaps the input panel for a searchable list, which is loaded once through
 * GetCountriesQueryTask and filtered as the user types. The phone field's watcher only shows or
 * hides Done. Done cleans the number, prefixes the dial code, sends
 * IsExistUniquePhoneNumderRequest and, on success, stores the number on LoginActivity's statics
 * before starting SetPhoneCodeActivity. A looping background video plays while the screen is
 * resumed.
 */
package co.ixdatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryResponse;
import co.ixdatix.android.network.GetCountriesQuery.GetCountriesQueryTask;
import co.ixdatix.android.network.GetCountriesQuery.IGetCountriesQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.IsExistUniquePhoneNumder.IIsExistUniquePhoneNumderListener;
import co.ixdatix.android.network.IsExistUniquePhoneNumder.IsExistUniquePhoneNumderRequest;
import co.ixdatix.android.network.IsExistUniquePhoneNumder.IsExistUniquePhoneNumderResponse;
import co.ixdatix.android.network.IsExistUniquePhoneNumder.IsExistUniquePhoneNumderTask;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SetPhoneActivity extends  BaseActivity {

    View buttonBack;
    EditText editTextPhone;
    /**
     * Static, so it is shared by every instance; the adapter reads it to draw the check mark, and
     * updateCountry copies it to LoginActivity.getCountriesQueryResponse.
     */
    public static GetCountriesQueryResponse selectedCountry;
    RelativeLayout layoutFindCountry;
    private View layout_input;
    Button buttonDone;
    ListView listViewCountries;
    ArrayList<GetCountriesQueryResponse> countries;
    private EditText editTextSearchCountry;
    TextView textViewCountry;
    private TextView textViewCountryCode;
    private CountriesAdapter countriesAdapter;
    /**
     * Set from the IS_EDIT extra and false when there are no extras; it decides how the country is
     * seeded and whether the code screen is started for a result.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);

        layout_input = findViewById(R.id.layout_input);
        editTextSearchCountry = (EditText) findViewById(R.id.editTextSearch);
        editTextSearchCountry.addTextChangedListener(filterTextWatcher);

        layoutFindCountry = (RelativeLayout) findViewById(R.id.layoutFindCountry);
        editTextPhone = (EditText) findViewById(R.id.editPhone);
        editTextPhone.addTextChangedListener(new TextWatcher() {

            // setText inside afterTextChanged fires this watcher again, so the
            // isInAfterTextChanged flag stops that nested call from recursing; the text is passed
            // through unchanged, and the cursor is moved to the end because setText resets the
            // selection.
            public void afterTextChanged(Editable s) {
                if (!isInAfterTextChanged) {
                    isInAfterTextChanged = true;
                    String newText = updateNationalNumber(s.toString());
                    editTextPhone.setText(newText);
                    editTextPhone.setSelection(editTextPhone.getText().length());
                    isInAfterTextChanged = false;
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        buttonDone = (Button) findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDone();
            }
        });

        buttonBack = findViewById(R.id.back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });


        textViewCountryCode = (TextView) findViewById(R.id.textViewCountryCode);
        textViewCountry = (TextView) findViewById(R.id.textViewCountry);
        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the phone panel and Done, shows the country finder and loads the list;
                // getCountries does nothing once countries holds entries, so later taps reuse the
                // cached list and adapter.
                layout_input.setVisibility(View.GONE);
                layoutFindCountry.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.GONE);
                getCountries();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isEdit = extras.getBoolean("IS_EDIT", false);
        }

        // Edit mode reuses the country stored on LoginActivity and fills the labels directly,
        // without calling updateCountry, so nothing is written back.
        if (isEdit) {
            selectedCountry = LoginActivity.getCountriesQueryResponse;
            textViewCountry.setText(selectedCountry.Name);
            textViewCountryCode.setText("+" + selectedCountry.Dial);
            editTextPhone.setText("");
        }
        else {
            // The country name is rendered in English and the ISO region is turned into a calling
            // code; for example, a locale region of "US" gives 1, so Dial becomes "1" with no plus
            // sign, and updateCountry then shows "+1".
            Locale locale = getResources().getConfiguration().locale;
            String countryName = locale.getDisplayCountry(new Locale("EN"));
            String iso = locale.getCountry();
            int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
            selectedCountry = new GetCountriesQueryResponse();
            selectedCountry.Name = countryName;
            selectedCountry.Dial = ""+countryCode;
            selectedCountry.Code = iso;
            updateCountry();
        }


        // Runs on every layout pass; heightDiff is the root view height minus the visible window
        // frame, and a gap above 150 px is treated as the soft keyboard being open.
        final View activityRootView = findViewById(R.id.layout_input);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams)layout_input.getLayoutParams();
                RelativeLayout.LayoutParams findCountryParams = (RelativeLayout.LayoutParams)layoutFindCountry.getLayoutParams();

                if (heightDiff > 150) {

                    // Both panels move up by half the gap; for example, a root height of 1920 and
                    // a visible frame of 1100 give heightDiff 820 and topMargin -410. When the
                    // keyboard closes, both margins go back to 0.
                    findCountryParams.topMargin = -heightDiff/2;
                    inputParams.topMargin = findCountryParams.topMargin;
                } else {

                    inputParams.topMargin = 0 ;
                    findCountryParams.topMargin = 0;
                }
                layout_input.setLayoutParams(inputParams);
                layoutFindCountry.setLayoutParams(findCountryParams);
            }
        });
    }

    /**
     * Publishes the selection to LoginActivity, refreshes both labels and empties the phone field;
     * the empty text passes through the phone watcher, so Done is hidden until a new number is
     * typed.
     */
    private void updateCountry() {
        if (selectedCountry != null) {
            LoginActivity.getCountriesQueryResponse = selectedCountry;
            textViewCountry.setText(selectedCountry.Name);
            textViewCountryCode.setText("+" + selectedCountry.Dial);
            editTextPhone.setText("");
        }
    }

    private void callDone() {
        isPhoneUniq();
    }

    /**
     * Re-entry guard for the phone watcher; it is true only while that watcher's own setText call
     * is running.
     */
    private boolean isInAfterTextChanged = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the search watcher that onCreate attached.
        editTextSearchCountry.removeTextChangedListener(filterTextWatcher);
    }

    /**
     * Filters on every keystroke in the search box; until the first list load creates
     * countriesAdapter, the typing is ignored.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (countriesAdapter != null) {
                countriesAdapter.getFilter().filter(s);
            }
        }

    };

    /**
     * Fetches only while the cache is null or empty. On success, the response is copied in order
     * into the reused countries list and a new adapter is built. On error, the message of the
     * first invalid entry is shown in opaque red (0xffff0000).
     */
    private void getCountries() {
        if (countries == null || countries.size() <= 0) {
            startProgress("Loading...", true);
            final GetCountriesQueryTask task = new GetCountriesQueryTask(this);
            task.On(new IGetCountriesQueryListener() {

                @Override
                public void Success(GetCountriesQueryResponse[] response) {
                    if (countries == null) {
                        countries = new ArrayList<GetCountriesQueryResponse>();
                    }
                    else {
                        countries.clear();
                    }
                    for (int i = 0; i < response.length; i++) {
                        countries.add(response[i]);
                    }
                    showCountries();
                    stopProgress();
                }

                @Override
                public void Error(JsonModelStateData[] modelData) {
                    stopProgress();
                    for (int i = 0; i < modelData.length; i++) {
                        if (!modelData[i].isValid){
                            showNotification(modelData[i].errorMessage, 0xffff0000);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The adapter is given countries itself, and ArrayAdapter keeps that list reference, so the
     * filter's clear/add calls rewrite countries. A clicked position therefore indexes the rows
     * currently shown, while the adapter's mCountries copy keeps the full set.
     */
    private void showCountries() {
        listViewCountries = (ListView) findViewById(R.id.listViewCountries);
        countriesAdapter = new CountriesAdapter(this, R.layout.list_item, countries);

        listViewCountries.setAdapter(countriesAdapter);
        listViewCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Redraws the check marks, returns to the phone panel, hides the keyboard opened
                // by the search box and keeps it hidden, then publishes the country through
                // updateCountry.
                selectedCountry = countries.get(position);
                countriesAdapter.notifyDataSetChanged();
                layoutFindCountry.setVisibility(View.GONE);
                layout_input.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSearchCountry.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                updateCountry();
            }
        });

    }

    /**
     * Holds one row's child views, each looked up on first access and then cached; it is attached
     * to the row with setTag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView name = null;
        private ImageView image = null;
        private final View mRow;
        private TextView code = null;

        public ViewHolder(final View row) {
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
     * Shows countries with a check mark on the selected one. Its filter searches mCountries, a
     * snapshot of the full list taken at construction, while the displayed items shrink and grow.
     */
    private class CountriesAdapter extends ArrayAdapter<GetCountriesQueryResponse> implements Filterable {

        private final LayoutInflater mInflater;
        private ArrayList<GetCountriesQueryResponse> mCountries;
        private Filter mFilter;

        public CountriesAdapter(Context context, int layoutResourceId, ArrayList<GetCountriesQueryResponse> items) {
            super(context, layoutResourceId, items);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCountries = new ArrayList<GetCountriesQueryResponse>(items);
        }

        /**
         * Inflates a row and its holder only when there is no recycled view; otherwise it reuses
         * the holder stored in the recycled view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            final GetCountriesQueryResponse country = getItem(position);

            if (null == convertView) {
                view = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.getName().setText(country.Name);
            holder.getCode().setText("+"+country.Dial);

            ImageView image = holder.getImage();
            // Matches the selection by both Dial and Name values, not by reference, because a
            // locale-seeded selection is a new object that is not in the list. INVISIBLE keeps the
            // image's space, so rows stay aligned.
            if (selectedCountry != null && country.Dial.equals(selectedCountry.Dial) && country.Name.equals(selectedCountry.Name)) {
                image.setVisibility(View.VISIBLE);
            }
            else {
                image.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // Creates one filter lazily and returns the same one on every later call.
            if (mFilter == null) mFilter = new ArrayFilter();
            return mFilter;
        }

        private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // Make sure there is a list to filter.
                if (mCountries == null) {
                    mCountries = new ArrayList<GetCountriesQueryResponse>();
                }

                // filter if the newText is not empty/null
                if (prefix != null && prefix.length() != 0) {
                    // The match is a case-insensitive substring of the name; for example, "ger"
                    // matches both "Germany" and "Niger".
                    String prefixString = prefix.toString().toLowerCase();
                    ArrayList<GetCountriesQueryResponse> tmpCountriesList =
                            mCountries;
                    int count = tmpCountriesList.size();

                    ArrayList<GetCountriesQueryResponse> filteredValues = new ArrayList<GetCountriesQueryResponse>(count);

                    for (int i = 0; i < count; i++) {
                        GetCountriesQueryResponse row = tmpCountriesList.get(i);
                        String countryName = row.Name.toLowerCase();
                        if (countryName.contains(prefixString)) {
                            filteredValues.add(row);
                        }
                        else {
                            final String[] parts = countryName.split(" ");
                            for(String part : parts) {
                                if(part.contains(prefixString)) {
                                    filteredValues.add(row);
                                    break;
                                }
                            }
                        }

                    }
                    results.values = filteredValues;
                    results.count = filteredValues.size();
                } else {
                    // An empty or null query returns a fresh copy of the full snapshot, which
                    // restores every country.
                    ArrayList<GetCountriesQueryResponse> list =
                            new ArrayList<GetCountriesQueryResponse>(mCountries);
                    results.values = list;
                    results.count = list.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the adapter is emptied and refilled with the matches.
                // When nothing matches, it stays empty and the list is invalidated.
                clear();

                // retrieve the filtered values from results and re-add them to the adapter
                if (results.count > 0) {
                    @SuppressWarnings("unchecked")
                    ArrayList<GetCountriesQueryResponse> matchValues =
                            (ArrayList<GetCountriesQueryResponse>) results.values;
                    for (GetCountriesQueryResponse matchValue : matchValues) {
                        add(matchValue);
                    }
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Request 0 comes back from the location settings screen opened by setGPSService; location is
     * read only if a provider is now on. Request 100 is the edit-mode code screen; if it returns
     * RESULT_OK, that result is passed on and this screen closes as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (isGPSService()) {
                getLocation();
            }
        }
        else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; an exception from a
     * provider query counts as disabled.
     */
    private boolean isGPSService() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        return gps_enabled || network_enabled;
    }

    private void setGPSService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    /**
     * Stores latitude and longitude as decimal strings on LoginActivity's statics. A null location
     * leaves them unchanged, and cancelTimer is called either way.
     */
    private void getLocation() {
        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(this, new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    LoginActivity.lat = Double.valueOf(location.getLatitude()).toString();
                    LoginActivity.lon = Double.valueOf(location.getLongitude()).toString();
                }
                myLocation.cancelTimer();
            }
        });
    }

    /**
     * Returns its input unchanged and only sets Done's visibility. A "000" prefix needs at least 5
     * characters ("00012" shows Done); otherwise the length must be 6 to 14, so "12345" hides
     * Done, "123456" shows it and 15 characters hide it again.
     */
    public String updateNationalNumber(String str) {
        PhoneNumberUtil.getInstance();
        if (str.startsWith("000") && str.length() > 4) {
            buttonDone.setVisibility(View.VISIBLE);
        }
        else if ((str.length() > 5 && str.length() < 15)) {
            buttonDone.setVisibility(View.VISIBLE);
        }
        else {
            buttonDone.setVisibility(View.INVISIBLE);
        }
        return str;
    }

    /**
     * Removes strOld only when strSource starts with it; for example, ("+44123", "+44") gives
     * "123", while ("1+44", "+44") is returned unchanged.
     */
    private String replaceFirst(String strSource, String strOld) {
        int idx = strSource.indexOf(strOld);
        if (0 == idx) {
            final StringBuilder sb = new StringBuilder(strSource);
            sb.delete(0, strOld.length());
            strSource = sb.toString();
        }
        return strSource;
    }

    /**
     * Removes parentheses, spaces and dashes, so "(098) 765-4321" becomes "0987654321". For dial
     * code 91, one leading zero is then dropped, giving "987654321". Dial is compared without a
     * plus sign but is prefixed as stored, so a Dial of "91" yields Phone "91987654321".
     */
    private void isPhoneUniq() {
        startProgress("Loading", false);
        final IsExistUniquePhoneNumderRequest request = new IsExistUniquePhoneNumderRequest();
        String originalPhone = editTextPhone.getText().toString();
        originalPhone = originalPhone.replace(")", "");
        originalPhone = originalPhone.replace("(", "");
        originalPhone = originalPhone.replace(" ", "");
        originalPhone = originalPhone.replace("-", "");
        originalPhone = originalPhone.trim();
        String dialCode = selectedCountry.Dial.replace("+", "");
        if (dialCode.equalsIgnoreCase("91") && originalPhone.length() > 0) {
            String firstDigit = originalPhone.substring(0, 1);
            if (firstDigit.equalsIgnoreCase("0")) {
                originalPhone = originalPhone.replaceFirst("0", "");
            }
        }
        request.Phone = selectedCountry.Dial + originalPhone;
        final String finalPhone = originalPhone;
        final IsExistUniquePhoneNumderTask task = new IsExistUniquePhoneNumderTask(this, request);
        task.On(new IIsExistUniquePhoneNumderListener() {

            @Override
            public void Success(IsExistUniquePhoneNumderResponse response) {
                stopProgress();
                // The flow moves on only when the response Value is false and the full number is
                // longer than 4 characters; any other reply shows the error and hides Done until
                // the text changes.
                if (!response.Value && request.Phone != null && request.Phone.length() > 4) {
                    LoginActivity.phone = request.Phone;
                    LoginActivity.OriginalPhone = finalPhone;
                    Intent intentSetCode = new Intent(SetPhoneActivity.this, SetPhoneCodeActivity.class);
                    // In edit mode, the code screen is started with request code 100 so that
                    // onActivityResult can close this screen when it succeeds.
                    if (!isEdit) {
                        startActivity(intentSetCode);
                    }
                    else {
                        intentSetCode.putExtra("IS_EDIT", true);
                        startActivityForResult(intentSetCode, 100);
                    }
                    overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
                    return;
                }
                showNotification("Bollocks! Please enter a valid phone number.", 0xffff0000);
                buttonDone.setVisibility(View.INVISIBLE);
            }

            @Override
            public void Error(JsonModelStateData[] modelData) {
                stopProgress();
                // Shows the generic phone error at most once, and only if at least one returned
                // entry is invalid.
                for (int i = 0; i < modelData.length; i++) {
                    if (!modelData[i].isValid){
                        showNotification("Bollocks! Please enter a valid phone number.", 0xffff0000);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            mVideoView.stopPlayback();
        } catch (Exception e) {
        }
    }

    private VideoView mVideoView;

    private void showVideo() {
        // Plays the raw resource through an android.resource URI built from the package name;
        // looping is turned on once the player is prepared, so the clip repeats until onPause
        // stops it.
        final Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mainvideo);
        if (video != null) {
            mVideoView = (VideoView) findViewById(R.id.video);
            mVideoView.setVideoURI(video);
            mVideoView.requestFocus();
            mVideoView.start();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
    }
}
