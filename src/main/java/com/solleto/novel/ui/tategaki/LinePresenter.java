/*
 * Lays out and draws one vertical line of blocks. Display settings, line data and line position
 * must be set before calcPosition, and calcPosition must run before draw. draw passes each block
 * the listener set through setOnPOstDrawListener.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

import java.util.List;

/**アドレスバーの情報のような全体の行の情報をまとめている*/
public class LinePresenter {
	public void calcPosition() {
		float blockHeight = 0f;
		int spaceCount = 0;
		for(IDisplayBlock idb:lineData) {
			blockHeight += idb.calcHeightWithoutSpace(fontSize, rubySize);
			spaceCount += idb.getSpaceCount();
		}

		// Gaps come between blocks, plus one for each space a block reports, and none after the
		// last block. Three blocks with one space give 1+2 = 3.
		int divideBy = spaceCount+(lineData.size()-1);//行末のスペースNG
		float spaceHeight;
		// A line ending in a split spreads the leftover height evenly over the gaps: height 400,
		// blocks 340 and 3 gaps give 20 each. With no gaps it uses the basic spacing, and a line
		// without a split gets none.
		if(endsWithLineSplit && (divideBy>0)) {
			//invisible space含むので分母位は+1しない
			spaceHeight = (height - blockHeight)/(divideBy);
		}else if(endsWithLineSplit){
			spaceHeight = basicSpaceHeight;
		}else {
			spaceHeight = 0;
		}
		// Each block gets the column center, half a font size right of the left edge, as its x.
		float baseX = leftX + fontSize/2f;
		float drawY = topY;
		for(IDisplayBlock idb:lineData) {
			idb.setPosition(baseX, drawY, fontSize, rubySize, spaceHeight);
			// Each block starts after the previous block's stored height plus one gap, which
			// relies on setPosition having set getDrawHeight.
			drawY += idb.getDrawHeight() + spaceHeight;
		}
	}

	boolean endsWithLineSplit;
	int fontSize;
	List<IDisplayBlock> lineData;

	float leftX;
	float topY;
	float height;
	public void draw(Canvas canvas) {
		for(IDisplayBlock idb:lineData) {
			idb.draw(canvas, onPostDrawListener);
		}
	}

	int rubySize;

	float basicSpaceHeight;
	public void setDisplaySettings(int fontSize, int rubySize, float spaceHeight) {
		this.fontSize = fontSize;
		this.rubySize = rubySize;
		basicSpaceHeight = spaceHeight;
	}
	public void setLineData(List<IDisplayBlock> displayData, boolean endsWithLineSplit) {
		this.lineData = displayData;
		this.endsWithLineSplit = endsWithLineSplit;
	}

	/**
	 *
	 * @param x 左端
	 * @param y 上端
	 * @param h 行の高さ
	 */
	public void setLinePosition(float x, float y, float h) {
		leftX = x;
		topY = y;
		height = h;
	}

	OnPostDrawListener onPostDrawListener;
	public void setOnPOstDrawListener(OnPostDrawListener onPostDrawListener) {
		this.onPostDrawListener = onPostDrawListener;
	}

	public interface OnPostDrawListener{
		void onPostDraw(Canvas canvas, IDisplayChar idc);
	}
}
