/*
 * Sets a group of characters side by side inside one vertical cell, centered on the line's x
 * anchor. The block always measures one base text size tall, whatever the character count.
 * setPosition places each character by its advance. draw then runs the pre-draw, draw, listener
 * and post-draw steps for each character in list order.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

import java.util.List;

public class TatechuyokoDisplayBlock implements IDisplayBlock {

  private int drawHeight;
  List<IDisplayChar> chars;

  public TatechuyokoDisplayBlock(List<IDisplayChar> chars) {
    this.chars = chars;
  }

  @Override
  public float calcHeightWithSpace(final int kanjiTextSize, final int rubyTextSize,
      final float spaceSize) {
    // Height is one base text size, so spacing and ruby size have no effect on it.
    return kanjiTextSize;
  }

  @Override
  public float calcHeightWithoutSpace(final int kanjiTextSize, final int rublTextSize) {
    return kanjiTextSize;
  }

  @Override
  public void draw(final Canvas canvas, final LinePresenter.OnPostDrawListener listener) {
    for (IDisplayChar dc : chars) {
      dc.preDraw(canvas);
      dc.draw(canvas);
      listener.onPostDraw(canvas, dc);
      dc.postDraw(canvas);
    }
  }

  @Override
  public float getDrawHeight() {
    return drawHeight;
  }

  @Override
  public IDisplayChar getFirstChar() {
    // Throws IndexOutOfBoundsException on an empty list.
    return chars.get(0);
  }

  @Override
  public IDisplayChar getLastChar() {
    return chars.get(chars.size() - 1);
  }

  @Override
  public int getSpaceCount() {
    return 0;
  }

  @Override
  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (IDisplayChar c : chars) {
      sb.append(c.getText());
    }
    return sb.toString();
  }

  @Override
  public void releaseResource() {
    for (IDisplayChar dc : chars) {
      dc.releaseResource();
    }
  }

  @Override
  public void setPosition(
      final float lineAnchorX, final float charAnchorY,
      final int kanjiTextSize, final int rubyTextSize,
      final float sizeSize) {
    // Sums every advance to get the width of the whole group.
    float startX = 0;
    for (int i = 0; i < chars.size(); i++) {
      IDisplayChar c = chars.get(i);
      startX += (i + 1) < chars.size() ? c.getAdvance() : c.getAdvance();
    }
    // 中寄せのために中心位置をずらす
    startX = lineAnchorX - startX/2;

    // Each char is centered within its own advance: advances 10 and 12 at anchor 100 give a left
    // edge of 89 and centers at 94 and 105.
    for (int i = 0; i < chars.size(); i++) {
      IDisplayChar c = chars.get(i);
      c.setPosition(startX+c.getAdvance()/2, charAnchorY);
      startX += c.getAdvance();
    }
    drawHeight = kanjiTextSize;
  }
}
