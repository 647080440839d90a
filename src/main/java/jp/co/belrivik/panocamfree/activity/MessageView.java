/*
 * Shows centered guide images on a transparent background. While locked, focus and leftright leave
 * the image unchanged, but start always sets its image. leftright picks its image from
 * CameraActivity.isManualMode.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.widget.ImageView;

public class MessageView extends ImageView {
	private boolean isLocked = false;

	public MessageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER);
		setBackgroundColor(0);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void lock() {
		isLocked = true;
	}

	public void unlock() {
		isLocked = false;
	}

	public void focus() {
		if (!isLocked) {
			setImageResource(R.drawable.focus);
		}
	}
	
	public void leftright(){
		if(!isLocked){
			if(CameraActivity.isManualMode){
				setImageResource(R.drawable.leftright2);
			}else{
				setImageResource(R.drawable.leftright);
			}
		}
	}

	
	public void start() {
		setImageResource(R.drawable.start);
	}
}
