/*
 * Contract for one drawable character cell: it gets a paint and a top-center position, draws
 * itself, and then reports its box edges to decorations and listeners. Stretch, bold and
 * advance-height mode change how it draws and measures.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;
import android.graphics.Paint;

/**残念なクラス設計
 * デコレータではないオプション用ISP
 *
 */
public interface IDisplayChar {
	public void addDecoration(IDecoration decoration);
	/**ジャストなテキスト用の高さ*/
	public float calcHeight(int fontSize);
	public void draw(Canvas canvas);
	public float getAdvance();
	public float getBottom();
	public float getLeft();
	public float getRight();
	public String getText();
	public float getTop();
	public boolean isStretch();
	public void postDraw(Canvas canvas);
	public void preDraw(Canvas canvas);
	public void releaseResource();
	public void setBold(boolean b);
	public void setPaint(Paint paint);
	public void setPosition(float baseX, float c);
	/**boldとは併用できない*/
	public void setStretch(int length);
	public void useAdvanceForHeight(boolean use);
}
