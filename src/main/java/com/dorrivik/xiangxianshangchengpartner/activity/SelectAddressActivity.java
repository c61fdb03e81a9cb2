/*
 * Lets the user pick an address on an AMap map and hands it back through EventBus. A location fix
 * centers the camera on the device, and each time the camera settles, the map's center point is
 * reverse-geocoded so that nearby POIs fill one list. Typing in the keyword box requests input
 * tips, scoped to the last known city, which fill a second list. Tapping a tip that has
 * coordinates recenters the map, while tapping a POI posts its title, snippet and coordinates and
 * closes the screen. The map view receives the activity's lifecycle calls, and location starts
 * only once both location permissions are held.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.adapter.HintAddressAdapter;
import com.dorrivik.xiangxianshangchengpartner.adapter.PoiAdapter;
import com.dorrivik.xiangxianshangchengpartner.base.BaseActivity;
import com.dorrivik.xiangxianshangchengpartner.util.LogUtils;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for both reverse-geocode and input-tip results, so the async searches started here
 * report back into this instance's two lists.
 */
public class SelectAddressActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mv_mapView)
    MapView mvMapView;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.bt_search)
    Button btSearch;
    @BindView(R.id.lv_result)
    ListView lvResult;
    @BindView(R.id.lv_poi)
    ListView lvPoi;

    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this screen's location
     * permission request.
     */
    private final int REQUEST_PERMISSIONS_LOCATION = 0;
    /**
     * Saved state kept from onCreate so initMap can later pass it to the MapView's own onCreate.
     */
    private Bundle bundle;
    private AMap aMap;
    private TranslateAnimation animation;
    private GeocodeSearch geocoderSearch;
    private HintAddressAdapter hintAdapter;
    private PoiAdapter poiAdapter;
    /**
     * Shared with hintAdapter; it is cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing the same list object.
     */
    private List<Tip> hints = new ArrayList<>();
    /**
     * Same in-place pattern for poiAdapter, refilled from each successful reverse geocode.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    private AMapLocationClient mLocationClient;
    private AMapLocationListener mLocationListener;
    private AMapLocationClientOption mLocationOption;
    /**
     * city is set by the location fix and again by every successful reverse geocode, and scopes
     * each tip search; it stays null until one of them succeeds.
     */
    private String province, city, town;
    /**
     * Center coordinates as strings, overwritten both by the location fix and by each camera stop.
     */
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held because the MapView's onCreate is called later, from initMap, not here.
        bundle = savedInstanceState;
        setContentView(R.layout.activity_select_address);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void addView() {
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {
        initTopBar();
        initSelectAddress();
        // initMap creates the location client, adapters and listeners that the callbacks and
        // onDestroy rely on.
        initMap();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Must run before getMap and any other use of the map view.
        mvMapView.onCreate(bundle);
        aMap = mvMapView.getMap();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Bounces the center pin each time the camera settles.
                ivCenter.startAnimation(animation);
                // The settled camera target is the point under the center pin.
                CameraPosition center = aMap.getCameraPosition();
                lat = String.valueOf(center.target.latitude);
                lng = String.valueOf(center.target.longitude);
                LogUtils.e("[location]", "[lat][onCameraChangeFinish]" + lat);
                LogUtils.e("[location]", "[lng][onCameraChangeFinish]" + lng);
                LatLonPoint latLonPoint = new LatLonPoint(center.target.latitude, center.target.longitude);
                // Looks up the address and POIs within 200 meters of that point; the answer
                // arrives in onRegeocodeSearched, which refills the POI list.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// latLonPoint经纬度，radius查询范围，单位米， GeocodeSearch.AMAP关键字,

                geocoderSearch.getFromLocationAsyn(query);// 异步查询
            }
        });
        mLocationClient = new AMapLocationClient(this);
        mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                LogUtils.e("[location]", "[onLocationChanged][amapLocation]" + amapLocation);
                if (amapLocation != null) {
                    // Error code 0 is success; only then are city, coordinates and camera updated.
                    if (amapLocation.getErrorCode() == 0) {

                        city = amapLocation.getCity();
                        lat = String.valueOf(amapLocation.getLatitude());
                        lng = String.valueOf(amapLocation.getLongitude());

                        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        // Zoom 17 gives a close street-level view of the fix; once the camera
                        // settles, the camera listener geocodes this new center.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));

                        // The client is configured for a fix every second, so stopping it after
                        // the first success turns it into a one-shot fix and keeps later fixes
                        // from pulling the camera away from where the user dragged it.
                        mLocationClient.stopLocation();
                    } else {
                        //定位失败
                        if (amapLocation.getErrorCode() == 12 || amapLocation.getErrorCode() == 13) {
                            Toast.makeText(SelectAddressActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(true);//设置是否gps优先

        // Continuous mode with a 1000 ms interval; the listener stops it after the first good fix.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(1000);


        // Network timeout of 30000 ms, that is, 30 seconds.
        mLocationOption.setHttpTimeOut(30000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocationLatest(false);
        // Static setter, so the protocol is set on the option class rather than on
        // mLocationOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mLocationOption.setSensorEnable(true);
        mLocationOption.setWifiScan(true);
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        // Moves the pin 10 pixels up; with one reverse repeat it rises and falls back, 200 ms each
        // way, 400 ms in all, and the overshoot adds a slight bounce.
        animation = new TranslateAnimation(0, 0, 0, -10);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Every edit starts a new tip search, including setText calls made by the tip click
        // handler.
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                search();
            }
        });
        hintAdapter = new HintAddressAdapter(this, hints);
        lvResult.setAdapter(hintAdapter);
        poiAdapter = new PoiAdapter(this, poiItems);
        lvPoi.setAdapter(poiAdapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tip with no point has no place to show, so its name goes into the box instead,
                // and the text watcher then runs a new search with that name.
                if (hints.get(i).getPoint() == null) {
                    etKeyword.setText(hints.get(i).getName());
                } else {
                    // changeLatLng keeps the current zoom while recentering; when the camera
                    // settles, the POI list is reloaded for the new center.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(hints.get(i).getPoint().getLatitude(), hints.get(i).getPoint().getLongitude())));
                    // The tip list stays hidden until onGetInputtips shows it again after the next
                    // successful search.
                    lvResult.setVisibility(View.GONE);
                    //隐藏键盘
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        // Hides the keyboard from whichever view holds focus; when nothing is
                        // focused, there is no window token to use, so the step is skipped.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poiItem = poiItems.get(position);
                if (poiItem != null) {
                    Bundle bundle = new Bundle();
                    // 1014 tags the bundle so subscribers can tell this result apart from other
                    // Bundle events on the default bus.
                    bundle.putInt("requestCode", 1014);
                    // Address is the POI title and snippet joined by a single space.
                    bundle.putString("address", poiItem.getTitle() + " " + poiItem.getSnippet());
                    bundle.putString("lat", String.valueOf(poiItem.getLatLonPoint().getLatitude()));
                    bundle.putString("lng", String.valueOf(poiItem.getLatLonPoint().getLongitude()));
                    // Posted on the default bus before finish, so any registered Bundle subscriber
                    // receives the choice as this screen closes.
                    EventBus.getDefault().post(bundle);
                    finish();
                }

            }
        });


        // Location starts here only when both permissions are already granted; otherwise it waits
        // for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_LOCATION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "授予相关权限，方可启动地图", Toast.LENGTH_SHORT).show();
            }
        } else {
            LogUtils.e("[location]", "[startLocation();]");
            mLocationClient.startLocation();
        }

    }

    /**
     * Back arrow and search button; the button runs the same search that typing does.
     */
    @OnClick({R.id.ll_left, R.id.bt_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.bt_search:
                search();
                break;
        }
    }

    private void search() {
        // Uses the box text as it stands, even when empty, and the latest city, which is null
        // until a fix or reverse geocode has set it.
        InputtipsQuery inputtipsQuery = new InputtipsQuery(etKeyword.getText().toString(), city);
        Inputtips inputTips = new Inputtips(this, inputtipsQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On failure, the previous province, city, district and POI list are kept unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            province = result.getRegeocodeAddress().getProvince();
            city = result.getRegeocodeAddress().getCity();
            town = result.getRegeocodeAddress().getDistrict();

            // The new POIs replace the old ones rather than being merged with them.
            poiItems.clear();
            poiItems.addAll(result.getRegeocodeAddress().getPois());
            poiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    protected void startService() {

    }

    @Override
    protected void reGetData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void registerReceiver() {

    }

    private void initTopBar() {
        tvTitle.setText("选择地址");
    }

    private void initSelectAddress() {
        getSelectAddressFromLocal();
        getSelectAddressFromServer();
    }

    private void getSelectAddressFromLocal() {
        getBundleData();
        getSharedPreferencesData();
        WindowUtils.darkThemeBar(this);
    }

    private void getSelectAddressFromServer() {
    }

    private void getBundleData() {

    }

    private void getSharedPreferencesData() {

    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // On failure, the tip list and its visibility stay as they were.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            lvResult.setVisibility(View.VISIBLE);
            hints.clear();
            hints.addAll(list);
            hintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_LOCATION) {
            // An empty result array, which Android returns when the request is interrupted, counts
            // as denied; otherwise every requested permission must be granted before location
            // starts.
            boolean allPermissionsGranted = grantResults.length > 0 && Arrays.stream(grantResults).allMatch(grantResult -> grantResult == PackageManager.PERMISSION_GRANTED);
            if (allPermissionsGranted) {
                LogUtils.e("[location]", "[startLocation();]");
                mLocationClient.startLocation();
            } else {
                //权限不足提示
                Toast.makeText(this, "授予相关权限，方可启动地图", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // The map view needs resume, pause and destroy forwarded so that it tracks the activity's
        // state.
        mvMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mvMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mvMapView.onDestroy();
        // Stops updates that would otherwise keep arriving each second if no fix had succeeded.
        mLocationClient.stopLocation();
        super.onDestroy();
    }
}
