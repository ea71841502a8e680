/*
 * Lets the user pick a city, either from a fixed grid of popular cities or from a province grid
 * read from a bundled asset, and passes the choice on. The screen opens only with a "From" extra
 * of "Home"; otherwise it returns result code 1 and closes. Both grids are built once, on the
 * first window focus, inside a header view of the list. A popular city goes straight to
 * ViewPage.addPager, while a province city opens City2 for a result, and a result code of 1 from
 * City2 closes this screen too. Whether closing also returns result code 1 depends on
 * ViewPage.getALL() being zero.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import util.Msg;

import com.Gps.GetGPS;
import com.Raldato.ViewPage;
import com.jallavio.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class City extends Activity{
	/**
	 * Set to the newest instance in onCreate so that finish2 can reach it from static code;
	 * nothing here resets it when the activity ends.
	 */
	public static City Com = null;
	
	/**
	 * Guards the one-time grid build in onWindowFocusChanged: 0 until 添加列表 has run, then 1.
	 */
	public int ok=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Com = this;
		super.onCreate(savedInstanceState);
		
		// 获得设置 From 属性
    	String ifFrom = this.getIntent().getStringExtra("From");
		if(ifFrom==null || !ifFrom.equals("Home")){
			// Result code 1 is the same code that onActivityResult here treats as a signal to
			// close, and the zero transition hides any exit animation.
			setResult(1, null);
			finish();  // 关闭该页面
			this.overridePendingTransition(0, 0);
		} else {
			setContentView(R.layout.city);
			AutoCompleteTextView Auto =(AutoCompleteTextView)this.findViewById(R.id.autoCompleteTextView1);
			// 生成adapter，数组类型的适配器
			ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(this,R.array.auto, R.layout.auto_list);
			// 设置下拉列表的风格
			adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Auto.setAdapter(adp);
		} 
		
		
	}
	
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.atHome:
			// With no pages in ViewPage the caller gets result code 1 and a fade-out; otherwise
			// the screen only zooms out.
			if(ViewPage.getALL()==0){
				setResult(1, null);
				super.finish();
	            this.overridePendingTransition(0, R.anim.alphaout);
			}else{
				super.finish();
				this.overridePendingTransition(0, R.anim.zoomout2);
			}
			break;
		}
	}
	/**
	 * Closes the instance held in Com; Com must already have been set by onCreate, or this call
	 * throws a NullPointerException.
	 */
	public static void finish2(){
		Com.finish();
		Com.overridePendingTransition(0, R.anim.zoomout);  
	}
	

	@Override
	public void finish(){
		if(ViewPage.getALL()==0){
			setResult(1, null);
			super.finish();
			this.overridePendingTransition(0, R.anim.alphaout);
		}else{
			super.finish();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 1 from City2, which is started with request code 1, closes this screen as
		// well, with no animation.
		if(resultCode==1){
			finish();
			this.overridePendingTransition(0, 0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key follows the same two branches as the atHome button.
			if(ViewPage.getALL()==0){
				setResult(1, null);
				super.finish();
				this.overridePendingTransition(0, R.anim.alphaout);
			}else{
			super.finish();
			this.overridePendingTransition(0, R.anim.zoomout2);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Focus can return many times, and each build would add every row again, so the ok flag
		// limits it to the first gain of focus.
		if(hasFocus && ok==0){
			添加列表();
			ok=1;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@SuppressWarnings("deprecation")
	private void 添加列表(){

		// Each entry is "name,id" and entries are separated by "|"; the id 0 marks the
		// locate-by-GPS cell instead of a city.
		final String Sp = "定位,0|北京市,101010100|上海市,101020100|广州市,101280101|深圳市,101280601|天津市,101030100|杭州市,101210101|武汉市,101200101|南京市,101190101|郑州市,101180101|长沙市,101250101|沈阳市,101070101|哈尔滨,101050101|重庆市,101040100|厦门市,101230201|石家庄,101090101";
		final ListView ListView1 = (ListView) findViewById(R.id.listview);
		
		// 生成动态数组
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        
        View city_home = View.inflate(City.this, R.layout.city_home, null);
		ListView1.addHeaderView(city_home);
		
		final ViewGroup v1 = (ViewGroup) ListView1.findViewById(R.id.v1);
		final String[] Sparr = Sp.split("\\|");
		// Four cells per row, so the 16 entries give ceil(16/4.0) = 4 rows.
		final int Spno = (int) Math.ceil(Sparr.length / 4.0);
		final int Spcount = Sparr.length;
		
		// 热门城市标题
		LinearLayout VLineTitle =new LinearLayout(this);
		ViewGroup.LayoutParams VLineTitleparams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		VLineTitle.setId(0);
		VLineTitle.setOrientation(LinearLayout.HORIZONTAL);
		VLineTitle.setPadding(10, 15, 10, 10);
		VLineTitle.setLayoutParams(VLineTitleparams); 
		v1.addView(VLineTitle);
		
		TextView VTextTop = new TextView(this);
		VTextTop.setTextAppearance(this, R.style.F00012_b);
		LinearLayout.LayoutParams VlpTop =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		VlpTop.setMargins(10, 10, 10, 10);
		VTextTop.setLayoutParams(VlpTop);
		VTextTop.setText("= 热门城市 =");
		VTextTop.setGravity(Gravity.CENTER); 
		VLineTitle.addView(VTextTop);
		
		for (int i = 0; i < Spno; i++) {
			// 初始化点击控件
			LinearLayout pLine = new LinearLayout(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pLine.setId(i);
			pLine.setOrientation(LinearLayout.HORIZONTAL);
			pLine.setPadding(10, 10, 10, 10);
			pLine.setLayoutParams(params); 
			v1.addView(pLine);
			
			for (int a = 0; a < 4; a++) {
				TextView pText = new TextView(this);
				pText.setBackgroundResource(R.drawable.textlist);
				pText.setGravity(Gravity.CENTER); 
				pText.setTextAppearance(this, R.style.F00012_a);
				LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f);
				plp.setMargins(10, 0, 10, 0);
				pText.setLayoutParams(plp);
				// Positions past the last entry are still added, as blank cells, so every row
				// holds four cells of equal width.
				if ((i * 4 + a) < Spcount) {
					String entry = Sparr[i * 4 + a];
					String[] entryArr = entry.split("\\,");

					// The GPS cell gets its own background and is limited to a single line of
					// text.
					if (entryArr[1].equals("0")) {
						pText.setBackgroundResource(R.drawable.textgps);
						pText.setMaxLines(1);
					}
					pText.setText(entryArr[0]);
					pText.setTag(entryArr[1]);
					pText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView tv = (TextView) v;
							// 获得cityid
							String mCityID = null;
							if (tv.getTag() != null) {
								mCityID = tv.getTag().toString();
							}
							// 点击GPS定位
							if (mCityID != null && mCityID.equals("0")) {
								获取GPS(v);
							} else {
								// 获得CITY信息
								String mCityNA = null;
								if (tv.getText() != null) {
									mCityNA = tv.getText().toString();
								}

								if (mCityNA != null && mCityNA != "") {
									// Every "市" in the name is removed, so "北京市" becomes "北京".
									if(mCityNA.indexOf("市")!=-1){
										mCityNA = mCityNA.replaceAll("市", "");
									}
									
									// The page string has the form name,id,0; for example,
									// "北京,101010100,0".
									ViewPage.addPager(mCityNA + "," + mCityID+ ",0", 0);
									City.this.finish(); // 关闭该页面
									City.this.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
	
								}
							}
						}
					});
				}
				pLine.addView(pText);
			} 

		}
		
		try {
			// 按省份显示，添加到原有View v2
        	ViewGroup v2 = (ViewGroup) ListView1.findViewById(R.id.v2);
        	// 国内省市标题
        	LinearLayout LineTitle =new LinearLayout(this);
    		ViewGroup.LayoutParams LineTitleparams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		LineTitle.setId(0);
    		LineTitle.setOrientation(LinearLayout.HORIZONTAL);
    		LineTitle.setPadding(10, 15, 10, 10);
    		LineTitle.setLayoutParams(LineTitleparams); 
    		v2.addView(LineTitle);
    		
    		TextView TextTop = new TextView(this);
    		TextTop.setTextAppearance(this, R.style.F00012_b);
    		LinearLayout.LayoutParams lpTop =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    		lpTop.setMargins(10, 10, 10, 10);
    		TextTop.setLayoutParams(lpTop); 
    		TextTop.setText("= 国内省市 =");
    		TextTop.setGravity(Gravity.CENTER); 
    		LineTitle.addView(TextTop);
    		
		// Each usable line of the asset is tab-separated text with exactly nine fields, where
		// field 0 is the id and field 6 the city name; empty lines and lines with any other field
		// count are skipped.
		InputStream input = getAssets().open("city.png");
		InputStreamReader inputReader = new InputStreamReader(input);
		BufferedReader bufReader = new BufferedReader(inputReader);
		String line = "";
		String cityTemp = "";
		ViewGroup vt = null;
    		
    		int i = 0, p = 0, all=0;
    		while ((line = bufReader.readLine()) != null) {
    			String[] arr = line.split("\\\t");
    			if(line!=null && !line.equals("") && arr.length == 9){
    			String city = arr[6];

        		// A cell is made only when the name differs from the previous line's name, so
        		// consecutive lines for one city give a single cell; a city whose lines are not
        		// next to each other gets more than one cell.
        		if(!cityTemp.equals(city)){
        		
        		// A new row starts every four distinct cities.
        		if(i%4==0 ){
        			//添加一行
        			LinearLayout Line = new LinearLayout(this);
        			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        			Line.setId(p);
        			Line.setOrientation(LinearLayout.HORIZONTAL);
        			Line.setPadding(10, 10, 10, 10);
        			Line.setLayoutParams(params); 
        			v2.addView(Line);
        			vt = Line;
        			p++;
        		}
        		
        		if(vt!=null){
    	    		TextView Text = new TextView(City.this);
    	    		Text.setGravity(Gravity.CENTER); 
    	    		Text.setTextAppearance(City.this, R.style.F00012_a);
    	    	    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1.0f); 
    	    	    lp.setMargins(10, 0, 10, 0);
    	        	Text.setLayoutParams(lp); 
    	        	String cityid = arr[0];
    	        	int vc = 0;
    	        	if(city.equals("香港") || city.equals("澳门")){
    	        		vc = 2;
    	        	}
    	        	// The id is cut to its first 5 characters, or to 7 for 香港 and 澳门; for example,
    	        	// "101010100" becomes "10101".
    	        	cityid = cityid.substring(0, vc+5);
    	        	Text.setTag(cityid);
    	        	Text.setText(city);
    	        	
    	        	
    	        	Text.setBackgroundResource(R.drawable.textlist);  // 设置TextView背景  
    	        	
    	        	vt.addView(Text);
    	        	Text.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						TextView tv = (TextView) v;
    						
    						String mCityNA = null;
    							if (tv.getText() != null) {
    								mCityNA = tv.getText().toString();
    							}
    							String mCityID = null;
    							if (tv.getTag() != null) {
    								mCityID = tv.getTag().toString();
    							} 
    							
    							// City2 receives the name and the shortened id, and request code 1
    							// ties its reply to onActivityResult.
    							if (mCityNA != null && !mCityNA.equals("")) {
    								Intent intent = new Intent(City.this,City2.class); // 跳转到City2

    								Bundle bundle = new Bundle(); 
    								bundle.putInt("Intent", 2);
    								bundle.putString("From", "City"); // 来自City
    								bundle.putString("CityID",mCityID);
    								bundle.putString("CityNA",mCityNA);
    								intent.putExtras(bundle);

    								// 打开子模块实现数据回传需要设置一个（请求码）
    								City.this.startActivityForResult(intent, 1);
    								City.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    							}
    					}
    				});
    	        	
    	        	// all counts the cells actually added and i counts the distinct cities;
    	        	// because the first city always creates a row, vt is set by then and the two
    	        	// counts move together.
    	        	all ++;
        		  }		
        		i++;
        		}
        		cityTemp = city;
    			}
    		}
    		
    		// 用空白格补齐最后一行
    		int ap = (int)Math.ceil(all / 4.0)*4-i;
    		// ap is the gap up to the next multiple of four; with 18 cities, ceil(18/4.0)*4 - 18 =
    		// 2 blank cells pad the last row.
    		for(int s=0;s<ap;s++){
    			TextView Text = new TextView(City.this);
    			LinearLayout.LayoutParams Textlp =new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1.0f); 
    	    	    Textlp.setMargins(10, 0, 10, 0);
    	        	Text.setLayoutParams(Textlp); 
    	        	// The blank cells are clickable but have no listener, so a tap on them does
    	        	// nothing.
    	        	Text.setClickable(true);
    	        	if(vt!=null){
    	        	vt.addView(Text);
    	        	}
    		}
    		
    		input.close();
    		
    		// The adapter has an empty item list, so the list shows only the header, and setting
    		// an adapter is what lets the ListView display that header.
    		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem, 0,  
    				null, null);  
    		
    		//添加并且显示ListView
    		ListView1.setAdapter(listItemAdapter);
                    
        } catch (IOException e) {
    		// On a read failure only a message appears, and the popular grid and any province rows
    		// added so far stay on screen.
    		Msg.消息提示(this, "载入省级列表失败...");
		} 
		
	}
	
	private void 获取GPS(View v){
		GetGPS.getGPS(v);
	}

}
