/*
 * Lets the user pick a region either from a device location fix or from typed text with place
 * suggestions, and returns the choice to the caller. initViews starts AMap location updates and a
 * 12-second timeout. The first fix fills locationEdit with a province/city/district string and
 * searches suggestions for the district. Typing in regionEdit issues an Inputtips query per
 * change, and both query paths replace the shared searchResults array that LocationAdapter
 * renders. Tapping a suggestion copies it into regionEdit, and confirm returns that text, or the
 * located address when it is empty, under "user_region".
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.TimeFormatter;

import java.util.List;

public class RegionEditActivity extends BaseActivity implements TextWatcher, AMapLocationListener, Runnable {
	private EditText locationEdit = null;
	private EditText regionEdit = null;
	private TextView backButton = null;
	private TextView titleView = null;
	private TextView confirmButton = null;

	private LocationManagerProxy locationProxy = null;
	/**
	 * Null until the first non-null fix arrives; run() and onTextChanged use it to tell whether
	 * location succeeded.
	 */
	private AMapLocation currentLocation;
	/**
	 * Shared by both suggestion callbacks and read directly by LocationAdapter.getView; null means
	 * an empty list.
	 */
	private String[] searchResults;
	private ListView listView = null;
	private LocationAdapter adapter = null;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_edit_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			Intent data = new Intent();
			// Typed or picked text wins and the located address is the fallback, so the result is
			// empty when both fields are blank.
			if (!TextUtils.isEmpty(regionEdit.getText().toString())) {
				data.putExtra("user_region", regionEdit.getText().toString());
			} else {
				data.putExtra("user_region", locationEdit.getText().toString());
			}
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int action, ApiRequest request) {

	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setText(R.string.btn_cancel);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText(R.string.buttonOK);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		locationEdit = (EditText) findViewById(R.id.location_user_region);
		locationProxy = LocationManagerProxy.getInstance(this);
		locationProxy.requestLocationData("lbs", 300000, 10,
				this);
		// Schedules run() on this activity after 12000 ms as a timeout for the location request.
		handler.postDelayed(this, 12000);
		regionEdit = (EditText) findViewById(R.id.edit_user_region);
		regionEdit.addTextChangedListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
		listView = (ListView) findViewById(R.id.searched_region);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null) {
					// Setting text here also fires onTextChanged, so picking a suggestion starts a
					// fresh search for it.
					regionEdit.setText(holder.label.getText().toString());
				}
			}
		});
		// searchResults is still null here, so the list starts empty (getCount returns 0).
		adapter = new LocationAdapter(this, searchResults);
		listView.setAdapter(adapter);
	}

	@Override
	public void checkNetwork() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout keeps run() from firing after destroy.
		handler.removeCallbacks(this);
		releaseLocation();
	}

	private void releaseLocation() {
		if (locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destroy();
		}
		// Nulled so that a second call, the timeout followed by onDestroy, skips the proxy.
		locationProxy = null;
	}

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.currentLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
					+ location.getAccuracy() + "米" + "\n定位方式:" + location.getProvider() + "\n定位时间:"
					+ TimeFormatter.format(location.getTime()) + "\n城市编码:" + cityCode + "\n位置描述:"
					+ desc + "\n省:" + location.getProvince() + "\n市:" + location.getCity()
					+ "\n区(县):" + location.getDistrict() + "\n区域编码:" + location.getAdCode());
			Log.d("devuser", "-----------------location str:" + str);

			// Joins the non-empty parts with spaces. For example, province P, empty city and
			// district D give "P D". A missing province leaves a leading space before the city.
			String addr = "";
			if (!TextUtils.isEmpty(location.getProvince())) {
				addr += location.getProvince();
			}
			if (!TextUtils.isEmpty(location.getCity())) {
				addr += " " + location.getCity();
			}
			if (!TextUtils.isEmpty(location.getDistrict())) {
				addr += " " + location.getDistrict();
			}
			locationEdit.setText(addr);
			// The district is the search keyword and the city is the search scope; a null district
			// skips the search.
			searchTips(location.getCity(), location.getDistrict());
		}
	}

	private void searchTips(String city, String key) {
		if (key == null) {
			return;
		}
		key = key.trim();
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Only a zero rCode updates the list; any other code leaves the previous
				// suggestions on screen.
				if (rCode == 0) {
					searchResults = new String[tipList.size()];
					for (int i = 0; i < tipList.size(); i++) {
						searchResults[i] = tipList.get(i).getName();
					}
					adapter.setItems(searchResults);
					adapter.notifyDataSetChanged();
				}
			}
		});
		try {
			inputTips.requestInputtips(key, city);
		} catch (AMapException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * search input
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString().trim();
		Log.d("devuser", "--------------text:" + text);
		// A new query goes out on every text change, and whichever callback arrives last decides
		// what the list shows.
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			
			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				if (rCode == 0) {
					searchResults = new String[tipList.size()];
					for (int i = 0; i < tipList.size(); i++) {
						searchResults[i] = tipList.get(i).getName();
						Log.d("devuser", "------i:" + i + "  location:" + tipList.get(i).getName());
					}
				} else {
					// A non-zero rCode clears the list here, whereas searchTips keeps the old
					// list.
					searchResults = null;
				}
				adapter.setItems(searchResults);
				adapter.notifyDataSetChanged();
			}
		});
		try {
			// The search scope is the located city when known, otherwise a fixed default city.
			String city = (currentLocation != null && !TextUtils.isEmpty(currentLocation.getCity()))
					? currentLocation.getCity() : "北京";
			inputTips.requestInputtips(text, city);
		} catch (AMapException e) {
			searchResults = null;
			adapter.setItems(searchResults);
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void run() {
		// Acts only when no fix has arrived; after a fix, updates continue until onDestroy.
		if (currentLocation == null) {
			Toast.makeText(getApplicationContext(), "12秒内还没有定位成功，停止定位", Toast.LENGTH_SHORT).show();
			releaseLocation();
		}
	}

	class LocationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private String[] items = null;

		public LocationAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void setItems(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Guards the array length. With 3 items, position 3 returns null instead of throwing.
			return (items != null && items.length >= position + 1) ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.location_item, null);
			}
			// Reuses the holder from a recycled view, looks up the label again each time, and
			// stores the holder back so onItemClick can read it.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
			}
			
			holder.label = (TextView) view.findViewById(R.id.location_item);
			holder.label.setText(searchResults[position]);
			view.setTag(holder);
			
			return view;
		}
	}

	class ViewHolder {
		TextView label;
	}
}
