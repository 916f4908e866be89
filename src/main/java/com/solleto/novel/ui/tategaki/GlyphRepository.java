/*
 * Fetches one character's glyph from the font library and wraps the bitmap, bearings, advance and
 * box size in a BitmapDislayChar. Each call overwrites the style and orientation fields from its
 * bold and isVertical arguments, so getVerticalGlyph never uses values set earlier through
 * setStyle or setOrientation.
 */
package com.solleto.novel.ui.tategaki;

import android.graphics.Bitmap;

import com.solleto.novel.util.FontLib;
import com.solleto.novel.util.TextParser;

public class GlyphRepository {
	/**
	 * getInt gives the integer code passed to FontLib.getGlyph.
	 */
	public enum Style{
		NORMAL(0),
		BOLD(1);
		private final int id;
		Style(int id){this.id = id;}
		public int getInt() {return id;}
	}
	public enum Orientation{
		VERTICAL(0),
		HORIZONTAL(1);
		private final int id;
		Orientation(int id){this.id = id;}
		public int getInt() {return id;}
	}
	Style style = Style.NORMAL;
	GlyphRepository.Orientation orientation = Orientation.VERTICAL;

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setOrientation(GlyphRepository.Orientation orientation) {
		this.orientation = orientation;
	}

	public BitmapDislayChar getVerticalGlyph(String c, boolean bold, boolean fullSize, boolean isVertical) {
		FontLib.GlyphBitmap glyphBitmap = new FontLib.GlyphBitmap();

		style = bold?Style.BOLD:Style.NORMAL;
		// isVertical selects the vertical glyph. Otherwise the horizontal glyph is used and
		// its bearings are converted to vertical.
		orientation = isVertical?Orientation.VERTICAL:Orientation.HORIZONTAL;

		int result = FontLib.getGlyph(c, glyphBitmap, style.getInt(),orientation.getInt());

		// A non-negative result whose glyph has neither width nor height is handled like result 1,
		// so an empty glyph yields null instead of a bitmap.
		if(result >= 0 && glyphBitmap.height<=0&&glyphBitmap.width<=0) {
			result = 1;
		}

		// Result 1 returns null, and any negative result throws with the code in its message.
		if(result == 1) {
			return null;
		}else if(result<0) {
			throw new RuntimeException("フォント処理エラー : "+result);
		}

		Bitmap bitmap;

		// Vertical glyphs use a helper that also receives the character; horizontal glyphs get
		// their bearings converted to vertical after the bitmap is built.
		if(orientation == Orientation.VERTICAL) {
			bitmap = FontLib.getBitmapConsideringSelfRotate(c, glyphBitmap);
		}else {
			bitmap = FontLib.getBitmap(glyphBitmap);
			FontLib.convertBearingToVert(glyphBitmap);
		}

		float advance = glyphBitmap.advance;

		// Full size makes the bitmap height and the advance twice the font size and clears
		// bearingY so the bitmap starts at the cell top. With font size 24 the bitmap becomes 48
		// pixels tall.
		if(fullSize) {
			advance = FontLib.getFontSize() * 2;
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int) advance, true);
			glyphBitmap.bearingY = 0;
		}

		float width;
		float height;
		boolean halfSpace = TextParser.isRealHankakuContainsHalfSpace(c);
		int fontSize = FontLib.getFontSize();
		// For half-width characters one side is the font size and the other comes from the bitmap:
		// its height when vertical, its width when not. Other characters get a square one font
		// size on each side.
		if(halfSpace) {
			width = isVertical?fontSize:bitmap.getWidth();
			height = isVertical?bitmap.getHeight():fontSize;
		}else {
			width = height = fontSize;
		}
		if(fullSize) {
			height = advance;
		}

		BitmapDislayChar bitmapDisplayChar = new BitmapDislayChar(c, bitmap, glyphBitmap.bearingX, glyphBitmap.bearingY
				,advance, width, height);
		bitmapDisplayChar.setBold(bold);
		return bitmapDisplayChar;
	}
}
