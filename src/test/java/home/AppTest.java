package home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import util.MyData;

/** Helpers shared by the tests: the app, a Home started as LoginX starts it, the main looper. */
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	protected Home home(String cityList) {
		MyData.setLoginTxt(app, "Login", "CityList", cityList);
		Bundle b = new Bundle();
		b.putString("From", "LoginX");
		Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtras(b)).setup().get();
		idle(10);
		return home;
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}
}
