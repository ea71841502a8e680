package util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages on screen; a message from another thread is shown on the main thread.
 */
public class Msg {

	private static Toast toast = null;

	public static void 消息提示(final Context c, final String txt) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (toast != null) toast.cancel();
			toast = Toast.makeText(c.getApplicationContext(), txt, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					消息提示(c, txt);
				}
			});
		}
	}

	/** 关闭留在屏幕上的消息 **/
	public static void exit(Activity a) {
		if (toast != null) toast.cancel();
		toast = null;
	}
}
