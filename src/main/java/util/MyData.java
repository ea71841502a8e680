/*
 * Wraps SharedPreferences: every method opens the named file in private mode and reads, writes or
 * removes within that one file. Writes go through commit, which stores them synchronously, so a
 * read straight after sees the new value.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences store: each file is a preferences file, each key one value.
 */
public class MyData {

	private static SharedPreferences 文件(Context c, String file) {
		return c.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** 0 when unset **/
	public static int getLoginInt(Context c, String file, String key) {
		return 文件(c, file).getInt(key, 0);
	}

	public static void setLoginInt(Context c, String file, String key, int value) {
		文件(c, file).edit().putInt(key, value).commit();
	}

	/** "" when unset **/
	public static String getLoginTxt(Context c, String file, String key) {
		// An unset key cannot be told from a stored "": Tools.getGuid treats "" as absent and then
		// creates and stores a new id.
		return 文件(c, file).getString(key, "");
	}

	public static void setLoginTxt(Context c, String file, String key, String value) {
		文件(c, file).edit().putString(key, value).commit();
	}

	public static void removeKey(Context c, String file, String key) {
		文件(c, file).edit().remove(key).commit();
	}

	/** 清空整个文件 **/
	public static void clear(Context c, String file, String key) {
		文件(c, file).edit().clear().commit();
	}
}
