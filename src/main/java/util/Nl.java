/*
 * Computes today's month and day in ICU's ChineseCalendar once, in the constructor, and keeps the
 * Chinese text that toString returns.
 */
package util;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * Today's date in the Chinese lunar calendar, e.g. 冬月初八.
 */
public class Nl {

	private static final String[] 月 = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] 日 = {"初", "十", "廿", "三"};
	private static final String[] 数 = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	private final String text;

	public Nl() {
		ChineseCalendar cal = new ChineseCalendar(new Date());
		// MONTH counts from 0, so 0 picks 正 and 11 picks 腊.
		int m = cal.get(ChineseCalendar.MONTH);
		int d = cal.get(ChineseCalendar.DAY_OF_MONTH);
		// Days 10 and 20 are spelled out because the tables would give 十十 and 廿十; otherwise 21
		// gives 日[2]+数[1] = 廿一 and 5 gives 初五.
		String day = (d == 10) ? "初十" : (d == 20) ? "二十" : (d == 30) ? "三十" : 日[d / 10] + 数[d % 10];
		text = (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + 月[m] + "月" + day;
	}

	public String toString() {
		return text;
	}
}
