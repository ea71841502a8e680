/*
 * Robolectric tests of Home's paging: swiping, the left drawer of cities, deleting cities, sharing
 * and the back key. Most tests seed three cities, each with cached weather JSON in a preferences
 * file named by its id. The cities are listed as name,id,flag entries joined by | in
 * Login/CityList. A city's cache counts as refetched once its uptime stamp is under a minute old,
 * which the seeded stamps never are.
 */
package home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavio.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.MyData;
import util.Tools;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

	/** 海淀 and 广州 fresh, 上海 40 minutes old. */
	private Home threeCities() throws Exception {
		// Stamps of 1 and 40 minutes: only 上海's 40-minute-old data is expected to be refetched
		// when its page shows.
		MyData.setLoginTxt(app, "101010200", "JSON", weather("101010200", 1));
		MyData.setLoginTxt(app, "101020100", "JSON", weather("101020100", 40));
		MyData.setLoginTxt(app, "101280101", "JSON", weather("101280101", 1));
		// Thispage 0 makes Home open on 海淀's page.
		MyData.setLoginInt(app, "Login", "Thispage", 0);
		return home("海淀,101010200,0|上海,101020100,0|广州,101280101,0");
	}

	private boolean fresh(String id) {
		// Pulls the uptime milliseconds out of the cached JSON with a regex. 多少分钟前 floors to whole
		// minutes, so a stamp 60000 ms old gives 1 and is not fresh, while a just-fetched one
		// gives 0.
		return Tools.多少分钟前(Long.parseLong(MyData.getLoginTxt(app, id, "JSON").replaceAll(".*\"uptime\":\"(\\d+).*", "$1"))) == 0;
	}

	private View row(Home home, int city) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Drawer positions 0 and 1 are not cities, so city 2 is adapter row 4, the position the
		// click in the first test passes.
		return drawer.getAdapter().getView(city + 2, null, drawer);
	}

	/** Draws frames, which is what moves the pager and the drawer. */
	private void frames(View v) {
		// 300 frames of 16 ms move the looper about 4.8 s on, and computeScroll advances the
		// view's scroller each frame so the animation reaches its end.
		for (int i = 0; i < 300; i++) {
			idle(16);
			v.computeScroll();
		}
	}

	private String title(Home home) {
		return ((TextView) home.findViewById(R.id.TopCity)).getText().toString();
	}

	private void back(Home home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void swipeAndDrawerRowShowTheirCityAndRefreshItWhenStale() throws Exception {
		Home home = threeCities();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		pager.setCurrentItem(1, true);
		frames(pager);
		assertEquals("上海", title(home));
		ImageView dot = (ImageView) ((ViewGroup) home.findViewById(R.id.myTT)).getChildAt(1);
		// Page 1 of three shows the second indicator dot with the t2 drawable.
		assertEquals(R.drawable.t2, shadowOf(dot.getDrawable()).getCreatedFromResId());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.myPlus)).getChildCount());
		// 上海's 40-minute-old cache is refetched once its page shows.
		until(() -> fresh("101020100"));
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(row(home, 2), 4, 2);
		assertEquals("广州", title(home));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void deletingARowKeepsEveryOtherPageOnItsOwnCity() throws Exception {
		Home home = threeCities();
		// Deleting 海淀 removes its entry and its cache, and the page then shows 上海. 上海's stale data
		// is refetched, while 广州's one-minute-old data is left alone.
		row(home, 0).findViewById(R.id.ItemDEL).performClick();
		assertEquals("上海,101020100,0|广州,101280101,0", MyData.getLoginTxt(app, "Login", "CityList"));
		assertEquals("", MyData.getLoginTxt(app, "101010200", "JSON"));
		assertEquals("上海", title(home));
		until(() -> fresh("101020100"));
		assertFalse(fresh("101280101"));

		// Deleting the two remaining rows leaves no city, so Home opens the picker. Leaving the
		// picker through atHome and handing its result back finishes Home.
		row(home, 0).findViewById(R.id.ItemDEL).performClick();
		row(home, 0).findViewById(R.id.ItemDEL).performClick();
		Intent picker = shadowOf(home).getNextStartedActivity();
		City city = picker(City.class, picker);
		city.findViewById(R.id.atHome).performClick();
		shadowOf(home).receiveResult(picker, shadowOf(city).getResultCode(), null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void shareOffersTheShareText() {
		Home home = home("北京,101010100,0");
		// The share button starts a chooser wrapping an ACTION_SEND intent with the share text.
		home.findViewById(R.id.Topfx).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("感觉挺不错"));
	}

	@Test
	public void menuOpensTheDrawerAndTwoBacksExitSavingThePage() throws Exception {
		Home home = threeCities();
		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(2, false);
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout_drawer);
		// The first back closes the open drawer and the second only shows the exit toast. The
		// third finishes Home after saving the current page, 2, as Thispage.
		home.findViewById(R.id.TopMenu).performClick();
		frames(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		back(home);
		frames(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertEquals(2, MyData.getLoginInt(app, "Login", "Thispage"));
	}
}
