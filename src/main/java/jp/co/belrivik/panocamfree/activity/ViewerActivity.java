/*
 * Plays back a captured 360-degree image set from the directory named by the "fpath" intent extra,
 * one file per degree, and lets horizontal drags step through it. onCreate checks the extra and
 * the directory, then fills the static fileList with the paths that exist. It records the first
 * and last present degrees and builds idxList so each degree maps to a present image. Drag speed
 * and whether moves wrap past the ends come from MenuActivity.pref. Drags update curX and the
 * shared ViewerIndicator.or, and a 50 ms UI-thread tick hides the indicator one second after the
 * last touch.
 */
package jp.co.belrivik.panocamfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewerActivity extends Activity {
	private ImageView jpgView;
	private ImageView trialView;
	/**
	 * lastIdx carries the latest present degree while idxList is built.
	 */
	private int curX=-1, lastX=0, curIdx=-1, lastIdx=0;
	private String fpath=null;
	private Bitmap curBMP=null;
	public static String[] fileList=new String[360];
	public static int[] idxList=new int[360];//idx<=curIdx && last file
	public static int idxMin=-1,idxMax=-1;//min max value
	public static ImageView DragImageView=null;
	public static FrameLayout frameLayout=null;
	private ViewerIndicator viewIndicator=null;
	private Handler handler = null;
	private ScheduledExecutorService srv = null;
	private long lastTouchedTime=0;
	/**
	 * Pixels of drag per degree, read from preferences.
	 */
	private int speed=4;
	private boolean touched=false,onLoop=false;

	@Override
	public void onCreate(Bundle bdl) {
		super.onCreate(bdl);
		U.l("ViewerActivity");		
		//query intent parameters
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			errorDialog("Intent error");
			finish();
		}else{
        	// MenuActivity.pref must already be set, or this read fails.
        	onLoop=MenuActivity.pref.getBoolean("checkbox_loop",false);
			//get paramters
			fpath=extras.getString("fpath");
			U.l("fpath="+fpath);
			if(fpath==null||fpath.length()==0){
				errorDialog("Intent Error");
				finish();
				return;
			}
			//query sample content
			if(fpath.equals(MenuActivity.SAMPLE)){
			AssetManager am = getResources().getAssets();
			try {
				String[] files = am.list("sample");
				for (String fname : files) {
					U.l(fname);
				}
			} catch (IOException e) {
				U.l("sample content open error");
				e.printStackTrace();
			}				
			}

			//query content dir
			if(!new File(fpath).exists()){
				if(TitleActivity.isTrial)
					errorDialog("先にパノラマを作ってください");
				else
					errorDialog("エラー：ディレクトリがありません");
				return;
			}
			if(!new File(fpath).canRead()){
				errorDialog("エラー：ファイル読み取りエラー");
				return;
			}
			for(int i=0;i<360;i++){
				// The name is appended to fpath with no separator added, so fpath must end with
				// one.
				String f = fpath+U.fnames[i];
				fileList[i]=(new File(f).exists())?f:null;
				if(fileList[i]!=null) idxMax=i;
				if(curX==-1&&fileList[i]!=null){
					U.l("curX="+curX+" fileList="+fileList[i]);
					curX=i;
					idxMin=i;
				}
			}
			// Degrees before the first image map to it, and later ones map to the last present
			// degree at or below them; with images at 10 and 20, degree 15 maps to 10 and degree
			// 25 maps to 20.
			for(int i=0;i<360;i++){
				if(i<curX) idxList[i]=idxMin;
				else{
					if(fileList[i]!=null) lastIdx=i;
					idxList[i]=lastIdx;
				}
			}
			U.l("idxMin="+idxMin+" idxMax="+idxMax);
			if (curX == -1) {
				U.l("curX==-1");
				if (TitleActivity.isTrial) {
					errorDialog("先にパノラマを作ってください");
				} else {
					errorDialog("エラー：ファイルがありません");
				}
				finish();
				return;
			}
			// A non-numeric value throws NumberFormatException, and 0 would make the drag division
			// throw ArithmeticException.
			speed=Integer.parseInt(MenuActivity.pref.getString("list_viewer_speed_key", "4"));
			U.l("speed="+speed);
			U.l("prepareImageView");
			jpgView = new ImageView(this);
			jpgView.setScaleType(ScaleType.FIT_XY);
			setImage(curX);
			viewIndicator = new ViewerIndicator(this);
			viewIndicator.or=curX;
			viewIndicator.fileList=fileList;
			viewIndicator.invalidate();

			//drag
			DragImageView = new ImageView(this);
			DragImageView.setScaleType(ScaleType.CENTER);
			DragImageView.setImageResource(R.drawable.drag);
			
			trialView = new ImageView(this);
			trialView.setScaleType(ScaleType.CENTER);
			trialView.setImageResource(R.drawable.trial);
			trialView.setVisibility(View.INVISIBLE);
			
			frameLayout = new FrameLayout(this);
			frameLayout.addView(jpgView);
			frameLayout.addView(viewIndicator);
			frameLayout.addView(DragImageView);
			frameLayout.addView(trialView);
			setContentView(frameLayout);

			//hide the indicator one second after the last touch
			srv = Executors.newSingleThreadScheduledExecutor();
			handler = new Handler();
			srv.scheduleAtFixedRate(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if (System.currentTimeMillis()-lastTouchedTime > 1000) {
								ViewerIndicator.enabled=false;
							}
							viewIndicator.invalidate();
						}
					});
				}
			} ,0,50,TimeUnit.MILLISECONDS);
		}
	}
	private void errorDialog(String msg){
    	new AlertDialog.Builder(this)
    	.setTitle(msg)
    	.setPositiveButton("終了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ViewerActivity.this.finish();
			}
		})
		.show();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		U.l("hasFocus="+hasFocus);
		if(!hasFocus) {
			destroyTimer();
			finish();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onDestroy() {
		destroyTimer();
		super.onDestroy();
	}
	private void destroyTimer(){
		if(srv!=null){
			srv.shutdown();
			srv=null;
		}
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}
	@Override
	public boolean onTouchEvent(MotionEvent m) {
		// Runs once per activity: it hides the drag hint and, in trial mode, shows the trial
		// overlay.
		if(!touched){
			DragImageView.setVisibility(View.INVISIBLE);
			if(TitleActivity.isTrial) trialView.setVisibility(View.VISIBLE);
			touched = true;
		}
		switch(m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX=(int)m.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			ViewerIndicator.enabled=true;
			lastTouchedTime = System.currentTimeMillis();
			int x=(int) m.getX();
			// With speed 4, a 12 px left drag adds 3 degrees.
			curX += (lastX-x)/speed;
			// curX is clamped to the present range rather than wrapped arithmetically; with images
			// 10 to 20, reaching 9 jumps to 20 when looping and stays at 10 otherwise, and any
			// excess drag is lost.
			if(onLoop){
				if(curX<idxMin) curX=idxMax;
				if(curX>idxMax) curX=idxMin;
			}else{
				if(curX<idxMin) curX=idxMin;
				if(curX>idxMax) curX=idxMax;
			}
			// The remainder is kept, as in the sample viewer, so slow drags still add up to whole
			// degrees.
			lastX=x+(lastX-x)%speed;
			ViewerIndicator.or=curX;
			// curX stays within idxMin to idxMax, so the lookup is always in range and yields a
			// present file.
			setImage(idxList[curX]);
			break;
		}
		return true;
	}
	private void setImage(int idx){
		if(idx<0||idx>359){
			errorDialog("インデックスが不正");
			U.l("idx="+idx);
			return;
		}
		if (idx==curIdx) return;
		// decodeFile yields null on failure, which clears the view and shows the dialog.
		curBMP = BitmapFactory.decodeFile(fileList[idx]);
		if(curBMP==null) errorDialog("画像デコードエラー");
		jpgView.setImageBitmap(curBMP);
		curIdx = idx;
	}
}
