/*
 * Keeps the Home screen's weather pager and left drawer in step with a saved list of city entries
 * of the form "name,id,type". 首次加载 reads that list and builds one page per entry through addV.
 * Each page is filled from cached JSON by 开始填充数据, which schedules a download through 开始下载数据
 * whenever the cache cannot be shown. Choosing a page runs onPageSelected, which updates the
 * title, dots, freshness check and background animation. Adding and deleting pages rewrite the
 * saved list through SaveList, and all of this shares static state that 首次加载 must set up first.
 */
package com.Raldato;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import util.MyData;
import util.Nl;
import util.Tools;

import com.jallavio.weather.R;

import home.Alarm;
import home.City;
import home.Home;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so there is one pager state per process, bound to the Home passed to
 * 首次加载; the other methods read hm, vList, tList or ViewPg and need that call to have run first.
 */
public class ViewPage {

	/**
	 * Page views, index-aligned with tList: the same index in both lists is the same city, and
	 * every insert and remove in this class changes both lists together.
	 */
	private static List<View> vList;// ViewPager适配器数据源
	/**
	 * Field 0 of each entry is the title shown in TopCity, field 1 keys the cached JSON in MyData,
	 * and field 2 is the type compared in indexOfCity; SaveList persists this list.
	 */
	private static List<String> tList;// ViewPager适配器数据源   下面的点和标签
	private static ViewPagerAdapter ViewAdp;// ViewPager适配器
	private static LayoutInflater mLi;// 布局填充器
	private static Home hm;// Home对象
	private static ViewPager ViewPg;// 页面容器
	/**
	 * Index of the page last refreshed by onPageSelected; -1 after 退出保存页面索引, which 置页卡到顶部 treats
	 * as no page.
	 */
	private static int lastpage;// 上次所在页面
	private static ListView mDrawerList; // 左边栏LISTVIEW
	private static ArrayList<HashMap<String, Object>> listItem; // 左边栏ITEM

	/**
	 * Freshness threshold in minutes: 是否需要更新 treats cached data as current only while it is
	 * younger than this, so data 30 or more minutes old leads to a pull.
	 */
	public static int getpoolTime(){
		return 30;
	}
	
	/**
	 * Picks a scene from the weather text in the page's list header and the value of
	 * Tools.getbaiDay, then rebuilds the myPlus layers. Only "多云" and "晴" map to a scene, and "多云"
	 * gives night_yun for both values 0 and 1; for example, 0 with "晴" gives day_qing. Any other
	 * text or value leaves Pid at 0, and the layers are cleared.
	 */
	private static void updateWeatherAnimation(final int page){
		
		View v = vList.get(page);
		if(v == null) return;
		final ListView curlist = (ListView) v.findViewById(R.id.listv);
		if(curlist == null) return;
		
		TextView w = (TextView) curlist.findViewById(R.id.weather);
		if(w == null)return;
		final String mw = w.getText().toString();
		if(w == null || mw.equals("")) return ;
		final int Dtime = Tools.getbaiDay();
		int Pid = 0;
		if(Dtime == 1){
			if(mw.equals("多云")) Pid = R.drawable.night_yun;
			else if(mw.equals("晴"))  Pid = R.drawable.night_xing;
		}
		if(Dtime == 0){
			if(mw.equals("多云")) Pid = R.drawable.night_yun;
			else if(mw.equals("晴"))  Pid = R.drawable.day_qing;
		}
		// pngID is the scene now on screen, so revisiting a page with the same scene leaves
		// running animations untouched.
		if(pngID == Pid) return;    //  pngID=上次的id 
		ViewGroup group = (ViewGroup) hm.findViewById(R.id.myPlus);
		// No scene: the animations are cancelled and the container emptied, and pngID goes back to
		// -1 so the next scene is always rebuilt.
		if(Pid == 0){	
			if(fadeAnim1 != null){
				fadeAnim1.cancel();
				fadeAnim1 = null;
				fadeAnim2.cancel();
				fadeAnim2 = null;
			}
			if(moveAnim1 != null){
				moveAnim1.cancel();
				moveAnim1 = null;
				moveAnim2.cancel();
				moveAnim2 = null;
			}
			ImageView layerA = (ImageView) group.findViewWithTag("TagA");
			if(layerA != null) layerA.clearAnimation();
			ImageView layerB = (ImageView) group.findViewWithTag("TagB");
			if(layerB != null) layerB.clearAnimation();
			group.removeAllViews();
			pngID = -1;
		}else{
			// The layers tagged TagA and TagB carry the animations; clearing them before removal
			// keeps nothing animating a detached view.
			ImageView layerA = (ImageView) group.findViewWithTag("TagA");
			if(layerA != null) layerA.clearAnimation();
			ImageView layerB = (ImageView) group.findViewWithTag("TagB");
			if(layerB != null) layerB.clearAnimation();
			group.removeAllViews();
			/*************************场景一*************************/
			if(Pid == R.drawable.day_qing){
				ImageView imageView1 = new ImageView(hm);
				imageView1.setImageResource(Pid);
				imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
				group.addView(imageView1);
				ImageView imageView2 = new ImageView(hm);
				imageView2.setImageResource(R.drawable.day_qing_2);
				imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView2.setTag("TagA");
				group.addView(imageView2);
				ImageView imageView3 = new ImageView(hm);
				imageView3.setImageResource(R.drawable.day_qing_3);
				imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView3.setTag("TagB");
				group.addView(imageView3);
				//渐变动画效果
				fadeAnim1 = (AlphaAnimation) AnimationUtils.loadAnimation(hm, R.anim.qing_bg2);
				imageView2.setAnimation(fadeAnim1);
				fadeAnim1.start();
				fadeAnim2 = (AlphaAnimation) AnimationUtils.loadAnimation(hm, R.anim.qing_bg3);
				imageView3.setAnimation(fadeAnim2);
				fadeAnim2.start();
			}
			/*************************场景二*************************/
			if(Pid == R.drawable.night_xing){
				ImageView imageView1 = new ImageView(hm);
				imageView1.setImageResource(Pid);
				imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView1.setTag("TagA");
				group.addView(imageView1);
				ImageView imageView2 = new ImageView(hm);
				imageView2.setImageResource(Pid);
				imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView2.setTag("TagB");
				group.addView(imageView2);
				//移动动画效果
				moveAnim1 = (TranslateAnimation) AnimationUtils.loadAnimation(hm, R.anim.xing_1);
				imageView1.setAnimation(moveAnim1);
				moveAnim1.start();
				moveAnim2 = (TranslateAnimation) AnimationUtils.loadAnimation(hm, R.anim.xing_2);
				imageView2.setAnimation(moveAnim2);
				moveAnim2.start();
			}
			/*************************场景三*************************/
			if(Pid == R.drawable.night_yun){
				ImageView imageView1 = new ImageView(hm);
				imageView1.setImageResource(Pid);
				imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView1.setTag("TagA");
				group.addView(imageView1);
				ImageView imageView2 = new ImageView(hm);
				imageView2.setImageResource(Pid);
				imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView2.setTag("TagB");
				group.addView(imageView2);
				//移动动画效果
				moveAnim1 = (TranslateAnimation) AnimationUtils.loadAnimation(hm, R.anim.yun_bg1);
				imageView1.setAnimation(moveAnim1);				
				moveAnim1.start();
				moveAnim2 = (TranslateAnimation) AnimationUtils.loadAnimation(hm, R.anim.yun_bg2);
				imageView2.setAnimation(moveAnim2);
				moveAnim2.start();
			}
			// Recorded only after the scene is built, so the early return above compares against
			// what is actually shown.
			pngID = Pid;
		}
	}
	
	/**
	 * Held in static fields so a later call can cancel them; the fade pair is set only for
	 * day_qing, the move pair for the other two scenes.
	 */
	private static AlphaAnimation fadeAnim1 = null;//渐变动画对象
	private static AlphaAnimation fadeAnim2 = null;//渐变动画对象
	private static TranslateAnimation moveAnim1 = null;//移动动画对象
	private static TranslateAnimation moveAnim2 = null;//移动动画对象
	private static int pngID = -1;// 上次的id
	
	/** 第一次加载 **/
	public static void 首次加载(Home home1) {

		// hm and the pager must be set first because addV, switchToIndex and onPageSelected read
		// them.
		hm = home1;
		ViewPg = (ViewPager) hm.findViewById(R.id.vPager);
		vList = new ArrayList<View>();// 实例化数据源
		tList = new ArrayList<String>();// 实例化数据源
		mLi = hm.getLayoutInflater(); 
		ViewAdp = new ViewPagerAdapter(vList, tList);// 实例化适配器
		ViewPg.setOnPageChangeListener(new ViewPageChangeListener()); // 添加事件处理器
		ViewPg.setAdapter(ViewAdp);// 加载adapter
		// ViewPager keeps up to three pages on each side of the current one attached.
		ViewPg.setOffscreenPageLimit(3);
		ViewAdp.notifyDataSetChanged();// 刷新适配器

		// 初始化左边功能列表（初始化LIST ）
		mDrawerList = (ListView) hm.findViewById(R.id.left_drawer);
		View left_head_logo = View.inflate(hm, R.layout.left_head_logo, null);
		mDrawerList.addHeaderView(left_head_logo); // 加载图标
		View left_head_text = View.inflate(hm, R.layout.left_head_text, null);
		mDrawerList.addHeaderView(left_head_text);
		// Keys of each drawer row map, bound in this order to the three TextViews of
		// left_head_list.
		String[] ItemText = {"ItemText", "ItemMr", "ItemGPS"}; // 标签相关项
		listItem = new ArrayList<HashMap<String, Object>>();
		mDrawerList.setAdapter(new ListViewAdapter(hm, listItem, R.layout.left_head_list, ItemText, new int[]{R.id.ItemText, R.id.ItemMr, R.id.ItemGPS}));
		AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener(){ //点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two header views added above report id -1 through the header-wrapping
				// adapter, so clicks on them are ignored; a city row's id is used directly as the
				// page index.
				if( (int) id >= 0 ){
					DrawerLayout mDrawerLayout = (DrawerLayout) hm.findViewById(R.id.layout_drawer);
					mDrawerLayout.closeDrawers();
					switchToIndex((int) id);
				}
			}
		};
		mDrawerList.setOnItemClickListener(OnItemClick);
		// 加载列表
		String CityList = MyData.getLoginTxt(hm, "Login", "CityList");
		if (CityList == null) CityList = "";
		String[] ListArray = CityList.split("\\|");    // 一条或多条数据
		int no = 0;
		// Splitting an empty string still yields one empty element, so the empty case is forced to
		// zero pages; "A,101,0|B,102,1" gives two pages, "" gives none.
		if (CityList.indexOf("|") < 0 && CityList.equals(""))
			no =  0;
		else
			no = ListArray.length;	
		// When the launching Intent carries a data string, the city id stored under "Widget" for
		// it selects which page opens instead of the saved one.
		String DataString = hm.getIntent().getDataString();    // Intent -- 传递对象
		String mID = null;
		if(DataString != null){
			mID = MyData.getLoginTxt(hm, "Widget", DataString);
		}
		int fp = -1;
		for (int i = 0; i < no; i++) {
			// A substring match against the whole entry; when several entries match, the last
			// index wins.
			if(mID != null && ListArray[i].indexOf(mID) != -1){
				fp = i;
			}
			// Type 0 appends, so the pager and the drawer keep the saved order.
			addV(ListArray[i], 0);   // 将TITLE信息推进vList、tList
			ListViewAdapter.addV(ListArray[i], 0); //地点信息
		}
		ViewAdp.notifyDataSetChanged();
		// Falls back to the page index saved by 退出保存页面索引.
		switchToIndex((fp == -1) ? MyData.getLoginInt(hm, "Login", "Thispage") : fp);
	}

	public static int getALL() {
		return vList.size();
	}
	
	//顶部页面指示点
	private static void updateTopNavigator(int page){
		/*	添加滑动点，begin	*/
		ViewGroup group = (ViewGroup) hm.findViewById(R.id.myTT);
		// The dots are rebuilt from scratch on each call; with one page or none the container
		// stays empty.
		group.removeAllViews();
		int no = vList.size();
		if(no > 1){			
			// The width starts at 0 and grows by one dot per iteration, so the container ends
			// exactly as wide as the dots.
			ViewGroup.LayoutParams glp = group.getLayoutParams();
			glp.width = 0;
			group.setLayoutParams(glp);
			for (int i = 0; i < no; i++) {
				ImageView imageView = new ImageView(hm);
				imageView.setImageResource(i == page ? R.drawable.t2: R.drawable.t1);
				// Dot size w and gap j depend on the exact value of Home.sW, and any other width
				// keeps 20 and 4; with 1080 and three pages, the dots are 24 wide at x 0, 28 and
				// 56, and the container is 84 wide.
				int w = 20; int j=4;
				if(Home.sW == 1440){w=28;j=4;}
				if(Home.sW == 1080){w=24;j=4;}
				if(Home.sW == 800){w=14;j=3;}
				if(Home.sW == 768){w=20;j=4;}
				if(Home.sW == 720){w=16;j=3;}
				if(Home.sW == 540){w=14;j=3;}
				if(Home.sW == 480){w=10;j=3;}
				if(Home.sW == 240){w=6;j=2;}
				imageView.setLayoutParams(new ViewGroup.LayoutParams(w,w));
				imageView.setX((w+j) * i);
				group.addView(imageView);
				glp = group.getLayoutParams();
				glp.width = (i+1) * (w+j);
				group.setLayoutParams(glp);
			}
		}
		/*	添加滑动点，end	*/
	}
	
	/** 删除指定的TITLE **/
	public static void 删除页面(int page) {
		// An index outside the list does nothing.
		if(page >= 0 && page <= tList.size()-1){
			String mCity = tList.get(page);
			vList.remove(page);
			tList.remove(page);
			ViewAdp.notifyDataSetChanged();
			// Deleting the current or a later page keeps index lastpage, which onPageSelected
			// clamps to the new last page; deleting an earlier page shifts the rest down, so on
			// page 3, deleting page 1 moves to page 2.
			if(page >= lastpage) onPageSelected(lastpage);
			if(page < lastpage)	switchToIndex(lastpage - 1);
			SaveList();
			// mCity was read before removal, so its id still names the deleted city whose cached
			// JSON is cleared.
			String mCityID = mCity.split("\\,")[1];
			MyData.clear(hm,mCityID, "JSON");
		}
	}

	/** 退出时保存当前页索引 **/
	public static void 退出保存页面索引() {
		// lastpage -1 keeps a later 置页卡到顶部 from touching any page; pngID 0 differs from every
		// scene id, so the next non-empty scene is rebuilt.
		lastpage = -1;
		pngID = 0;
		MyData.setLoginInt(hm, "Login", "Thispage", ViewPg.getCurrentItem());
	}

	/** 添加新地点 **/
	public static void addPager(Object mCity, int type) {
		// A city already present is switched to rather than added twice.
		int c = indexOfCity(mCity.toString());
		if (c >= 0) {
			switchToIndex(c);
		} else {
			ViewPage.addV(mCity.toString(), type);
			ListViewAdapter.addV(mCity.toString(), type);
			ViewAdp.notifyDataSetChanged();// 刷新适配器
			SaveList(); // 将当前表保存
			// Type -1 inserts at the front in addV, so the new page is 0; any other type appends,
			// so it is the last page.
			switchToIndex((type == -1) ? 0 : vList.size() - 1); // 0/最后一页
		}
	}

	/** 翻页 **/
	private static void switchToIndex(int page) {
		// The refresh runs directly before the pager moves, so the title, dots and data check also
		// update when the pager is already on that index.
		ViewPage.onPageSelected(page);
		ViewPg.setCurrentItem(page);
	}

	/** 获得当前城市的编号 **/
	private static int indexOfCity(String mCity) {
		// -1 means "not present, add it". Entries must have exactly three comma fields, both the
		// new one and each stored one, and any malformed entry ends the search with -1.
		int no = (vList != null) ? vList.size() : 0;
		if (no == 0)
			return -1;
		String[] arr = mCity.split("\\,");
		if (arr.length != 3)
			return -1;
		String mID = arr[1];
		String mTP = arr[2];
		// A type "1" entry is checked against the first page: the same id returns 0, while a first
		// page of type "1" with another id drops the drawer's first row and returns -1, so the new
		// city is added. Only ListViewAdapter is changed here; vList and tList stay as they are.
		if (mTP.equals("1")) {
			String[] arr2 = tList.get(0).split("\\,");
			if (arr2.length != 3)
				return -1;
			if (arr2[1].equals(mID)) {
				return 0;
			} else if (mTP.equals(arr2[2])) {
				ListViewAdapter.delV(0);
				return -1;
			}
		}
		for (int i = 0; i < no; i++) {
			String[] arr2 = tList.get(i).split("\\,");
			if (arr2.length != 3)
				return -1;
			if (arr2[1].equals(mID)) {
				// Same id, but the new entry is type "1" and the stored type differs: drawer row i
				// is dropped and -1 returned; otherwise the existing index is reused.
				if (mTP.equals("1") && !mTP.equals(arr2[2])) {
					ListViewAdapter.delV(i);
					return -1;
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	/** 将当前城市列表保存 **/
	private static void SaveList() {
		// ["A,1,0","B,2,0"] builds "|A,1,0|B,2,0", and cutting the first character gives
		// "A,1,0|B,2,0".
		int no = vList.size();
		String list = "";
		for (int i = 0; i < no; i++) {
			list = list + "|" + tList.get(i);
		}
		if (list != "")	list = list.substring(1); // 去除|符号
		MyData.setLoginTxt(hm, "Login", "CityList", list);
	}

	/** 添加新页面 **/
	public static void addV(Object mCity, int type) {
		// Builds one page, registers it in both lists and fills it from whatever JSON is cached
		// for the city; an empty or unusable cache sends 开始填充数据 into its catch, which schedules a
		// download.
		View v = mLi.inflate(R.layout.view, null); // 将xml文件填充成View对象
		final ListView wlist = (ListView) v.findViewById(R.id.listv); // 场景图
		View view_head = View.inflate(hm, R.layout.view_head, null);
		wlist.addHeaderView(view_head);
		View view_sport = View.inflate(hm, R.layout.view_sport, null);
		wlist.addFooterView(view_sport);
		View view_foot = View.inflate(hm, R.layout.view_foot, null);
		wlist.addFooterView(view_foot);	
		// The touch handler is given the page count as it stands before this page is inserted.
		ListViewOnTouch touch = new ListViewOnTouch(wlist, vList.size());
		wlist.setOnTouchListener(touch);
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // 创建空的数组
		// Seven placeholder forecast rows give the list a body before data arrives; 开始填充数据
		// replaces this adapter.
		for (int q = 0; q < 7; q++) {                                      //下面的天气趋势
			HashMap<String, Object> map = new HashMap<String, Object>();// 空的键值对
			map.put("ItemText", "");
			map.put("SetDefault", "");
			map.put("ItemID", "");
			map.put("ItemPng", 0);
			listItem.add(map);
		}
		String[] Iid = { "ItemText", "SetDefault", "ItemID", "ItemPng" };
		SimpleAdapter listItemAdapter = new SimpleAdapter(hm, listItem,
				R.layout.view_list, Iid, new int[] { R.id.ItemText,
						R.id.SetDefault, R.id.ItemID, R.id.ItemPng });
		wlist.setAdapter(listItemAdapter); // 创建一个数据适配器
		int page = 0;// 新页面号
		// Both lists are updated at the same index, which keeps them aligned.
		if (type == -1) {
			tList.add(0, mCity.toString()); //把信息复制到vList和tList里
			vList.add(0, v);
			page = 0;
		} else {
			tList.add(mCity.toString());
			vList.add(v);
			page = tList.size() - 1;
		}
		// The second comma field is the city id; an entry with fewer fields throws here.
		String vCityID = mCity.toString().split("\\,")[1]; //城市编号
		String Json = MyData.getLoginTxt(hm,vCityID, "JSON");  //读取该城市的天气信息	
		开始填充数据(Json, page);//将天气信息填入页面
	}

	/** 将天气信息填入页面 **/
	public static void 开始填充数据(String json, int page) {
		// page must be a valid index into vList; this line is outside the try.
		View v = vList.get(page);// 获取第 page 页的View
		final ListView wlist = (ListView) v.findViewById(R.id.listv); // 获取第 page 页的listview
		// Any exception below, such as invalid JSON, a missing status, a missing weather array or
		// a non-numeric uptime, lands in the catch and schedules a download for this page.
		try {
			JSONObject JsonObj = new JSONObject(json);
			String status = JsonObj.getString("status");
			// A status other than "ok" returns without scheduling a download.
			if (status == null || !status.equals("ok"))	return;
			/** 以下是天气修改区域 **/

			/**第一行**/
			String wther = JsonObj.optString("wther","c:1");
			((TextView) wlist.findViewById(R.id.weather)).setText(wther);//晴转多云
			((TextView) wlist.findViewById(R.id.wind)).setText(JsonObj.optString("wind","c:1"));// 东南风-微风3级
			((TextView) wlist.findViewById(R.id.date)).setText(JsonObj.optString("thiswd","c:1")+":实时");
			// The value "()" is shown as "暂无".
			String myKQ = JsonObj.optString("pm25","c:1").equals("()")?"暂无":JsonObj.optString("pm25","c:1");
			((TextView) wlist.findViewById(R.id.kongqi)).setText(myKQ+": 空气");
			
			/**气温显示**/
			((TextView) wlist.findViewById(R.id.temperature)).setText(JsonObj.optString("daywd","c:1")+"℃");// 8℃
			// The non-empty values of c1 to c3 are joined with "-", and c3 is dropped when it
			// equals c2; c1 "A", c2 "B" and c3 "B" give "A-B".
			String c1 = (!JsonObj.optString("c1", "").equals("")) ? JsonObj.optString("c1", "") : "";
			String c2 = (!JsonObj.optString("c2", "").equals("")) ? "-" + JsonObj.optString("c2", "") : "";
			String c3 = (!JsonObj.optString("c3", "").equals("")) ? "-" + JsonObj.optString("c3", "") : "";
			if (c2.equals(c3)) c3 = "";
			String ccc = c1 + c2 + c3;
			((TextView) wlist.findViewById(R.id.ccc)).setText(ccc);
			Nl nl = new Nl();
			((TextView) wlist.findViewById(R.id.ccc)).setText(nl.toString());
			((TextView) wlist.findViewById(R.id.uptime)).setText(JsonObj.optString("lastupdate","c:1")+":发布");
			//最后一次更新的时间
			long uptime = Long.parseLong((JsonObj.optString("uptime", "0")));
			// The result is used as minutes: up to 2 reads "(刚刚更新)", above 720 reads "数据过期", and
			// otherwise, for example, 45 reads "45分钟前".
			long ic = Tools.多少分钟前(uptime);// 获得时间长短
			String myuptime = ((int)ic <=2) ? "(刚刚更新)" : ic + "分钟前";
			if ((int)ic > 720) myuptime = "数据过期";
			((TextView) wlist.findViewById(R.id.lastupdate)).setText(myuptime + ":更新");
			// Translucent black, alpha 50 of 255.
			v.findViewById(R.id.l1).setBackgroundColor(Color.argb(50, 0, 0, 0));
			v.findViewById(R.id.l2).setBackgroundColor(Color.argb(50, 0, 0, 0));
			((TextView)v.findViewById(R.id.a1)).setText("湿度");
			((TextView)v.findViewById(R.id.w1)).setText("气压");
			((TextView)v.findViewById(R.id.a3)).setText("紫外线");
			((TextView)v.findViewById(R.id.a4)).setText("日出");
			((TextView)v.findViewById(R.id.a5)).setText("日落");
			((TextView)v.findViewById(R.id.t1)).setText(JsonObj.optString("thissd","29%"));
			// Each of the five arrays shows only its first element, or "暂无数据" when it is missing
			// or empty.
			JSONArray sports = JsonObj.optJSONArray("sports");
			((TextView)v.findViewById(R.id.q1)).setText((sports == null || sports.length() < 1 || sports.optString(0) == null) ? "暂无数据" : sports.optString(0));
			JSONArray clothes = JsonObj.optJSONArray("clothes");
			((TextView)v.findViewById(R.id.q2)).setText((clothes == null || clothes.length() < 1 || clothes.optString(0) == null) ? "暂无数据" : clothes.optString(0));
			JSONArray wash_car = JsonObj.optJSONArray("wash_car");
			((TextView)v.findViewById(R.id.q3)).setText((wash_car == null || wash_car.length() < 1 || wash_car.optString(0) == null) ? "暂无数据" : wash_car.optString(0));
			JSONArray cold = JsonObj.optJSONArray("cold");
			((TextView)v.findViewById(R.id.q4)).setText((cold == null || cold.length() < 1 || cold.optString(0) == null) ? "暂无数据" : cold.optString(0));
			JSONArray aqi = JsonObj.optJSONArray("aqi");
			((TextView)v.findViewById(R.id.q5)).setText((aqi == null || aqi.length() < 1 || aqi.optString(0) == null) ? "暂无数据" : aqi.optString(0));
			/** 以上是天气修改区域 **/
			
			int Dtime = Tools.getbaiDay();
			// Value 0 reads the "pic" key and any other value reads "picd"; only value 1 gets the
			// night drawer background and the dim text color.
			final String PIC = (Dtime == 0) ? "pic" : "picd";
			DrawerLayout mDrawerLayout = (DrawerLayout) hm.findViewById(R.id.layout_drawer);
			if(mDrawerLayout != null){
				int Rid = (Dtime == 1) ? R.drawable.night : R.drawable.day;
				String s = (Dtime == 1) ? "#657285" :"#99D7FF";
				mDrawerLayout.setBackgroundResource(Rid); /*修改背景和文字颜色*/	
				((TextView) wlist.findViewById(R.id.lastupdate)).setTextColor(Color.parseColor(s));
				((TextView) wlist.findViewById(R.id.uptime)).setTextColor(Color.parseColor(s));
				((TextView) wlist.findViewById(R.id.ccc)).setTextColor(Color.parseColor(s));
			}
			
			/**以下是预警区域**/
			JSONArray alarmList = JsonObj.optJSONArray("alarmList");
			// Only the last alarm in the array is considered.
			if(alarmList != null && alarmList.length() > 0){
				int no = alarmList.length();
				if(no > 0){
					String btxt = (alarmList.get(no-1) != null) ? alarmList.get(no-1).toString() : null;
					if(btxt != null){
						// An alarm needs exactly six "|" fields: 0 is the level name, 1 the issue
						// time in epoch milliseconds, 4 the text placed before the level.
						String[] crr = btxt.split("\\|");
						if(crr.length == 6){
							long ft1 = Long.parseLong(crr[1]);
							Calendar cal = Calendar.getInstance();
                            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
							long ft2 = cal.getTimeInMillis();
							// Minutes since issue; the alarm replaces the ccc text when this is at
							// most 300, so an alarm issued 299 minutes ago or stamped in the
							// future is shown.
							int almTime = (int)((ft2 - ft1) / 1000 / 60);
							if(almTime <= 300 || almTime <= 0){
								String s = (Dtime == 1) ? "#657285" :"#99D7FF";
								// A known level name overrides the default color; any other keeps
								// the day or night color.
								s = (crr[0].equals("黄色") ? "#FFFF00" : s);
								s = (crr[0].equals("红色") ? "#FF3333" : s);
								s = (crr[0].equals("橙色") ? "#FF9900" : s);
								s = (crr[0].equals("蓝色") ? "#00CCCC" : s);
								((TextView)wlist.findViewById(R.id.ccc)).setText(crr[4]+"-"+crr[0]+"预警");
								((TextView)wlist.findViewById(R.id.ccc)).setTag(btxt);
								((TextView)wlist.findViewById(R.id.ccc)).setTextColor(Color.parseColor(s));
								((TextView)wlist.findViewById(R.id.ccc)).setBackgroundResource(R.drawable.alarm_default);
								((TextView)wlist.findViewById(R.id.ccc)).setOnClickListener(new View.OnClickListener() {  
                                    @Override
                                    public void onClick(View v) {
                                    	// The tag holds the full alarm string, which becomes the
                                    	// Alarm Intent's data; request code 1 matches the one used
                                    	// for City.
                                    	TextView tv = (TextView) v;
                                    	String s = (tv.getTag() != null) ? tv.getTag().toString() : null;
                                    	if(s != null && !s.equals("")){
	                                    	Intent intent = new Intent(hm, Alarm.class);
											intent.setData(Uri.parse(s));
											Bundle bundle = new Bundle();
											bundle.putString("From", "Home");
											intent.putExtras(bundle);
											hm.startActivityForResult(intent,1);
											hm.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                                    	}
                                    }  
                                });  
							}
						}
					}
				}
			}
			
			/** 以下是背景图修改区域 **/
			String daypic = JsonObj.optString(PIC, "00");
			// The drawable is looked up by the name "a" plus the value; an unknown name returns 0,
			// so a00 is used.
			int imgid = hm.getResources().getIdentifier("a" + daypic, "drawable", hm.getPackageName());
			if (imgid == 0) imgid = R.drawable.a00;
			((ImageView) v.findViewById(R.id.mypng)).setImageResource(imgid);

			/** 以下是一周天气修改区域 **/
			JSONArray weather = JsonObj.optJSONArray("weather");
			// A missing array throws here, and the catch then schedules a download.
			int Sfno = weather.length();
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // 创建空的数组		
			for (int i = 0; i < Sfno; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();// 空的键值对
				String[] array = weather.optString(i).split("\\,");//第i天的数据里，进行细分
				// A day that does not split into exactly 17 fields is skipped, so the list can
				// have fewer rows than the array.
				if(array == null || array.length != 17) continue;
				// The detail fields t2 to t5 come only from a valid first element.
				if(i == 0){
					((TextView)v.findViewById(R.id.t2)).setText(array[15]);
					((TextView)v.findViewById(R.id.t3)).setText(array[14]);
					// Field 12 fills t4 and t5 only when it splits into exactly two "|" parts.
					String[] brr = array[12].split("\\|");
					if(brr.length == 2){
						((TextView)v.findViewById(R.id.t4)).setText(brr[0]);
						((TextView)v.findViewById(R.id.t5)).setText(brr[1]);
					}
				}
				String wk = Tools.取周几(array[1]);
				map.put("ItemText", array[0] + " 周" + wk);
				// Fields "晴" and "多云" give "晴转多云"; equal fields are shown once.
				map.put("SetDefault", (array[2].equals(array[7])) ? array[2] : array[2] + "转" + array[7]);
				// The icon id is 0 when no drawable has the name "a" plus field 6.
				int dayid = hm.getResources().getIdentifier("a" + array[6], "drawable", hm.getPackageName());
				map.put("ItemID", array[8] + "-" + array[3] +"℃");
				map.put("ItemPng", dayid);
				listItem.add(map);
			}
			String[] Iid = { "ItemText", "SetDefault", "ItemID", "ItemPng" };
			SimpleAdapter listItemAdapter = new SimpleAdapter(hm, listItem,
					R.layout.view_list, Iid, new int[] { R.id.ItemText,
							R.id.SetDefault, R.id.ItemID, R.id.ItemPng });
			wlist.setAdapter(listItemAdapter); // 创建一个数据适配器
			
			/** 显示各种特效 **/
			updateWeatherAnimation(page);
		} catch (Exception e) {
			/** 需要更新 **/
			开始下载数据(page);
		}
	}

	/** 进行刷新工作 **/
	public static void onPageSelected(int page) {
		// With no pages, the title and dots are cleared, City is opened with request code 1 and
		// the drawer is closed.
		if (vList.size() == 0) {	
			// 文字标题
			TextView TopCity = (TextView) hm.findViewById(R.id.TopCity);
			if(TopCity != null) TopCity.setText("......");
			// 点点
			ViewGroup group = (ViewGroup) hm.findViewById(R.id.myTT);
			if(group != null) group.removeAllViews();
			// 选择地点
			Intent intent = new Intent(hm, City.class);
			Bundle bundle = new Bundle();
			bundle.putString("From", "Home");
			intent.putExtras(bundle);
			hm.startActivityForResult(intent,1);
			hm.overridePendingTransition(0,R.anim.zoomout);
			// 关闭左边
			DrawerLayout mDrawerLayout = (DrawerLayout)hm.findViewById(R.id.layout_drawer); 
			if(mDrawerLayout != null)mDrawerLayout.closeDrawers();
		} else {
			int size = vList.size();
			// An index past the end is clamped to the last page, which lets 删除页面 pass an index
			// that no longer exists.
			if(page > size-1) page = size-1;
			String myTitle = tList.get(page);
			String[] nameArray = myTitle.split("\\,");
			// 文字标题
			TextView TopCity = (TextView) hm.findViewById(R.id.TopCity);
			TopCity.setText(nameArray[0]);
			// 点点
			updateTopNavigator(page);
			// 翻过去了
			置页卡到顶部(lastpage);
			// The previous page is scrolled back to the top before lastpage is overwritten.
			lastpage = page;
			// The download check is deferred by 开始下载数据, while the animation updates at once.
			开始下载数据(page);
			updateWeatherAnimation(page);
		}
	}

	/** 判断是否需要更新 **/
	public static int 是否需要更新(String Json, int page) {
		// Returns 1 only when the cached JSON has status "ok" and is younger than getpoolTime
		// minutes; bad or missing JSON and stale data give 0, and 10 minutes gives 1 while 30
		// gives 0. It also refreshes the page's lastupdate label.
		try {
			JSONObject JsonObj = new JSONObject(Json);
			String status = JsonObj.getString("status");
			if (status == null || !status.equals("ok"))	return 0;
			long uptime = Long.parseLong((JsonObj.optString("uptime", "0")));
			long ic = Tools.多少分钟前(uptime);// 获得时间长短
			String myuptime = ((int)ic <=2) ? "(刚刚更新)" : ic + "分钟前";
			if ((int)ic > 720) myuptime = "数据过期";
			((TextView) ((ListView) vList.get(page).findViewById(R.id.listv)).findViewById(R.id.lastupdate)).setText(myuptime + ":更新");
			return (ic >= getpoolTime()) ? 0 : 1;
		} catch (Exception e) {					
		}
		return 0;
	}

	private static int pullingDown = 0;
	
	/** 获得数据 **/
	@SuppressLint("Recycle")
	public static void 开始下载数据2(int page) {
		// With no pages there is nothing to fetch.
		if(tList.size() == 0) return;
		String mCity = tList.get(page);
		String[] nameArray = mCity.split("\\,");
		String mCityID = nameArray[1];
		String Json = MyData.getLoginTxt(hm,mCityID, "JSON");
		// Fresh data needs no pull; pullingDown 1 means a synthetic gesture is still running, so
		// no second one starts.
		if(是否需要更新(Json,page) == 1) return;
		if(pullingDown == 1) return;
		pullingDown = 1;
		View v = vList.get(page); // 获取第 page 页的View
		final ListView wlist = (ListView) v.findViewById(R.id.listv); // 获取第 page 页的listview
		//开始拉动
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 10f, 0);
		wlist.dispatchTouchEvent(event);
		
		//开始计时器
		ValueAnimator Va = ValueAnimator.ofInt(0,200);
		// Each frame moves to the animated value between 0 and 200; once play time reaches the 100
		// ms duration, UP is sent 10 lower, and pullingDown is cleared so the next pull can start.
		Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@SuppressLint("Recycle")
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int h = (Integer) valueAnimator.getAnimatedValue();   //进度不同，高低不同
				MotionEvent event1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, h, 0);
				wlist.dispatchTouchEvent(event1);
				if(valueAnimator.getCurrentPlayTime() >= 100){    //动画结束时松开
					MotionEvent event2 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, h+10, 0);
					wlist.dispatchTouchEvent(event2);	
					//设置ListView为可选择和点击  
        		    wlist.setFocusableInTouchMode(true);  
        		    pullingDown = 0;
				}		
			}
		});
		Va.setDuration(100);
		Va.start();
	}

	private static Handler handler2;
	private static Runnable runnable2;
	
	/** 开始执行拉取函数 **/
	public static void 开始下载数据(int page){
		// The pull is delayed by polling: the runnable reposts itself every 1 ms until more than
		// 200 ms have passed since this call. It then pulls only if that page is still current, so
		// quick swipes past a page do not start pulls.
		final long aTime = System.currentTimeMillis();
		final int pages = page;
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread; both fields are replaced on each call.
		handler2=new Handler();
		runnable2=new Runnable() {
			@Override
			public void run() {
				long bTime = System.currentTimeMillis();
				if(bTime - aTime > 200){
					if(pages != ViewPg.getCurrentItem()){
						handler2.removeCallbacks(runnable2);
					}else{
						开始下载数据2(pages);
					}
				}else{
					handler2.postDelayed(this, 1);	
				}	
			}
		};
		handler2.postDelayed(runnable2, 0);
    }

	/** 翻过去了 **/
	public static void 置页卡到顶部(int page) {
		// -1 from a reset lastpage and indexes beyond the current pages are ignored.
		if(page == -1 || page >= vList.size()) return;
		ListView wlist = (ListView) vList.get(page).findViewById(R.id.listv);
		wlist.setSelection(0);
	}

	/** 获得列表所在的页 **/
	public static int indexOfList(ListView list) {
		for (int i = 0; i < vList.size(); i++) {
			// A reference comparison: it matches only the exact ListView instance of a page, and
			// -1 means none.
			if (vList.get(i).findViewById(R.id.listv) == list) return i;
		}
		return -1;
	}

	/** 获得TITLE **/
	@SuppressLint("Recycle")
	public static String getTitle(int page) {
		// An index outside the list returns null.
		if(page < 0 || page > tList.size() - 1) return null;
		return tList.get(page);
	}

	public static void Stop() {
		// Refreshes only when the pager's current page differs from the last refreshed one, for
		// example after lastpage was reset to -1.
		int page = ViewPg.getCurrentItem();
		if(lastpage != page) onPageSelected(page);
	}
}
