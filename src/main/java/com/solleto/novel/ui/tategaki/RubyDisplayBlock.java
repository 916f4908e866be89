/*
 * Lays out and draws a run of base characters with ruby annotation in vertical text. Heights of
 * the base blocks and of the ruby characters are summed separately, and the longer column sets the
 * block height. setPosition spreads the shorter column evenly along the longer one and stores the
 * resulting drawHeight. getDrawHeight and the positions that draw uses are only meaningful after
 * setPosition has run.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Canvas;

import com.solleto.novel.ui.TategakiTextView;

import java.util.List;

public class RubyDisplayBlock implements IDisplayBlock {

  /**
   * Base blocks under the ruby; first and last char and the text all come from this list, so it
   * must hold at least one block.
   */
  List<IDisplayBlock> kanjiChars;
  List<IDisplayChar> rubyChars;  // ルビはすべてDisplayChar

  private float drawHeight;

  public RubyDisplayBlock(List<IDisplayBlock> kanjiChars, List<IDisplayChar> rubyChars) {
    this.kanjiChars = kanjiChars;
    this.rubyChars = rubyChars;
  }

  @Override
  public float calcHeightWithSpace(final int kanjiTextSize, final int rubyTextSize,
      final float spaceSize) {
    float heightKanji = 0;
    for (IDisplayBlock db : kanjiChars) {
      heightKanji += db.calcHeightWithSpace(kanjiTextSize, rubyTextSize, spaceSize);
    }
    // Adds one space per base block on top of each block's own height, so three blocks of height
    // 20 with space 2 give 66.
    heightKanji += spaceSize * kanjiChars.size();
    float heightRuby = 0;
    for (IDisplayChar di : rubyChars) {
      heightRuby += di.calcHeight(rubyTextSize);
    }
    // The taller column wins, so ruby that is longer than its base makes the whole block taller.
    if (heightKanji > heightRuby) {
      return heightKanji;
    } else {
      return heightRuby;
    }
  }

  @Override
  public float calcHeightWithoutSpace(final int kanjiTextSize, final int rubyTextSize) {
    // Same comparison as above but with no spacing added between base blocks.
    float heightKanji = 0;
    for (IDisplayBlock db : kanjiChars) {
      heightKanji += db.calcHeightWithoutSpace(kanjiTextSize, rubyTextSize);
    }
    float heightRuby = 0;
    for (IDisplayChar di : rubyChars) {
      heightRuby += di.calcHeight(rubyTextSize);
    }
    if (heightKanji > heightRuby) {
      return heightKanji;
    } else {
      return heightRuby;
    }
  }

  @Override
  public void draw(final Canvas canvas, final LinePresenter.OnPostDrawListener listener) {
    // Base blocks get the listener; ruby characters are drawn directly, so the listener never sees
    // them.
    for (IDisplayBlock db : kanjiChars) {
      db.draw(canvas, listener);
    }
    for (IDisplayChar di : rubyChars) {
      di.draw(canvas);
    }
  }

  @Override
  public float getDrawHeight() {
    return drawHeight;
  }

  @Override
  public IDisplayChar getFirstChar() {
    // Throws IndexOutOfBoundsException when kanjiChars is empty.
    return kanjiChars.get(0).getFirstChar();
  }

  @Override
  public IDisplayChar getLastChar() {
    return kanjiChars.get(kanjiChars.size() - 1).getLastChar();
  }

  @Override
  public int getSpaceCount() {
    // Counts only the gaps between base blocks: n blocks give n - 1.
    return kanjiChars.size() - 1;
  }

  @Override
  public String getText() {
    // Joins base text only; ruby text is left out.
    StringBuilder sb = new StringBuilder();
    for (IDisplayBlock db : kanjiChars) {
      sb.append(db.getText());
    }
    return sb.toString();
  }

  @Override
  public void releaseResource() {
    for (IDisplayBlock db : kanjiChars) {
      db.releaseResource();
    }
    for (IDisplayChar db : rubyChars) {
      db.releaseResource();
    }
  }

  @Override
  public void setPosition(final float lineAnchorX, final float charAnchorY,
      final int kanjiTextSize, final int rubyTextSize, final float spaceSize) {
    float currentX = lineAnchorX;
    float currentY = charAnchorY;

    float heightKanji = 0;
    for (IDisplayBlock db : kanjiChars) {
      heightKanji += db.calcHeightWithSpace(kanjiTextSize, rubyTextSize, spaceSize);
    }
    // Here spacing counts only the gaps between blocks, while calcHeightWithSpace adds one space
    // per block.
    heightKanji += spaceSize * (kanjiChars.size() - 1);  // 文字間もあるはず
    int divideCountRuby = rubyChars.size();       // 単純に文字の数で分割
    float heightRuby = 0;
    for (IDisplayChar di : rubyChars) {
      heightRuby += di.calcHeight(rubyTextSize);
    }

    // Shifts x to the ruby column's center: half a base glyph, plus half a ruby glyph, plus
    // rubyMargin, all measured from the line anchor.
    currentX += kanjiTextSize * 0.5f;
    currentX += rubyTextSize * 0.5f;  // ルビの開始位置はルビテキストの中心
    currentX += TategakiTextView.rubyMargin;

    if (heightKanji > heightRuby) {
      // Slack is split into equal halves above and below each ruby char: base 60, ruby 40 and two
      // ruby chars give 20 / 4 = 5.
      float dividedHeight = (heightKanji - heightRuby) / (divideCountRuby * 2);
      for (IDisplayChar ri : rubyChars) {
        currentY += dividedHeight;
        ri.setPosition(currentX, currentY);
        currentY += ri.calcHeight(rubyTextSize);
        currentY += dividedHeight;
      }
      // ルビを配置し終えたら、先頭に戻って漢字を配置する
      currentY = charAnchorY;
      // Base blocks restart at the anchor and get spaceSize only between them, so currentY ends at
      // the bottom of the base column.
      for (int i = 0; i < kanjiChars.size(); i++) {
        IDisplayBlock dc = kanjiChars.get(i);
        dc.setPosition(lineAnchorX, currentY, kanjiTextSize, rubyTextSize, spaceSize);
        currentY += dc.getDrawHeight();

        // 文字間もこの分岐でつける
        if ((i + 1) < kanjiChars.size()) {
          currentY += spaceSize;
        }
      }
    } else {
      // Ruby列の方が長い場合
      float dividedHeight = (heightRuby - heightKanji) / (kanjiChars.size() * 2);
      // Ruby is stacked tightly from the anchor. The base blocks get the slack split around each
      // of them, so ruby 60 and base 40 in two blocks give 5 per half.
      for (IDisplayChar ri : rubyChars) {
        ri.setPosition(currentX, currentY);
        currentY += ri.calcHeight(rubyTextSize);
      }
      // 描画高さはルビ列の高さのまま、漢字は別の位置で配置する
      float kanjiY = charAnchorY;
      for (IDisplayBlock db : kanjiChars) {
        kanjiY += dividedHeight;
        db.setPosition(lineAnchorX, kanjiY, kanjiTextSize, rubyTextSize, spaceSize);
        kanjiY += db.getDrawHeight();
        kanjiY += dividedHeight;
      }
    }

    // currentY is the end of whichever column was stacked through it: the base column in the first
    // branch, the ruby column in the second.
    drawHeight = currentY - charAnchorY;
  }
}
