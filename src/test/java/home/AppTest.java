package home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.Raldato.ViewPage;

import server.WeatherServer;
import util.MyData;

/** Helpers shared by the tests: the app, a Home started as LoginX starts it, the main looper. */
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	/** Robolectric turns the clock back between tests; the animation clock would keep the last test's time. */
	@Before
	public void animationClock() {
		AnimationUtils.currentAnimationTimeMillis();
	}

	/** Robolectric keeps ViewPage's statics between tests; a new process starts with no scene drawn. */
	@Before
	public void noScene() throws Exception {
		Field scene = ViewPage.class.getDeclaredField("pngID");
		scene.setAccessible(true);
		scene.setInt(null, -1);
	}

	protected Home home(String cityList) {
		MyData.setLoginTxt(app, "Login", "CityList", cityList);
		Bundle b = new Bundle();
		b.putString("From", "LoginX");
		Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtras(b)).setup().get();
		idle(10);
		return home;
	}

	/** The stand-in's answer for a city, stamped as the app stamps it, minutes old. */
	protected String weather(String id, long minutesOld) throws Exception {
		WeatherServer.start(18089, "stubs/weather.txt");
		try (Scanner in = new Scanner(new URL("http://api.weather.example/weather/v3.php?id=" + id).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next().replace("{uptime}", "" + (System.currentTimeMillis() - minutesOld * 60000));
		}
	}

	/** Runs the main looper, with time for the app's fetch threads, until the check holds. */
	protected void until(BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
			idle(100);
			Thread.sleep(20);
		}
		assertTrue(check.getAsBoolean());
	}

	/** The TextView showing that text under root, as a user finds it on screen. */
	protected static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ListView) root = ((ListView) root).getAdapter().getView(0, null, (ListView) root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = find(((ViewGroup) root).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** Opens the picker Home would open, and gives it the window focus that builds its grids. */
	protected <T extends Activity> T picker(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}
}
