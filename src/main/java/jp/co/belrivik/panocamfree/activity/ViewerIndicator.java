/*
 * Draws an overlay near the top of the view: a white base line from the first to the last present
 * degree, a white tick for each present image, and a red tick at the current angle. Its state is
 * static (or, fileList, enabled) and is set by the viewers. fileList must be assigned before
 * layout, because onSizeChanged turns each present degree into an x position between 30-pixel
 * margins, and onDraw reads those positions.
 */
package jp.co.belrivik.panocamfree.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ViewerIndicator extends View {
	private static final int iWidth = 7;
	private static final int strokeWidth = 1;
	private static final int xmargin=30;
	public static float or =0;
	public static boolean enabled = true;
	public static String[] fileList = null;
	private int width;
	private int[] xList = new int[360];
	private int xmin = 0, xmax = 0, maxIdx = 0,minIdx=-1;
	private Paint paint, paintIdx,paintRedIdx;
	public ViewerIndicator(Context context) {
		super(context);
		paint = getPaint(Color.WHITE, strokeWidth);
		paintIdx = getPaint(Color.WHITE, 3);
		paintRedIdx = getPaint(Color.RED, 3);
	}

	private Paint getPaint(int color, int strokeWidth) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		return p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		xmin=xmargin;
		xmax=width-xmargin;
		for(int i=0;i<360;i++){
			if(fileList[i]==null){
				xList[i]=0;
				continue;
			}
			if(minIdx==-1) minIdx=i;
			maxIdx=i;
			// Integer division is done before round, so it truncates; width 420 gives 30 to 390,
			// and degree 90 maps to 30 + 360*90/360 = 120.
			xList[i]=xmin+Math.round((xmax-xmin)*i/360);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!enabled) return;
		final int height=20, iHeight=7;
		//base line
		canvas.drawLine(xList[minIdx], height, xList[maxIdx], height, paint);
		//draw index
		for(int i=0;i<maxIdx+1;i++){
			int x=xList[i];
			// Zero marks a missing degree.
			if(x==0)continue;
			canvas.drawLine(x, height-iHeight,x, height+iHeight, paintIdx);
		}
		// Float division keeps fractions here; or 180 at width 420 gives 30 + 180 = 210.
		int or_x=xmin+Math.round((xmax-xmin)*or/360f);
		canvas.drawLine(or_x, height - iHeight, or_x, height + iHeight,paintRedIdx);
	}
}
