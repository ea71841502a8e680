/*
 * Implements pull-to-refresh for one ListView page by resizing the header layout puss as the user
 * drags down from the list's top. ACTION_DOWN records the start state, ACTION_MOVE sets the header
 * height from the drag distance, and release animates the header either to 停止高度 or to 0. If the
 * header was pulled past 最小移动距离, the end of that animation messages handler, which starts the
 * spinner and calls httpGet 300 ms later. httpGet fetches on a background thread, hands the text
 * to 刷新h to fill the page and update the cache, then collapses the header. The 伸缩 and 刷新 flags
 * make onTouch skip drag handling while the header is animating or a refresh is running.
 */
package com.Raldato;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.MyData;
import util.Tools;

import com.jallavio.weather.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

@SuppressLint("HandlerLeak")
public class ListViewOnTouch implements View.OnTouchListener{
	
	private int 当前顶部距离 = 0;
	/**
	 * Header height a release must reach to start a refresh.
	 */
	private int 最小移动距离 = 150;
	/**
	 * Height the header holds while a refresh runs.
	 */
	private int 停止高度 = 80;
	private int 当前高度 = 0;
	/**
	 * 1 while a downward drag is resizing the header, and onTouch returns true in that case to
	 * consume the event.
	 */
	private int 状态 = 0;
	private int 刷新 = 0;	//是否在刷新中
	private int 按下 = 0;
	private int 伸缩 = 0;	//是否在伸缩中
	private int 确定 = 0;	//是否释放更新
	private int Vtime = 100; //变换动画时间
	
	private RelativeLayout puss = null;
    private ViewGroup.LayoutParams lp = null;
    private TextView pool = null;
    private ListView wlist = null;
    /**
     * Page index of this list, looked up again in httpGet.
     */
    private int P = 0;
    private ImageView psun = null;
    
    private float mY; //起始Y坐标,滑动时用
    private float cY; //当前Y坐标,滑动时用
    
    private String CityID;
	private ValueAnimator Va = null;
	private int open = 0;
	private RotateAnimation  animation = null;
	
	public ListViewOnTouch(ListView list,int p){
		wlist = list;
		P = p;
	}
	
	/**
	 * Bound to the looper of the thread that builds this listener. Setting 刷新 makes onTouch return
	 * false until the collapse animation clears it.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			刷新 = 1;
			pool.setText("拼命刷新中");
			pool.setTextColor(Color.parseColor("#FFFFFF"));
			//设置动画
			animation = (RotateAnimation) AnimationUtils.loadAnimation(wlist.getContext(), R.anim.pool_sun);
			psun.setAnimation(animation);
			animation.start();
			new Handler().postDelayed(new Runnable() { //刷新网络数据
              @Override
              public void run() {
                //执行线程
            	  httpGet();
              }
            }, 300);
		}
	};
	
	public void httpGet()
 	{				
		P = ViewPage.indexOfList(wlist); // 删除或定位后页号会变
		CityID = ViewPage.getTitle(P);
		if(CityID!=null){
		  // Title fields are comma-separated, and the second one is the id, so "X,123,1" gives
		  // "123".
		  CityID = CityID.split("\\,")[1];
		  
		  // Created inside httpGet, so it runs on the calling thread's looper and receives either
		  // the response text or "Timeout".
		  Handler 刷新h = new Handler()
		  {
			@Override
			public void handleMessage(Message msg) 
			{
				String xml = msg.obj.toString();
				if(animation!=null)
				{
					animation.cancel();
				}
				pool.setText("刷新成功");
				pool.setTextColor(Color.parseColor("#FFFFFF"));
				try {
					String mCityID =URLDecoder.decode(CityID, "utf-8");
					Context hm = wlist.getContext();
					// On "Timeout" the page is filled from cached JSON for the city. On success
					// the "{uptime}" placeholder gets the current time before the text is shown
					// and cached.
					if(xml.equals("Timeout")){
						pool.setText("刷新失败");
					 	xml = MyData.getLoginTxt(hm,mCityID,"JSON");
					    ViewPage.开始填充数据(xml,P);//填充当前
					}else{
						//缓存xml
						xml = xml.replace("{uptime}", Tools.取当前时间());
						ViewPage.开始填充数据(xml,P);//填充当前
					    MyData.setLoginTxt(hm,mCityID,"JSON",xml);
					}
				} catch (UnsupportedEncodingException e) {
				  pool.setText("载入失败");
				}
				// Runs after success, timeout and decode failure alike, so the header always
				// collapses.
				Pool_exit();
			};
			
			private void Pool_exit(){
				new Handler().postDelayed(new Runnable() { 
		              @Override
		              public void run() {
				    	//收起彩云刷新
				    	Va = ValueAnimator.ofInt(停止高度,0);
				    	Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {    
				    	 @Override    
				    	 public void onAnimationUpdate(ValueAnimator valueAnimator) {    
				    		int h = (Integer) valueAnimator.getAnimatedValue();    
				    		lp.height = h;
				    		puss.setLayoutParams(lp);
				    		// Clearing 刷新 after Vtime lets touches drive the header again.
				    		if(valueAnimator.getCurrentPlayTime()>=Vtime){
				    			刷新 = 0;
				    		}
				    	  }    
				        });    
				    	Va.setDuration(Vtime);     
				    	Va.start();
		              }
				    }, 500);
			}
		  };
		  
		  // Any exception or a non-200 response leaves xml as "Timeout".
		  Thread get = new Thread(){
			public void run(){
			   String xml = "Timeout";
			   HttpURLConnection conn = null;
			   try{
					// Replaces the shared CityID with its URL-encoded form, which 刷新h decodes back
					// for the cache key.
					CityID = URLEncoder.encode(CityID,"utf-8");
			        String Guid=Tools.getGuid(wlist.getContext());
					String apiUrl = "http://api.weather-service.example/weather/v3.php?id="+CityID+"&sn="+Guid;
					URL url = new URL(apiUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET"); // 设置请求方式
					conn.setRequestProperty("encoding","UTF-8");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setUseCaches(false);
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){ // 响应码
				          InputStream InputS = conn.getInputStream();
				          InputStreamReader InputSR = new InputStreamReader(InputS);
				          BufferedReader reader = new BufferedReader(InputSR);
				          StringBuffer sb = new StringBuffer(); 
				          String line;
				          while ((line=reader.readLine()) != null) {
				        		String line1 = new String(line.getBytes("UTF-8"));
				        		sb.append(line1);
				          }
				          reader.close();
				          xml = sb.toString();
					}
				}
				catch (Exception e) {
				} finally{
				  if (conn != null) {
					   conn.disconnect(); // 关闭连接
				  }
				}
			    parseJson(xml);
			}
			//将结果发送给刷新处理器
			private void parseJson(String xml)
			{
			        Message msg = Message.obtain();
			        // A null or empty body is reported to 刷新h as "Timeout".
			        xml=xml==null?"":xml;
			        msg.obj = xml.equals("")?"Timeout":xml;
		            刷新h.sendMessage(msg);
			}  
		   };
		 get.start();
		}
 	}
	
	
	@SuppressLint({ "ClickableViewAccessibility", "CutPasteId" })
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ok = false;
		// Events for a secondary pointer are consumed without moving the header.
		if(event.getPointerCount()>1&&event.getActionIndex()!=0){
			ok = true;
		}else if(伸缩==1){
			ok = true;
		}else if(刷新==1){
			ok = false;
		}else{
			switch(event.getAction())
	        {
			case MotionEvent.ACTION_DOWN: //按下
			  确定 = 0;
			  按下 = 1;
			  // Header views are looked up on each press.
			  puss = (RelativeLayout)wlist.findViewById(R.id.puss);
			  pool = (TextView)wlist.findViewById(R.id.pool);
			  psun = (ImageView)wlist.findViewById(R.id.psun);
			  mY = event.getY(0);
			  lp = puss.getLayoutParams();
			  // A first-child top of 0 or more means the list is scrolled to its top.
			  当前顶部距离 = wlist.getChildAt(0).getTop();
			  当前高度 = lp.height;
			  状态 = 0;
			break;
			case MotionEvent.ACTION_MOVE: //拖动
			  // A MOVE that arrives with no recorded press is turned into a DOWN first, so the
			  // start values exist.
			  if(按下==0){
				  event.setAction(MotionEvent.ACTION_DOWN);
				  onTouch(view, event);
			  }
			  cY = event.getY(0);
		      int hh=(int)(cY- mY);
		      if(hh>=0){
		    	  //每次位于当前距离和当前高度
		    	  if(wlist.getFirstVisiblePosition()==0){
		    		if(当前顶部距离>=0){
		    		  状态 = 1;
		    		  lp = puss.getLayoutParams();
				      // For example, a drag of 200 with top 0 and start height 0 gives 200, which
				      // is at least 150, so releasing refreshes.
				      lp.height = hh-当前顶部距离+当前高度;
				      if(lp.height>=最小移动距离){
				    	pool.setText("放开刷新");
				    	确定 = 1;
				      }else{
				    	pool.setText("使劲下拉");
				    	确定 = 0;
				      }
				      puss.setLayoutParams(lp);
		    		}else{
		    			// The list is not yet at its top, so the start point is reset and the
		    			// header grows only from where the top is reached.
		    			状态 = 0;
		    			当前顶部距离 = wlist.getChildAt(0).getTop();
		    			lp = puss.getLayoutParams();
		    			当前高度 = lp.height;
		    			mY = event.getY(0);//第一指头的Y坐标
		    		}
		    	   }
		         } else{
		    	  状态 = 0;
		      }
	          break;
			default:
			  // Handles up, cancel and other actions; only the primary pointer's release animates
			  // the header.
			  if(event.getActionIndex() ==0){
				  lp = puss.getLayoutParams();
				  open = 0;
				  // For example, a height of 200 animates to 80 and stays open, while 120 animates
				  // to 0.
				  if(lp.height>=最小移动距离){
		    		open = 停止高度;
				  }
				  伸缩 = 1;
				  Va = ValueAnimator.ofInt(lp.height,open);
				  Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {    
				  @Override    
				  public void onAnimationUpdate(ValueAnimator valueAnimator) {    
					 int h = (Integer) valueAnimator.getAnimatedValue();    
	                 lp.height = h;
	        		 puss.setLayoutParams(lp);
	        		 if(valueAnimator.getCurrentPlayTime()>=Vtime){
	        			// The refresh starts only after the open animation has run for Vtime and
	        			// only if the drag passed the threshold.
	        			if(确定==1){
	        				Message msg = Message.obtain();
	        				handler.sendMessage(msg);
	        			}
	        			伸缩 = 0;
	        		 }

				  }
			      });
				  Va.setDuration(Vtime);     
				  Va.start();
				  当前顶部距离 = 0;
				  状态 = 0;
				  按下 = 0;
			  }else{
				  return ok;
			  }
			break;
	      }
		  // The event is consumed only while the header is being pulled, so otherwise the list
		  // scrolls.
		  ok = 状态==1;
		}
	    return ok;
    }
}
