/*
 * Captures one preview frame and writes it as a JPEG named fname in CameraActivity.fpath. run()
 * registers a one-shot preview callback unless a save is already in progress, which the static
 * isRun tracks across all instances. onPreviewFrame decodes the YUV420SP bytes through a native
 * method into ARGB ints, copies them into a Bitmap, compresses it at CameraActivity.quality, and
 * clears isRun. CameraSensor and CameraTimer create one instance per shot and call run() directly.
 */
package jp.co.belrivik.panocamfree.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class CameraSave implements Runnable, Camera.PreviewCallback, Camera.AutoFocusCallback {

	/**
	 * Shared guard: while true, callers skip new captures and run() registers no callback.
	 */
	public static boolean isRun = false;
	
	private Camera camera 		= null;
	private String fname 	= "";
	/**
	 * Read once at construction, so the folder must already be set by CameraActivity.
	 */
	private final String fpath 	= CameraActivity.fpath;
	
	private int width 				= 0;
	private int height 				= 0;
	private final float lasttime 	= 0;
	private int[] rgb 				= null;
	private Bitmap bmp 				= null;
	private final int quality 		= CameraActivity.quality;


	public CameraSave(Camera camera, String fname) {
		this.camera = camera;
		this.fname 	= fname;
	}

	static {
        // Runs when the class is first used; if the native library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("decodeYUV420SPNative");
    }
	
	public void run() {
		// for error check
		if (camera == null) {
			U.l("camera==null in thread");
			return;
		}
		if(!isRun){
			// isRun is set before registering so a second run() before the frame arrives registers
			// nothing.
			isRun=true;
			camera.setOneShotPreviewCallback(this);
		}
	}
	
	public void onAutoFocus(boolean success, Camera camera) {
		// When autofocus completes, the message view is unlocked and switched back to its
		// left-right prompt.
		CameraActivity.messageView.unlock();
		CameraActivity.messageView.leftright();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		
		if (camera == null) 
			return;
		
		U.l("onPreviewFrame");
		// Each instance handles one frame, so the size lookup and the buffers below are made once
		// per shot.
		if (width == 0) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			width = size.width;
			height = size.height;
			U.l("save size "+width+"x"+height);
		}
		if (rgb == null) {
			// One int per pixel; for example, 640x480 needs 307200 entries.
			rgb = new int[width*height];
		}
		if (bmp == null) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		
		try {
			
			// The native method fills rgb from the raw preview bytes for the given size.
			decodeYUV420SPNative(rgb,data,width,height);
			
			bmp.setPixels(rgb, 0, width, 0, 0, width, height);
			
			// The streams are closed also when an exception occurs; then the camera is released.
			try (FileOutputStream fos = new FileOutputStream(fpath + fname);
					BufferedOutputStream bos = new BufferedOutputStream(fos)) {
				boolean res = bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				
				if (!res) 
					U.l("savedata error.");
				
				U.l(fname);
			}
			
		} catch (Exception e) {
			// Any failure in decoding, writing or compressing releases the camera; isRun is still
			// cleared below, so later captures are not blocked by the flag.
			U.l("Exception in onPreviewFrame");
			U.l(e.getMessage());
			cameraRelease();
		}
		
		isRun = false;
	}
	
	private void cameraRelease() {
		U.l("cameraRelease");
		if (camera != null) {
			camera.release();
			camera = null;
			// The shared camera is this one; no later capture may take it once released.
			CameraView.camera = null;
		}
	}
	
	/**
	 * Implemented in the decodeYUV420SPNative library loaded above.
	 */
	public native void decodeYUV420SPNative(int[] rgb, byte[] fg,
			   int width, int height);

}
