/*
 * Shows a bundled 360-degree set of sample images, one per degree, and lets horizontal drags step
 * through them. onCreate lists the "sample" asset folder and fills fileList from the three-digit
 * prefix of each name. It then builds idxList so each degree maps to an image that is present.
 * Drags update curX, which is mirrored into the shared ViewerIndicator.or, and setImage decodes an
 * asset only when the index changes. A single-thread scheduler posts to the UI thread every 50 ms
 * to hide the indicator one second after the last touch, and destroyTimer stops it when focus is
 * lost or the activity is destroyed.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SampleViewerActivity extends Activity {
	private ImageView jpgView;
	private int curX=-1,lastX=0,curIdx=-1;
	private Bitmap curBMP=null;
	/**
	 * Static, so the table outlives this activity; slot i holds the asset path for degree i, or
	 * null if that degree has no image.
	 */
	public static String[] fileList=new String[360];
	/**
	 * Maps each degree to the image shown for it.
	 */
	public static int[] idxList=new int[360];
	public static int idxMin=0,idxMax=0;
	public static ImageView DragImageView=null;
	public static FrameLayout frameLayout=null;
	private ViewerIndicator viewIndicator=null;
	private Handler handler = null;
	private ScheduledExecutorService srv = null;
	private long lastTouchedTime=0;
	private boolean trialMessage=false;
	private AssetManager am=null;

	@Override
	public void onCreate(Bundle bdl) {
		super.onCreate(bdl);
		U.l("SampleViewerActivity");
		
		am = getResources().getAssets();

		//query sample content
    	for(int i=0;i<fileList.length;i++){
    		fileList[i]=null;
    	}
		try {
			String[] files = am.list("sample");
			for (String fname : files) {
				// A name whose first three characters are not digits throws NumberFormatException,
				// which the IOException handler does not catch.
				int i = Integer.parseInt(fname.substring(0,3));
				// The table only has slots 0 to 359, so a 360 entry is dropped.
				if(i!=360){
					fileList[i] = "sample/"+U.fnames[i];
				}
			}
		} catch (IOException e) {
			U.l("sample content open error");
			e.printStackTrace();
		}
		
		// After this loop, curX and idxMin hold the first present degree and idxMax the last; for
		// images at 10 and 20 they are 10, 10 and 20.
		for(int i=0;i<360;i++){
			if(fileList[i]!=null) idxMax=i;
			if(curX==-1&&fileList[i]!=null){
				curX=i;
				idxMin=i;
			}
		}
		int j=0;
		// Degrees before the first image show the first image, and later degrees show the last
		// present image at or below them; with images at 10 and 20, degrees 5 and 15 map to 10 and
		// degree 25 maps to 20.
		for(int i=0;i<360;i++){
			if(i<curX) idxList[i]=idxMin;
			else{
				if(fileList[i]!=null) j=i;
				idxList[i]=j;
			}
		}
		U.l("idxMin="+idxMin+" idxMax="+idxMax);
		// With no images, trial mode shows a dialog whose button finishes the activity; otherwise
		// the activity finishes at once.
		if (curX == -1) {
			U.l("curX==-1");
			if (TitleActivity.isTrial) {
				errorDialog("ファイルがありません");
			}else{
				finish();
			}
		} else {
			U.l("prepareImageView");
			jpgView = new ImageView(this);
			jpgView.setScaleType(ScaleType.FIT_XY);
			setImage(curX);
			viewIndicator = new ViewerIndicator(this);
			// or and fileList are static on ViewerIndicator, and fileList must be set before
			// layout because onSizeChanged reads it.
			viewIndicator.or=curX;
			viewIndicator.fileList=fileList;
			viewIndicator.invalidate();

			//drag
			DragImageView = new ImageView(this);
			DragImageView.setScaleType(ScaleType.CENTER);
			DragImageView.setImageResource(R.drawable.drag);
			
			frameLayout = new FrameLayout(this);
			frameLayout.addView(jpgView);
			frameLayout.addView(viewIndicator);
			frameLayout.addView(DragImageView);
			setContentView(frameLayout);

			//hide the indicator one second after the last touch
			srv = Executors.newSingleThreadScheduledExecutor();
			handler = new Handler();
			// The tick runs off the UI thread, so it posts the view work through the handler,
			// which was created on the UI thread.
			srv.scheduleAtFixedRate(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if (System.currentTimeMillis()-lastTouchedTime > 1000) {
								ViewerIndicator.enabled=false;
								trialMessage=false;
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
				SampleViewerActivity.this.finish();
			}
		})
		.show();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		U.l("hasFocus="+hasFocus);
		// Losing window focus ends the viewer and its timer.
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
		if (!trialMessage) {
			trialMessage=true;
			U.l("trialMessage");
		}
		if (DragImageView==null) {
			U.l("DragImageView==null");
			return false;
		}
		if (DragImageView.getVisibility()==View.VISIBLE) {
			DragImageView.setVisibility(View.INVISIBLE);
		}
		switch(m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX=(int)m.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			ViewerIndicator.enabled=true;
			lastTouchedTime = System.currentTimeMillis();
			int x=(int) m.getX();
			// Each 4 pixels of drag moves one degree, and dragging left advances the angle.
			curX += (lastX-x)/4;
			// Wraps the angle into 0 to 359; for example curX 2 dragged right by 20 px gives 2 - 5
			// = -3, which becomes 357.
			curX=(curX+360)%360;
			// The leftover pixels carry into the next move; a 10 px left drag adds 2 degrees and
			// sets lastX to x + 2, so 2 px still count.
			lastX=x+(lastX-x)%4;
			ViewerIndicator.or=curX;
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
		// Skips decoding when the degree maps to the image already shown.
		if (idx==curIdx) return;
		try (InputStream is = am.open(fileList[idx])) {
			curBMP = BitmapFactory.decodeStream(is);
			// A failed decode leaves curBMP null, which clears the view as well as showing the
			// dialog.
			if(curBMP==null) errorDialog("画像デコードエラー");
		} catch (IOException e) {
			U.l("1画像デコードエラー");
			e.printStackTrace();
		}
		jpgView.setImageBitmap(curBMP);
		curIdx = idx;
	}
}
