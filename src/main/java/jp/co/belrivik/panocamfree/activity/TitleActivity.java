/*
 * Shows a title splash over a background, using the trial or full title image according to a
 * boolean resource, and then opens the menu. A single-thread scheduler ticks with a one-second
 * fixed delay and posts each tick to the UI thread. The first tick starts MenuActivity, and the
 * second shuts the scheduler down and finishes the title. The title also finishes when it loses
 * window focus. isTrial is static and read by the viewers.
 */
package jp.co.belrivik.panocamfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TitleActivity extends Activity {
	/**
	 * Overwritten from the resource on each onCreate; the camera key can force it to true
	 * afterwards.
	 */
	public static boolean isTrial=true;
	private Handler handler = null;
	private ScheduledExecutorService srv = null;
	/**
	 * Read and written only in runnables posted to the UI thread, so the menu is started at most
	 * once.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle bdl) {
		ImageView titleView = new ImageView(this);
		titleView.setScaleType(ScaleType.CENTER);
        isTrial=getResources().getBoolean(R.bool.trial);
        U.l("isTrial="+isTrial);
        titleView.setImageResource(isTrial?R.drawable.titlefree:R.drawable.title);
 
		ImageView backView = new ImageView(this);
		backView.setScaleType(ScaleType.FIT_XY);
		backView.setImageResource(R.drawable.back);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(backView);
		frameLayout.addView(titleView);
		setContentView(frameLayout);
		srv = Executors.newSingleThreadScheduledExecutor();
		handler = new Handler();
		srv.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						U.l("isFirst "+isFirst);
						if(isFirst){
							isFirst = false;
				            U.l("delayed");
				            startMenu();
						}
						else{
							srv.shutdown();
							finish();
						}
					}
				});
			}
		} ,1000,1000,TimeUnit.MILLISECONDS);
        super.onCreate(bdl);
	}
	public void startMenu(){
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ) {
		switch( keyCode ) {
		case KeyEvent.KEYCODE_CAMERA:
			// Trial stays on until the next onCreate reads the resource again.
			isTrial=true;
			U.l("trial mode on");
			return true;
		default:
			return super.onKeyDown( keyCode, event );
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		U.l("hasFocus="+hasFocus);
		// The title finishes when another window takes focus, for example the menu it starts.
		if(!hasFocus) finish();
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onDestroy() {
		// A title closed before its ticks opens no menu after it.
		srv.shutdownNow();
		// shutdownNow stops future ticks, and this also drops a tick that was already posted but
		// has not yet run.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
