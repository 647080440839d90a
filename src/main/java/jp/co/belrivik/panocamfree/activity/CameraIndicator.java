/*
 * Draws a heading scale across the top of the preview: a white line between the margins, a white
 * tick for each direction already captured, and a red tick for the current heading or. In sensor
 * mode it also draws a small compass. The static fields are written by CameraSensor, CameraTimer
 * and CameraView, which then call invalidate() to redraw.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CameraIndicator extends View {
	
	/**
	 * Current heading in degrees, 0 to 360, relative to the start of capture.
	 */
	public static float or = 0.0f;
	public static float ar = 0.0f;
	public static float hz = 0.0f;
	private final int width = 0;
	private final int height = 0;

	private static final int xmargin = 10;
	private int xmin 	= 0;
	private int xmax 	= 0;
	
	private static final int strokeWidth = 1;
	
	public static boolean onCompass = false;
	private static final int iWidth 	= 7;
	/**
	 * Indexed by degree, each entry holds the pixel x of a captured tick, with 0 meaning none. It
	 * is static, so the constructor clears ticks left from an earlier capture.
	 */
	public static int[] xList 		= new int[360];
	
	private final Paint paint;
	private final Paint paintIdx;
	private final Paint paintRedIdx;

	public CameraIndicator(Context context) {
		super(context);
		
		paint 			= getPaint(Color.WHITE, strokeWidth);
		paintIdx 		= getPaint(Color.WHITE, 3);
		paintRedIdx 	= getPaint(Color.RED, 3);
		
		for(int i=0;i<xList.length;i++) 
			xList[i] = 0;
	}

	private Paint getPaint(int color, int strokeWidth) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		return paint;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {	
		xmin = xmargin;
		// Until the first size change xmin and xmax are 0, so every tick maps to x = 0 and is not
		// drawn.
		xmax = w - xmargin;
		U.l("onSizeChanged "+width+"x"+height);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	public void putIdx(int val) {
		// Maps 360 to 0 so the index stays within 0..359.
		if (val==360) 
			val=0;
		// Integer arithmetic: with xmin 10, xmax 470 and val 90, 460*90/360 = 115, so x = 125.
		xList[val] = xmin+Math.round((xmax-xmin)*val/360);
	}

	protected void onDraw(Canvas canvas) {
		U.l("onDraw");
		// スケール線を引く
		canvas.drawLine(xmin,	20,	xmax,	20,paint);
		for (int x : xList) {
			if(x!=0) 
				canvas.drawLine(x,	13,	x,	27,paintIdx);
		}
		// or is a float, so this division keeps fractions before rounding.
		int or_x = xmin+Math.round((xmax-xmin)*or/360);
		canvas.drawLine(or_x,	13,	or_x,	27,	paintRedIdx);

		// コンパスを引く
		if (onCompass) {
			
			int xcenter = xmin+20;
			int ycenter = 50;
			int radius = 13;
			canvas.drawCircle(xcenter, ycenter, 16, paintIdx);
			
			// Subtracting 90 makes heading 0 point the red needle up: theta = -π/2 gives cos 0 and
			// sin -1, so the needle tip is 13 pixels above the center. Heading 90 points it right.
			double theta = Math.PI*(or-90f)/180.0;
			int cos = (int)(Math.cos(theta)*radius);
			int sin = (int)(Math.sin(theta)*radius);
			
			canvas.drawLine(xcenter, ycenter, xcenter+cos, ycenter+sin, paintRedIdx); 
			canvas.drawLine(xcenter, ycenter, xcenter-cos, ycenter-sin, paintIdx); 	
		}
			

	}


}
