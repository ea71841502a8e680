/*
 * Splash screen that waits, then starts Home with From set to LoginX and the launch intent's data,
 * and closes itself. A Handler reposts the runnable every second, raising zTime until it reaches
 * aTime. Stored login flags choose the wait and are set afterwards, so later starts are shorter.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import util.MyData;

import com.jallavio.weather.R;

public class LoginX extends Activity {
	public Handler handler;
	public Runnable runnable;
	public int aTime = 2;
	public int zTime = 1;
	public String dataString;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动动画设置 此为由无到显
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
		super.setContentView(R.layout.loginx);   
		int LoginX = MyData.getLoginInt(this,"Login","LoginX");
		int LoginC = MyData.getLoginInt(this,"Login","LoginC");
		// The runnable first runs at 0 ms with zTime 1 and launches once zTime reaches aTime, so a
		// wait of 5 takes about 4 s and a wait of 2 about 1 s.
		if(LoginX == 0) {
			aTime = 5;
		} 
		// The stored CityList is removed unless LoginC was already set to 2 by an earlier
		// completed start.
		if (LoginC != 2) { 
			MyData.removeKey(this, "Login", "CityList");
		}
	    handler = new Handler();
	    runnable = new Runnable(){  
        public void run() {
            if(zTime >= aTime){  
		          Intent intent = new Intent(LoginX.this, Home.class);
		          //这里让intent得到当前带的Data
		          intent.setData(LoginX.this.getIntent().getData());
		          Bundle bundle = new Bundle();  
		          bundle.putString("From", "LoginX");  
		          intent.putExtras(bundle);
		          startActivityForResult(intent, 1);
		          MyData.setLoginInt(LoginX.this,"Login","LoginX",1);
		          MyData.setLoginInt(LoginX.this,"Login","LoginC",2);
		          // 关闭启动画面
		          LoginX.this.finish();
	        }else{
	            handler.postDelayed(this, 1000);  
	            zTime++;
	        }
        }
	    };  
	    handler.postDelayed(runnable, 0);
	}
	public void finish() { 
		// 关闭Handler
		if (runnable != null) handler.removeCallbacks(runnable);
		super.finish();
    	//动画设置 此为由显到无
		overridePendingTransition(0, R.anim.alphaout);
	}
}
