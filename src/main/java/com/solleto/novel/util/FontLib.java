/*
 * Wraps a native font renderer from the font-lib library and prepares its glyphs for vertical
 * Japanese text. initFreeType picks a font file and calls initFontFile. That call must succeed
 * before getGlyph or setFontSize reach the native side, and changedFontFile releases the native
 * state again. getGlyph fills a GlyphBitmap. getBitmapConsideringSelfRotate then turns it into an
 * Android Bitmap, rotating, flipping or shifting it according to the character sets built in the
 * static block and rewriting its metrics in place. All state is static and shared by every caller,
 * including the font size and metrics behind the baseline offset.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontLib {
    private static String fontFilePath;
    /**
     * Defaults to 50 until setFontSize is called; fontSizeHalf must stay size / 2, which
     * setFontSize keeps in step.
     */
    private static int fontSize = 50;
    private static int fontSizeHalf = fontSize / 2;
    /**
     * Stored by setFontSize and read only through getBaselineOffset().
     */
    private static float ascent;
    private static float descent;
    /**
     * Paint carrying the current font's typeface; it is created only after a successful
     * initFreeType and is null before that.
     */
    private static Paint parsePaint;

    /**
     * Lookup sets keyed by whole one-character strings. getBitmapConsideringSelfRotate tests them
     * in a fixed order, so a character in several sets takes the first matching branch.
     */
    private static Set<String> rotateCodePoint;
    private static Set<String> rotateBottomCodePoint;
    private static Set<String> rotateVerticalCenterCodePoint;
    private static Set<String> rotateCenterCodePoint;
    private static Set<String> reverseCodePoint;
    private static Set<String> toRightCodePoint;
    private static Map<String, String> substituteMap;

    static {
        Log.d("font-lib", "static load");
        // Loaded before any native method of this class can be called.
        System.loadLibrary("font-lib");

        // Closing brackets go here and the matching opening brackets go into
        // rotateBottomCodePoint. Both branches apply the same bearing change and 90-degree
        // rotation.
        rotateCodePoint = new HashSet<>(); // 横回転
        rotateBottomCodePoint = new HashSet<>();
        rotateBottomCodePoint.add("≪");
        rotateCodePoint.add("≫");
        rotateBottomCodePoint.add("(");
        rotateCodePoint.add(")");
        rotateBottomCodePoint.add("[");
        rotateCodePoint.add("]");
        rotateBottomCodePoint.add("＜");
        rotateCodePoint.add("＞");
        rotateBottomCodePoint.add("«");
        rotateCodePoint.add("»");
        rotateBottomCodePoint.add("<");
        rotateCodePoint.add(">");
        rotateBottomCodePoint.add("{");
        rotateCodePoint.add("}");
        rotateBottomCodePoint.add("「");
        rotateCodePoint.add("」");
        rotateBottomCodePoint.add("『");
        rotateCodePoint.add("』");
        rotateBottomCodePoint.add("【");
        rotateCodePoint.add("】");
        rotateBottomCodePoint.add("（");
        rotateCodePoint.add("）");
        rotateCodePoint.add("〝");
        rotateCodePoint.add("〟");

        // Colons, semicolons and the middle dot are turned on their side and centred along the
        // column.
        rotateVerticalCenterCodePoint = new HashSet<>();
        rotateVerticalCenterCodePoint.add("："); // 横回転+縦に条件
        rotateVerticalCenterCodePoint.add("；");
        rotateVerticalCenterCodePoint.add("・");

        // Ellipsis, long-vowel mark, tildes and dashes are turned on their side and centred across
        // the column.
        rotateCenterCodePoint = new HashSet<>(); // 横回転+中心に持ってくる
        rotateCenterCodePoint.add("…");
        rotateCenterCodePoint.add("ー");
        rotateCenterCodePoint.add("～");
        rotateCenterCodePoint.add("〜");
        rotateCenterCodePoint.add("‒");
        rotateCenterCodePoint.add("–");
        rotateCenterCodePoint.add("—");
        rotateCenterCodePoint.add("―");
        rotateCenterCodePoint.add("－");

        rotateCodePoint.add("┴"); // 単純回転
        rotateCodePoint.add("┬");
        rotateCodePoint.add("├");
        rotateCodePoint.add("┼");
        rotateCodePoint.add("┤");
        rotateCodePoint.add("─");
        rotateCodePoint.add("│");
        rotateCodePoint.add("┌");
        rotateCodePoint.add("┐");
        rotateCodePoint.add("└");
        rotateCodePoint.add("┘");
        rotateCodePoint.add("╶");
        rotateCodePoint.add("╷");
        rotateCodePoint.add("╴");
        rotateCodePoint.add("╵");
        rotateCodePoint.add("┻");
        rotateCodePoint.add("┳");
        rotateCodePoint.add("┣");
        rotateCodePoint.add("╋");
        rotateCodePoint.add("┫");
        rotateCodePoint.add("━");
        rotateCodePoint.add("┃");
        rotateCodePoint.add("┏");
        rotateCodePoint.add("┓");
        rotateCodePoint.add("┗");
        rotateCodePoint.add("┛");
        rotateCodePoint.add("╺");
        rotateCodePoint.add("╻");
        rotateCodePoint.add("╸");
        rotateCodePoint.add("╹");
        rotateCodePoint.add("┷");
        rotateCodePoint.add("┯");
        rotateCodePoint.add("┸");
        rotateCodePoint.add("┰");
        rotateCodePoint.add("┠");
        rotateCodePoint.add("╂");
        rotateCodePoint.add("┨");
        rotateCodePoint.add("┝");
        rotateCodePoint.add("┿");
        rotateCodePoint.add("┥");
        rotateCodePoint.add("→");
        rotateCodePoint.add("↓");
        rotateCodePoint.add("←");
        rotateCodePoint.add("↑");
        rotateCodePoint.add("⇒");
        rotateCodePoint.add("⇐");
        rotateCodePoint.add("⇔");

        // The ideographic full stop and comma are turned 180 degrees.
        reverseCodePoint = new HashSet<>(); // 逆さまにする
        reverseCodePoint.add("。");
        reverseCodePoint.add("、");

        // Small kana stay upright and are shifted to the right of the cell.
        toRightCodePoint = new HashSet<>(); // 右にもってくる
        toRightCodePoint.add("ぁ");
        toRightCodePoint.add("ぃ");
        toRightCodePoint.add("ぅ");
        toRightCodePoint.add("ぇ");
        toRightCodePoint.add("ぉ");
        toRightCodePoint.add("っ");
        toRightCodePoint.add("ゃ");
        toRightCodePoint.add("ゅ");
        toRightCodePoint.add("ょ");
        toRightCodePoint.add("ゎ");
        toRightCodePoint.add("ゕ");
        toRightCodePoint.add("ゖ");

        toRightCodePoint.add("ァ");
        toRightCodePoint.add("ィ");
        toRightCodePoint.add("ゥ");
        toRightCodePoint.add("ェ");
        toRightCodePoint.add("ォ");
        toRightCodePoint.add("ッ");
        toRightCodePoint.add("ャ");
        toRightCodePoint.add("ュ");
        toRightCodePoint.add("ョ");
        toRightCodePoint.add("ヮ");
        toRightCodePoint.add("ヵ");
        toRightCodePoint.add("ヶ");

        // Read only by substituteChar.
        substituteMap = new HashMap<>(); // 文字を置換する
        substituteMap.put("“", "〝");
        substituteMap.put("”", "〟");
        substituteMap.put("｢", "「");
        substituteMap.put("｣", "」");
    }

    private static native void destroy();
    private static native int setFontSetting(int fontSize);

    public static native int getGlyph(String character, long codepoint, GlyphBitmap glyphBitmap, int style, int orientation);

    public static native int getVerticalCheck();

    public static native boolean getLoadGsubStatus();
    public static native void setDebugLog(boolean debug);

    /**
     * isInit is true only between a native init that returned 0 and the next changedFontFile;
     * mIsLoadedGsub is captured at that init.
     */
    private static boolean isInit = false;
    private static boolean mIsLoadedGsub = false;

    /**
     * Holds the raster and metrics of one glyph. getBitmap reads buffer as one alpha byte per
     * pixel, width times height. getBitmapConsideringSelfRotate and convertBearingToVert rewrite
     * the bearings, advance and size in place. When converted is true, every Java-side adjustment
     * is skipped.
     */
    public static class GlyphBitmap {
        public byte[] buffer;
        public int width, height, bearingX, bearingY, advance;
        public boolean converted;

        public void setBitmap(byte[] b, int w, int h, int bX, int bY, int a, boolean isConverted) {
            buffer = b;
            width = w;
            height = h;
            bearingX = bX;
            bearingY = bY;
            advance = a;
            converted = isConverted;
        }
    }

    private static native int init(String fontFilePath_);
    /**
     * The path is recorded even on failure. A non-zero native return, or an exception, leaves
     * isInit false; the exception is only printed and not rethrown.
     */
    public static void initFontFile(String path) {
        Log.d("font", "initFontFile");
        fontFilePath = path;
        try {
            int rtn = init(path);
            Log.d("tate", "init rtn is " + rtn);
            if (rtn == 0) {
                isInit = true;
                // GSUBの読み込み状態取得
                mIsLoadedGsub = getLoadGsubStatus();
                debug();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void debug() {
        // Only on developer builds, logs the GSUB load state and the native vertical check result.
        if (DevelopUtil.isDeveloper()) {
            Log.d("tate", "フォントチェック:GSUB:" + getLoadGsubStatus());
            Log.d("tate", "フォントチェック:試変換:" + getVerticalCheck());
        }
    }

    private static void debugTestChar(String testChar, GlyphBitmap test) {
        int ret = FontLib.getGlyph(testChar, test,  0, 0);
        Log.d("FontLibDEBUG", testChar + ":" + ret);
    }

    /**
     * フォントファイルが変更されたと知らせる。
     */
    public static void changedFontFile() {
        // Frees native font state only when initialized, so a repeated call does nothing.
        // initFontFile or initFreeType must run again before glyphs are requested.
        if (isInit) {
            destroy();
            isInit = false;
        }
    }
    public static boolean isInitialized() {
        return isInit;
    }
    public static boolean isLoadedGsub(){ return mIsLoadedGsub; }
    public static int getFontSize() {
        return fontSize;
    }
    public static String getFontFilePath() {
        return fontFilePath;
    }
    public static void setFont(Paint paint) {
        // Builds a new Typeface from the file on each call; fontFilePath must name a readable font
        // file.
        Typeface typeface = Typeface.createFromFile(getFontFilePath());
        paint.setTypeface(typeface);
    }

    public static int getGlyph(String c, GlyphBitmap glyphBitmap, int style, int orientation) {
        // Only the first code point is used, so a surrogate pair yields one full code point; an
        // empty string throws.
        final int codepoint = c.codePointAt(0);
        return getGlyph(c, codepoint, glyphBitmap, style, orientation);
    }

    /**
     * The values are always stored, but the native renderer is told the new size only when
     * initialized.
     */
    public static void setFontSize(int size, float ascent, float descent) {
        fontSize = size;
        fontSizeHalf = size / 2;
        FontLib.ascent = ascent;
        FontLib.descent = descent;
        if (isInitialized()) {
            setFontSetting(fontSize);
        }
    }
    /**
     * Offset that centres the ascent-to-descent band in a fontSize cell, using the stored values;
     * the formula matches getBaselineOffset(Paint).
     */
    public static float getBaselineOffset() {
        return (fontSize - (ascent + descent)) / 2;
    }

    /**
     * Font choice order is the selected vertical-writing font file if it exists, then the stored
     * font-file preference, then getSystemFont. Returns true only when native init succeeded; the
     * chosen path is also set as a Crashlytics custom key.
     */
    public static boolean initFreeType(Context context){
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        File fontFileObj = FileUtil.getFontFileObj(context, preferenceValues.getTategakiFont());
        if (!fontFileObj.exists()) {
            fontFilePath = preferenceValues.getFontFile();
        }else{
            fontFilePath = fontFileObj.getPath();
        }
        if(StringUtil.isEmpty(fontFilePath)){
            fontFilePath = getSystemFont();
        }
        Log.d("font", "fontfile > " + fontFilePath);
        FirebaseCrashlytics.getInstance().setCustomKey("t_fontFilePath",fontFilePath);
        if(!StringUtil.isEmpty(fontFilePath)) {
            FontLib.initFontFile(fontFilePath);
            if(FontLib.isInitialized()) {
                // 各画面で文字数を再計算させるためのparsePaint
                parsePaint = new Paint();
                setFont(parsePaint);
                return true;
            }
        }
        return false;
    }

    public static String getSystemFont() {
        String serif = null;
        String sans = null;
        String other = null;
        List<FontListParser.SystemFont> systemFonts;
        try {
            systemFonts = FontListParser.safelyGetSystemFonts();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A later font with the same name replaces an earlier one, and other ends as the last
        // unmatched font. The result prefers sans-serif, then serif, then other; it is null when
        // parsing throws or nothing qualifies.
        for (int i = 0; i < systemFonts.size(); ++i) {
            FontListParser.SystemFont f = systemFonts.get(i);
            String name = f.name;
            String path = f.path;
            // Any path containing "Emoji" is skipped, so an emoji font is never chosen.
            if(path.contains("Emoji")){ // 絵文字フォントだけ除外
                continue;
            }
            if(name.equals("sans-serif")){
                sans = path;
            }else if(name.equals("serif")){
                serif = path;
            }else{
                other = path;
            }
            Log.d("font", String.format("%s : %s", systemFonts.get(i).name, systemFonts.get(i).path));
        }
        if(sans != null){
            return sans;
        }else if(serif != null){
            return serif;
        }
        return other;
    }

    public static Bitmap getBitmap(GlyphBitmap fontBitmap) {
        // ALPHA_8 stores one byte per pixel, so buffer needs at least width*height bytes or
        // copyPixelsFromBuffer throws.
        Bitmap bitmap = Bitmap.createBitmap(fontBitmap.width, fontBitmap.height, Bitmap.Config.ALPHA_8);
        ByteBuffer byteBuffer = ByteBuffer.wrap(fontBitmap.buffer);
        ((Buffer) byteBuffer).rewind();
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    /**
     * Returns the bitmap to draw and, as a side effect, rewrites fontBitmap's bearings and size
     * for the vertical cell, so call it once per freshly fetched glyph. Branches are tried in
     * order and the first match wins. Converted glyphs fail every test and come back unchanged
     * from the last branch.
     */
    public static Bitmap getBitmapConsideringSelfRotate(String c, GlyphBitmap fontBitmap) {
        int fontSize = FontLib.getFontSize();
        int halfFontSize = fontSize / 2;

        final String ch = StringUtil.getFirstCharForCodePoint(c);
        final Bitmap rtn = FontLib.getBitmap(fontBitmap);
        // Any character that is one byte long matches here first and never reaches later branches.
        // Example with fontSize 50 and a baseline offset of 42: offset is 8, and bearingX 2,
        // bearingY 30, height 35 become bearingY 2 and bearingX 30 + 8 - 35 - 25 = -22.
        if (FontLib.needRotate(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            int x = fontBitmap.bearingX;
            int y = fontBitmap.bearingY;
            fontBitmap.bearingY = x;
            fontBitmap.bearingX = (int) (y + offset - fontBitmap.height - FontLib.fontSizeHalf);
            Bitmap reverseBitmap = FontLib.getBitmapRotate(rtn);
            // The 90-degree rotation swaps the bitmap's sides, so width and height are swapped to
            // match.
            int wkWidth = fontBitmap.width;
            fontBitmap.width = fontBitmap.height;
            fontBitmap.height = wkWidth;
            return reverseBitmap;
        } else if (FontLib.needRotateBottom(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            int x = fontBitmap.bearingX;
            int y = fontBitmap.bearingY;
            fontBitmap.bearingY = x;
            fontBitmap.bearingX = (int) (y + offset - fontBitmap.height - FontLib.fontSizeHalf);
            Bitmap reverseBitmap = FontLib.getBitmapRotate(rtn);
            int wkWidth = fontBitmap.width;
            fontBitmap.width = fontBitmap.height;
            fontBitmap.height = wkWidth;
            return reverseBitmap;
        } else if (FontLib.needRotateVerticalCenter(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            int x = fontBitmap.bearingX;
            int y = fontBitmap.bearingY;
            // Uses the width before rotation, which becomes the height after it. For fontSize 50
            // and width 10, bearingY is 20.
            fontBitmap.bearingY = (fontSize - fontBitmap.width) / 2; // 縦中央
            fontBitmap.bearingX = (int) (y + offset - fontBitmap.height - halfFontSize);
            Bitmap reverseBitmap = FontLib.getBitmapRotate(rtn);
            int wkWidth = fontBitmap.width;
            fontBitmap.width = fontBitmap.height;
            fontBitmap.height = wkWidth;
            return reverseBitmap;
        } else if (FontLib.needReverse(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            final int x = fontBitmap.bearingX;
            final int y = fontBitmap.bearingY;
            // Keeps the turned glyph in the right half of the cell: with x 5 and width 10,
            // bearingX becomes 25 - 15 = 10. A 180-degree turn keeps width and height as they are.
            fontBitmap.bearingX = halfFontSize - (x + fontBitmap.width);
            fontBitmap.bearingY = (int) (y + offset - fontBitmap.height);
            Bitmap reverseBitmap = FontLib.getBitmapReverse(rtn);
            return reverseBitmap;
        } else if (FontLib.needToRight(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            // For fontSize 50, a 20 by 20 glyph gets bearingY 15 and bearingX 50 - 20 - 25 = 5.
            fontBitmap.bearingY = (fontSize - fontBitmap.height) / 2; // 縦中央
            fontBitmap.bearingX = fontSize - fontBitmap.width - halfFontSize;
            return rtn;
        } else if (FontLib.needRotateCenter(ch, fontBitmap)) {
            float offset = fontSize - FontLib.getBaselineOffset();
            final int x = fontBitmap.bearingX;
            final int y = fontBitmap.bearingY;
            // Centres across the column by half the glyph's height, which becomes its width after
            // rotation.
            fontBitmap.bearingX = -fontBitmap.height / 2;
            fontBitmap.bearingY = x;
            Bitmap reverseBitmap = FontLib.getBitmapRotate(rtn);
            return reverseBitmap;
        } else {
            // 変換していない場合は、左下基準をセンター基準にする。
            if (!fontBitmap.converted) {
                FontLib.convertBearingToVert(fontBitmap);
                // Every unconverted glyph that reaches this branch ends with a full-cell advance.
                if (fontBitmap.advance != fontSize) {
                    fontBitmap.advance = fontSize;
                }
            }
            return rtn;
        }
    }

    public static Bitmap getBitmapRotate(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(90);
        // Produces a new bitmap turned 90 degrees clockwise, with filtering on; its width and
        // height are those of the source swapped.
        Bitmap bmp = Bitmap.createBitmap(bit, 0, 0, width, height, mtx, true);
        return bmp;
    }

    public static Bitmap getBitmapReverse(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(180);
        // A 180-degree turn keeps the source's width and height.
        Bitmap bmp = Bitmap.createBitmap(bit, 0, 0, width, height, mtx, true);
        return bmp;
    }

    public static float getBaselineOffset(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Paint ascent is negative, so for textSize 50, ascent -46 and descent 12, distance is -34
        // and the result is (50 + 34) / 2 = 42.
        float distance = fontMetrics.ascent + fontMetrics.descent;
        return (paint.getTextSize() - distance) / 2;
    }

    /**
     * 左下基準のbearingをセンター基準に変換する。
     */
    public static void convertBearingToVert(GlyphBitmap glyphBitmap){
        // Moves the origin from the left baseline to the cell centre. With advance 50, bearingX 5
        // becomes 5 - 25 = -20. With a baseline offset of 42, bearingY 40 becomes 50 - (40 + 8) =
        // 2. The int casts truncate fractions toward zero.
        float wk = glyphBitmap.advance / 2.0f;
        float bearingX = glyphBitmap.bearingX - wk;
        float bearingY = glyphBitmap.advance - (glyphBitmap.bearingY + (glyphBitmap.advance - FontLib.getBaselineOffset()));
        float cellSize = glyphBitmap.advance;
        glyphBitmap.bearingX = (int)bearingX;
        glyphBitmap.bearingY = (int)bearingY;
        glyphBitmap.advance = (int)cellSize;
    }

    /**
     * pos is the index of the first character of the next line and must be at least 1; a pos at or
     * past the end is returned unchanged. Each rule can move pos back one step, so the result lies
     * between pos - 3 and pos. A non-null match result counts as a hit. Example: for "あい「う" with
     * pos 3, the opening bracket before pos moves the break to 2, so the bracket starts the next
     * line.
     */
    public static int japaneseHyphenation(String all, int pos) {
        if (pos >= all.length()) {
            return pos;
        }
        // 行頭・行末禁則
        String separate = all.substring(pos-1, pos);
        String kinsoku = StringUtil.getMatchStringWithoutGroup(separate, "[(（\\[｛〔〈《「『【〘〖〝‘“｟«]");
        if (kinsoku != null) {
            Log.d("tate", "行末禁止 = " + kinsoku);
            pos -= 1;
        }
        separate = all.substring(pos, pos + 1);
        // Checks the character now at pos, after any first step. A closing mark such as 」 there
        // moves the break back one, so the preceding character moves down with it.
        kinsoku = StringUtil.getMatchStringWithoutGroup(separate, "[,)）\\]｝、〕〉》」』】〙〗〟’”｠»ゝゞーァィゥェォッャュョヮヵヶぁぃぅぇぉっゃゅょゎゕゖㇰㇱㇲㇳㇴㇵㇶㇷㇸㇹㇷ゚ㇺㇻㇼㇽㇾㇿ々〻‐゠–〜～?!‼⁇⁈⁉・:;/。.]");
        if (kinsoku != null) {
            Log.d("tate", "行頭禁止 = " + kinsoku);
            pos -= 1;
        }
        // 2文字分で省略や分離禁止
        separate = all.substring(pos-1, pos);
        // Keeps a doubled ellipsis or dash together: in "あ……い" with pos 2, the … before pos equals
        // the … at pos, so the break moves to 1.
        kinsoku = StringUtil.getMatchStringWithoutGroup(separate, "[…―]");
        if (kinsoku != null && kinsoku.equals(all.substring(pos, pos+1))) {
            Log.d("tate", "分離禁止 = " + kinsoku);
            pos -= 1;
            separate = all.substring(pos-1, pos);
        }
        return pos;
    }

    public static boolean needRotate(String ch) {
        // Android's default charset is UTF-8, so a one-byte string is an ASCII character. Such
        // characters and half-width kana are laid on their side: "A" gives true, while "あ" is
        // three bytes.
        if (ch.getBytes().length == 1) return true;
        if (TextParser.isHankakuKana(ch)) return true;
        return rotateCodePoint.contains(ch);
    }

    /**
     * Each two-argument test returns false for a glyph already converted, so it keeps its native
     * orientation.
     */
    public static boolean needRotate(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needRotate(ch);
    }

    public static boolean needRotateBottom(String ch) {
        if (ch.getBytes().length == 1) return true;
        return rotateBottomCodePoint.contains(ch);
    }

    public static boolean needRotateBottom(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needRotateBottom(ch);
    }

    public static boolean needRotateVerticalCenter(String ch) {
        if (ch.getBytes().length == 1) return true;
        return rotateVerticalCenterCodePoint.contains(ch);
    }

    public static boolean needRotateVerticalCenter(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needRotateVerticalCenter(ch);
    }

    public static boolean needRotateCenter(String ch) {
        return rotateCenterCodePoint.contains(ch);
    }

    public static boolean needRotateCenter(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needRotateCenter(ch);
    }

    public static boolean needReverse(String ch) {
        return reverseCodePoint.contains(ch);
    }

    public static boolean needReverse(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needReverse(ch);
    }

    public static boolean needToRight(String ch) {
        return toRightCodePoint.contains(ch);
    }

    public static boolean needToRight(String ch, GlyphBitmap fontBitmap) {
        if (fontBitmap.converted) return false;
        return needToRight(ch);
    }

    public static Paint getParsePaint() {
        return parsePaint;
    }

    public static String substituteChar(String ch) {
        // A character without an entry comes back unchanged; a mapped one is replaced by its
        // mapped character.
        String rtn = FontLib.substituteMap.get(ch);
        return rtn != null ? rtn : ch;
    }
}
