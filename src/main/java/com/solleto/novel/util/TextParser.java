/*
 * Splits a text into pages of lines for vertical layout, parsing characters lazily as lines fill.
 * setSize fixes the line width, the lines per page and the shared Paint that measures half-width
 * glyphs. setText loads the source and rewinds. readPage then calls readLine up to lineCount
 * times. readLine pulls display units through get, and loadBuffer parses markup, entities, upright
 * digit pairs and joined dashes and caches them in cBuffer by source offset. Each finished line
 * advances lineStartIdx, after japaneseHyphenation may push a few units back to the next line, and
 * drops cached units before that offset; open link, foreword and postscript state carries across
 * pages until init resets it.
 */
package com.solleto.novel.util;

import android.graphics.Paint;
import android.util.Log;

import com.solleto.novel.logic.tategaki.TategakiTextConverter;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;

public class TextParser {
    /**
     * Regex character class of opening brackets and quotes. japaneseHyphenation moves a line's
     * last unit to the next line when it matches this class.
     */
    public static final String NO_TAIL = "[(（\\[｛〔〈《「『【〘〖〝‘“｟«゛゜]";

    /**
     * 判定基準に使う用の大きさ.<br/>
     */
    static int textSize;
    /**
     * Static like textSize, so every instance shares it. setSize must run before any line is read,
     * because loadBuffer measures half-width glyphs through getCharSize, which divides a measured
     * width by textSize to get a fraction of one full cell.
     */
    static Paint paint;
    /**
     * 1行の文字数
     */
    int lineSize;
    /**
     * 1頁の行数
     */
    int lineCount;
    /**
     * テキスト長さ
     */
    int textLength;
    /**
     * Source string. Every index in this class (lineStartIdx, lineEndIdx, cBuffer keys, TPage
     * begin and last) is a UTF-16 offset into it.
     */
    String text;
    /**
     * Grapheme-cluster iterator over text for Locale.JAPAN, rebuilt in setText. loadBuffer uses it
     * to decide how many source chars form one display unit.
     */
    private BreakIterator it;
    /**
     * in tag checking cursor
     */
    int cursorForTag;
    /**
     * 読み取り位置
     */
    int loadPosition;
    /**
     * 行頭位置
     */
    int lineStartIdx;
    /**
     * 行末位置
     */
    int lineEndIdx;
    /**
     * 文字バッファ
     */
    Map<Integer, TChar> cBuffer = new HashMap<Integer, TChar>(40);
    /**
     * toZenkakuNumber adds CP_ZERO_Z - CP_ZERO (0xfee0) to a code point to get its full-width
     * form, e.g. '5' (0x35) becomes 0xff15. The same offset serves ASCII letters and '!' or '?'.
     */
    private static final int CP_ZERO = 0x30;
    private static final int CP_ZERO_Z = 0xff10;

    /**
     * Markup delimiters. Non-ruby tag units keep c as "<" with displayLength 0.
     */
    private static final String TAG_OPEN = "<";
    private static final String TAG_CLOSE_PREFIX = "/";
    private static final String TAG_CLOSE = ">";

    /**
     * Compared against names that readTagName has lowercased, so <B> and <b> are the same tag.
     */
    private static final String TAG_RUBY = "ruby";
    private static final String TAG_RB = "rb";
    private static final String TAG_RT = "rt";
    public static final String TAG_IMAGE = "img";
    private static final String TAG_BOLD = "b";
    public static final String TAG_NEW_PAGE = "np";
    public static final String TAG_LINK = "a";
    static public final String TAG_FOREWORD = "foreword";
    static public final String TAG_POSTSCRIPT = "postscript";

    /**
     * Entities that loadBuffer decodes into literal '<' and '>' units, each consuming four source
     * chars.
     */
    private static final String ESCAPE_LT = "&lt;";
    private static final String ESCAPE_GT = "&gt;";
    /**
     * Link-open unit still in effect after the last line read. readLine puts it at the head of
     * each new page's first line so the link continues across the page break.
     */
    TChar openLinkTC = null;
    /**
     * Set by foreword/postscript open tags and cleared by their close tags. readLine uses them to
     * type a page that starts inside such a section.
     */
    boolean isForeword = false;
    boolean isPostscript = false;

    /**
     * Clears the state readLine carries between pages. setText and moveTo leave it unchanged, so
     * call this when restarting at a point outside any link, foreword or postscript.
     */
    public void init() {
        openLinkTC = null;
        isForeword = false;
        isPostscript = false;
    }

    /**
     * One display unit built from one or more source chars: a grapheme, an upright digit or !?
     * pair, a joined dash pair, a decoded entity, a ruby group or a zero-width tag marker. cLength
     * counts the source chars consumed and displayLength the full-width cells taken.
     */
    public static class TChar {
        public static int TAG_OPEN_NONE = 0;
        public static int TAG_OPEN_OPEN = 1;
        public static int TAG_OPEN_CLOSE = 2;

        public static int TAG_TYPE_NONE = 0;
        public static int TAG_TYPE_BOLD = 1;
        public static int TAG_TYPE_LINK = 2;
        public static int TAG_TYPE_FOREWORD = 3;
        public static int TAG_TYPE_POSTSCRIPT = 4;

        /**
         * First code point of the unit. c may hold more (pairs, ruby base text) or be blanked to
         * "".
         */
        public int codePoint;
        /**
         * Source chars consumed, so get(idx + cLength) is the next unit. For tags and ruby it
         * spans the whole markup, e.g. "<b>" gives 3.
         */
        public int cLength;
        /**
         * ルビ
         */
        boolean isRuby;
        public String rubyKanji;
        public String rubyFurigana;
        /**
         * 漢字の文字数
         */
        public int rubyKanjiLength;
        /**
         * ふりがなの文字数
         */
        public int rubyFuriganaLength;
        /**
         * <縦中横>
         */
        boolean tateChuYoko = false;
        /**
         * 同じダッシュを連結した場合1
         */
        public int combination = 0;
        /**
         * Holds only the chars of codePoint, filled by the constructor; later changes to c do not
         * update it.
         */
        public char[] charArr;
        public String c;
        /**
         * Width in full-width cells: 0 for newlines, tags and blanked code points, 0.5 for an
         * ASCII space, a measured fraction for other single half-width chars, 2 for a joined dash
         * pair, otherwise 1. TLine sums these against lineSize.
         */
        public float displayLength;

        /**
         * タグを開いているもの
         */
        int tagType = TAG_TYPE_NONE;
        /**
         * Paired with tagType. Each isXxxOpen/Close check needs both fields to match, so a unit
         * stands for at most one tag.
         */
        int tagOpen = TAG_OPEN_NONE;

        private String imageUrl = null;
        /**
         * href of a link-open unit. readLine also copies the open link's href into image units
         * found inside the link.
         */
        String linkUrl = null;
        private boolean newPage = false;

        /**
         * Only a newline gets width 0 here. loadBuffer then adjusts c, cLength and width for tags,
         * spaces and half-width chars.
         */
        public TChar(int codePoint) {
            this.codePoint = codePoint;
            this.charArr = Character.toChars(codePoint);
            this.c = String.valueOf(charArr);
            this.cLength = c.length();
            isRuby = false;
            if ("\n".equals(c)) {
                this.displayLength = 0;
            } else {
                this.displayLength = 1;
            }
        }

        public boolean isBoldClose() {
            return tagType == TAG_TYPE_BOLD && tagOpen == TAG_OPEN_CLOSE;
        }

        public boolean isBoldOpen() {
            return tagType == TAG_TYPE_BOLD && tagOpen == TAG_OPEN_OPEN;
        }

        public boolean isLinkClose() {
            return tagType == TAG_TYPE_LINK && tagOpen == TAG_OPEN_CLOSE;
        }

        public boolean isLinkOpen() {
            return tagType == TAG_TYPE_LINK && tagOpen == TAG_OPEN_OPEN;
        }

        public boolean isForewordOpen() {
            return tagType == TAG_TYPE_FOREWORD && tagOpen == TAG_OPEN_OPEN;
        }

        public boolean isForewordClose() {
            return tagType == TAG_TYPE_FOREWORD && tagOpen == TAG_OPEN_CLOSE;
        }

        public boolean isPostscriptOpen() {
            return tagType == TAG_TYPE_POSTSCRIPT && tagOpen == TAG_OPEN_OPEN;
        }

        public boolean isPostscriptClose() {
            return tagType == TAG_TYPE_POSTSCRIPT && tagOpen == TAG_OPEN_CLOSE;
        }

        public void setBoldOpen() {
            tagType = TAG_TYPE_BOLD;
            tagOpen = TAG_OPEN_OPEN;
        }

        public void setBoldClose() {
            tagType = TAG_TYPE_BOLD;
            tagOpen = TAG_OPEN_CLOSE;
        }

        public void setLinkOpen(String url) {
            linkUrl = url;
            tagType = TAG_TYPE_LINK;
            tagOpen = TAG_OPEN_OPEN;
        }

        public void setLinkClose() {
            tagType = TAG_TYPE_LINK;
            tagOpen = TAG_OPEN_CLOSE;
        }

        public void setForewordOpen() {
            tagType = TAG_TYPE_FOREWORD;
            tagOpen = TAG_OPEN_OPEN;
        }

        public void setForewordClose() {
            tagType = TAG_TYPE_FOREWORD;
            tagOpen = TAG_OPEN_CLOSE;
        }

        public void setPostscriptOpen() {
            tagType = TAG_TYPE_POSTSCRIPT;
            tagOpen = TAG_OPEN_OPEN;
        }

        public void setPostscriptClose() {
            tagType = TAG_TYPE_POSTSCRIPT;
            tagOpen = TAG_OPEN_CLOSE;
        }

        public boolean isTateChuYoko() {
            return tateChuYoko;
        }

        public boolean isRuby() {
            return this.isRuby;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        /**
         * c becomes the base text and cLength the length of the whole ruby markup, so the unit
         * replaces all of it in the line.
         */
        public void setRuby(String kanji, String furigana, int length) {
            this.isRuby = true;
            this.rubyKanji = kanji;
            this.rubyFurigana = furigana;
            this.rubyFuriganaLength = furigana.length();
            this.cLength = length;
            this.c = kanji;

            int getLengthContainsJPZenHanText = TextParser.getLengthContainsJPZenHanText(kanji);
            this.rubyKanjiLength = getLengthContainsJPZenHanText;
            // Width is the base text's width unless the reading needs more than two glyphs per
            // base cell. Base "漢" (width 1) with reading "かんじ" (3): 2 < 3, so width is ceil(3 / 2)
            // = 2. With reading "かん" (2): 2 is not < 2, so width stays 1.
            if (getLengthContainsJPZenHanText * 2 < rubyFuriganaLength) {
                this.displayLength = (int) Math.ceil(rubyFuriganaLength / 2.0);
            } else {
                this.displayLength = getLengthContainsJPZenHanText;
            }
        }

        public void setlinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public boolean isNewPage() {
            return newPage;
        }

        public void setNewPage(boolean newPage) {
            this.newPage = newPage;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return c;
        }

    }

    /**
     * One laid-out line: an ordered list of units plus the running sum of their widths. add, clear
     * and the remove methods keep that sum in step with the list.
     */
    public static class TLine {
        public static class CharacterPosition {
            /**
             * 実表示されている文字全体の先頭からの位置(lineStr使用時の位置とは異なる)
             */
            public float charPos;
            public float charSize;
            public String text;
            /**
             * 全体行文字列(縦中横は2文字として扱う)所属情報の文字列の位置
             */
            public int indexOfLineStr;

        }

        private List<TChar> data;

        /**
         * Sum of displayLength over data. readLine adds the carried link unit straight to data,
         * which leaves this sum unchanged; that unit's width is 0.
         */
        private float displayCharCount;
        private boolean hasRuby;
        private TChar image = null;

        public TLine() {
            data = new ArrayList<TChar>();
            displayCharCount = 0;
        }

        /**
         * Uses the given list as is, without a copy, and totals its widths.
         */
        public TLine(List<TChar> data) {
            this.data = data;
            displayCharCount = 0;
            for (TChar c : data) {
                displayCharCount += c.displayLength;
            }
        }

        public void add(TChar c) {
            data.add(c);
            displayCharCount += c.displayLength;
        }

        /**
         * isNewPage and image are not reset here.
         */
        public void clear() {
            data.clear();
            displayCharCount = 0;
            hasRuby = false;
            isExpandSpace = false;
        }

        public TChar last() {
            if (data != null && data.size() > 0)
                return data.get(data.size() - 1);
            else
                return null;
        }

        /**
         * Drops the last unit whatever its width and marks the line as cut short. List.remove
         * throws on an empty line.
         */
        public TChar removeTailNotExpand() {
            TChar removed = data.remove(data.size() - 1);
            displayCharCount -= removed.displayLength;
            isExpandSpace = true;
            return removed;
        }

        private boolean isNewPage = false;

        /**
         * Set when readLine breaks on overflow or when a remove method takes units off the tail.
         */
        private boolean isExpandSpace = false;

        public boolean isExpandSpace() {
            return isExpandSpace;
        }

        public boolean isNewPage() {
            return isNewPage;
        }

        /**
         * 行末の文字を表示幅のある文字まで取り除く。<br/>
         * 縦中横やルビの場合、1文字でない場合がある。<br/>
         *
         * @return 行末位置を戻す量(新しい行末の文字の原料文字列の長さ)
         */
        public float removeTail() {
            float displayLength = 0;
            float cLength = 0;
            // Keeps removing until a removed unit had width, and never takes the line's only unit.
            // Each pass adds the cLength of the new last unit, so subtracting the total from the
            // old last unit's start gives the new last unit's start. Example: units A (1 char at
            // 0), B (2 chars at 1) and a tag (3 chars at 3) with end index 3 return 2 + 1 = 3, and
            // 3 - 3 = 0 is A's start.
            while (displayLength == 0 && data.size() > 1) {
                TChar tc = data.remove(data.size() - 1);
                displayCharCount -= tc.displayLength;
                displayLength += tc.displayLength;
                cLength += data.get(data.size() - 1).cLength;
                isExpandSpace = true;
            }
            return cLength;
        }

        public boolean empty() {
            return (data == null || data.size() == 0);
        }

        public List<TChar> getData() {
            return data;
        }

        public float getDisplayCharCount() {
            return displayCharCount;
        }

        /**
         * Only bold markers are skipped. Every other unit adds its c, including the "<" kept by
         * link and section tags.
         */
        public String getDisplayString() {
            StringBuilder sb = new StringBuilder();
            for (TChar tc : data) {
                if (tc.isBoldOpen() || tc.isBoldClose()) {
                    continue;
                }
                sb.append(tc.c);
            }
            return sb.toString();
        }

        /**
         * 座標から文字の位置情報を取得する。<br/>
         * 実際の表示文字1つ1つに対して文字位置を持っている。<br/>
         * indexOfLineStrは縦中横を2文字として持っている点に注意。<br/>
         * 文字数が足りない場合nullになる。<br/>
         *
         * @param pos
         */
        public CharacterPosition createCharPos(float pos) {
            if (pos < 0) {
                return null;
            }
            // Whole units are skipped while their end stays at or before pos. Inside the unit that
            // is hit, each UTF-16 char counts 0.5 if real half-width, else 1, regardless of
            // displayLength. With units 漢 and 字 (width 1 each), pos 1.2 skips 漢 (acc 1, index 1)
            // and returns 字 with charPos 1, charSize 1, indexOfLineStr 1.
            int indexOfLineStr = 0;
            float acc = 0;
            for (TChar tc : data) {
                float futureAcc = acc + tc.displayLength;
                if (futureAcc <= pos) {
                    acc = futureAcc;
                    indexOfLineStr += tc.cLength;
                    continue;
                }
                for (int i = 0; i < tc.c.length(); i++) {
                    String c = tc.c.substring(i, i + 1);
                    float futureAcc2;
                    if (TextParser.isRealHankaku(c)) {
                        futureAcc2 = (float) (acc + 0.5);
                    } else {
                        futureAcc2 = acc + 1;
                    }
                    if (futureAcc2 > pos) {
                        // 終端
                        CharacterPosition characterPosition = new CharacterPosition();
                        characterPosition.text = c;
                        characterPosition.charPos = acc;
                        characterPosition.charSize = TextParser.isRealHankaku(characterPosition.text) ? 0.5f : 1;
                        characterPosition.indexOfLineStr = indexOfLineStr + i;
                        return characterPosition;
                    }
                    acc = futureAcc2;

                }
            }
            return null;
        }

        /**
         * 文字位置から座標情報を取得する。<br/>
         * 実際の表示文字1つ1つに対して文字位置を持っている。<br/>
         * indexOfLineStrは縦中横を2文字として持っている点に注意。<br/>
         * 文字数が足りない場合nullになる。<br/>
         *
         * @param indexOfLineStr
         */
        public CharacterPosition createCharPosFromIndex(int indexOfLineStr) {
            if (indexOfLineStr < 0) {
                return null;
            }
            // Inverse walk: units whose source span ends at or before the target index are skipped
            // while their widths accumulate. Inside the unit reached, the index advances one per
            // char of c until it equals the target. For units 漢 and 字 (cLength 1 each), index 1
            // returns 字 at charPos 1.
            int indexFromLineStr = 0;
            float acc = 0;
            for (TChar tc : data) {
                int futureIndex = indexFromLineStr + tc.cLength;
                if (futureIndex <= indexOfLineStr) {
                    acc += tc.displayLength;
                    indexFromLineStr = futureIndex;
                    continue;
                }
                for (int i = 0; i < tc.c.length(); i++) {
                    String c = tc.c.substring(i, i + 1);
                    float futureAcc2;
                    if (TextParser.isRealHankaku(c)) {
                        futureAcc2 = (float) (acc + 0.5);
                    } else {
                        futureAcc2 = acc + 1;
                    }
                    if (indexFromLineStr == indexOfLineStr) {
                        // 終端
                        CharacterPosition characterPosition = new CharacterPosition();
                        characterPosition.text = c;
                        characterPosition.charPos = acc;
                        characterPosition.charSize = TextParser.isRealHankaku(characterPosition.text) ? 0.5f : 1;
                        characterPosition.indexOfLineStr = indexFromLineStr;
                        return characterPosition;
                    }
                    indexFromLineStr++;
                    acc = futureAcc2;

                }
            }
            return null;
        }

        public TChar getImage() {
            return image;
        }

        public void setImage(TChar image) {
            this.image = image;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (TChar tc : data) {
                // Debug form: tag units print as [OPENn] or [CLOSEn] with their tagType, and
                // page-break units print as [NP].
                if (tc.tagOpen == TChar.TAG_OPEN_OPEN) {
                    sb.append("[OPEN").append(tc.tagType).append("]");
                } else if (tc.tagOpen == TChar.TAG_OPEN_CLOSE) {
                    sb.append("[CLOSE").append(tc.tagType).append("]");
                } else if (tc.newPage) {
                    sb.append("[NP").append("]");
                } else
                    sb.append(tc.c);
            }
            return sb.toString();
        }

    }

    /**
     * A page: its lines, the inclusive source range [beginIdx, lastIdx] it covers, an optional
     * image and a section type set by readLine.
     */
    public static class TPage {
        public static int TYPE_NORMAL = 0;
        public static int TYPE_FOREWORD = 1;
        public static int TYPE_POSTSCRIPT = 2;

        private int pageNo;
        private List<TLine> lines = new ArrayList<TLine>();
        /**
         * 始めの文字位置
         */
        private int beginIdx;
        /**
         * 終わりの文字位置
         */
        private int lastIdx;
        private int type = TYPE_NORMAL;
        private TChar image = null;

        public void addLine(TLine l) {
            lines.add(l);
        }

        /**
         * 空白のページか判定する。<br/>
         * ※1文字もなければtrueを返す。<br/>
         */
        public boolean isBlank() {
            if (image != null) {
                return false;
            }
            for (TLine line : lines) {
                for (TChar c : line.getData()) {
                    // A unit counts as content only if it has width, still has chars after trim
                    // and is not an ideographic space (U+3000).
                    if (c.displayLength > 0 && c.c.trim().length() > 0 && !"\u3000".equals(c.c)) {
                        return false;
                    }
                }
            }
            return true;
        }

        public List<TLine> getLines() {
            return lines;
        }

        /**
         * 次のIndexがこのページより小さい場合true
         *
         * @param nextNextIndex
         */
        public boolean beforeOfIndex(int nextNextIndex) {
            return nextNextIndex < beginIdx;
        }

        /**
         * 次のIndexがこのページより大きい場合trueを返却する
         *
         * @param nextNextIndex
         */
        public boolean afterOfIndex(int nextNextIndex) {
            return (lastIdx < nextNextIndex);
        }

        /**
         * All three range checks are inclusive. With beginIdx 10 and lastIdx 20, index 9 is
         * before, 21 is after, and 10 through 20 are contained.
         */
        public boolean containsIndex(int index) {
            return (beginIdx <= index && index <= lastIdx);
        }

        public int getBeginIdx() {
            return beginIdx;
        }

        public void setBeginIndex(int beginIdx) {
            this.beginIdx = beginIdx;
        }

        public TChar getImage() {
            return image;
        }

        public void setImage(TChar image) {
            this.image = image;
        }

        public int getLastIdx() {
            return lastIdx;
        }

        public void setLastIdx(int lastIdx) {
            this.lastIdx = lastIdx;
        }

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        /**
         * Takes TYPE_NORMAL, TYPE_FOREWORD or TYPE_POSTSCRIPT.
         */
        public void setType(int type) {
            this.type = type;
        }

        public boolean isForeword() {
            return type == TYPE_FOREWORD;
        }

        public boolean isPostscript() {
            return type == TYPE_POSTSCRIPT;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (TLine line : lines) {
                sb.append(line.toString());
            }
            return sb.toString();
        }
    }

    public boolean hasNext() {
        return (lineStartIdx < textLength);
    }

    public TPage readPage() throws DataFormatException {
        // Reads lines until lineCount is reached, the text runs out or a line asks for a page
        // break. lastIdx is lineStartIdx - 1 because readLine has already moved lineStartIdx past
        // the page's last unit. If several lines carry an image, the last one is kept.
        TPage page = new TPage();
        page.setBeginIndex(lineStartIdx);
        int lineIdx = 0;
        while (lineIdx < lineCount && hasNext()) {
            lineIdx++;
            TLine line = readLine(page, lineIdx);
            page.addLine(line);
            TChar image = line.getImage();
            if (image != null) {
                page.setImage(image);
            }
            if (line.isNewPage()) {
                break;
            }
        }
        page.setLastIdx(lineStartIdx - 1);
        return page;
    }

    /**
     * 行をテキストから読み込む。<br/>
     * lineStartIdxを動かすので、2度は使わないこと。<br/>
     *
     * @param page
     * @param lineIdx
     * @throws DataFormatException
     */
    public TLine readLine(TPage page, int lineIdx) throws DataFormatException {
        TLine line = new TLine();
        // Only the first line of a page inherits state: the still-open link unit goes in front,
        // and an open foreword or postscript sets the page type.
        if (lineIdx == 1) {
            if (openLinkTC != null) {
                line.data.add(openLinkTC);
            }
            if (isForeword) {
                page.setType(TPage.TYPE_FOREWORD);
            } else if (isPostscript) {
                page.setType(TPage.TYPE_POSTSCRIPT);
            }
        }
        // idx walks source offsets from the line start, each step adding the current unit's
        // cLength.
        int idx = lineStartIdx;
        boolean moveNewPage = false;
        // 行が溢れた場合は常に禁則処理を行う
        boolean hyphenate = false;
        while (true) {
            TChar tc = get(idx);
            if (tc == null) {
                break;
            }
            // An image may only open a page. If anything was shown earlier on the page, the line
            // and page end here, and the image unit is read again as the start of the next page.
            if (tc.getImageUrl() != null && (lineIdx > 1 || line.displayCharCount > 0)) {
                line.isNewPage = true;
                break;
            }
            // Within this line, the first unit with width after an image ends both the line and
            // the page.
            if (moveNewPage && tc.displayLength > 0) {
                line.isNewPage = true;
                break;
            }
            // Overflow means the unit would push the line past lineSize; zero-width units never
            // overflow. A unit wider than the whole line is still taken when the line is empty, so
            // reading always advances.
            if (tc.displayLength > 0 && line.getDisplayCharCount() + tc.displayLength > lineSize && line.getDisplayCharCount() > 0) {
                line.isExpandSpace = true;
                hyphenate = true;
                break;
            }
            // lineEndIdx records the start offset of the last unit taken. The end-of-line code and
            // japaneseHyphenation both work from it.
            line.add(tc);
            // 最終文字の行頭を保存しておく
            lineEndIdx = idx;
            // A newline is kept in the line at width 0 and ends it, and no line-break rules run
            // afterwards.
            if (tc.c.equals("\n")) {
                break;
            }
            // The image unit takes the open link's href and becomes the line's image. Tag-state
            // tracking below is skipped for it.
            if (tc.getImageUrl() != null) {
                if (openLinkTC != null) {
                    tc.setlinkUrl(openLinkTC.getLinkUrl());
                }
                line.setImage(tc);
                moveNewPage = true;
                idx += tc.cLength;
                continue;
            }
            if (tc.isNewPage()) {
                line.isNewPage = true;
                break;
            }
            // Below lineSize the walk continues. At exactly lineSize the line is full: a newline
            // right after it is pulled in so the next line does not start empty, and lineEndIdx
            // moves to that newline.
            if (line.getDisplayCharCount() < lineSize) {
                idx += tc.cLength;
            } else {
                TChar tcn = get(idx + tc.cLength);
                if (tcn != null && tcn.c.equals("\n")) {
                    line.add(tcn);
                    lineEndIdx = idx + tc.cLength;
                }
                hyphenate = true;
                break;
            }

            // タグの開閉状態を保持する
            if (tc.isLinkOpen()) {
                // Tag state is only tracked for units taken before the line fills. It stays in the
                // fields for later lines and pages.
                openLinkTC = tc;
            } else if (tc.isLinkClose()) {
                openLinkTC = null;
            } else if (tc.isForewordOpen()) {
                // A foreword or postscript opening mid-page retypes the whole current page.
                page.setType(TPage.TYPE_FOREWORD);
                isForeword = true;
            } else if (tc.isForewordClose()) {
                isForeword = false;
            } else if (tc.isPostscriptOpen()) {
                page.setType(TPage.TYPE_POSTSCRIPT);
                isPostscript = true;
            } else if (tc.isPostscriptClose()) {
                isPostscript = false;
            }
        }

        // Line-break rules run when the line overflowed and also when it is exactly full, unless it
        // ends with a newline.
        if ((hyphenate || line.getDisplayCharCount() == lineSize) && !"\n".equals(line.last().c)) {
            // Hyphenation may shrink the line and move lineEndIdx back. The dropped units stay in
            // cBuffer because their keys are not below the new lineStartIdx, so the next line
            // reuses them.
            line = japaneseHyphenation(line);
        }
        // バッファクリア
        if (line.data.size() > 0) {
            // lineStartIdx moves just past the last kept unit, e.g. a "<b>" at 40 gives 43. Cached
            // units before it are evicted, so cBuffer holds only the current position onward.
            TChar end = get(lineEndIdx);
            lineStartIdx = (lineEndIdx + end.cLength);
            for (Iterator<Integer> keys = cBuffer.keySet().iterator(); keys.hasNext(); ) {
                if (keys.next() < lineStartIdx) {
                    keys.remove();
                }
            }
        }
        return line;
    }

    /**
     * 行末・行頭の禁則処理を行う。
     *
     * @throws DataFormatException
     */
    private TLine japaneseHyphenation(TLine line) throws DataFormatException {
        // Pushes units from the line end to the next line, each removal stepping lineEndIdx back
        // through removeTail. The checks stop early once only the line's first unit is left
        // (lineStartIdx == lineEndIdx), and removeTail never removes the last remaining unit.
        boolean isMoved = false;

        TChar lastc = line.last();

        // 始め括弧１
        if (StringUtil.getMatchStringWithoutGroup(lastc.c, NO_TAIL) != null) {
            // An opening bracket at the line end is pushed down to join the text it opens.
            lineEndIdx -= line.removeTail();
            lastc = line.last();
            if (lineStartIdx == lineEndIdx) {
                return line;
            }
        }

        // The unit right after the line end, i.e. the first unit of the next line. It is null at
        // the end of the text, and then nothing more is checked.
        TChar nextc = get(lineEndIdx + lastc.cLength);

        // 終わり括弧１の句読点
        if (nextc == null) {
            return line;
        }
        // If that unit is in this class, which holds closing brackets and punctuation such as ',',
        // '.', '?', '!', ':' and ';', it may not start a line. The current last unit is pushed
        // down with it, and nextc becomes that pushed unit.
        if (StringUtil.getMatchStringWithoutGroup(nextc.c, "[,)\uff09\\]\uff5d\u3001\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\u309d\u309e\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31f7\u309a\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u2010\u30a0\u2013\u301c\uff5e?!\u203c\u2047\u2048\u2049\u30fb:;/\u3002.]") != null) {
            lineEndIdx -= line.removeTail();
            lastc = line.last();
            nextc = get(lineEndIdx + lastc.cLength);
            isMoved = true;
            if (lineStartIdx == lineEndIdx) {
                return line;
            }
        }

        // 三点リーダー
        String leader = StringUtil.getMatchStringWithoutGroup(lastc.c, "[…―]");
        // A … or ― followed by the same char is pushed down so the pair stays together on one
        // line.
        if (leader != null && leader.equals(nextc.c)) {
            lineEndIdx -= line.removeTail();
            lastc = line.last();
            isMoved = true;
        }

        // 始め括弧２
        if (isMoved && StringUtil.getMatchStringWithoutGroup(lastc.c, NO_TAIL) != null) {
            lineEndIdx -= line.removeTail();
            lastc = line.last();
        }
        return line;
    }

    /**
     * Returns the unit that starts at the source offset, parsing it on first use, or null at or
     * past the end of text. Pass offsets reached by stepping cLength from a unit start, since an
     * offset inside a unit would be parsed as a different unit.
     */
    private TChar get(int cursor) throws DataFormatException {
        if (text.length() <= cursor) {
            return null;
        }
        if (!cBuffer.containsKey(cursor) && !loadBuffer(cursor)) {
            throw new IndexOutOfBoundsException("cBuffer");
        }
        return cBuffer.get(cursor);
    }

    private boolean loadBuffer(int cursor) throws DataFormatException {
        // following and previous bracket the grapheme cluster around cursor. When cursor is at a
        // cluster start, prev equals cursor and next is the following boundary.
        int next = it.following(cursor);
        int prev = it.previous();
        String s = text.substring(prev, next);
        // A two-char cluster ending in a half-width voiced or semi-voiced mark is split so the
        // kana and the mark become separate units. From the kana's offset only the kana is taken;
        // from the mark's offset only the mark.
        if (next - prev == 2 && s.length() == 2) {
            String r = s.substring(1);
            if (r.equals("ﾞ") || r.equals("ﾟ")) {
                if (cursor == prev) {
                    next--;
                    s = s.substring(0, 1);
                } else {
                    prev++;
                    s = r;
                }
            }
        }
        // The unit is built from the first code point, then takes the whole cluster as c and its
        // length as cLength.
        int codePoint = s.codePointAt(0);
        TChar tc = new TChar(codePoint);
        tc.c = s;
        tc.cLength = next - prev;
        // Line separator, the two directional formatting code points and the byte-order mark are
        // blanked. They get no text and no width but still consume their source chars.
        if (codePoint == 0x2028 || codePoint == 0x202a || codePoint == 0x202c || codePoint == 0xfeff) {
            tc.c = "";
            tc.displayLength = 0;
        }

        // readTagName moves cursorForTag past the closing '>', so cursorForTag - cursor is the
        // whole tag length, e.g. "<np>" at 5 gives 4. An unknown name, or a '<' with no '>' within
        // 150 chars, stays a literal '<' of width 1, because isHankaku rejects '<'.
        if (tc.c.equals(TAG_OPEN)) {
            // タグの検索処理
            cursorForTag = cursor;

            String tagName = readTagName();

            if (tagName != null) {
                // Names are lowercased. img and a are matched alone or followed by whitespace because the name returned
                // by readTagName still holds the attributes, as in img src="..."; readImage and
                // readLink rescan from cursor to read them. Every other tag must match exactly, so
                // "br" is not bold.
                if (tagName.equals(TAG_RUBY)) {
                    // ルビタグの場合
                    readRuby(tc, cursor);
                } else if (tagName.equals(TAG_BOLD)) {
                    // bタグの場合
                    tc.setBoldOpen();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (tagName.equals(TAG_CLOSE_PREFIX + TAG_BOLD)) {
                    // /bタグの場合
                    tc.setBoldClose();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (tagName.equals(TAG_NEW_PAGE)) {
                    // Page-break marker: readLine ends the line and the page when it reaches this
                    // unit.
                    tc.setNewPage(true);
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (isTagWithAttributes(tagName, TAG_IMAGE)) {
                    // 挿絵の場合
                    readImage(tc, cursor);
                } else if (tagName.equals(TAG_CLOSE_PREFIX + TAG_LINK)) {
                    // /aの場合
                    tc.setLinkClose();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (isTagWithAttributes(tagName, TAG_LINK)) {
                    // linkの場合
                    readLink(tc, cursor);
                } else if (tagName.equals(TAG_FOREWORD)) {
                    // foreまえがきの場合
                    tc.setForewordOpen();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (tagName.equals(TAG_CLOSE_PREFIX + TAG_FOREWORD)) {
                    // /foreまえがきの場合
                    tc.setForewordClose();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (tagName.equals(TAG_POSTSCRIPT)) {
                    // postscriptあとがきの場合
                    tc.setPostscriptOpen();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                } else if (tagName.equals(TAG_CLOSE_PREFIX + TAG_POSTSCRIPT)) {
                    // /postscriptあとがきの場合
                    tc.setPostscriptClose();
                    tc.cLength = cursorForTag - cursor;
                    tc.displayLength = 0;
                }
            }
        } else if (tc.c.equals("&")) {
            // 実態参照文字列から文字に置き換える処理(今のところ<と>)
            String v = text.substring(cursor, Math.min(cursor + 4, text.length()));
            // Only &lt; and &gt; are decoded. They become literal brackets with no tag meaning and
            // consume all four source chars; any other "&" stays as it is.
            if (ESCAPE_LT.equals(v)) {
                // A decoded bracket keeps width 1 because isHankaku rejects '<' and '>'.
                tc.c = TAG_OPEN;
                tc.cLength = 4;
            } else if (ESCAPE_GT.equals(v)) {
                tc.c = TAG_CLOSE;
                tc.cLength = 4;
            }
        } else if (isHankakuNumberAlphabet(tc.c)) {
            // 半角英数のチェック
            String bNextC = getCharAt(cursor - 1);
            String aNextC = getCharAt(cursor + 1);
            if (!isHankaku(bNextC)) {
                // 前の文字が半角でない
                if (!isHankaku(aNextC)) {
                    // 前後が半角でない1文字は全角にする
                    String bak = tc.c;
                    // A lone ASCII letter or digit between non-half-width chars turns full-width,
                    // e.g. 'A' between kana becomes 'Ａ'.
                    tc.c = toZenkakuNumber(tc.c);
                    Log.d("zenkaku", bak + " -> " + tc.c);
                } else {
                    if (isHankakuNumber(aNextC)) {
                        // 半角数字の場合確率高い
                        String cNextC = getCharAt(cursor + 2);
                        // A letter or digit, then a digit, then a non-half-width char become one
                        // upright unit of width 1 covering 2 source chars, e.g. "年12月" gives "12".
                        // A third half-width char blocks this, so "123" stays three measured
                        // units.
                        if (!isHankaku(cNextC)) {
                            tc.c += aNextC;
                            tc.tateChuYoko = true;
                            tc.displayLength = 1;
                            tc.cLength = 2;
                        } else if (cNextC.equals(":")) {
                            // 数字:数字を対応
                            String a2NextC = getCharAt(cursor + 3);
                            String a3NextC = getCharAt(cursor + 4);
                            if (isHankakuNumber(a2NextC) && isHankakuNumber(a3NextC)) {
                                // 次の次の次を考慮する必要がある
                                String a4NextC = getCharAt(cursor + 5);
                                if (!isHankakuNumber(a4NextC)) {
                                    tc.c += aNextC;
                                    tc.tateChuYoko = true;
                                    tc.displayLength = 1;
                                    tc.cLength = 2;
                                }
                            }
                        }
                    }
                }
            } else {
                // Second half of the time form. At the '3' of "は12:34で" (offset 4), ':' is before
                // it, '4' after, 'で' at 6, 'は' at 0 and digits at 1 and 2, so "34" pairs. The ':'
                // between stays a measured half-width unit.
                if (bNextC.equals(":")) {
                    String cNextC = getCharAt(cursor + 2);
                    if (isHankakuNumber(aNextC) && !isHankaku(cNextC)) {
                        String bb1NextC = getCharAt(cursor - 4);
                        String bb2NextC = getCharAt(cursor - 3);
                        String bb3NextC = getCharAt(cursor - 2);
                        if (!isHankaku(bb1NextC) && isHankakuNumber(bb2NextC) && isHankakuNumber(bb3NextC)) {
                            tc.c += aNextC;
                            tc.tateChuYoko = true;
                            tc.displayLength = 1;
                            tc.cLength = 2;
                        }
                    }
                }
            }

        } else if (isExclamation(tc.c)) {
            // ちょうど2つ連続する場合、縦中横にする
            String bNextC = getCharAt(cursor - 1);
            String aNextC = getCharAt(cursor + 1);
            String cNextC = getCharAt(cursor + 2);
            // Exactly two !/? chars in a row, in either width, become one upright half-width pair:
            // "え！？ま" gives "!?" with width 1 and cLength 2. With three in a row every check fails,
            // so they stay separate.
            if (!isExclamation(bNextC) && isExclamation(aNextC) && !isExclamation(cNextC)) {
                tc.c = toHankakuExclamation(tc.c) + toHankakuExclamation(aNextC);
                tc.tateChuYoko = true;
                tc.displayLength = 1;
                tc.cLength = tc.c.length();
            } else if (isHankaku(tc.c) && !isExclamation(bNextC) && !isHankaku(bNextC) && !isExclamation(aNextC) && !isHankaku(aNextC)) {
                // 縦中横しない場合全角にも対応
                tc.c = toZenkakuNumber(tc.c);
            }
        } else if (isDash(tc.c)) {
            String aNextC = getCharAt(cursor + 1);
            // Two identical dashes merge into one unit of width 2. With three, the first two merge
            // and the third is parsed on its own from the next offset.
            if (tc.c.equals(aNextC)) {
                tc.cLength = tc.c.length() + aNextC.length();
                tc.c = tc.c + aNextC;
                tc.combination = 1;
                tc.displayLength = 2;
            }
        }

        // Final width. An ASCII space takes half a cell. Other single half-width units still at
        // width 1 (not tags, pairs or ruby) take their measured width, e.g. a glyph 12 px wide at
        // textSize 24 gives 0.5.
        if (tc.c.equals(" ")) {
            tc.displayLength = 0.5f;
        } else if (TextParser.isHankaku(tc.c) && tc.displayLength == 1 && !tc.isRuby()) {
            tc.displayLength = (float) getCharSize(tc.c);
        }

        // Cached under the requested offset.
        cBuffer.put(cursor, tc);
        loadPosition += tc.cLength;
        return true;
    }

    private static boolean isTagWithAttributes(String tagName, String name) {
        // Matches the exact name, or the name followed by whitespace: "img src=..." matches img,
        // but "image" does not match img and "abbr" does not match a. charAt cannot run past the
        // end here, because a name of equal length has already matched equals.
        return tagName.equals(name)
                || (tagName.startsWith(name) && Character.isWhitespace(tagName.charAt(name.length())));
    }

    private boolean isDash(String target) {
        return "—".equals(target) || "―".equals(target) || "─".equals(target);
    }

    private boolean isExclamation(String target) {
        return (target.equals("!") || target.equals("！") || target.equals("?") || target.equals("？"));
    }

    /**
     * ルビを解析する。<br/>
     * 範囲は<ruby><rb>本文</rb><rt>ルビ</rt></ruby>。<br/>
     *
     * @param tc
     * @param cursor
     * @throws DataFormatException
     */
    private void readRuby(TChar tc, int cursor) throws DataFormatException {
        // ルビはタグの中身を渡す
        readExpectedTagName(TAG_RB);
        // The markup must follow exactly, with no chars between tags. readTagName always skips the
        // char at cursorForTag as if it were '<', so any gap makes the next name check throw
        // DataFormatException. readTagText stops on the next '<' and leaves the cursor there. An
        // empty <rt> throws.
        String c = readTagText();
        if (c == null) {
            // <rb></rb>に対応
            c = "\u3000";
        }
        readExpectedCloseTag(TAG_RB);
        readExpectedTagName(TAG_RT);
        String ruby = readTagText();
        if (ruby == null) {
            throw new DataFormatException("tag text is empty.");
        }
        readExpectedCloseTag(TAG_RT);
        readExpectedCloseTag(TAG_RUBY);
        // cursorForTag now sits after </ruby>, so "<ruby><rb>漢</rb><rt>かん</rt></ruby>" at offset 0
        // gives cLength 34.
        tc.setRuby(c, ruby, cursorForTag - cursor);
    }

    private void readImage(TChar tc, int cursor) throws DataFormatException {
        // The tag string keeps its case. src comes from the src="..." attribute, and a missing or
        // empty value throws DataFormatException.
        cursorForTag = cursor;
        String tagString = readTagString();
        String src = StringUtil.getMatchString(tagString, "src=\"(.*?)\"");
        if (StringUtil.isEmpty(src)) {
            throw new DataFormatException("img src is empty.");
        }
        tc.setImageUrl(src);
        tc.cLength = cursorForTag - cursor;
        tc.displayLength = 0;
        Log.d("tate", "img[" + src + "]");
    }

    private void readLink(TChar tc, int cursor) throws DataFormatException {
        // Same rescan as readImage, taking href. A missing or empty href throws, and the tag
        // becomes a zero-width link-open unit.
        cursorForTag = cursor;
        String tagString = readTagString();
        String href = StringUtil.getMatchString(tagString, "href=\"(.*?)\"");
        if (StringUtil.isEmpty(href)) {
            throw new DataFormatException("a href is empty.");
        }
        tc.setLinkOpen(href);
        tc.cLength = cursorForTag - cursor;
        tc.displayLength = 0;
        Log.d("tate", "img[" + href + "]");
    }

    /**
     * 期待したタグの開閉をチェックする
     *
     * @throws DataFormatException
     */
    private void readExpectedTagName(String tagName) throws DataFormatException {
        // o is null when no '>' follows or the '>' is over 150 chars away. That also throws, with
        // both names in the message.
        String o = readTagName();
        if (!tagName.equals(o)) {
            throw new DataFormatException("tag name is not expected. " + tagName + " but " + o);
        }
    }

    private void readExpectedCloseTag(String tagName) throws DataFormatException {
        readExpectedTagName(TAG_CLOSE_PREFIX + tagName);
    }

    /**
     * tagの名前を取得する
     */
    private String readTagName() {
        int prevCursor = cursorForTag;
        // With no '>', indexOf gives -1, the difference is negative, and the else branch returns
        // null. Otherwise the name is the text strictly between prevCursor and the '>',
        // lowercased, and cursorForTag moves past the '>'.
        int nextCursor = this.text.indexOf(TAG_CLOSE, prevCursor);
        // A '>' more than 150 chars away means this '<' is not read as a tag.
        if (nextCursor - prevCursor > 150) {
            return null;
        }
        if (prevCursor < nextCursor) {
            cursorForTag = nextCursor + 1;
            return this.text.substring(prevCursor + 1, nextCursor).toLowerCase();
        } else {
            return null;
        }
    }

    private String readTagString() {
        // Like readTagName, but without the 150-char limit and without lowercasing.
        int prevCursor = cursorForTag;
        int nextCursor = this.text.indexOf(TAG_CLOSE, prevCursor);
        if (prevCursor < nextCursor) {
            cursorForTag = nextCursor + 1;
            return this.text.substring(prevCursor + 1, nextCursor);
        } else {
            return null;
        }
    }

    /**
     * 次のタグまでの文字列を取得する
     */
    private String readTagText() {
        // Returns the text from cursorForTag up to the next '<' and leaves cursorForTag on that
        // '<' for the following readTagName. Returns null if that text is empty or no '<' follows.
        int prevCursor = cursorForTag;
        int nextCursor = text.indexOf(TAG_OPEN, prevCursor);
        if (prevCursor < nextCursor) {
            cursorForTag = nextCursor;
            return text.substring(prevCursor, nextCursor);
        } else {
            return null;
        }
    }

    private boolean isHankakuNumber(String target) {
        return StringUtil.matchString(target, "[0-9]");
    }

    private String toZenkakuNumber(String target) {
        // Only the first code point is converted; callers pass a single ASCII char.
        int codePoint = target.codePointAt(0) + (CP_ZERO_Z - CP_ZERO);
        return new String(Character.toChars(codePoint));
    }

    private String toHankakuExclamation(String target) {
        if (target.equals("！")) {
            return "!";
        } else if (target.equals("？")) {
            return "?";
        }
        return target;
    }


    private String boldOpen() {
        return "<b>";
    }

    private String boldClose() {
        return "</b>";
    }

    private void readBold(TChar tc, int cursor) throws DataFormatException {
        // Rereads from cursor and requires the tag there to be exactly b, case-insensitively, or
        // it throws.
        cursorForTag = cursor;
        readExpectedTagName(TAG_BOLD);
        tc.setBoldOpen();
    }

    private boolean isHankakuNumberAlphabet(String target) {
        return StringUtil.matchString(target, "[0-9a-zA-Z]");
    }

    private String getCharAt(int idx) {
        // One UTF-16 char, or "" outside the text. "" fails the isHankaku and isExclamation tests.
        if (idx < 0)
            return "";
        if (this.textLength <= idx)
            return "";
        return text.substring(idx, idx + 1);
    }

    private static int getLengthContainsJPZenHanText(String string) {
        // Real half-width chars add their measured width and others add 1, then the total rounds
        // up. "AB漢" with A and B measuring 0.6 each gives 2.2, so 3.
        double zen = 0;
        for (int i = 0; i < string.length(); i++) {
            String target = string.substring(i, i + 1);
            zen += (isRealHankaku(target)) ? getCharSize(target) : 1;
        }
        return (int) Math.ceil(zen);
    }

    private static double getCharSize(String string) {
        // Width as a fraction of one text-size cell. Needs setSize to have set paint and textSize.
        return paint.measureText(string) / textSize;
    }

    public static boolean isHankaku(String c) {
        // One byte in the platform default charset after trimming. On Android (UTF-8) that means
        // one non-space ASCII char. '<' and '>' are excluded so bracket units keep full width. A
        // space trims to "" and is caught by the second test, while "\n" gives false.
        if (c.trim().getBytes().length == 1) {
            return !(c.equals(TAG_OPEN) || c.equals(TAG_CLOSE));
        } else if (c.equals(" "))
            return true;
        return false;
    }

    /**
     * 半角カタカナ(0xFF66〜0xFF9F)か判定する。
     */
    public static boolean isHankakuKana(String string) {
        // Empty input gives false; only the first char is tested.
        boolean result = false;
        if (string.toCharArray().length > 0) {
            char targetChar = string.toCharArray()[0];
            if (targetChar >= 0xff66 && targetChar <= 0xff9f) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 真の半角文字(UNIT)
     */
    public static boolean isRealHankaku(String c) {
        // Same byte test as isHankaku, but it keeps '<' and '>' and rejects the space, which trims
        // to empty.
        return (c.trim().getBytes().length == 1);
    }

    /**
     * JAPANESEの半角文字 半角スペースと半角カタカナも含む。
     */
    public static boolean isRealHankakuContainsHalfSpace(String c) {
        // Widens the isRealHankaku test to also accept the space and half-width katakana.
        if (c.trim().getBytes().length == 1) {
            return true;
        } else if (c.equals(" "))
            return true;
        else if (isHankakuKana(c)) {
            return true;
        }
        return false;
    }

    public void setSize(int lineCount, int lineSize, int textSize) {
        // textSize and paint are static, so the last call affects every instance. paint's text
        // size is set to match, so measured widths divide into cell fractions.
        this.lineCount = lineCount;
        this.lineSize = lineSize;
        TextParser.textSize = textSize;
        paint = FontLib.getParsePaint();
        paint.setTextSize(textSize);
    }

    /**
     * テキストを設定する。<br/>
     * かなの後ろにある濁点・半濁点(゛゜)は、かなの前に移す。
     */
    public void setText(String text) {
        // The regex runs only when U+309B or U+309C is present, e.g. "か゛" becomes "゛か".
        if (text.contains("\u309b") || text.contains("\u309c")) {
            text = text.replaceAll("([\\u3041-\\u309F\\u30A1-\\u30FF])([゛゜])", "$2$1");
        }
        this.text = text;
        this.textLength = text.length();
        // moveTo(0) clears the cache, and the BreakIterator is rebuilt for the new text. Link and
        // section state is kept until init is called.
        this.moveTo(0);
        it = BreakIterator.getCharacterInstance(Locale.JAPAN);
        it.setText(text);
    }

    /**
     * 行頭位置を移動し、文字バッファをクリアする。
     *
     * @param startLineIdx
     */
    public void moveTo(int startLineIdx) {
        // Restarts reading at a source offset such as a TPage's beginIdx. The offset should be a
        // unit start, because get parses from wherever it is asked.
        this.lineStartIdx = startLineIdx;
        cBuffer.clear();
    }

    public void setConvertedData(TategakiTextConverter converter) {
        // Loads the converter's episode text through setText, which rewinds to offset 0. The + ""
        // always yields a String, giving "null" when the field is null.
        setText(converter.getEpisodeData().text + "");
    }

}
