/*
 * Main screen, fully built only when started with From set to LoginX. In that case it sets up the
 * drawer, stores the screen size in static fields, loads pages through ViewPage and sends a
 * refresh broadcast. Any other start forwards the intent's data string in a broadcast and closes
 * at once. The top bar opens the drawer, shares a text message or opens City, and a result of 1
 * from City closes Home. Closing through finish() also calls Msg.exit and saves the page index
 * through ViewPage.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import util.Msg;

import com.Raldato.ViewPage;
import com.jallavio.weather.R;

import java.io.File;

public class Home extends Activity {
	private long exitTime = 0;
	/**
	 * Only the double back press sets this to 1, which selects the fade-out in finish().
	 */
	private int finish = 0;
	public static Home Com = null;
	/**
	 * sW and sH are set in onCreate just before 添加数据 and stay zero until then.
	 */
	public static int sW;
	public static int sH;
	private DrawerLayout mDrawerLayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Com = this;
		String ifFrom = this.getIntent().getStringExtra("From");
		if (ifFrom != null && ifFrom.equals("LoginX")) {
			super.setContentView(R.layout.home);
			添加侧边导航栏();
			取屏幕分辨率();
			添加数据();
			重启服务();
		} else {
			if (this.getIntent().getDataString() != null) {
				Intent intent = new Intent("com.jallavio.weather.widget_ON");
				Bundle BD = new Bundle();
				BD.putString("YSB", this.getIntent().getDataString());
				intent.putExtras(BD);
				sendBroadcast(intent);
			}
			// super.finish skips the overridden finish, so neither Msg.exit nor the page-index
			// save runs on this path.
			super.finish();
		}
	}
	private void 重启服务() {
		Intent intent = new Intent("com.jallavio.weather.widget_UI");
		sendBroadcast(intent);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// City was started with request 1, and a result of 1 closes Home without animation.
		if (resultCode == 1){
			finish();
			overridePendingTransition(0, 0);
		}
	}
	private void 取屏幕分辨率() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Home.sW = metric.widthPixels;     // 屏幕宽度（像素）
		Home.sH = metric.heightPixels;  // 屏幕高度（像素）
	}
	private void 添加数据() {
		ViewPage.首次加载(this);
	}
	public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no path the share is text only. A path to an existing file is sent as image/jpg
        // through a file Uri, and a path that is not an existing file leaves the type unset.
        if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		}  else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
			intent.setType("image/jpg");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }
	public void onClick(View v) {
    	switch (v.getId()) {
	    	case R.id.TopMenu: mDrawerLayout.openDrawer(Gravity.LEFT);break;
    	
	    	case R.id.Topfx: 
	    		// 分享
	    		shareMsg("分享到", "好友分享", "感觉挺不错的一个安卓版天气软件,比较简单,有空试下哦~~\n(美点天气)\n下载地址:http://android.myapp.com/myapp/detail.htm?apkName=com.jallavio.weather", null);
	    		break;
	    	case R.id.TopAdds:
	    		Intent intent = new Intent(this, City.class);
				Bundle bundle = new Bundle();  
				bundle.putString("From", "Home");  
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoomin, 0);
	    		break;
		}
    }
	private void 添加侧边导航栏() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.left_show, Gravity.START);//设置左边滑动的边框图片 
	}
	public void finish() {  
		Msg.exit(this);
		ViewPage.退出保存页面索引();
	    super.finish();
		// The fade plays only after the double back press; any other close keeps the default
		// transition.
		if(finish == 1) overridePendingTransition(0, R.anim.alphaout);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean close = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// If the drawer is open, back only closes it.
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				close = true;
				mDrawerLayout.closeDrawers();
			} else {
				// A first back press, or one more than 2000 ms after the last, only shows a hint.
				// A second press within 2 s closes Home through finish(), which saves the page index.
				if ((System.currentTimeMillis()-exitTime) > 2000) {
					Msg.消息提示(this, "再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					close = true;
					finish=1;
					finish();
				}
			}
		} else {
			close = super.onKeyDown(keyCode, event);
		}
		return close;
	}	
}
