/*
 * Robolectric tests of the home-screen widget Widget1 and Widget_Service. Placing a widget starts
 * the service, and each tap target carries its own data. The service's minute ticks draw each
 * widget from the cached weather of its city, which is saved in the Widget preferences file. City
 * taps cycle through Login/CityList, and deleting widgets clears their entries and stops the
 * service.
 */
package home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavio.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import util.MyData;
import util.Nl;
import widget.Widget1;
import widget.Widget_Service;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTest {
	/**
	 * Shadow of the AppWidgetManager, used to create widgets and render their current views.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private String text(int widget, int id) {
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a view in the widget's rendered layout and returns the activity that the click
	 * started.
	 */
	private Intent tap(int widget, int id) {
		widgets.getViewFor(widget).findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void placedWidgetBindsItsTapsAndStartsTheService() {
		int id = widgets.createWidget(Widget1.class, R.layout.widget1);
		// Placing a widget starts Widget_Service.
		assertEquals(Widget_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent icon = tap(id, R.id.png);
		assertEquals(LoginX.class.getName(), icon.getComponent().getClassName());
		// The icon opens LoginX with the widget id as data; the city and weather texts prefix the
		// id with 2| and 3|.
		assertEquals("" + id, icon.getDataString());
		assertEquals("2|" + id, tap(id, R.id.CITY).getDataString());
		assertEquals("3|" + id, tap(id, R.id.Weather).getDataString());
		// A widget_UI broadcast starts the service again.
		app.sendBroadcast(new Intent("com.jallavio.weather.widget_UI"));
		idle(10);
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceRefreshesTheWidgetFromTheCache() throws Exception {
		int first = widgets.createWidget(Widget1.class, R.layout.widget1);
		int id = widgets.createWidget(Widget1.class, R.layout.widget1);
		MyData.setLoginTxt(app, "Login", "CityList", "");
		// Creating the service runs its first tick at once, so both widgets draw with no city:
		// [添加城市] and ....
		Robolectric.buildService(Widget_Service.class).create();
		idle(10);
		assertEquals("[添加城市]", text(first, R.id.CITY));
		assertEquals("[添加城市]", text(id, R.id.CITY));
		assertEquals("...", text(id, R.id.Weather));
		// The first widget's city has no cache yet; the widgets after it are still refreshed.
		MyData.setLoginTxt(app, "Widget", "" + first, "北京,101010100,0");
		MyData.removeKey(app, "101010100", "JSON");
		MyData.setLoginTxt(app, "Login", "CityList", "上海,101020100,0|北京,101010100,0");
		MyData.setLoginTxt(app, "101020100", "JSON", weather("101020100", 5));
		// The first 60000 ms tick gives the second widget the first city in CityList.
		idle(60000);
		assertEquals("上海,101020100,0", MyData.getLoginTxt(app, "Widget", "" + id));
		// After the next tick, that widget draws 上海's cached weather, icon a01 and today's lunar
		// date, while the first widget still shows [添加城市].
		idle(60000);
		assertEquals("[添加城市]", text(first, R.id.CITY));
		assertEquals("上海", text(id, R.id.CITY));
		assertEquals("多云 18℃", text(id, R.id.Weather));
		assertEquals(new Nl().toString(), text(id, R.id.NL));
		assertEquals(R.drawable.a01, shadowOf(((ImageView) widgets.getViewFor(id).findViewById(R.id.png)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapsOpenTheCityMoveToTheNextAndFetchIt() throws Exception {
		int id = widgets.createWidget(Widget1.class, R.layout.widget1);
		MyData.setLoginTxt(app, "Widget", "" + id, "北京,101010100,0");
		MyData.setLoginTxt(app, "101020100", "JSON", weather("101020100", 40));
		MyData.setLoginTxt(app, "Login", "CityList", "上海,101020100,0|北京,101010100,0");
		// The icon's intent, sent to Home as coming from LoginX, opens Home on the widget's city
		// 北京 rather than on the list's first city.
		Robolectric.buildActivity(Home.class, tap(id, R.id.png).setClass(app, Home.class).putExtra("From", "LoginX")).setup();
		assertEquals("北京", ((TextView) Home.Com.findViewById(R.id.TopCity)).getText().toString());

		// A city tap moves the widget to the next city in CityList, wrapping from the last, 北京, to
		// the first, 上海. Bar2 shows while the fetch runs and hides when it ends, and the new city
		// is saved for the widget.
		Robolectric.buildActivity(Home.class, tap(id, R.id.CITY)).setup();
		idle(10);
		assertEquals("上海", text(id, R.id.CITY));
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.Bar2).getVisibility());
		until(() -> widgets.getViewFor(id).findViewById(R.id.Bar2).getVisibility() == View.GONE);
		assertEquals("多云 18℃", text(id, R.id.Weather));
		assertEquals("上海,101020100,0", MyData.getLoginTxt(app, "Widget", "" + id));

		// The next tap moves from 上海 on to 北京.
		Robolectric.buildActivity(Home.class, tap(id, R.id.CITY)).setup();
		until(() -> widgets.getViewFor(id).findViewById(R.id.Bar2).getVisibility() == View.GONE);
		assertEquals("北京", text(id, R.id.CITY));

		MyData.setLoginTxt(app, "Login", "CityList", "");
		// With no city listed, a city tap starts LoginX instead.
		Robolectric.buildActivity(Home.class, tap(id, R.id.CITY)).setup();
		idle(10);
		assertEquals(LoginX.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removedWidgetsForgetTheirCityAndTheLastStopsTheService() {
		int id = widgets.createWidget(Widget1.class, R.layout.widget1);
		MyData.setLoginTxt(app, "Widget", "" + id, "北京,101010100,0");
		MyData.setLoginTxt(app, "Widget", "99", "上海,101020100,0");
		// Deleting one widget removes only its own entry.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Widget1.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle(10);
		assertEquals("", MyData.getLoginTxt(app, "Widget", "" + id));
		assertEquals("上海,101020100,0", MyData.getLoginTxt(app, "Widget", "99"));
		// Disabling, which is sent when the last widget goes, clears the remaining entries and
		// stops Widget_Service.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, Widget1.class));
		idle(10);
		assertEquals("", MyData.getLoginTxt(app, "Widget", "99"));
		assertEquals(Widget_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
