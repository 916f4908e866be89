/*
 * Base type for decorations; subclasses must still implement both draw hooks from IDecoration.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

public abstract class AbstractDecoration implements IDecoration {
	@Override
	public abstract void preDraw(Canvas canvas, IDisplayChar displayChar);
	@Override
	public abstract void postDraw(Canvas canvas, IDisplayChar displayChar);
}
