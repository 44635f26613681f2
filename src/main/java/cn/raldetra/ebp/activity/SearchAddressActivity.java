/*
 * Picks an address in two ways and returns it to the caller with setResult. At start, locate()
 * takes the newest last known position, or asks for one fix, and geocode() turns it into an
 * address line on a worker thread. Tapping that line returns result code 3. A keyword search goes
 * through search() and showResults() into results and the list, and tapping an entry returns
 * result code 4. Views and the results list are changed only on the UI thread, and onDestroy
 * removes the location listener.
 */
package cn.raldetra.ebp.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.SearchAddressAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.SearchAddress;
import cn.raldetra.ebp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择地址：定位当前位置（结果码3：address、lat、lng），或按关键字检索（结果码4：address、area、lat、lng）。
 * 位置来自系统的LocationManager，地址来自系统的Geocoder。
 */
public class SearchAddressActivity extends BaseHttpActivity implements View.OnClickListener {

    private EditText search_address_tv; // 检索关键字
    private TextView tv_search;
    private TextView locate, locateHint; // 当前位置及提示
    private ProgressBar pbLocate;
    private ListView lv_address; // 检索结果
    /**
     * Replaced as a whole by showResults along with the adapter, so a clicked position always
     * indexes the list the adapter shows.
     */
    private List<SearchAddress> results = new ArrayList<SearchAddress>();
    private LocationManager lm;
    private Geocoder geocoder;
    /**
     * Null until a geocode finds an address, so tapping locate before then does nothing.
     */
    private String address, lat, lng; // 当前位置

    /**
     * Receives the single fix that locate() requests when no last known position exists.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            geocode(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_search_address;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        search_address_tv = (EditText) findViewById(R.id.search_address_tv);
        tv_search = (TextView) findViewById(R.id.tv_search);
        locate = (TextView) findViewById(R.id.locate);
        locateHint = (TextView) findViewById(R.id.locateHint);
        pbLocate = (ProgressBar) findViewById(R.id.pbLocate);
        lv_address = (ListView) findViewById(R.id.lv_address);
        tv_search.setOnClickListener(this);
        locate.setOnClickListener(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes results, which matches the list the adapter shows.
                SearchAddress node = results.get(position);
                Intent intent = new Intent();
                intent.putExtra("address", node.getKey());
                // City and district are joined with no separator; either part may be "".
                intent.putExtra("area", node.getCity() + node.getDistrict());
                intent.putExtra("lat", String.valueOf(node.getLat()));
                intent.putExtra("lng", String.valueOf(node.getLng()));
                setResult(4, intent);
                finish();
            }
        });
        // Locating starts as soon as the views exist.
        locate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.locate:
            // AddAddressActivity reads the first two characters, so a shorter address is not sent.
            if (address != null && address.length() >= 2) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                setResult(3, intent);
                finish();
            }
            break;
        case R.id.tv_search:
            String key = search_address_tv.getText().toString().trim();
            if (StringUtil.isEmpty(key)) {
                showToast("请输入地址");
            } else {
                search(key);
            }
            break;
        }
    }

    /**
     * Starts from the newest last known position; with none, asks an enabled provider for one fix.
     */
    private void locate() {
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // The fix with the latest time wins among the providers.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                geocode(best);
            } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
            } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
            } else {
                locateFailed();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            locateFailed();
        }
    }

    private void locateFailed() {
        pbLocate.setVisibility(View.GONE);
        locateHint.setText("定位失败");
    }

    /**
     * Turns the position into an address off the UI thread; Geocoder may go to the network.
     */
    private void geocode(final Location location) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String line = null;
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // getMaxAddressLineIndex is -1 when the address has no lines, so only the
                    // first line is read when one exists.
                    if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                        line = list.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String found = line;
                // Fields and views are set on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An empty or failed lookup shows the failure instead of storing an
                        // address.
                        if (StringUtil.isEmpty(found)) {
                            locateFailed();
                            return;
                        }
                        address = found;
                        lat = String.valueOf(location.getLatitude());
                        lng = String.valueOf(location.getLongitude());
                        pbLocate.setVisibility(View.GONE);
                        locateHint.setText("当前位置");
                        locate.setText(address);
                    }
                });
            }
        }).start();
    }

    /**
     * Looks the keyword up with Geocoder and lists what it finds: from Android 13 through its
     * listener, before that with the blocking call off the UI thread.
     */
    private void search(final String key) {
        // On API 33 and above the listener form is used and no thread is started.
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(key, 10, new Geocoder.GeocodeListener() {

                @Override
                public void onGeocode(List<Address> list) {
                    showResults(key, list);
                }

                @Override
                public void onError(String errorMessage) {
                    // An error is handled as no results, which shows the not-found toast.
                    showResults(key, null);
                }
            });
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Address> list = null;
                try {
                    list = geocoder.getFromLocationName(key, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // showResults posts its UI work itself, so it may be called from this worker
                // thread.
                showResults(key, list);
            }
        }).start();
    }

    private void showResults(String key, List<Address> list) {
        // Built on the calling thread, then handed to the UI thread as a whole.
        final List<SearchAddress> found = new ArrayList<SearchAddress>();
        if (list != null) {
            for (Address a : list) {
                found.add(toSearchAddress(a, key));
            }
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The list is still replaced when nothing is found, so old results disappear.
                if (found.isEmpty()) {
                    showToast("没有找到该地址");
                }
                results = found;
                // context is a field of the base class.
                lv_address.setAdapter(new SearchAddressAdapter(results, context));
            }
        });
    }

    /**
     * The place name is the feature name, else the street, else the first address line, else the
     * keyword; the city falls back to the province. Missing parts are "".
     */
    private SearchAddress toSearchAddress(Address a, String key) {
        String name = a.getFeatureName();
        if (StringUtil.isEmpty(name)) {
            name = a.getThoroughfare();
        }
        if (StringUtil.isEmpty(name) && a.getMaxAddressLineIndex() >= 0) {
            name = a.getAddressLine(0);
        }
        if (StringUtil.isEmpty(name)) {
            name = key;
        }
        String city = a.getLocality();
        if (StringUtil.isEmpty(city)) {
            city = a.getAdminArea();
        }
        // A null city or district becomes "".
        return new SearchAddress(name, city == null ? "" : city,
                a.getSubLocality() == null ? "" : a.getSubLocality(), a.getLatitude(), a.getLongitude());
    }

    @Override
    protected void onDestroy() {
        if (lm != null) {
            // Removes a pending single update so geocode is not called after the page is gone.
            lm.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
