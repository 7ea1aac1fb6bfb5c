/*
 * Lets the user pick a city from a list that starts with cities near the device and switches to
 * server search results as they type. onCreate reads the IS_EDIT extra, wires the search box and a
 * keyboard-aware layout, then calls getLocation. That call checks the location providers and gets
 * a fix; setCitiesByCoordinates then loads nearby cities into SetMainIdActivity.startCities and
 * preselects the first one. Typing runs getCities, and the list always shows whatever the shared
 * static SetMainIdActivity.cities points to. Tapping a row stores selectedCity and opens
 * SetMainIdActivity, whose result can close this screen, while a looping background video plays
 * between onResume and onPause.
 */
package co.ixdatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import co.ixdatix.android.UI.MyEditText12;
import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryRequest;
import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryResponse;
import co.ixdatix.android.network.GetCitiesQuery.GetCitiesQueryTask;
import co.ixdatix.android.network.GetCitiesQuery.IGetCitiesQueryListener;
import co.ixdatix.android.network.GetMainByCoordinateQuery.GetMainByCoordinateQueryRequest;
import co.ixdatix.android.network.GetMainByCoordinateQuery.GetMainByCoordinateQueryResponse;
import co.ixdatix.android.network.GetMainByCoordinateQuery.GetMainByCoordinateQueryTask;
import co.ixdatix.android.network.GetMainByCoordinateQuery.IGetMainByCoordinateQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.utils.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchCityActivity extends BaseActivity
{
	private MyEditText12 editTextSearch;
	private ListView listViewCities;
	private CitiesAdapter citiesAdapter;
	/**
	 * Set from the IS_EDIT extra; it decides which request code updateCity uses and whether
	 * IS_EDIT is passed on to SetMainIdActivity.
	 */
	private boolean isEdit = false;
	/**
	 * Assigned in showVideo, which onResume calls, so that onPause can stop playback.
	 */
	private VideoView mVideoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			isEdit = extra.getBoolean("IS_EDIT", false);
		}
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		
		editTextSearch = (MyEditText12) findViewById(R.id.editTextSearch);
		listViewCities = (ListView) findViewById(R.id.listViewCities);

		// Each text change calls getCities with the whole current text; onDestroy removes this
		// watcher again.
		editTextSearch.addTextChangedListener(filterTextWatcher);
		
		// Shift the input area up while the soft keyboard is shown
		final RelativeLayout layout_input = (RelativeLayout)findViewById(R.id.layout_input);
		layout_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	    {
            @Override
            public void onGlobalLayout() {      
                Rect r = new Rect();
                layout_input.getWindowVisibleDisplayFrame(r);
                // The root view height minus the visible frame height approximates the space
                // covered by the keyboard. For example, with a root of 1920 and a visible frame of
                // 1100, heightDiff is 820, which is over 150, so topMargin becomes -410; a
                // difference of 100 resets the margin to 0.
                int heightDiff = layout_input.getRootView().getHeight() - (r.bottom - r.top);
                
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout_input.getLayoutParams();
	            if (heightDiff > 150) 
	            {
	            	params.topMargin = -(heightDiff / 2);
	            }
	            else 
	            {
	            	params.topMargin = 0;
	            }
                
                layout_input.setLayoutParams(params);
            }
        });
		// If no location provider is enabled, this opens the location settings instead, and the
		// result returns to onActivityResult with request code 0.
		getLocation();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		editTextSearch.removeTextChangedListener(filterTextWatcher);
	}

	
	/**
	 * Builds a new adapter over the current SetMainIdActivity.cities on every call, so the list
	 * shows whichever list object that field points to now. A null field is first replaced with an
	 * empty list so the adapter always has one.
	 */
	private void showCities()
	{
		listViewCities = (ListView) findViewById(R.id.listViewCities);
		
		if (SetMainIdActivity.cities == null)
			SetMainIdActivity.cities = new ArrayList<GetCitiesQueryResponse>();

		citiesAdapter = new CitiesAdapter(this, R.layout.list_item_city, SetMainIdActivity.cities);
		
		listViewCities.setAdapter(citiesAdapter);
		listViewCities.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The size check matters because the shared static list can be replaced or cleared
				// between layout and click.
				if (SetMainIdActivity.cities != null && SetMainIdActivity.cities.size() > position)
				{
					SetMainIdActivity.selectedCity  = SetMainIdActivity.cities.get(position);
					updateCity();
				}
			}
		});
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable ed)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			getCities(s.toString());
		}
	};

	
	/**
	 * Looks up each child view on first request and caches it, so recycled rows skip repeated
	 * findViewById calls.
	 */
	private class ViewHolder
	{
		private final View mRow;
		private TextView name = null;
		private ImageView image = null;
		private TextView countryName = null;

		public ViewHolder(View row)
		{
			mRow = row;
		}

		public ImageView getImage()
		{
			if (image == null)
			{
				image = (ImageView) mRow.findViewById(R.id.imageViewCityCheck);
			}
			return image;
		}

		public TextView getName()
		{
			if (name == null)
			{
				name = (TextView) mRow.findViewById(R.id.textViewCityName);
			}
			return name;
		}
		
		public TextView getCountryName()
		{
			if (countryName == null)
			{
				countryName = (TextView) mRow.findViewById(R.id.textViewProf);
			}
			return countryName;
		}
	}
	
	private class CitiesAdapter extends ArrayAdapter<GetCitiesQueryResponse>
	{
		private final LayoutInflater mInflater;

		public CitiesAdapter(Context context, int layoutResource, ArrayList<GetCitiesQueryResponse> cities)
		{
			super(context, layoutResource, cities);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Reuses convertView and its tagged holder when one is given; otherwise it inflates
		 * list_item_city and tags it with a new holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GetCitiesQueryResponse item = getItem(position);

			View row = convertView;
			ViewHolder holder = null;

			if (row == null)
			{
				row = mInflater.inflate(R.layout.list_item_city,null);
				holder = new ViewHolder(row);

				row.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) row.getTag();
			}

			TextView name = holder.getName();
			name.setText(item.CityName);
			name.setTextColor(Color.parseColor("#000000"));
			
			TextView countryName = holder.getCountryName();
			String countryText = item.CountryName;
			// State is appended only when it is non-empty and is not the literal text "null"; for
			// example, CountryName "A" with State "B" shows "A (B)", and State "null" shows just
			// "A".
			if (item.State != null && item.State.length() > 0 && !item.State.equalsIgnoreCase("null"))
			{
				countryText += " (" + item.State + ")";
			}
			countryName.setText(countryText);

			ImageView status = holder.getImage();
			// The check mark is matched by city name only, so every row whose CityName equals the
			// selected city's name shows it.
			if (SetMainIdActivity.selectedCity != null && name.getText().toString().equals(SetMainIdActivity.selectedCity.CityName))
			{
				status.setVisibility(View.VISIBLE);
			}
			else
			{
				status.setVisibility(View.INVISIBLE);
			}

			return row;
		}

	}

	private void getCities(String query)
	{
		// Creates the adapter on the first keystroke, before any search result has arrived.
		if (citiesAdapter == null)
			showCities();
		
		// The server is queried only for three or more characters. "Pa" goes to the else branch
		// and restores the nearby list; "Par" sends Search="Par" with the country code, if known,
		// and the shared latitude and longitude.
		if (query != null && query.length() >= 3)
		{
			GetCitiesQueryRequest request = new GetCitiesQueryRequest();
			
			request.Search = query;
			if (LoginActivity.getCountriesQueryResponse != null) request.Country = LoginActivity.getCountriesQueryResponse.Code;
			request.Latitude = LoginActivity.lat;
			request.Longitude = LoginActivity.lon;
			
			IGetCitiesQueryListener listener = new IGetCitiesQueryListener()
			{

				@Override
				public void Success(GetCitiesQueryResponse[] result)
				{
					// When cities still points at startCities, a new list is allocated instead of
					// clearing, so the nearby list is kept for when the query gets short again.
					if (SetMainIdActivity.cities == null || SetMainIdActivity.cities == SetMainIdActivity.startCities)
						SetMainIdActivity.cities = new ArrayList<GetCitiesQueryResponse>();
					else
						SetMainIdActivity.cities.clear();

					for (int i = 0; i < result.length; i++)
					{
						SetMainIdActivity.cities.add(result[i]);
					}
					
					showCities();
				}

				@Override
				public void Error(JsonModelStateData[] result)
				{
					// Only the progress indicator is stopped; no message is shown for a search
					// error.
					stopProgress();
					
					for (int i=0; i < result.length; i++)
					{
						if (!result[i].isValid)
						{
							break;
						}
					}
				}
			};

			new GetCitiesQueryTask(this, request).On(listener);
		}
		else 
		{
			// cities becomes the same object as startCities. If startCities is still null,
			// showCities gives cities a fresh empty list and startCities stays null.
			SetMainIdActivity.cities = SetMainIdActivity.startCities;
			showCities();
		}
	}
	
	
	/**
	 * Lets the coordinate request run once per getLocation call; getLocation sets it back to false
	 * before each new fix.
	 */
	private boolean isCitiesByCoordinatesRequested = false;
	private void setCitiesByCoordinates()
	{
		if (isCitiesByCoordinatesRequested) return;
		
		isCitiesByCoordinatesRequested = true;
		
		GetMainByCoordinateQueryRequest request = new GetMainByCoordinateQueryRequest();
		// With no known latitude, fixed default coordinates are written into the shared
		// LoginActivity fields, so later searches use them too.
		if (LoginActivity.lat == null ||  LoginActivity.lat.length() == 0)
		{
			LoginActivity.lat = "40.71427";
			LoginActivity.lon = "-74.00597";
		}
		try
		{
			// Reverse-geocodes one address to store its country name in Preferences. This call is
			// synchronous, and an IOException is only logged, so the request below still goes out.
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(Double.valueOf(LoginActivity.lat), Double.valueOf(LoginActivity.lon), 1);
			 if (addresses.size() > 0) 
			 {
				 Preferences.getInstance(getApplicationContext()).setMyCountry(addresses.get(0).getCountryName());
			 }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		request.Latitude = LoginActivity.lat;
		request.Longitude = LoginActivity.lon;
		if (LoginActivity.getCountriesQueryResponse != null) request.Country = LoginActivity.getCountriesQueryResponse.Code;
		
		IGetMainByCoordinateQueryListener listener = new IGetMainByCoordinateQueryListener()
		{

			@Override
			public void Success(GetMainByCoordinateQueryResponse[] result)
			{
				// The existing list is cleared in place, so if cities currently aliases
				// startCities, both are emptied together.
				if (SetMainIdActivity.startCities == null)
					SetMainIdActivity.startCities = new ArrayList<GetCitiesQueryResponse>();
				else
					SetMainIdActivity.startCities.clear();

				for (int i = 0; i < result.length; i++)
				{
					// Each coordinate result is copied into a GetCitiesQueryResponse so that
					// nearby and searched cities share one type and one adapter.
					GetCitiesQueryResponse city = new GetCitiesQueryResponse();
					
					city.CountryCode = result[i].CountryCode;
					city.CityName = result[i].CityName;
					city.CityCode = result[i].CityCode;

					city.CountryName = result[i].CountryName;
					city.LocationId = result[i].LocationId;
					
					SetMainIdActivity.startCities.add(city);
				}
				
				// The first nearby city becomes the selected one and gets the check mark. An empty
				// result leaves selectedCity and the shown list unchanged.
				if (SetMainIdActivity.startCities.size() > 0)
				{
					SetMainIdActivity.selectedCity = SetMainIdActivity.startCities.get(0);
					SetMainIdActivity.cities = SetMainIdActivity.startCities;
					showCities();
				}
				
				stopProgress();
			}

			@Override
			public void Error(JsonModelStateData[] result)
			{
				stopProgress();
				
				// Shows the errorMessage of the first invalid entry in red and ignores the rest.
				for (int i=0; i < result.length; i++)
				{
					if (!result[i].isValid)
					{
						showNotification(result[i].errorMessage, Color.RED);
						break;
					}
				}
			}
		};

		new GetMainByCoordinateQueryTask(this, request).On(listener);
	}
	
	/**
	 * Uses request code 100 with IS_EDIT=true in edit mode and 200 otherwise; onActivityResult
	 * handles both codes.
	 */
	private void updateCity()
	{
		if (SetMainIdActivity.selectedCity != null)
		{
			Intent i = new Intent(SearchCityActivity.this, SetMainIdActivity.class);
			if (isEdit)
			{
				i.putExtra("IS_EDIT", true);
				startActivityForResult(i, 100);
			}
			else
			{
				startActivityForResult(i, 200);
			}
			overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 0 returns from the location settings screen. If still no provider is enabled,
		// settings reopen, so the user keeps returning there until one is on; otherwise the
		// location is requested again.
		switch (requestCode)
		{
			case 0:
			{
				if (!isGPSService())
				{
					setGPSService();
				}
				else
				{
					getLocation();
				}
			}
			break;
		}
		
		// In edit mode only RESULT_OK is passed back and closes this screen, while request 200
		// closes it whatever the result.
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		
		if (requestCode == 200) finish();
	}
	
	/**
	 * Returns true if either the GPS or the network provider is enabled; an exception from
	 * isProviderEnabled counts as disabled.
	 */
	private boolean isGPSService()
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try
		{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
		}
		try
		{
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex)
		{
		}

		if (gps_enabled || network_enabled)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void setGPSService()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	
	private void getLocation()
	{
		if (!isGPSService())
		{
			setGPSService();
			return;
		}
		
		// Resetting the flag lets the fix obtained below start a fresh coordinate request.
		isCitiesByCoordinatesRequested = false;
		
		final MyLocation myLocation = new MyLocation();
		// The progress shown here is stopped in gotLocation, and the coordinate callbacks also
		// call stopProgress.
		startProgress("Loading", true);
		
		myLocation.getLocation(this, new MyLocation.LocationResult()
		{
			@Override
			public void gotLocation(Location location)
			{
				String lat = "";
				String lon = "";

				// A null location keeps the previous shared coordinates, so setCitiesByCoordinates
				// falls back to the last known or default values.
				if (location != null)
				{
					lat = Double.valueOf(location.getLatitude()).toString();
					lon = Double.valueOf(location.getLongitude()).toString();
					
					LoginActivity.lat = lat;
					LoginActivity.lon = lon;
				}
				
				myLocation.cancelTimer();
				
				stopProgress();
				setCitiesByCoordinates();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		showVideo();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			mVideoView.stopPlayback();
		}
		catch (Exception e)
		{
			
		}
	}
	
	private void showVideo()
	{
		// The video is addressed as a raw resource through an android.resource URI built from the
		// package name and the resource id.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mainvideo);

		if (uri != null)
		{
			mVideoView = (VideoView) findViewById(R.id.video);
			mVideoView.setVideoURI(uri);
			mVideoView.requestFocus();
			mVideoView.start();

			// Looping is enabled once the media is prepared, so the video repeats until onPause
			// stops playback.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.setLooping(true);
				}
			});
		}
	}
}
