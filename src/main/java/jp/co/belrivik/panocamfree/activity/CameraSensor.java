/*
 * In sensor mode, turns the device's orientation heading into captures. Every event updates
 * realVal, so CameraView's start tap can store it as offset. After the tap, the heading relative
 * to offset goes to the indicator, and a CameraSave starts whenever the heading is at least dur
 * degrees from the last captured one. Files are named by heading, such as "045.jpg".
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.util.List;

public class CameraSensor implements SensorEventListener {
	
	public static boolean isStarted	= false;//すでに開始したか
	public static int lastval 	= -1;//最後に撮影した方向

	public static int val_or = 0;
	
	public static int offset = -1;	
	public static int realVal = 0;
		
	private final int dur = CameraActivity.dur;
	
	private final 	SensorManager sensorManager;
	private 		Sensor orientation; // 方向
	
	/**
	 * Pads to three digits: 45 becomes "045.jpg".
	 */
	private final DecimalFormat df = new DecimalFormat("000.jpg");
	
	// Constructor
	CameraSensor(Context context) {
		sensorManager =  (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		// 方向センサーを取得
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor no listener is registered, so nothing is ever captured in
		// this mode.
		if (list.size() > 0) 
			orientation = list.get(0);
		// センサーの登録
		if (orientation != null) 
			sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_FASTEST);
		
		// Statics are reset so a new screen does not continue an old capture.
		isStarted	= false;
		lastval		= -1;
	}
	
	public void destroy() {
		sensorManager.unregisterListener(this);
	}
	
	
	// 値の変化した時のイベント
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			//realVal: for calibrate
			realVal     = Math.round(event.values[0]);
			
			if (isStarted) {
				//clamp val_or to 0..360
				synchronized(this){
					// Heading relative to the start tap.
					val_or = Math.round(event.values[0]) - offset;// event.values[0]:0-359
					
					if(val_or>360)
						val_or=359;
					else if(val_or<0)
						val_or+=360;
					
					U.l("offset:"+offset+" val_or:"+val_or+" event:"+event.values[0]);

				}
				CameraIndicator.or = val_or;
				CameraActivity.cameraindicator.invalidate();
				
				// The first event after start only records the starting heading, so the first shot
				// comes after turning dur degrees.
				if (lastval==-1) 
					lastval = val_or;
				
				// While a save is running, lastval is not updated, so a later event retries.
				// Crossing the wrap also counts: lastval 355 and val_or 5 differ by 350.
				if (Math.abs(val_or-lastval)>=dur && !CameraSave.isRun) {
					String fname = df.format(val_or);
					CameraActivity.cameraindicator.putIdx(val_or);
					lastval = val_or;
					CameraSave cameraSave = new CameraSave(CameraView.camera, fname);
					// run() is called on the sensor callback thread and only registers the
					// one-shot frame callback.
					cameraSave.run();
				}
			}
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
