/*
 * Contract for one layout unit in a vertical line: the line asks for its height, assigns its
 * position with the computed spacing, then draws it; resources can be released afterwards.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

/**
 * ＜ブロック構造＞
 * ・漢字<br>
 * ・半角文字列(全角スペース含)(半角スペースが連続したとき)<br>
 * ・半角文字列(全角スペース含)(1文字)
 *
 */
public interface IDisplayBlock {
	/**ブロック高さ計算*/
	public float calcHeightWithSpace(int fontSize, int rubySize, float spaceHeight);
	/**ブロック高さ計算*/
	public float calcHeightWithoutSpace(int fontSize, int rubySize);
	public void draw(Canvas canvas, LinePresenter.OnPostDrawListener onPostDrawListener);
	float getDrawHeight();
	IDisplayChar getFirstChar();
	IDisplayChar getLastChar();
	public int getSpaceCount();
	String getText();
	void releaseResource();
	void setPosition(float x, float y, int fontSize, int rubySize, float spaceHeight);
}
