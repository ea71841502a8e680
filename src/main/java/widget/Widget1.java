/*
 * Drives a home-screen weather widget from broadcasts: onReceive picks a path by intent action,
 * which is a full rebind with a service start, a redraw of every widget from cached data in 定时刷新,
 * or a city switch or reload for one widget in 切换城市. The "Widget" store maps each widget id to a
 * comma-separated entry of three parts, whose first part is shown as the city name and whose
 * second part keys that city's cached JSON. GetHttp shows Bar2, then on a background thread either
 * downloads fresh JSON or redraws the cached copy, and finally restores Bar1. The static flags
 * refreshing, switching and fetching are checked before these paths start work.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import util.Msg;
import util.MyData;
import util.Nl;
import util.Tools;

import com.Raldato.ViewPage;
import com.jallavio.weather.R;

import home.Home;
import home.LoginX;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Widget1 extends AppWidgetProvider {

	/**
	 * APPWIDGET_UPDATE and unmatched actions do nothing here beyond the superclass call, which
	 * already routes the standard update action to onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String mkey = intent.getAction();
		switch(mkey){
		case "com.jallavio.weather.widget_UI":{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, Widget1.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// Rebinds click targets on every instance of this provider, as a system update would.
			onUpdate(context, appWidgetManager, appWidgetIds);
			context.startService(new Intent(context,Widget_Service.class));
			break;}
		case "com.jallavio.weather.widget_SERVCIE":
			// 定时刷新 runs to completion on this thread before the flag is cleared.
			if(refreshing!=1){
				refreshing=1;
		        定时刷新(context,intent);
		        refreshing=0;}
			break;
		case "com.jallavio.weather.widget_ON":
			// Refuses a city switch while another switch is running or a GetHttp fetch has set
			// fetching.
			if(switching!=1 && fetching!=1){
				// switching is cleared as soon as 切换城市 returns, though GetHttp's thread may still
				// be working; fetching is what keeps a second switch out until that thread ends.
				switching=1;
				context.startService(new Intent(context,Widget_Service.class));
			    切换城市(context,intent);
			    switching=0;}
			break;
		case "android.appwidget.action.APPWIDGET_UPDATE":
			break;}
		
	}
	
	/**
	 * Static, so the flags outlive the separate receiver instance the system creates for each
	 * broadcast; they last only as long as the process.
	 */
	private static int refreshing=0;
	private static int switching=0;
	private static int fetching=0;

	//定时刷新
	private void 定时刷新(Context context,Intent intent) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget1);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); 
		ComponentName thisWidget = new ComponentName(context, Widget1.class); //要更新的widget
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);  //该widget所对应的所有appWidgetId
		for (int appWidgetId : appWidgetIds) {
			String str=MyData.getLoginTxt(context,"Widget",String.valueOf(appWidgetId));			
			if(str!=null && !str.equals("")){
				String[] arr=str.split("\\,");
				if(arr.length==3){
					rv.setTextViewText(R.id.CITY, arr[0]);
					String json=MyData.getLoginTxt(context,arr[1],"JSON");
					// An empty cache for the linked city shows the add-city placeholder instead of
					// being parsed.
					if(json.equals("")){
						rv.setTextViewText(R.id.CITY, "[添加城市]");
						rv.setTextViewText(R.id.Weather, "...");
				        appWidgetManager.updateAppWidget(appWidgetId, rv);
				        continue;}
				    显示JSON(context,json,rv);
				    appWidgetManager.updateAppWidget(appWidgetId, rv);}
			}else{			
				String CityList = MyData.getLoginTxt(context, "Login", "CityList");
				if(CityList==null)CityList="";
				String[] ListArray =CityList.split("\\|");
				// An empty CityList still splits into one empty element, so it must be counted as
				// zero; "" gives no=0 while "A|B" gives 2.
				int no=0;if(CityList.indexOf("|")<0 && CityList.equals(""))no=0; else no=ListArray.length;
				if(no==0){
					rv.setTextViewText(R.id.CITY, "[添加城市]");
					rv.setTextViewText(R.id.Weather, "...");
			        appWidgetManager.updateAppWidget(appWidgetId, rv);
			        continue;}
				// Only the link is saved here; this widget is drawn with that city on a later
				// pass.
				MyData.setLoginTxt(context,"Widget",String.valueOf(appWidgetId),ListArray[0]);}
	}
	}

	/**
	 * Writes weather text, icon and NL text into rv only when status is "ok"; any parse error
	 * leaves rv as it was. The same rv is returned.
	 */
	private RemoteViews 显示JSON(Context c,String json,RemoteViews rv){
		try{
			JSONObject JsonObj = new JSONObject(json);
			String status = JsonObj.getString("status");
			if (status != null && status.equals("ok")) {
				//天气
				String wther = JsonObj.optString("wther", "c:1")+" "+JsonObj.optString("daywd", "c:1")+"℃";
				rv.setTextViewText(R.id.Weather, wther);
				//图标
				int Dtime = Tools.getbaiDay();
				// When Tools.getbaiDay() returns 0 the "pic" icon is used, otherwise "picd".
				String daypic = JsonObj.optString(Dtime==0 ? "pic" : "picd", "00");
				// The drawable name is "a" plus the code, so code "07" looks up a07; an unknown
				// name gives 0 and falls back to a00.
				int imgid = c.getResources().getIdentifier("a"+daypic, "drawable", c.getPackageName());
				if(imgid==0)imgid=R.drawable.a00;
				rv.setImageViewResource(R.id.png, imgid);
				rv.setTextViewText(R.id.NL, new Nl().toString());
			}
			
		} catch(Exception e){
			
		}
		return rv;
	}

	//切换城市
	private void 切换城市(Context context,Intent intent) {
		// The YSB extra has the form TYPE|widgetId. TYPE 2 moves the widget to the next CityList
		// city and fetches it, TYPE 3 reloads the current city, and other types only send the
		// untouched layout.
		Bundle extra = intent.getExtras();
		if(extra!=null){
			String str=extra.get("YSB").toString();
			if(str!=null){
				String[] arr=str.split("\\|");
				if(arr.length==2){
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget1);
					
					int TYPE=Integer.valueOf(arr[0]);
					String wID=arr[1];
					String str2=MyData.getLoginTxt(context,"Widget",wID);
					switch(TYPE){
					case 2:	String CityList = MyData.getLoginTxt(context, "Login", "CityList");
					if(CityList==null)CityList="";
					String[] ListArray =CityList.split("\\|");
					int no=0;if(CityList.indexOf("|")<0 && CityList.equals(""))no=0; else no=ListArray.length;
					// With no cities saved, LoginX opens in a new task and the widget is left as
					// it is.
					if(no==0){
						Intent on1 = new Intent(context,LoginX.class);
						on1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(on1);
						return;}
					int vp=-1;
					if(str2!=null && !str2.equals("")){
						String[] arr2=str2.split("\\,");
						if(arr2.length==3){
							// Finds the list entry containing the stored second part; if several
							// match, the last one wins.
							for(int i=0;i<no;i++){
								if(ListArray[i].indexOf(arr2[1])!=-1)vp=i;}}}
					// Wraps to the start. With 3 cities and the current one at index 2, next becomes
					// 3 > 2 and resets to 0. An unmatched city also gives 0.
					int next=(vp==-1)?0:vp+1; if(next<0 || next>no-1)next=0;
					String str3=ListArray[next];
					// Must be saved before GetHttp, which reads this entry back from the store.
					MyData.setLoginTxt(context,"Widget",wID,str3);
					String[] arr3=str3.split("\\,");
					if(arr3.length==3){
						rv.setTextViewText(R.id.CITY, arr3[0]);
						GetHttp(context,rv,wID);
					}
					break;
					case 3:								
						GetHttp(context,rv,wID);break;}
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					// Runs after GetHttp has started its thread, so it carries both the city name
					// set here and the Bar2 state GetHttp set on this same rv.
					appWidgetManager.updateAppWidget(Integer.valueOf(wID), rv);}}}

	}
	
	/**
	 * Needs the widget's entry saved already. Sets fetching, swaps Bar1 for Bar2 at once, then
	 * does the slow work off the caller's thread.
	 */
	private void GetHttp(final Context context,RemoteViews rv1,final String wID){
		fetching=1;
		rv1.setViewVisibility(R.id.Bar1, View.GONE);
		rv1.setViewVisibility(R.id.Bar2, View.VISIBLE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(Integer.valueOf(wID), rv1);
		// The thread draws on its own copy, as the caller still sends rv1 after this returns.
		final RemoteViews rv = rv1.clone();
		Thread get=new Thread(){
			public void run(){
				String str=MyData.getLoginTxt(context,"Widget",wID);
				String[] arr=str.split("\\,");
				if(arr.length==3){
					String json=MyData.getLoginTxt(context,arr[1],"JSON");
					try {
						JSONObject JsonObj = new JSONObject(json);
						String status = JsonObj.getString("status");
						int poolTime=ViewPage.getpoolTime();
						if (status != null && status.equals("ok")) {
							String uptimeTxt=JsonObj.optString("uptime","0");
							// These values become 0 so Long.parseLong does not fail on them.
							if(uptimeTxt==null || uptimeTxt.equals("") || uptimeTxt.equals("{update}"))uptimeTxt="0";
							long uptime=Long.parseLong(uptimeTxt);
					        long ic=Tools.多少分钟前(uptime);
					        // Fetches online only when the age from Tools.多少分钟前 has reached
					        // ViewPage.getpoolTime(); otherwise the cached JSON is redrawn.
					        if(ic>=poolTime){
					        	// Encoded as UTF-8 so non-ASCII ids survive in the query string.
					        	String urlmID=URLEncoder.encode(arr[1],"utf-8");      //编码中文
								String Guid=Tools.getGuid(context);
								String u="http://api.weather.example/weather/v3.php?id="+urlmID+"&sn="+Guid;
								HttpURLConnection conn = (HttpURLConnection) new java.net.URL(u).openConnection();
								conn.setRequestMethod("GET");
								conn.setRequestProperty("encoding", "UTF-8");
								conn.setConnectTimeout(10000);
								conn.setReadTimeout(10000);
								conn.setUseCaches(false);
								// Sends the request; only a 200 response is parsed and cached.
								int state = conn.getResponseCode();
								if (state == HttpURLConnection.HTTP_OK) {
									InputStreamReader InputSR = new InputStreamReader(conn.getInputStream()); 
									BufferedReader bufferedReader = new BufferedReader(InputSR);  
									StringBuffer stringBuffer = new StringBuffer();   
									String line;  
									while ( (line = bufferedReader.readLine()) != null) { 
										String line1=new String(line.getBytes("UTF-8"));
										stringBuffer.append(line1);}                      
									bufferedReader.close();                                                               
									String xml = stringBuffer.toString();
									// Replaces the {uptime} placeholder with Tools.取当前时间 before
									// caching, so later age checks read the time of this fetch.
									xml=xml.replace("{uptime}", Tools.取当前时间());
									显示JSON(context,xml,rv);
									MyData.setLoginTxt(context,arr[1],"JSON",xml);
								}else{
									// On other codes the old cache is kept and the message is
									// shown through Msg.消息提示.
									Msg.消息提示(context, "在线更新失败");}
					        }else{
					        	String json2=MyData.getLoginTxt(context,arr[1],"JSON");
							    显示JSON(context,json2,rv);
					        	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
								appWidgetManager.updateAppWidget(Integer.valueOf(wID), rv);}
						    // Reached only after status "ok" without an exception, so Bar2 stays
						    // visible at least 800 ms longer in that case.
						    Thread.sleep(800);}
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
				// Also reached when the try threw; clears fetching so city switches are accepted
				// again, and the final update pushes any freshly parsed weather.
				fetching=0;
				rv.setViewVisibility(R.id.Bar1, View.VISIBLE);
				rv.setViewVisibility(R.id.Bar2, View.GONE);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				appWidgetManager.updateAppWidget(Integer.valueOf(wID), rv);
			}
		};
		get.start();
	}
	
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget1);
			Intent on1 = new Intent(context,LoginX.class);
			Intent on2 = new Intent(context,Home.class);
			Intent on3 = new Intent(context,Home.class);
			Intent on4 = new Intent(context,Home.class);
			Intent on5 = new Intent(context,Home.class);
			on1.setData(Uri.parse(String.valueOf(appWidgetId)));
			on2.setData(Uri.parse("2|"+String.valueOf(appWidgetId)));
			on3.setData(Uri.parse("3|"+String.valueOf(appWidgetId)));
			on4.setData(Uri.parse("4|"+String.valueOf(appWidgetId)));
			on5.setData(Uri.parse("3|"+String.valueOf(appWidgetId)));
			
			PendingIntent p1 = PendingIntent.getActivity(context,0,on1,0);
			PendingIntent p2 = PendingIntent.getActivity(context,0,on2,0);
			PendingIntent p3 = PendingIntent.getActivity(context,0,on3,0);
			PendingIntent p4 = PendingIntent.getActivity(context,0,on4,0);
			PendingIntent p5 = PendingIntent.getActivity(context,0,on5,0);
			
			rv.setOnClickPendingIntent(R.id.png, p1);
			rv.setOnClickPendingIntent(R.id.CITY, p2);
			rv.setOnClickPendingIntent(R.id.Weather, p3);
			rv.setOnClickPendingIntent(R.id.Clock1, p4);
			rv.setOnClickPendingIntent(R.id.Bar1, p5);	
			appWidgetManager.updateAppWidget(appWidgetId, rv);		
			}
				
		// Started once after every widget is bound.
		context.startService(new Intent(context,Widget_Service.class));}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i : appWidgetIds) {
			// Drops each removed widget's city link from the store.
			MyData.removeKey(context,"Widget",String.valueOf(i));}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Called when the last instance is removed: wipes the whole Widget store and stops the
		// service that onUpdate and onReceive start.
		MyData.clear(context,"Widget","");
		context.stopService(new Intent(context,Widget_Service.class));
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

}
