/*
 * Keeps a repeating broadcast running on a main-thread Handler from creation to destruction.
 * onCreate posts the Runnable at once, and each run sends the broadcast and reposts itself 60000
 * ms later. onDestroy removes the pending post, so nothing follows the stop.
 */
package widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * While it runs, sends com.jallavio.weather.widget_SERVCIE once a minute so that Widget1 redraws
 * its widgets.
 */
public class Widget_Service extends Service {
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			sendBroadcast(new Intent("com.jallavio.weather.widget_SERVCIE"));
			handler.postDelayed(this, 60000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(runnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after a kill, and onCreate then
		// starts the loop again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
