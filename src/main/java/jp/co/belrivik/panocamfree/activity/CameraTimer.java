/*
 * In timer mode, captures frames at fixed intervals. A single-thread scheduled executor fires
 * every interval milliseconds, set from a preference, and posts takePhoto to a Handler bound to
 * the constructing thread, so takePhoto runs there. After CameraView's start tap, each tick saves
 * a frame named by val_or and advances val_or by dur. At 360 the timer stops and the viewer opens.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.os.Handler;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraTimer {


	public static boolean isStarted	= false;//すでに開始したか

	private final int dur = CameraActivity.dur;
	public static int lastval 	= -1;//最後に撮影した方向

	public static int val_or 	= 0;
	public static int offset 	= -1;	

	private static final DecimalFormat df = new DecimalFormat("000.jpg");


	/**
	 * Default 500 ms; initialize overwrites it from the preference.
	 */
	private static int interval = 500;	// 撮影間隔 ミリ秒




	// Constructor
	CameraTimer(Context context) {
		this.context = context;
		initialize();
	}
	
	// タイマーの処理
	private Handler handler 		= null;// ハンドラ
	private ScheduledExecutorService srv 	= null;// タイマーサービス	
	private Context context			= null;


	public void initialize() {

		String s_interval = MenuActivity.pref.getString("list_autocamera_timer_step_key", "500");
		interval 		  = Integer.parseInt(s_interval);		
		U.l("interval="+interval);


		srv = Executors.newSingleThreadScheduledExecutor();	
		// Handler() binds to the calling thread's Looper; here that is the thread that built
		// CameraView.
		handler = new Handler(); 
		// Starts immediately, with interval ms between the end of one posting and the next. Ticks
		// run from construction on, but takePhoto only captures once isStarted is true.
		srv.scheduleWithFixedDelay(
				new Runnable() {
					public void run() {
						// ハンドラを使って処理をキューイング
						handler.post(new Runnable() {
							public void run() {
								takePhoto();
							}
						});
					}
				},
				0, 
				interval, 
				TimeUnit.MILLISECONDS
		);	
		isStarted	= false;

	}

	public void destroy() {
		if( !srv.isShutdown() )
			srv.shutdownNow();
		val_or=0;
	}

	public void takePhoto() {
		
		// isStarted==true 測定中のみ撮影する

		U.l("takePhoto"+val_or);
		// The indicator is refreshed on every tick, even before start.
		CameraIndicator.or = val_or;
		CameraActivity.cameraindicator.invalidate();

		// A tick that finds a save in progress is skipped without advancing val_or, so no angle is
		// lost.
		if (isStarted && !CameraSave.isRun && CameraView.camera!=null) {

			// 写真を撮影する
			String fname = df.format(val_or);
			CameraActivity.cameraindicator.putIdx(val_or);
			CameraSave cameraSave = new CameraSave(CameraView.camera, fname);
			cameraSave.run();
			// With dur 10, shots are named 000 to 350, which makes 36 files, then val_or reaches
			// 360 and capture ends.
			val_or += dur;

			// 360度撮影が完了したら終了
			if (val_or>=360) {
				isStarted = false;
				destroy();

				((CameraActivity)context).startView();

			}

		}
	}


}
