/*
 * Draws a list of rectangles as translucent cyan overlays, each shifted down by offsetY at draw
 * time. getRect returns the live list and setRect swaps in the caller's list, so callers change
 * the rectangles directly. None of the setters triggers drawing, so callers must invalidate the
 * view themselves to see a change.
 */
package com.solleto.novel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SelectedAreaView extends View {
	Paint paint;
	private float x;
	private float y;
	private int width;
	private int height;
	private int offsetY;
	private List<Rect> rectList = new ArrayList<Rect>();
	
	public SelectedAreaView(Context context) {
		super(context);

	}

	public SelectedAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public SelectedAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}
	
	public List<Rect> getRect(){
		return rectList;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The Paint is created on the first draw and reused after that.
		if (paint == null) {
            paint = new Paint();
        }
		PorterDuff.Mode mode = PorterDuff.Mode.ADD;
		paint.setColor(Color.CYAN);
		// Alpha 128 out of 255 makes each overlay about half transparent, so content beneath shows
		// through.
		paint.setAlpha(128);
		for(Rect rect : rectList){
			// Each rect is drawn shifted by offsetY; the stored rects stay as they are.
			canvas.drawRect(rect.left, rect.top + offsetY, rect.right, rect.bottom + offsetY, paint);
		}
		
	}
	
	public void setArea(float x, float y, int width, int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void setOffsetY(int offsetY){
		this.offsetY = offsetY;
	}
	
	public void setRect(List<Rect> rect){
		this.rectList = rect;
	}
	
}
