/*
 * Drives the address picker end to end against the stub server. A GPS fix placed on the shadow
 * LocationManager centres the map and fills the nearby-POI list. Typing a keyword shows input
 * tips, and picking a tip replaces the POI list. Picking a POI hands its address back to the
 * user-info screen, which saves it with that POI's coordinates. The second test checks that
 * locating with no fix ends in a failure toast, and that destroying the screen stops any further
 * toasts.
 */
package com.dorrivik.xiangxianshangchengpartner;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.dorrivik.xiangxianshangchengpartner.RegisterTest.myInfo;
import static com.dorrivik.xiangxianshangchengpartner.RegisterTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.dorrivik.xiangxianshangchengpartner.activity.SelectAddressActivity;
import com.dorrivik.xiangxianshangchengpartner.activity.UserInforActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SelectAddressTest extends ServerTestBase {

    @Test
    public void fixThenTipThenPoiSetsTheAddress() throws Exception {
        // Signing in is needed because UserInforActivity loads and later saves the profile of
        // partner 1001.
        signIn("1001", "13800000001");
        // Permissions and the last known GPS fix must be in place before the picker starts, since
        // it reads the fix while it is being created.
        shadowOf(context()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.274);
        fix.setLongitude(120.13);
        shadowOf(context().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        UserInforActivity u = UserInfoTest.loaded(start(UserInforActivity.class));
        click(u.findViewById(R.id.ll_address));
        // The picker is built from the intent that u fired for ll_address, so the address picked
        // later can show up on u.
        SelectAddressActivity s = start(SelectAddressActivity.class, nextStarted(u));
        LatLng camera = ((MapView) s.findViewById(R.id.mv_mapView)).getMap().getCameraPosition().target;
        assertEquals(30.274, camera.latitude, 1e-9);
        assertEquals(120.13, camera.longitude, 1e-9);
        ListView pois = s.findViewById(R.id.lv_poi);
        assertEquals("文三路便民超市", ((PoiItem) pois.getAdapter().getItem(0)).getTitle());
        v(s, R.id.et_keyword).setText("湖滨");
        // idle runs the work that the keyword change posted, so the tip list is filled before it
        // is checked.
        idle();
        ListView tips = s.findViewById(R.id.lv_result);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(1, tips.getAdapter().getCount());
        assertEquals("湖滨步行街", ((Tip) tips.getAdapter().getItem(0)).getName());
        // Picking a tip hides the tip list and reruns the POI search for it, so the first POI now
        // carries the tip's name.
        tips.performItemClick(null, 0, 0);
        idle();
        assertEquals(View.GONE, tips.getVisibility());
        PoiItem poi = (PoiItem) pois.getAdapter().getItem(0);
        assertEquals("湖滨步行街", poi.getTitle());
        click(s.findViewById(R.id.bt_search));
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Picking a POI finishes the picker, and u shows its title and address joined by one
        // space.
        pois.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        assertEquals("湖滨步行街 湖滨路1号", text(u, R.id.tv_address));
        // Saving goes over OkHttp on its own thread, so the test waits for the finish. The stored
        // lat and lon are the POI's (30.258, 120.164), not the GPS fix (30.274, 120.13).
        click(v(u, R.id.tv_right));
        waitFor(u::isFinishing);
        JsonObject info = myInfo("1001");
        assertEquals("湖滨步行街 湖滨路1号", info.get("locationDetail").getAsString());
        assertEquals("30.258", info.get("lat").getAsString());
        assertEquals("120.164", info.get("lon").getAsString());
    }

    @Test
    public void leavingBeforeAFixStopsLocating() {
        shadowOf(context()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ActivityController<SelectAddressActivity> c = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        // No last known location is set here, so two seconds of looper time end in the 定位失败 toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
        // The toast record is reset after destroy so that only toasts shown afterwards are
        // counted.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds with no toast show that the destroyed screen no longer reports on
        // locating.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
