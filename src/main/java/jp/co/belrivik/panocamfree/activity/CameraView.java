/*
 * A SurfaceView that owns the static Camera used by every capture. surfaceChanged opens camera 0
 * if it is not already open, chooses the largest preview size and starts the preview on this
 * surface. surfaceDestroyed stops and releases the camera. The constructor builds both
 * CameraSensor and CameraTimer, and camera_mode decides which of them a tap controls. In mode 0
 * the first tap records the current heading as the sensor offset, and in mode 1 it resets the
 * timer counter. A second tap ends capture and opens the viewer.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Read by CameraSensor and CameraTimer to build each CameraSave; CameraSave sets it to null if
	 * a save fails.
	 */
	public static Camera camera = null;
	public static String focusMode = null;
	private CameraSensor cameraSensor 		= null;
	private CameraTimer cameraTimer 		= null;
	
	private Context context 				= null; 
	private boolean isTouched 				= false;
	public int camera_mode 					= 0;
	
	// サーフェイスホルダー
	private final SurfaceHolder holder;

	
	public CameraView(Context context) {
		super(context);
		U.l("Camera View");
		// サーフェイスホルダーの取得
		holder = getHolder();
		holder.addCallback(this);
		
		// 方向センサ 
		cameraSensor = new CameraSensor(context);
		U.l("CameraSensor ok");
		
		// オートシャッター用タイマー
		cameraTimer = new CameraTimer(context);
		U.l("CameraTimer ok");
		
		this.context = context;
	}


	// サーフェイスが作成された時のイベント
	public void surfaceCreated(SurfaceHolder holder) {
		U.l("surfaceCreated");
	}

	// サーフェイスに変化があった時のイベント
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		U.l("surfaceChanged!!! " + w + " x " + h);
		
		// カメラを開く
		// A later change keeps the camera that is already open.
		if( camera==null ) camera = Camera.open(0);
		if( camera!=null ){
			// 最大のプレビューサイズを選ぶ
			Camera.Parameters cp = camera.getParameters();
			List<Camera.Size> sizes = cp.getSupportedPreviewSizes();
			int maxSize = 0;
			int sizeW = 0;
			int sizeH = 0;
			for (Camera.Size size : sizes) {
				// Compares width plus height and keeps the first maximum: 1280x720 (2000) beats
				// 1024x768 (1792).
				if (maxSize < size.width + size.height) {
					maxSize = size.width + size.height;
					sizeW = size.width;
					sizeH = size.height;
				}
			}
			cp.setPreviewSize(sizeW, sizeH);
			
			try {
				// 解像度を設定する
				camera.setParameters(cp);
				// プレビュー画像をサーフェイスに表示する
				camera.setPreviewDisplay(holder);
				// プレビュー開始
				camera.startPreview();
			} catch (IOException e) {
				// An IOException is only printed, so the preview may not start.
				e.printStackTrace();
			}
			
			// コンパスはセンサーモードのみ表示
			CameraIndicator.onCompass = camera_mode==0;
			
			
		}else{
			U.l("camera is null");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if( camera!=null ){
			// カメラを終了する
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        U.l("onTouch");
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            isTouched = true;
	            break;
	        case MotionEvent.ACTION_UP:
	            if (isTouched) {
	                isTouched = false;
	                
	                switch (camera_mode){
	                	case 0:
	                		if( !CameraSensor.isStarted ){
	                			U.l("CameraSensor start");
	    						CameraSensor.isStarted 	= true;
	    	            		// Later headings are measured from this raw azimuth.
	    	            		CameraSensor.offset 	= CameraSensor.realVal;
	    	            		CameraActivity.messageView.unlock();
	    	            		CameraActivity.messageView.leftright();
	    	            		
	    					}else{
	    						U.l("CameraSensor end");
	    						CameraSensor.isStarted 	= false;
	    	            		((CameraActivity)context).startView();
	    					}
	                		break;
	                	case 1:
	                		if( !CameraTimer.isStarted ){
	                			U.l("CameraTimer start");
	                			// Resets the indicator and the counter so timer shots start at
	                			// 000.
	                			CameraIndicator.or = 0;
	    						CameraActivity.cameraindicator.invalidate();
	    						CameraTimer.val_or=0;
	    	            		CameraTimer.isStarted=true;
	    	            		CameraActivity.messageView.unlock();
	    	            		CameraActivity.messageView.leftright();

	    					}else{
	    						U.l("CameraTimer end");
	    						CameraTimer.isStarted 	= false;
	    	            		((CameraActivity)context).startView();
	    					}
	                		break;
	                }
	            }
	            break;
        }
        return true;
    }

	/**
	 * Called when the activity loses focus; it stops the sensor listener and the timer executor,
	 * while the camera itself is released in surfaceDestroyed.
	 */
	public void destroy() {
		// センサーとタイマーを停止する
		if( cameraSensor!=null ) 
			cameraSensor.destroy();
		
		if( cameraTimer!=null ) 
			cameraTimer.destroy();
		
	}
}
