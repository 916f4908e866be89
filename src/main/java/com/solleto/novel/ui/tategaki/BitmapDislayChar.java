/*
 * Draws one pre-rendered glyph bitmap at a position set by the line layout, shifted by the glyph's
 * bearings. setPaint and setPosition must come before calcHeight or draw, because both read the
 * paint's text size. The box edges are set only in draw, so decorations run by preDraw see the
 * previous draw's box, or zeros on the first draw, while postDraw sees the current one.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BitmapDislayChar implements IDisplayChar {
	String text;
	Bitmap bitmap;
	float centerX;
	float positionY;
	float bearingX;
	float bearingY;
	float advance;
	float width;
	float height;
	/**
	 * Zero means no stretch; a positive value makes the box that many font sizes tall.
	 */
	private int stretchLength = 0;
	private float left;
	private float right;
	private float bottom;
	private ArrayList<IDecoration> decorationList;
	private Paint paint;

	public BitmapDislayChar(String text, Bitmap bitmap, float bearingX, float bearingY, float advance, float width, float height) {
		this.text = text;
		this.bitmap = bitmap;
		this.bearingX = bearingX;
		this.bearingY = bearingY;
		this.advance = advance;

		this.width = width;
		this.height = height;
	}

	@Override
	public void addDecoration(IDecoration decoration) {
		if(decorationList == null) {
			decorationList = new ArrayList<>();
		}
		decorationList.add(decoration);
	}

	/**
	 * Stretch takes precedence, then the advance if useAdvanceForHeight is set, else the paint's
	 * text size; the fontSize argument is not read. Example: text size 32 and stretchLength 3 give
	 * 96.
	 */
	@Override
	public float calcHeight(int fontSize) {
		if(isStretch()) {
			return paint.getTextSize()*stretchLength;
		}else {
			if(useAdvanceForHeight) {
				return getAdvance();
			}else {
				return paint.getTextSize();
			}
		}
	}
	@Override
	public void draw(Canvas canvas) {
		float fontSize = paint.getTextSize();
		float centerFontSize = fontSize/2f;

		// The bitmap's top-left is the column center plus bearingX and the cell top plus bearingY.
		canvas.drawBitmap(bitmap, centerX+bearingX, positionY+bearingY, paint);

		// In advance-height mode the box is one font size wide and as tall as the advance;
		// otherwise it is the advance wide and one font size tall.
		if(useAdvanceForHeight) {
			left = centerX - centerFontSize;
			right = centerX + centerFontSize;
			bottom = positionY + getAdvance();
		}else {
			left = centerX - getAdvance()/2f;
			right = centerX + getAdvance()/2f;
			bottom = positionY + fontSize;
		}

		// A stretch overrides both cases: with text size 32 and stretchLength 2 the box spans
		// centerX-16 to centerX+16 and ends 64 below the top.
		if(isStretch()) {
			left = centerX - centerFontSize;
			right = centerX + centerFontSize;
			bottom = positionY + fontSize*stretchLength;
		}
	}

	boolean useAdvanceForHeight;

	@Override
	public void useAdvanceForHeight(boolean use) {
		this.useAdvanceForHeight = use;
	}

	@Override
	public float getAdvance() {
		return advance;
	}

	@Override
	public float getBottom() {
		return bottom;
	}

	@Override
	public float getLeft() {
		return left;
	}

	@Override
	public float getRight() {
		return right;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public float getTop() {
		return positionY;
	}

	@Override
	public boolean isStretch() {
		return stretchLength>0;
	}

	@Override
	public void postDraw(Canvas canvas) {
		if(decorationList==null)return;
		for(IDecoration decoration:decorationList) {
			decoration.postDraw(canvas, this);
		}
	}

	@Override
	public void preDraw(Canvas canvas) {
		if(decorationList==null)return;
		for(IDecoration decoration:decorationList) {
			decoration.preDraw(canvas, this);
		}
	}

	/**
	 * The bitmap is recycled and dropped, so draw must not be called afterwards.
	 */
	@Override
	public void releaseResource() {
		bitmap.recycle();
		bitmap = null;
	}

	@Override
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	@Override
	public void setPosition(float x, float y) {
		this.centerX = x;
		positionY = y;
	}

	@Override
	public void setStretch(int length) {
		this.stretchLength = length;
	}

	@Override
	public void setBold(boolean b) {
	}
}
