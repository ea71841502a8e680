/*
 * Robolectric tests of launching. They cover the LoginX splash's delay and the intent it hands to
 * Home. They also check that Home builds its pages, drawer rows and dots from Login/CityList and
 * restores the saved Thispage, and that it opens the picker when no city is saved.
 */
package home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavio.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.MyData;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashWaitsLongerOnFirstRunThenOpensHomeWithLaunchData() {
		MyData.setLoginTxt(app, "Login", "CityList", "北京,101010100,0");
		// The first launch in a fresh app, with data 5, empties CityList at once. It waits more
		// than 3900 ms but no more than 4100 ms, then starts Home with From=LoginX and the same
		// data.
		LoginX splash = Robolectric.buildActivity(LoginX.class, new Intent().setData(Uri.parse("5"))).setup().get();
		assertEquals("", MyData.getLoginTxt(app, "Login", "CityList"));
		idle(3900);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(200);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals("LoginX", home.getStringExtra("From"));
		assertEquals("5", home.getDataString());
		assertTrue(splash.isFinishing());

		MyData.setLoginTxt(app, "Login", "CityList", "北京,101010100,0");
		// A second launch, with no data, keeps CityList and starts Home within 1100 ms.
		splash = Robolectric.buildActivity(LoginX.class).setup().get();
		idle(1100);
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("北京,101010100,0", MyData.getLoginTxt(app, "Login", "CityList"));
	}

	@Test
	public void homeShowsAPagePerSavedCityAndRestoresThePage() {
		// Thispage 1 makes Home open on the second city, 上海.
		MyData.setLoginInt(app, "Login", "Thispage", 1);
		Home home = home("北京,101010100,0|上海,101020100,0");
		assertEquals(2, ((ViewPager) home.findViewById(R.id.vPager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("上海", ((TextView) home.findViewById(R.id.TopCity)).getText().toString());
		// The drawer has two rows besides one per city, and there is one indicator dot per city.
		assertEquals(4, ((ListView) home.findViewById(R.id.left_drawer)).getCount());
		assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.myTT)).getChildCount());
		// Building Home sends the widget_UI broadcast.
		assertTrue(broadcast("com.jallavio.weather.widget_UI"));
	}

	@Test
	public void homeWithoutCitiesOpensThePicker() {
		// With an empty CityList, Home opens City marked From=Home.
		Home home = home("");
		Intent city = shadowOf(home).getNextStartedActivity();
		assertEquals(City.class.getName(), city.getComponent().getClassName());
		assertEquals("Home", city.getStringExtra("From"));
	}
}
