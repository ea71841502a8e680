/*
 * Shows a grid of place names whose codes begin with a given prefix, read from a tab-separated
 * asset, and lets the user narrow down level by level until one code is picked. onCreate only
 * checks the three extras and sets the layout. The grid is built once, on the first window focus,
 * by 添加数据. Clicking a cell scans the asset again: one matching line adds that place through
 * ViewPage.addPager and returns result 1, while several matches open another City2 for the longer
 * prefix. Result 1 then travels back, and each City2 passes it on and finishes.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import util.Msg;

import com.Raldato.ViewPage;
import com.jallavio.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class City2 extends Activity {
	public String ifFrom;
	public String CityNA;
	public String CityID;
	/**
	 * Extra code length: 0 at the first level and set to 2 for a longer prefix. The compared
	 * prefix is 5+vc characters and a cell tag is vc+7.
	 */
	public int vc = 0;
	/**
	 * Set to 1 after the grid is built, so later focus changes don't add it a second time.
	 */
	public int ok = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent(); 
	    ifFrom = intent.getStringExtra("From"); 
	    CityNA = intent.getStringExtra("CityNA");
	    CityID = intent.getStringExtra("CityID");
	    // All three extras are required; if any one is missing or empty, the screen closes at once
	    // and the grid is never built.
	    if (ifFrom == null || ifFrom.equals("") || CityNA == null || CityNA.equals("") || CityID == null || CityID.equals("")){ this.finish(); return;} 
		setContentView(R.layout.city);
		TextView TopFontView=(TextView)findViewById(R.id.TOPNAME);
		TopFontView.setText("选择城市");
	}

	private void 添加数据() {
		try {
			ListView ListView1 = (ListView) findViewById(R.id.listview);
			View view = View.inflate(this, R.layout.city_home, null);
			// The header holds both containers, v1 and v2, looked up below. Because the adapter's
			// list is empty, this header is all the list shows.
			ListView1.addHeaderView(view);
			// v1 gets a title row with CityNA followed by two 1-pixel divider lines in different
			// colours.
			ViewGroup v1 = (ViewGroup)ListView1.findViewById(R.id.v1);
			LinearLayout Lines  = new LinearLayout(this);
			ViewGroup.LayoutParams Linelp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			Lines.setOrientation(LinearLayout.HORIZONTAL); 
			Lines.setPadding(10,10,10,10);
			Lines.setLayoutParams(Linelp);
			Lines.setId(0);
			v1.addView(Lines);
				TextView TextTop = new TextView(this);
				TextTop.setTextAppearance(this, R.style.F00012_b);
				LinearLayout.LayoutParams TextToplp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				TextToplp.setMargins(10, 10, 10, 10);
				TextTop.setLayoutParams(TextToplp);
				TextTop.setText(CityNA);
				Lines.addView(TextTop);
			LinearLayout Line2  = new LinearLayout(this);
			LinearLayout.LayoutParams Line2lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
			Line2.setOrientation(LinearLayout.HORIZONTAL); 
			Line2lp.setMargins(15, 0, 15, 0);
			Line2.setLayoutParams(Line2lp);
			Line2.setBackgroundColor(Color.parseColor("#9DC1C4"));
			Line2.setId(0);
			v1.addView(Line2);
			LinearLayout Line3  = new LinearLayout(this);
			LinearLayout.LayoutParams Line3lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
			Line3.setOrientation(LinearLayout.HORIZONTAL); 
			Line3lp.setMargins(15, 0, 15, 10);
			Line3.setLayoutParams(Line3lp);
			Line3.setBackgroundColor(Color.parseColor("#EAF2F2"));
			Line3.setId(0);
			v1.addView(Line3);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			// The asset is read as text, one tab-separated entry per line. Only lines with exactly
			// nine fields count; field 0 is the code and field 2 is the name.
			InputStream input = this.getAssets().open("city.png");
			InputStreamReader inputReader = new InputStreamReader(input); 
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line; 
			ViewGroup vt = null;
			ViewGroup v2 = (ViewGroup)ListView1.findViewById(R.id.v2);
			String lastCode = "";
			String tagID,City;
			ViewGroup.LayoutParams params;
			LinearLayout.LayoutParams lp;
			LinearLayout.LayoutParams Textlp;
			LinearLayout Line;
			TextView Text;
			// i counts placed cells and decides the row breaks, all counts the same cells for the
			// padding, and p numbers the rows.
			int i = 0,all=0;
			int p = 0;
			while((line = bufReader.readLine()) != null) {
				if (line != null && !line.equals("")){
				String[] arr=line.split("\\\t");	
				if (arr.length != 9) continue;
				String cityid = arr[0];
				// Once set, vc stays 2 for every later line and for the click handler as well.
				if (ifFrom.equals("City2")) vc = 2;
				if (CityNA.equals("香港")||CityNA.equals("澳门")) vc = 2;
				// With vc 0 and CityID 10128, the id 101280101 gives prefix 10128 (a match),
				// sub-code 01 and tag 1012801. An id shorter than 5+vc characters throws here; the
				// outer catch then shows the failure message and abandons the rest of the grid.
				cityid = cityid.substring(0,5+vc);
				if (!cityid.equals(CityID)) continue;
				String fullID =arr[0];
				String result = fullID.substring(vc+5,vc+7);
				// Only the previous accepted line is compared, so entries with the same sub-code
				// merge into one cell only when they are adjacent. A repeat further down gets its
				// own cell.
				if (result.equals(lastCode)) {lastCode = result;continue;}
				lastCode = result;
				tagID =fullID.substring(0,vc+7);
				City = arr[2];
				// A new row starts every third cell.
				if ((i % 3) == 0 ) {
					Line  = new LinearLayout(this);
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					Line.setId(p);
					Line.setOrientation(LinearLayout.HORIZONTAL); 
					Line.setPadding(10,10,10,10);
					Line.setLayoutParams(params);
					v2.addView(Line);
					vt = Line;p++;
				}
				if (vt != null) {
				Text = new TextView(this);
				Text.setGravity(Gravity.CENTER);
				Text.setTextAppearance(this, R.style.F00012_a);
				// Width 0 with weight 1 makes the three cells of a row share its width equally.
				lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
				lp.setMargins(10, 0, 10, 0);
				Text.setLayoutParams(lp);
				// The tag keeps the vc+7-character code that the click handler searches for.
				Text.setTag(tagID);
				Text.setText(City);
				Text.setBackgroundResource(R.drawable.textlist);
				vt.addView(Text);all++;
				i++;
				Text.setOnClickListener(new View.OnClickListener() {
	     	    	public void onClick(View v) {
	     	    		TextView tv = (TextView) v;
	     	    		try {
	     	    			// Each click scans the whole asset again; nothing parsed during the
	     	    			// build pass is kept.
	     	    			String cID = (tv.getTag() != null ) ? tv.getTag().toString() : null;
	     	    			String cNA = (tv.getText() != null ) ? tv.getText().toString() : null;
	     		    		InputStream input = City2.this.getAssets().open("city.png");
	     					InputStreamReader inputReader = new InputStreamReader(input); 
	     					BufferedReader bufReader = new BufferedReader(inputReader);
	     					String lines;
	     					int pi = 0;
	     					String zid = null;
	     					while((lines = bufReader.readLine()) != null) {
	     						if (lines != null && !lines.equals("")){
	     							String[] arr = lines.split("\\\t");	
	     							String cid = arr[0];
	     							// Comment lines such as "# 广东" are shorter than the tag.
	     							if (cid.length() < vc+7) continue;
	     							String result =cid.substring(0,vc+7);
		     						// pi counts lines whose code starts with the tag, and zid
		     						// holds the last full code seen. Scanning stops at the second
		     						// hit, because only one versus more than one matters.
		     						if (cID.equals(result)) { zid = cid; pi++;}
	     							if (pi >1) break;
	     						}
	     					}
	     					input.close();
	     					if (pi <= 0) {Msg.消息提示(City2.this,"竟然没找到此城市的代码...");return;}
	     					// On several matches, another City2 opens with the tag as its prefix.
	     					// From "City2" makes it use vc 2, so it compares 7 characters and tags
	     					// with 9.
	     					if (pi > 1) {
	     						Intent intent = new Intent(City2.this, City2.class);
								Bundle bundle = new Bundle();  
								bundle.putString("From", "City2");  
								bundle.putString("CityID", cID);
								bundle.putString("CityNA", cNA);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
								overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	     					} else {
	     						if (zid != null) {
	     						// A single match is final: the name, the full code and 0 go to
	     						// ViewPage.addPager, and result 1 tells the opener to close too.
	     						ViewPage.addPager(cNA+","+zid+","+0,0);
								setResult(1,null);
								finish();
								overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	     						}
	     					}
	     	    		}catch (IOException e) {Msg.消息提示(City2.this, "载入乡镇列表失败...");}
	     			}
	     	    });
				}
			}
			}input.close();
			// Pads the last row with blank cells so its cells keep the width of a full row. For
			// example, 7 cells give ceil(7/3)*3 - 7 = 2 blanks, and 6 cells give none. Since all
			// and i rise together, this is always 0, 1 or 2.
			int ap = ((int)Math.ceil(all/3.0))*3 - i;
			for (int  s= 0;  s < ap;   s++) {
				Text = new TextView(this);
				Textlp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
				Textlp.setMargins(10, 0, 10, 0);
				Text.setLayoutParams(Textlp);
				Text.setClickable(true);
				
				if (vt != null)vt.addView(Text);
			}
			// An adapter over an empty list with no item layout; setting it is what makes the
			// ListView display its header.
			SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,0,null,null);    
			ListView1.setAdapter(listItemAdapter);
		}catch (Exception e) {Msg.消息提示(City2.this, "载入市级列表失败...");}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回 1 完成操作
		if (resultCode == 1){
			// A deeper City2 or a finished pick returns 1; passing it on closes every screen in
			// the chain back to the original caller.
			setResult(1,null);
			finish();
			overridePendingTransition(0, 0);
		} 
	}

	public void finish() {  
		super.finish();  
	}
	public void onClick(View v) {
    	switch (v.getId()) {
        	// Closes with the same shrink animation used for the back key.
        	case R.id.atHome: finish(); overridePendingTransition(0, R.anim.zoomout2);break;
    	}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean close = false;
		// Back finishes directly with the shrink animation and reports the key as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			close = true;
			super.finish();
			//返回动画设置 此为缩小 
			overridePendingTransition(0, R.anim.zoomout2);
		} else {
			close = super.onKeyDown(keyCode, event);
		}
		
		return close;
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The grid is built on focus rather than in onCreate; ok limits this to the first focus.
		if (hasFocus && 			ok == 0) {
			添加数据();
			ok = 1;
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
