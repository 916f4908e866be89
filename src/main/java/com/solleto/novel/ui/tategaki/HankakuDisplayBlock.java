/*
 * Lays out a run of characters one after another down a column, each taking its advance as its
 * height, with no spacing inside the block. setPosition must run before getDrawHeight is read,
 * because only setPosition stores the height. For each character, draw runs the pre-draw
 * decorations, the character's draw, the listener and then the post-draw decorations, in that
 * order.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

import java.util.List;

public class HankakuDisplayBlock implements IDisplayBlock {
	List<IDisplayChar> chars;
	float drawHeight;

	public HankakuDisplayBlock(List<IDisplayChar> chars) {
		this.chars = chars;
	}

	@Override
	public float calcHeightWithSpace(int fontSize, int rubySize, float spaceHeight) {
		// Spacing is ignored, so both height methods return the sum of advances; advances 10, 12
		// and 10 give 32.
		return calcHeightWithoutSpace(fontSize, rubySize);
	}
	@Override
	public float calcHeightWithoutSpace(int fontSize, int rubySize) {
		float drawHeight = 0f;

		for(int cnt = 0;cnt<chars.size();cnt++) {
			IDisplayChar idc = chars.get(cnt);
			idc.calcHeight(fontSize);
			drawHeight += idc.getAdvance();
		}

		return drawHeight;
	}

	@Override
	public void draw(Canvas canvas, LinePresenter.OnPostDrawListener onPostDrawListener) {
		for(IDisplayChar idc:chars) {
			idc.preDraw(canvas);
			idc.draw(canvas);
			// The listener runs after draw, so it sees the box edges just recorded; it must not be
			// null.
			onPostDrawListener.onPostDraw(canvas, idc);
			idc.postDraw(canvas);
		}
	}

	@Override
	public float getDrawHeight() {
		return drawHeight;
	}

	@Override
	public IDisplayChar getFirstChar() {
		// The list must not be empty, or this throws IndexOutOfBoundsException.
		return chars.get(0);
	}

	@Override
	public IDisplayChar getLastChar() {
		return chars.get(chars.size()-1);
	}

	@Override
	public int getSpaceCount() {
		return 0;
	}

	@Override
	public String getText() {
		StringBuilder strB = new StringBuilder();
		for(IDisplayChar idc:chars) {
			strB.append(idc.getText());
		}
		return strB.toString();
	}

	@Override
	public void releaseResource() {
		for(IDisplayChar idc:chars) {
			idc.releaseResource();
		}
	}

	@Override
	public void setPosition(float baseX, float baseY, int fontSize, int rubySize, float spaceHeight) {
		// Each character's top is the previous top plus the previous advance. The stored height is
		// the total advance, matching calcHeightWithoutSpace.
		float drawHeight = baseY;//描画
		for(int cnt = 0;cnt<chars.size();cnt++) {
			IDisplayChar idc = chars.get(cnt);
			idc.setPosition(baseX, drawHeight);
			drawHeight += idc.getAdvance();
		}
		this.drawHeight = drawHeight - baseY;
	}
}
