/*
 * Robolectric tests of the city pickers opened from Home's add button. City lists hot cities,
 * provinces and a 定位 row. A province opens City2 for its cities and again for their counties, and
 * a chosen place is appended to Login/CityList and shown in Home's pager. 定位 is expected to behave
 * as GetGPS does, using a position set on the shadow LocationManager.
 */
package home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallavio.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.MyData;

@RunWith(RobolectricTestRunner.class)
public class PickerTest extends AppTest {

	/**
	 * Taps the add button and opens the started City, checking that it was launched with
	 * From=Home.
	 */
	private City openCity(Home home) {
		home.findViewById(R.id.TopAdds).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("Home", open.getStringExtra("From"));
		return picker(City.class, open);
	}

	private ViewPager pager(Home home) {
		return (ViewPager) home.findViewById(R.id.vPager);
	}

	@Test
	public void aHotCityAddsItsPageOnce() {
		Home home = home("北京,101010100,0");
		City city = openCity(home);
		// The first search suggestion is 北京.
		assertEquals("北京", ((AutoCompleteTextView) city.findViewById(R.id.autoCompleteTextView1)).getAdapter().getItem(0));
		find(city.findViewById(R.id.listview), "上海市").performClick();
		assertEquals("北京,101010100,0|上海,101020100,0", MyData.getLoginTxt(app, "Login", "CityList"));
		// The new city becomes page 1, and the pager moves to it.
		assertEquals(1, pager(home).getCurrentItem());
		assertTrue(city.isFinishing());
		// Picking a city already listed adds no page and moves the pager back to that city's page,
		// 0.
		find(openCity(home).findViewById(R.id.listview), "北京市").performClick();
		assertEquals(2, pager(home).getAdapter().getCount());
		assertEquals(0, pager(home).getCurrentItem());
	}

	@Test
	public void aProvinceLeadsThroughItsCitiesToACounty() {
		Home home = home("北京,101010100,0");
		City city = openCity(home);
		find(city.findViewById(R.id.listview), "广东").performClick();
		// Each picker level is a started City2 that the test opens itself, taking the intent from
		// the previous activity.
		City2 cities = picker(City2.class, shadowOf(city).getNextStartedActivity());
		find(cities.findViewById(R.id.listview), "广州").performClick();
		Intent counties = shadowOf(cities).getNextStartedActivity();
		City2 county = picker(City2.class, counties);
		find(county.findViewById(R.id.listview), "番禺").performClick();
		// The county, not the city, is appended, and the county level ends with result 1.
		assertEquals("北京,101010100,0|番禺,101280102,0", MyData.getLoginTxt(app, "Login", "CityList"));
		assertEquals(1, shadowOf(county).getResultCode());
		// Handing result 1 back makes the city level finish with result 1 too, so the whole chain
		// closes.
		shadowOf(cities).receiveResult(counties, 1, null);
		assertEquals(1, shadowOf(cities).getResultCode());
		assertTrue(cities.isFinishing());

		// 香港 lists its districts in a single City2 level, so one tap there adds 九龙.
		find(city.findViewById(R.id.listview), "香港").performClick();
		City2 hk = picker(City2.class, shadowOf(city).getNextStartedActivity());
		find(hk.findViewById(R.id.listview), "九龙").performClick();
		assertTrue(MyData.getLoginTxt(app, "Login", "CityList").endsWith("|九龙,101320102,0"));

		find(city.findViewById(R.id.listview), "广东").performClick();
		City2 back = picker(City2.class, shadowOf(city).getNextStartedActivity());
		// Back finishes a level with result code 0.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(0, shadowOf(back).getResultCode());
	}

	private void locate(Home home, double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// Sets only the GPS provider's last known position, the one GetGPS reads first.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		City city = openCity(home);
		find(city.findViewById(R.id.listview), "定位").performClick();
		assertTrue(city.isFinishing());
	}

	@Test
	public void theLocatedCityGoesFirstAndReplacesTheLastOne() {
		Home home = home("北京,101010100,0");
		City city = openCity(home);
		// With no position set, locating shows 定位失败... and adds no page.
		find(city.findViewById(R.id.listview), "定位").performClick();
		assertEquals("定位失败...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pager(home).getAdapter().getCount());
		locate(home, 22.9, 113.4);
		// For 22.9, 113.4 the nearest entry is 番禺, which goes first with flag 1, ahead of the
		// existing city.
		assertEquals("番禺,101280102,1|北京,101010100,0", MyData.getLoginTxt(app, "Login", "CityList"));
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Adapter row 2 is the first city and shows the gps_ icon for the flagged entry.
		ImageView gps = (ImageView) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.ItemGPS);
		assertEquals(R.drawable.gps_, shadowOf(gps.getDrawable()).getCreatedFromResId());
		locate(home, 39.95, 116.3);
		// A second location replaces the flagged city rather than adding one. The drawer keeps 4
		// rows: its two other rows plus two cities.
		assertEquals("海淀,101010200,1|北京,101010100,0", MyData.getLoginTxt(app, "Login", "CityList"));
		assertEquals(4, drawer.getCount());
	}
}
