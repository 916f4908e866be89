/*
 * Wraps one display character as a block measured at the base text size, with no spacing.
 * setPosition places the character at the anchor and caches its height for getDrawHeight. draw
 * runs preDraw, draw, the post-draw listener and postDraw, in that order.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

public class SingleDisplayBlock implements IDisplayBlock {

  IDisplayChar c;
  float drawHeight;  // 独自の描画サイズ

  public SingleDisplayBlock(IDisplayChar c) {
    this.c = c;
  }

  @Override
  public float calcHeightWithSpace(final int kanjiTextSize, final int rubyTextSize,
      final float spaceSize) {
    // A single character has no inner gaps, so both height methods return the same value.
    return calcHeightWithoutSpace(kanjiTextSize, rubyTextSize);
  }

  @Override
  public float calcHeightWithoutSpace(final int kanjiTextSize,
      final int rublTextSize) {
    // Ruby size is ignored; only the base size sets the height.
    return c.calcHeight(kanjiTextSize);
  }

  @Override
  public void draw(final Canvas canvas, final LinePresenter.OnPostDrawListener listener) {
    c.preDraw(canvas);
    c.draw(canvas);
    listener.onPostDraw(canvas, c);
    c.postDraw(canvas);
  }

  public IDisplayChar getChar() {
    return c;
  }


  @Override
  public float getDrawHeight() {
    return drawHeight;
  }

  @Override
  public IDisplayChar getFirstChar() {
    return c;
  }

  @Override
  public IDisplayChar getLastChar() {
    return c;
  }

  @Override
  public int getSpaceCount() {
    return 0;
  }

  @Override
  public String getText() {
    return c.getText();
  }

  @Override
  public void releaseResource() {
    c.releaseResource();
  }

  @Override
  public void setPosition(final float lineAnchorX, final float charAnchorY,
      final int kanjiTextSize, final int rubyTextSize, final float spaceSize) {
    c.setPosition(lineAnchorX, charAnchorY);
    // Cached here, so getDrawHeight returns 0 until setPosition has run.
    drawHeight = c.calcHeight(kanjiTextSize);
  }
}
