/*
 * Runs the panorama capture screen. onCreate copies preferences into static fields: the level
 * display, the auto-capture step, the JPEG quality and vibration. It checks that external storage
 * is writable, then creates an empty output folder named by the intent's c_name, or by the current
 * time when c_name is absent, and stacks CameraView, CameraIndicator and MessageView in one
 * FrameLayout. CameraSave, CameraSensor, CameraTimer and CameraView read fpath, dur, quality,
 * cameraindicator and messageView through these statics, so those fields must be set before those
 * objects are built or called back. Losing window focus stops capture and finishes the activity,
 * and startView passes fpath on to ViewerActivity.
 */
package jp.co.belrivik.panocamfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CameraActivity extends Activity {

	private CameraView cameraView;
	private static final String DATE_PATTERN 	= "yyyy-MM-dd_HH-mm";
	/**
	 * Output folder ending in "/", so callers append a bare file name to it; CameraSave captures
	 * it when constructed.
	 */
	public static String fpath = null;
	/**
	 * Degrees between shots, used by both CameraSensor and CameraTimer.
	 */
	public static int dur = 0;
	public static int quality = 0;
	
	public static CameraIndicator cameraindicator = null;
	public static MessageView messageView = null;

	public static boolean isManualMode = true;
	public static boolean showSuihei = true;
	public static boolean onVibration = true;
	
	private String PIC_PATH = null;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		U.l("CameraActivity onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		isManualMode = false;
		
		//showSuihei
		showSuihei = MenuActivity.pref.getBoolean("checkbox_suihei",true);
		U.l("showSuihei="+showSuihei);

		//dur step of auto camera
		String step = MenuActivity.pref.getString("list_autocamera_step_key", "10");
		// The default "10" means one shot per 10 degrees; a non-numeric preference makes parseInt
		// throw.
		dur=Integer.parseInt(step);
		U.l("dur="+dur);

		//quality of jpeg
		String strQuality = MenuActivity.pref.getString("list_quality_key", "70");
		quality=Integer.parseInt(strQuality);
		U.l("quality="+quality);
		
		//vibration
		onVibration=MenuActivity.pref.getBoolean("checkbox_vibration",true);
		U.l("onVibration="+onVibration);
		
		PIC_PATH = getString(R.string.PIC_PATH);
		U.l("PIC_PATH="+PIC_PATH);

		//SDcard check
		String sd_path 	= Environment.getExternalStorageDirectory().getPath();
		File f 			= new File(sd_path);
		// errorDialog only shows a dialog, so each failure path must return itself to stop the
		// rest of setup.
		if(!f.canWrite()){
			errorDialog("エラー。SDカードに書き込めません。");
			return;
		}else
			U.l("SD Card check ok");
		
		Bundle extras = getIntent().getExtras();
        String c_name=null;
        if (extras != null)
             c_name = extras.getString("c_name");
        
		if(c_name==null){
			// make title string
			Date d = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			c_name= sdf.format(d);
		}
		
		// getInt gives 0 when the key is missing; CameraView treats 0 as sensor mode and 1 as
		// timer mode.
		int camera_mode = extras != null ? extras.getInt("camera_mode") : 0;
		U.l("camera_mode="+camera_mode);
		
		// making the base folder
		fpath = sd_path + PIC_PATH;
		f = new File(fpath);
		if (!f.exists()) {
			// mkdir creates only the last level, so this fails if the parent of PIC_PATH does not
			// exist.
			if (!f.mkdir() ) {
				errorDialog("fpath isn't exists");
				return;
			}
		}
		
		// making a folder for new files
		fpath += c_name + "/";
		U.l("fpath="+fpath);
		f = new File(fpath);
		if (f.exists()) {
			// delete() fails on a non-empty directory, so the files inside are removed first and
			// the delete is retried; a subfolder inside would fail here and stop setup.
			if ( !f.delete() ) {
				File[] delFiles = f.listFiles();
				for (int i = 0; i < delFiles.length; i++) {
					if( !delFiles[i].delete() ){
						errorDialog(fpath + " delete error");
						return;
					}
				}
				if( !f.delete() ){
					errorDialog(fpath + " delete error");
					return;
				}
			}
		}

		// making folder
		if(!makeFolder(f)){
			errorDialog(fpath + " mkdir error");
			return;
		}else{
			U.l("makeFolder ok");
		}
		
		
		// camera
		cameraView 			= new CameraView(this);
		cameraView.camera_mode	= camera_mode;
		cameraindicator 	= new CameraIndicator(this);
		// or is static, so this resets the heading shared with the sensor and the timer.
		cameraindicator.or 	= 0;
		cameraindicator.invalidate();
		messageView 		= new MessageView(this);
		messageView.start();
		// Views added later draw on top, so the indicator and messages overlay the preview.
		FrameLayout fl 	= new FrameLayout(this);
		fl.addView(cameraView);
		fl.addView(cameraindicator);
		fl.addView(messageView);
		setContentView(fl);
	}
	
	/**
	 * Returns true only when the folder exists or was just created and is writable; every other
	 * outcome is logged and returns false.
	 */
	private boolean makeFolder(File path) {
		boolean ret = false;
		U.l("makeFolder");
		
		if (path == null) 
			U.l("path==null");
		else if (path.exists() || path.mkdir() ) 
			if (path.canWrite()) 
				ret = true;
            else 
            	U.l("can't write");
		else 
	        U.l("can't mkdir");
			
		return ret;
	}
	    
	public void onWindowFocusChanged(boolean hasFocus) {
		U.l("hasFocus="+hasFocus);
		// Losing focus ends the capture: the sensor listener and timer executor are stopped before
		// finish so they do not keep firing into a finished activity.
		if(!hasFocus){
			U.l("CameraActivity end");
			if (cameraView != null)
				cameraView.destroy();
			finish();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	
	public void startView(){
		// 撮影したパノラマ画像の表示
		Intent intent = new Intent(this, ViewerActivity.class);
		intent.putExtra("fpath",	fpath);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The dialog's OK button finishes the activity; the method itself returns at once.
	 */
	private void errorDialog(String msg){
		new AlertDialog.Builder(CameraActivity.this)
		.setTitle(msg)
		.setPositiveButton("OK",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        finish();
			}
		}).show();
	}

	/**
	 * m is the vibration length in milliseconds.
	 */
	public void vibrate(long m){
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);  
		vibrator.vibrate(m); 
	}
}
