package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Time helpers and the device id sent to the weather server.
 */
public class Tools {

	/** 白天 0, 夜间 1 (本地时间 6 点到 18 点为白天) **/
	public static int getbaiDay() {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return (h >= 6 && h < 18) ? 0 : 1;
	}

	/** 当前时间的毫秒数 **/
	public static String 取当前时间() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 从该毫秒时间到现在的分钟数 **/
	public static long 多少分钟前(long time) {
		return (System.currentTimeMillis() - time) / 60000;
	}

	/** 只生成一次的编号, 保存在 Login/Guid **/
	public static String getGuid(Context c) {
		String guid = MyData.getLoginTxt(c, "Login", "Guid");
		if (guid.equals("")) {
			guid = UUID.randomUUID().toString();
			MyData.setLoginTxt(c, "Login", "Guid", guid);
		}
		return guid;
	}

	/** yyyy-MM-dd 是周几 (一 到 日) **/
	public static String 取周几(String date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
			return "日一二三四五六".substring(cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.DAY_OF_WEEK));
		} catch (Exception e) {
			return "";
		}
	}
}
