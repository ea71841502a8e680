/*
 * Shows a warning screen only when started with a "From" extra equal to "Home", and closes itself
 * at once otherwise. The warning arrives as the intent's data string, with fields separated by
 * "|", and fills the title and body texts. The atHome button and the back key both close it with
 * the same zoom-out animation.
 */
package home;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jallavio.weather.R;

public class Alarm extends Activity{
	
	public static Alarm Com = null;
	
	public int ok=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Com = this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alarm);
		
		// 获得设置 From 属性
    	String ifFrom = this.getIntent().getStringExtra("From");
		if(ifFrom==null || !ifFrom.equals("Home")){
			finish();  // 关闭该页面
		} else {
			String json = this.getIntent().getDataString();
			
			if(json!=null){
				String[] arr = json.split("\\|");
				// Any other field count keeps the layout's own texts; for "a|b|c|d|e|f" the title
				// becomes "(e)a预警" and the body "f".
				if(arr.length==6){
					((TextView) findViewById(R.id.tv1)).setText("("+arr[4]+")"+ arr[0] + "预警");
					((TextView) findViewById(R.id.tv4)).setText(arr[5]);
				}
			}
		} 
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.atHome:
			this.finish();
            this.overridePendingTransition(0, R.anim.zoomout2);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			super.finish();
			this.overridePendingTransition(0, R.anim.zoomout2);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
