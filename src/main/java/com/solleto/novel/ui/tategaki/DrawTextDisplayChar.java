/*
 * Draws a character string with the canvas text API in a vertical column, choosing rotation and
 * placement from its Align mode. setPosition supplies the column center x and the cell top y, and
 * the baseline is that top plus the font library's baseline offset. setPaint must come before
 * calcHeight or draw. draw records the left, right and bottom edges that postDraw decorations
 * read, and sets the paint's fake-bold flag, which stays on the paint afterwards.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solleto.novel.util.FontLib;

import java.util.ArrayList;

public class DrawTextDisplayChar implements IDisplayChar {
	/**
	 * ROTATION and ROTATE_CENTER turn text 90 degrees and REVERSE 180 degrees. TO_RIGHT and CENTER
	 * stay upright; a null align takes the plain upright fallback.
	 */
	public enum Align{ROTATION, REVERSE, TO_RIGHT, ROTATE_CENTER,CENTER}

	Align align;
	String text;
	float centerX;
	float positionY;
	float advance;
	float width;
	float height;
	int stretchLength;
	float left;
	float right;
	float bottom;
	private ArrayList<IDecoration> decorationList;

	private Paint paint;

	public DrawTextDisplayChar(String text, Align align, float width, float height, float advance) {
		this.text = text;
		this.align = align;
		this.width = width;
		this.height = height;
		this.advance = advance;
	}

	@Override
	public void addDecoration(IDecoration decoration) {
		if(decorationList == null) {
			decorationList = new ArrayList<>();
		}
		decorationList.add(decoration);
	}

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

		// Set on every draw, so a non-bold character clears the flag left on the same paint by a
		// bold one.
		paint.setFakeBoldText(bold);

		float hankakuX = width/2;
		float baseLineOffset = FontLib.getBaselineOffset(paint);
		float centerY = positionY+baseLineOffset;//ベースラインの位置

		// Rotating 90 degrees clockwise about the cell's top-center makes the canvas x axis run
		// down the column, so the text runs downward.
		if(align == Align.ROTATION) {
			float hankakuY = centerY - hankakuX;
			float hankakuInitX = this.centerX;
			canvas.save();
			canvas.rotate(90, this.centerX, positionY);

			String drawText = text;
			// A stretch keeps only the first character and scales it along the column until its
			// ink width fills stretchLength font sizes. Example: text size 32, ink width 16 and
			// stretchLength 2 give scaleX 64/16 = 4.
			if(stretchLength>0) {
				drawText = drawText.substring(0, 1);
				Rect bounds = new Rect();
				paint.getTextBounds(drawText, 0, 1, bounds);
				int drawTextWidth = bounds.width();
				float dstWidth = stretchLength*fontSize;
				float scaleX = dstWidth/drawTextWidth;
				canvas.scale(scaleX, 1f,this.centerX,positionY);
				// The start moves back by the side margin divided by the scale, because the canvas
				// scale enlarges the shift; in the example (32-16)/2 = 8 becomes 8/4 = 2.
				float deltaSpace = (fontSize-drawTextWidth)/2;
				float deltaSpaceX = deltaSpace / scaleX;
				hankakuInitX -= deltaSpaceX;
			}

			canvas.drawText(drawText,hankakuInitX,hankakuY,paint);
			canvas.restore();
		}else if(align == Align.ROTATE_CENTER) {
			// Only the first character is drawn, and its ink bounds are measured to center it
			// across the column.
			String drawTextMono = text.substring(0, 1);
			Rect bounds = new Rect();
			paint.getTextBounds(drawTextMono, 0, 1, bounds);

			float hankakuYtmp = centerY - hankakuX;
			float hankakuInitX = this.centerX;
			// The baseline shifts by bounds.top plus the baseline offset plus half the ink height,
			// minus half a font size. With top -20, offset 28, height 24 and font size 32 the
			// shift is -20+28+12-16 = 4.
			float hankakuY = hankakuYtmp - (
					bounds.top+baseLineOffset
					+ bounds.height()/2f
					-centerFontSize);
			canvas.save();

			canvas.rotate(90, this.centerX, positionY);

			if(stretchLength>0) {
				int drawTextWidth = bounds.width();
				float dstWidth = stretchLength*fontSize;
				float scaleX = dstWidth/drawTextWidth;
				canvas.scale(scaleX, 1f,this.centerX,positionY);
				float deltaSpace = (fontSize-drawTextWidth)/2;
				float deltaSpaceX = deltaSpace / scaleX;
				hankakuInitX -= deltaSpaceX;
			}else {
				float deltaX = bounds.left;
				hankakuInitX -= deltaX;
				float deltaSpace = (fontSize-bounds.width())/2;
				hankakuInitX += deltaSpace;
			}

			canvas.drawText(drawTextMono,hankakuInitX,hankakuY,paint);

			canvas.restore();
		}else if(align == Align.REVERSE) {
			float hankakuX2 = this.centerX - hankakuX;
			canvas.save();
			canvas.rotate(180, this.centerX, positionY);
			float centerY2 = centerY - fontSize;
			canvas.drawText(text, hankakuX2, centerY2, paint);
			canvas.restore();
		}else if(align == Align.TO_RIGHT) {

			// Only the first character is measured, but the whole text is drawn.
			String drawTextMono = text.substring(0, 1);
			//PaintをTextのWidth補正したほうが良いかも
			Rect bounds = new Rect();
			paint.getTextBounds(drawTextMono, 0, 1, bounds);
			int width2 = bounds.width();
			// Half the spare width beside the first character's ink; font 32 and ink width 20 give
			// 6.
			float lateralBase = (fontSize-width2)/2f;
			// This works out to positionY + fontSize/2 - bounds.top - bounds.height()/2, which
			// puts the ink's vertical middle exactly half a font size below the top.
			float hankakuY = centerY + centerFontSize
					-(baseLineOffset+bounds.top)
					-bounds.height()/2f;
			float hankakuX2 = this.centerX - hankakuX + lateralBase;
			canvas.drawText(text, hankakuX2, hankakuY, paint);
		}else if(align == Align.CENTER) {
			String drawTextMono = text.substring(0, 1);
			Rect bounds = new Rect();
			paint.getTextBounds(drawTextMono, 0, 1, bounds);
			float hankakuY = centerY + centerFontSize
					-(baseLineOffset+bounds.top)
					-bounds.height()/2f;
			// The advance, not the measured ink, centers the text horizontally.
			float hankakuX2 = this.centerX - getAdvance()/2f;
			canvas.drawText(text, hankakuX2, hankakuY, paint);
		}else {
			float hankakuX2 = this.centerX - hankakuX;
			canvas.drawText(text,hankakuX2,centerY,paint);
		}

		if(useAdvanceForHeight) {
			left = centerX - centerFontSize;
			right = centerX + centerFontSize;
			bottom = positionY + getAdvance();
		}else {
			left = centerX - getAdvance()/2f;
			right = centerX + getAdvance()/2f;
			bottom = positionY + fontSize;
		}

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

	@Override
	public void releaseResource() {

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

	boolean bold;
	@Override
	public void setBold(boolean b) {
		bold = b;
	}
}
