/*
 * Hooks that let a decoration draw before and after a character.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

public interface IDecoration {
	/**position計算済みにしないとうまくいかない*/
	public void preDraw(Canvas canvas, IDisplayChar displayChar);
	/**position計算済みにしないとうまくいかない*/
	public void postDraw(Canvas canvas, IDisplayChar displayChar);
}
