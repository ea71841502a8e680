/*
 * Robolectric tests of one city's page as drawn from its cached weather JSON. They cover texts,
 * icons and colours, placeholders for missing or stale values, a fetch when nothing is cached, a
 * failed refresh, and a weather alarm that opens Alarm. weather() supplies the JSON with its
 * uptime stamp set the given number of minutes back.
 */
package home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavio.weather.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.MyData;
import util.Nl;
import util.Tools;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends AppTest {

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * A one-city Home has its only page as the pager's first child.
	 */
	private View page(Home home) {
		return ((ViewGroup) home.findViewById(R.id.vPager)).getChildAt(0);
	}

	@Test
	public void pageShowsTheCachedWeather() throws Exception {
		JSONObject noClothes = new JSONObject(weather("101010200", 10));
		// Without the clothes entry, the page is expected to show 暂无数据 in q2 while the other
		// values still show.
		noClothes.remove("clothes");
		MyData.setLoginTxt(app, "101010200", "JSON", noClothes.toString());
		View p = page(home("海淀,101010200,0"));
		assertEquals("晴", text(p, R.id.weather));
		assertEquals("北风2级", text(p, R.id.wind));
		assertEquals("4:实时", text(p, R.id.date));
		assertEquals("(80): 空气", text(p, R.id.kongqi));
		assertEquals("7℃", text(p, R.id.temperature));
		assertEquals(new Nl().toString(), text(p, R.id.ccc));
		// The release line ends in :00:发布, and a stamp ten minutes back reads as 10分钟前.
		assertTrue(text(p, R.id.uptime).endsWith(":00:发布"));
		assertEquals("10分钟前:更新", text(p, R.id.lastupdate));
		assertEquals("31%|1026hPa|弱|07:31|17:00", text(p, R.id.t1) + "|" + text(p, R.id.t2) + "|" + text(p, R.id.t3) + "|" + text(p, R.id.t4) + "|" + text(p, R.id.t5));
		assertEquals("较适宜户外运动|暂无数据|空气良", text(p, R.id.q1) + "|" + text(p, R.id.q2) + "|" + text(p, R.id.q5));
		// Forecast row 1 is today, labelled with the weekday that Tools.取周几 gives for today's
		// yyyy-MM-dd date.
		Map<?, ?> today = (Map<?, ?>) ((ListView) p.findViewById(R.id.listv)).getAdapter().getItem(1);
		assertEquals("今天 周" + Tools.取周几(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())), today.get("ItemText"));
		assertEquals("晴转多云", today.get("SetDefault"));
		assertEquals("-2-8℃", today.get("ItemID"));
		assertEquals(R.drawable.a00, today.get("ItemPng"));
		assertEquals(R.drawable.a00, shadowOf(((ImageView) p.findViewById(R.id.mypng)).getDrawable()).getCreatedFromResId());
		// Tools.getbaiDay picks the expected colour and child count, so the test holds by day and
		// by night. From 6:00 until before 18:00 it expects #99D7FF and three children of myPlus;
		// otherwise it expects #657285 and two.
		boolean night = Tools.getbaiDay() == 1;
		assertEquals(Color.parseColor(night ? "#657285" : "#99D7FF"), ((TextView) p.findViewById(R.id.lastupdate)).getCurrentTextColor());
		assertEquals(night ? 2 : 3, ((ViewGroup) p.getRootView().findViewById(R.id.myPlus)).getChildCount());
	}

	@Test
	public void missingValuesAndOldDataShowTheirPlaceholders() throws Exception {
		// Icon code 77 is put in both picture fields and the page falls back to a00; data 800
		// minutes old reads as 数据过期.
		MyData.setLoginTxt(app, "101280101", "JSON", weather("101280101", 800).replace("\"pic\":\"04\"", "\"pic\":\"77\"").replace("\"picd\":\"04\"", "\"picd\":\"77\""));
		View p = page(home("广州,101280101,0"));
		// Missing air and index values show 暂无 placeholders, and myPlus gets no children.
		assertEquals("暂无: 空气", text(p, R.id.kongqi));
		assertEquals("暂无数据", text(p, R.id.q1));
		assertEquals("数据过期:更新", text(p, R.id.lastupdate));
		assertEquals(R.drawable.a00, shadowOf(((ImageView) p.findViewById(R.id.mypng)).getDrawable()).getCreatedFromResId());
		assertEquals(0, ((ViewGroup) p.getRootView().findViewById(R.id.myPlus)).getChildCount());
	}

	@Test
	public void aPageWithoutDataFetchesCachesAndShowsIt() throws Exception {
		// The call starts the weather server; removing the cache afterwards makes Home fetch on
		// its own.
		weather("101020100", 0);
		MyData.removeKey(app, "101020100", "JSON");
		View p = page(home("上海,101020100,0"));
		// Waits until a fetch has written a new uptime stamp into the cache. The page then reports
		// 刷新成功, shows the fetched 多云 and reads as just updated.
		until(() -> MyData.getLoginTxt(app, "101020100", "JSON").contains("\"uptime\":\"1"));
		assertEquals("刷新成功", text(p, R.id.pool));
		assertEquals("多云", text(p, R.id.weather));
		assertEquals("(刚刚更新):更新", text(p, R.id.lastupdate));
	}

	@Test
	public void aFailedRefreshShowsTheCachedData() throws Exception {
		// 上海's 40-minute-old data is cached under an id whose refresh ends in 刷新失败. The page keeps
		// showing the cache and its age.
		MyData.setLoginTxt(app, "101999999", "JSON", weather("101020100", 40));
		View p = page(home("某地,101999999,0"));
		until(() -> "刷新失败".equals(text(p, R.id.pool)));
		assertEquals("多云", text(p, R.id.weather));
		assertEquals("40分钟前:更新", text(p, R.id.lastupdate));
	}

	@Test
	public void aFreshAlarmShowsInItsColourAndOpensAlarm() throws Exception {
		MyData.setLoginTxt(app, "101010100", "JSON", weather("101010100", 0));
		Home home = home("北京,101010100,0");
		TextView ccc = (TextView) page(home).findViewById(R.id.ccc);
		// A fresh alarm takes the place of the lunar date in ccc and is coloured #FFFF00 for a
		// yellow warning.
		assertEquals("大风-黄色预警", ccc.getText().toString());
		assertEquals(Color.parseColor("#FFFF00"), ccc.getCurrentTextColor());
		ccc.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), open.getComponent().getClassName());
		Alarm alarm = Robolectric.buildActivity(Alarm.class, open).setup().get();
		// Alarm shows the type and level and then the alarm text; back finishes it.
		assertEquals("(大风)黄色预警", text(alarm.getWindow().getDecorView(), R.id.tv1));
		assertTrue(text(alarm.getWindow().getDecorView(), R.id.tv4).startsWith("受冷空气影响"));
		alarm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(alarm.isFinishing());
		// Opened with From=Widget, Alarm finishes straight after setup.
		assertTrue(Robolectric.buildActivity(Alarm.class, open.putExtra("From", "Widget")).setup().get().isFinishing());
	}
}
