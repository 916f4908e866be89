/*
 * Lays out one parsed page of Japanese text in vertical columns that run right to left, and turns
 * touches into page turns, link clicks and word selection. onMeasure records the size and calls
 * initSetting, which works out the column count, characters per column, centring margins, ruby
 * size and the Paints. setPageData supplies the page, or for an image page loads the picture into
 * a PhotoView sibling. onDraw converts each TLine into display blocks and hands them to
 * LinePresenter, whose post-draw callback records every glyph's rectangle in displayCharList. The
 * tap and long-press handlers hit-test that list, so they see only what the latest draw recorded.
 */
package com.solleto.novel.ui;

import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.GlideUrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.GestureDetectorCompat;

import com.github.chrisbanes.photoview.PhotoView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.solleto.novel.R;
import com.solleto.novel.ui.tategaki.AbstractDecoration;
import com.solleto.novel.ui.tategaki.DrawTextDisplayChar;
import com.solleto.novel.ui.tategaki.GlyphRepository;
import com.solleto.novel.ui.tategaki.HankakuDisplayBlock;
import com.solleto.novel.ui.tategaki.IDecoration;
import com.solleto.novel.ui.tategaki.IDisplayBlock;
import com.solleto.novel.ui.tategaki.IDisplayChar;
import com.solleto.novel.ui.tategaki.LinePresenter;
import com.solleto.novel.ui.tategaki.RubyDisplayBlock;
import com.solleto.novel.ui.tategaki.SingleDisplayBlock;
import com.solleto.novel.ui.tategaki.TatechuyokoDisplayBlock;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FontLib;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TextParser;
import com.solleto.novel.util.TextParser.TChar;
import com.solleto.novel.util.TextParser.TLine;
import com.solleto.novel.util.TextParser.TPage;
import com.solleto.novel.util.UrlFixUtil;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * setActivity must be called before the first draw, touch or setPageData, because the page
 * counter, the tap handlers and the image loader read the activity without a null check.
 */
public class TategakiTextView extends View {
    private static final String TAG = "TategakiTextView";

    /**
     * Passed to FontLib.getGlyph to ask for the upright vertical form of a glyph.
     */
    @SuppressWarnings("WeakerAccess")
    public  static final int ORIENTATION_VERTICAL = 0;
    /**
     * Passed to FontLib.getGlyph for the horizontal glyphs used in tate-chu-yoko runs.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Values returned by getStyle from the bold flag and passed to FontLib.getGlyph.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;

    private TategakiActivity activity;
    /**
     * Page being shown; while it is null, onDraw paints only the "NO DATA" placeholder.
     */
    private TextParser.TPage pageData;
    /**
     * Rebuilt by every initSetting call so that its sizes match the current column count and
     * column length.
     */
    TextParser textParser;
    private int width, height;
    Paint paint;
    /**
     * Lays out and draws one column at a time; onDraw resets its settings, data and position for
     * each line.
     */
    private LinePresenter presenter;
    private String c;
    /**
     * Number of character cells per column, from calcCharCount; it sets the column pitch and the
     * vertical bound used by selection.
     */
    private int lineLength;
    /**
     * Vertical pitch of each character in the column being drawn, recomputed per line in onDraw;
     * the hit-test helpers read whatever value the last drawn line left behind.
     */
    private double charHeightOfCurLine;
    private char charArr[];
    /**
     * Step that incrementCharAt adds to charAt.
     */
    private int codePointLength;
    /**
     * Set by drawChar to the index just after a newline.
     */
    private int nlIdx;
    private int lineHeight;
    /**
     * Distance from the top of the first cell to the top of the last cell in a column, fontSize *
     * (lineLength - 1).
     */
    private double lastCharHeight;
    /**
     * Glyph cache queried first by createGrlyph; enableBold and disableBold switch its style.
     */
    private GlyphRepository glyphRepository;

    /**
     * Written by initSetting and static, so every instance shares the value from the most recent
     * layout.
     */
    @SuppressWarnings("WeakerAccess")
    public static int rubyMargin;

    /**
     * Together with debugMode, makes drawChar use plain Canvas.drawText instead of the FontLib
     * glyph path.
     */
    private boolean forceDrawText = false;

    Paint debugPaint;

    /**
     * Drawing cursor; posX is the horizontal centre of the current column, initPos resets both
     * coordinates and nextLine moves posX one pitch left.
     */
    private double posX;
    private double posY;

    /**
     * Hit rectangles for the drawn glyphs in draw order, cleared at the start of each text-page
     * draw and filled by OnPostDrawListener.
     */
    private List<DisplayChar> displayCharList = new ArrayList<>();
    private OnErrorListener mOnErrorListener;
    private OnMeasureListener mOnMeasureListener;
    private int maxPageNum = 1;
    private int curPageNum = 1;
    /**
     * fontSizeHalf must stay equal to fontSize / 2; setTextSize updates both together.
     */
    private int fontSize = 50;
    private int fontSizeHalf = fontSize / 2;
    Paint pagePaint;
    private String text;
    /**
     * Ruby size actually used, derived in initSetting and capped by maxRubySize.
     */
    private int rubySize = 25;
    private int maxRubySize = 25;
    /**
     * Column pitch as a percentage of the font size; at 150 with a 50 px font, columns sit 75 px
     * apart.
     */
    private int lineSpacePercent = 100;
    private int lineSpacePixel = 50;
    private float fontAscent;
    private float fontDescent;
    private int textColor = 0;
    private int bgColor = 0;
    private int linkColor = 0;
    /**
     * Minimum margins; initSetting centres the grid and stores the real margins in
     * finalMarginVertical and finalMarginHorizontal.
     */
    private int marginVertical = 100;
    private int marginHorizontal = 100;

    private static boolean debugMode;
    Paint rubyPaint;
    Paint linkPaint;

    /**
     * bold, stretchHeight and linkUrl are running state, toggled by the parse hooks and link
     * decorations as characters are processed in order.
     */
    private boolean bold = false;
    private boolean underline = false;
    private String linkUrl = null;
    /**
     * Either 0 or 2; a non-zero value doubles the vertical size of the current combined character.
     */
    private int stretchHeight = 0;
    /**
     * Column count from calcLineCount, stored as a double but always a whole number.
     */
    private double lineCnt;
    /**
     * Horizontal distance between column centres, set to lineSpacePixel in initSetting.
     */
    private double deltaX;
    /**
     * PhotoView shown over this view for image pages; it is created lazily and removed again when
     * a text page is set.
     */
    private PhotoView imageView = null;
    /**
     * Link target followed when the displayed picture is tapped.
     */
    private String linkUrlOfImageView = null;
    private GestureDetectorCompat mDetector;
    /**
     * Margins that centre the character grid, computed by initSetting and used by drawing and
     * hit-testing.
     */
    private int finalMarginVertical;
    private int finalMarginHorizontal;
    private int charAt;
    private Rect debugRect = new Rect();

    /**
     * Each constructor calls init so that the presenter, glyph cache and gesture detector exist
     * whichever inflation path created the view.
     */
    public TategakiTextView(Context context) {
        super(context);
        init();
    }

    public TategakiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TategakiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Layout values derived from the size are not recomputed here; they change only when
     * initSetting runs again.
     */
    public void setTextSize(int fontSize) {
        this.fontSize = fontSize;
        this.fontSizeHalf = fontSize / 2;
    }

    public void setCurPageNum(int curPageNum) {
        this.curPageNum = curPageNum;
    }

    public void setMaxPageNum(int maxPageNum) {
        this.maxPageNum = maxPageNum;
    }

    /**
     * The total shown in the page counter comes from the activity, not from maxPageNum.
     */
    private int getMaxPageNum() {
        return this.activity.getPages();
    }

    @SuppressWarnings("ConstantConditions")
    public static int calcLineCount(int w, int fontSize, int lineSpacePercent, int marginHorizontal) {
        return (int) Math.floor((double) (w - marginHorizontal*2) / calcLineSpacePixcel(fontSize, lineSpacePercent));
    }

    /**
     * Integer division drops any partial cell: height 1920, margin 100 and font 50 give 1720 / 50
     * = 34 cells.
     */
    public static int calcCharCount(int height, int fontSize, int marginVertical) {
        return (height - marginVertical*2) / fontSize;
    }

    public void setOnMeasureListener(OnMeasureListener l) {
        mOnMeasureListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * Errors are silently dropped when no listener is registered.
     */
    private void callOnError(int errNo, String msg) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errNo, msg);
        }
    }

    /**
     * Clears pageData, so the view shows the placeholder until setPageData supplies a page again.
     */
    public void setText(String text) {
        this.text = text;
        this.pageData = null;
    }

    /**
     * Sets only the upper limit; initSetting derives the real ruby size from the line spacing.
     */
    public void setRubySize(int rubySize) {
        this.maxRubySize = rubySize;
    }

    public void setLineSpacePercent(int lineSpacePercent) {
        this.lineSpacePercent = lineSpacePercent;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLinkColor(int color) {
        this.linkColor = color;
    }

    /**
     * Integer arithmetic truncates: a 45 px font at 115 % gives 5175 / 100 = 51 px.
     */
    private static int calcLineSpacePixcel(int fontSize, int lineSpacePercent) {
        return  fontSize * lineSpacePercent / 100;
    }

    /**
     * Spreads charCount cells so the first starts at top and the last ends at bottom; top 0,
     * bottom 1000, charHeight 50 and 20 cells give 950 / 19 = 50. A charCount of 1 divides by
     * zero, which in double arithmetic gives infinity or NaN.
     */
    private double calcDeltaY(double top, double bottom, int charHeight, int charCount) {
        return (bottom - charHeight - top) / (charCount - 1);
    }

    public void setMarginVertical(int marginVertical) {
        this.marginVertical = marginVertical;
    }

    public void setMarginHorizontal(int marginHorizontal) {
        this.marginHorizontal = marginHorizontal;
    }

    public static interface OnErrorListener {
        public abstract void onError(int errNo, String msg);
    }

    public static interface OnMeasureListener {
        public abstract void onMeasure(int wight, int height);
    }

    /**
     * Registers the post-draw listener before any draw can happen, because that listener is the
     * only code that fills displayCharList for hit-testing.
     */
    private void init() {
        debugMode = DevelopUtil.isDeveloper();

        presenter = new LinePresenter();
        presenter.setOnPOstDrawListener(new OnPostDrawListener());
        glyphRepository = new GlyphRepository();


        final GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {

            // Returning true on down makes onTouchEvent consume ACTION_DOWN, so the view receives
            // the rest of the gesture and taps and long presses can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            // A tap on a recorded glyph that carries a link opens the link; any other tap,
            // including one on plain text, falls through to tapped for page turning or UI
            // toggling.
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {

                float tapX = ev.getX();
                float tapY = ev.getY();
                DisplayChar dc = getDisplayCharAtPoint((int) tapX, (int) tapY);
                if (dc != null) {
                    Log.d("ttv", "single tap 1 : " + dc.c);
                    if (dc.linkUrl != null) {
                        Log.d("ttv", "single tap on link : " + dc.linkUrl);

                        // Link targets may be relative, so they are resolved against the current
                        // episode URL first.
                        String destUrl = UrlFixUtil.getFullPath(activity.ep.url, dc.linkUrl);
                        activity.clickLink(destUrl);
                        return true;
                    }
                }

                tapped(tapX);
                return true;
            }

            // Scrolls and flings are not claimed, so they fall through to View.onTouchEvent.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent ev) {

                // When copying is restricted, only a notice is shown and no selection is made.
                if(activity.isLimitCopyText()) {
                    Snackbar.make(TategakiTextView.this, R.string.limit_copy, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                float tapX = ev.getX();
                float tapY = ev.getY();
                Log.d("ttv", "long press 1 x=" + tapX + ":y=" + tapY);

                if(activity.isShowSystemUI()) {
                    // メニューバー表示中は無視
                } else {
                    // A press on a glyph selects the whole word around it; a press on empty space
                    // cancels any existing selection.
                    DisplayCharSelection selectedWords = getWordAtPoint((int) tapX, (int) tapY);
                    if(selectedWords != null) {
                        Log.d(TAG, "選択した単語 = " + selectedWords.text());
                        activity.changeSelection(selectedWords);
                    } else {
                        activity.cancelSelection();
                    }

                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };

        mDetector = new GestureDetectorCompat(getContext(), listener);
    }

    /**
     * The parent must be a ConstraintLayout, otherwise the cast throws ClassCastException. The new
     * PhotoView copies this view's layout params so that it covers the same area.
     */
    private PhotoView addImageViewToParent() {

        PhotoView v = new PhotoView(getContext());
        int id = View.generateViewId();
        v.setId(id);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ConstraintLayout linear = (ConstraintLayout) getParent();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(getLayoutParams());
        v.setLayoutParams(params);
        linear.addView(v, params);

        // 上下左右を親に合わせる
        ConstraintSet constraintSet2 = new ConstraintSet();

        constraintSet2.connect(v.getId(),3,0,3);
        constraintSet2.connect(v.getId(),4,0,4);
        constraintSet2.connect(v.getId(),6,0,6);
        constraintSet2.connect(v.getId(),7,0,7);

        // Runs after addView so the new child is already in the layout when its constraints are
        // applied.
        constraintSet2.applyTo(linear);

        // Replaces the PhotoView's own touch handling so that taps can also turn pages and follow
        // the image link.
        setImageViewGesture(v);

        return v;
    }

    /**
     * Lets a caller supply the PhotoView; setPageData then reuses it instead of creating one, and
     * it receives no gesture wiring from setImageViewGesture.
     */
    public void addImageView(PhotoView imageView) {
        this.imageView = imageView;
    }

    /**
     * Both detectors are fed from one touch listener on the PhotoView: the scale detector handles
     * pinch zoom and the gesture detector handles taps, double taps and panning.
     */
    private void setImageViewGesture(PhotoView v) {
        ScaleGestureDetector mScaleDetector;

        ScaleGestureDetector.OnScaleGestureListener l = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // The pinch factor multiplies the current scale and the result is clamped to the
                // view's range; at scale 2 with factor 1.5 and a maximum of 2.5, the new scale is
                // 2.5 rather than 3.
                float scale = v.getScale() * detector.getScaleFactor();
                float newScale = Math.max(v.getMinimumScale(), Math.min(scale, v.getMaximumScale()));

                v.setScale(newScale);

                return true;
            }
        };

        final GestureDetectorCompat mDetector;

        GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            // Confirmed single taps wait until a double tap is ruled out, so a double-tap zoom
            // does not also follow the link or turn the page.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 表示領域
                RectF dr = v.getDisplayRect();
                // getDisplayRect may be null, for example while no drawable is set; such taps and
                // taps outside the picture go to tapped.
                if(dr != null && dr.contains(e.getX(), e.getY())) {
                    Log.d("ttv", "single tap image " + linkUrlOfImageView);

                    String destUrl = UrlFixUtil.getFullPath(activity.ep.url, linkUrlOfImageView);
                    activity.clickLink(destUrl);
                    return true;
                }
                tapped(e.getX());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Double taps cycle minimum to medium to maximum and back to minimum, zooming around
            // the tapped point: a scale below medium goes to medium, one below maximum goes to
            // maximum, anything else returns to minimum.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    float scale = v.getScale();

                    float x = e.getX();
                    float y = e.getY();

                    if (scale < v.getMediumScale()) {
                        v.setScale(v.getMediumScale(), x, y, true);
                    } else if ((scale >= v.getMediumScale()) && (scale < v.getMaximumScale())) {
                        v.setScale(v.getMaximumScale(), x, y, true);
                    } else {
                        v.setScale(v.getMinimumScale(), x, y, true);
                    }

                    return true;
                } catch(ArrayIndexOutOfBoundsException ex) {
                    return false;
                }
            }

            // Pans the image by the finger distance but clamps it so that no image edge moves
            // inside the view; an axis on which the picture fits entirely does not move at all.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                RectF displayRect = v.getDisplayRect();
                if (null == displayRect) {
                    return false;
                }
                float deltaX = distanceX, deltaY = distanceY;
                float width = displayRect.width();
                if (TategakiTextView.this.width < width) {
                    // Example: left at -30 (30 px hidden on the left) and distanceX -50 clamps
                    // deltaX to -30, so the translation brings the left edge exactly to 0.
                    if (displayRect.left > deltaX) {
                        deltaX = displayRect.left;
                    }
                    // Example: right at 1110 in a 1080 px view leaves 30 px hidden, so a distance
                    // of 50 is clamped to 30.
                    if (displayRect.right - TategakiTextView.this.width < deltaX) {
                        deltaX = displayRect.right - TategakiTextView.this.width;
                    }
                } else {
                    deltaX = 0;
                }

                float height = displayRect.height();
                if (TategakiTextView.this.height < height) {
                    if (displayRect.top > deltaY) {
                        deltaY = displayRect.top;
                    }
                    if (displayRect.bottom - TategakiTextView.this.height < deltaY) {
                        deltaY = displayRect.bottom - TategakiTextView.this.height;
                    }
                } else {
                    deltaY = 0;
                }

                // The matrix is rebuilt only when there is movement; returning false otherwise
                // leaves the event unconsumed.
                if (0.0f != deltaX || 0.0f != deltaY) {
                    Matrix m = new Matrix();
                    // The current display matrix is post-translated by the negated distances so
                    // the content follows the finger.
                    v.getAttacher().getDisplayMatrix(m);
                    m.postTranslate(-deltaX, -deltaY);

                    v.setDisplayMatrix(m);
                    return true;
                }
                return false;
            }
        };

        mDetector = new GestureDetectorCompat(this.getContext(), listener);

        mScaleDetector = new ScaleGestureDetector(this.getContext(), l);

        v.setOnTouchListener((view, event) -> {
            RectF displayRect = v.getDisplayRect();
            if (displayRect != null) {
                // When the zoomed picture is larger than the view, ancestors are asked not to
                // intercept, so panning is not taken over by an outer container.
                if (height < displayRect.height()
                        || width < displayRect.width()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            mScaleDetector.onTouchEvent(event);
            mDetector.onTouchEvent(event);
            // Always consumes the event so the PhotoView's default handling never runs.
            return true;
        });
    }

    // 左タップ：次のページ
    // 中央タップ：システムＵＩ切替
    // 右タップ：前ページ
    private void tapped(float x) {

        // While the system UI is shown, any tap only hides it; the bands apply only when it is
        // hidden. Each side band is 20 % of the width: at 1080 px, x < 216 goes to the next page,
        // x > 864 to the previous page, and the rest toggles the UI.
        if(activity.isShowSystemUI()) {
            activity.hideSystemUI();
        } else {
            float left = width * 0.2f;

            if(x < left) {
                activity.nextPage();
            } else {
                float right = width - left;

                if(right < x) {
                    activity.prevPage();
                } else {
                    activity.switchSystemUI();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector result decides: because onDown returns true, the gesture stream is kept,
        // and anything it does not claim goes to View.onTouchEvent.
        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("tate", "[1]tate onDraw start : " + curPageNum);

        // FreeType is initialised lazily on the first draw; if that fails, nothing is drawn at
        // all.
        if(!FontLib.isInitialized()) {
            boolean init = FontLib.initFreeType(getContext());

            if (!init) {
                return;
            }
        }
        if(pageData == null) {
            Log.d("tate", "tate onDraw pageData is null : act=" + (activity != null));
            canvas.drawText("NO DATA", 100, 100, pagePaint);

            return;
        }

        // The first draw after a page arrives but before layout only builds the Paints and returns
        // without drawing the page; no invalidate is issued here, so the text appears on a later
        // draw pass.
        if(paint == null) {
            Log.d("tate", "tate onDraw paint is null");
            initSetting();

            return;
        }

        // The cursor is reset on every draw, so redraws start again from the rightmost column.
        initPos();

        double sx = posX;

        Log.d("tate", "fontSize=" + this.fontSize);
        Log.d("tate", "fontSize=" + paint.getTextSize());

        drawPageNum(canvas);

        // Foreword and postscript labels go in the top-right corner; both are drawn if both flags
        // are set.
        if(pageData.isForeword()) {
            drawPageType(canvas, "まえがき");
        }
        if(pageData.isPostscript()) {
            drawPageType(canvas, "あとがき");
        }

        TPage page = pageData;
        TChar imgTag = page.getImage();

        // An image page draws only its page number and label. The picture itself lives in the
        // separate PhotoView added by setPageData.
        if (imgTag != null) {
            Log.d("tate", "tate onDraw contains image");

            return;

        } else {
            // Clears link state left from a previous draw so that the page starts unlinked.
            disableLink();
        }

        // Each page starts in normal weight; a bold open tag on the page sets bold again while its
        // characters are converted.
        disableBold();


        // Cleared before the presenter runs, because its post-draw callback appends the rectangles
        // for this page.
        displayCharList.clear();

        /// 開発者のみ出力
        if(DevelopUtil.isDeveloper()) {
            Log.d("tate.DEV", "tate onDraw draw pageData > " + pageData.toString());
        }
        List<TLine> lines = pageData.getLines();
        for (int nLine = 0; nLine < lines.size(); nLine++) {
            TLine tl = lines.get(nLine);

            float columns;

            // A line marked for expanded spacing spreads its own characters over the full column
            // height; other lines use the fixed cell count.
            if(tl.isExpandSpace()) {
                columns = (float) Math.ceil(tl.getDisplayCharCount());
            } else {
                columns = (float) Math.ceil(lineLength);
            }

            // 文字サイズ １文字当たり
            charHeightOfCurLine = lastCharHeight / (columns - 1);

            int startX, startY, heigth;

            // posX is the column centre, so subtracting half the font size gives the column's left
            // edge.
            startX = (int) (this.posX - fontSizeHalf);
            startY = (int) this.posY;

            int displayHeight = fontSize;

            // Bottom of the last cell, so heigth - startY is the full column height,
            // lastCharHeight + fontSize.
            heigth = (int) (startY + lastCharHeight + displayHeight);

            // The third value is the cell size minus the pitch; for an expanded line (50 - 86.8)
            // it is negative.
            presenter.setDisplaySettings(fontSize, rubySize, (float) (fontSize - charHeightOfCurLine));
            TChar lastChar = tl.last();
            // True when the column breaks inside a paragraph, that is, when its last character is
            // neither a page break nor a newline. tl.last() is used without a null check, so each
            // line is expected to hold at least one character.
            boolean endsWithLineSplit = ! (lastChar.isNewPage() || lastChar.c.equals("\n"));

            // Each line is configured with data, then position, then calcPosition, before draw
            // paints it.
            presenter.setLineData(convertLineData(tl), endsWithLineSplit);
            presenter.setLinePosition(startX, startY, heigth - startY);
            presenter.calcPosition();

            presenter.draw(canvas);

            // Moves one pitch left and back to the top margin for the next column.
            nextLine();
        }

        debugSpace(sx);
        debugSpace(this.posX + deltaX);

        Log.d("tate", "tate onDraw end");
    }

    /**
     * Example: width 1080, right margin 140 and font 50 put the first column's centre at 1080 -
     * 140 - 25 = 915.
     */
    private void initPos() {
        posX = width - finalMarginHorizontal - (fontSize / 2.0);
        posY = finalMarginVertical;

        Log.d(TAG, "描画 ... 開始X " + posX + " 開始Y " + posY);
    }

    /**
     * Walks the line's characters in order and turns each visible one into a display block, while
     * the pre and post hooks keep the bold and stretch flags current. A link open waits until the
     * next visible character and attaches to its first glyph; a link close attaches to the last
     * glyph already produced. Runs of half-width single characters are merged at the end.
     */
    private List<IDisplayBlock> convertLineData(TLine tl) {
        List<TChar> chars = tl.getData();

        List<IDisplayBlock> list = new ArrayList<>();
        IDisplayChar lastChar0 = null;

        // One close instance is shared by every link on the line, since it carries no per-link
        // data.
        LinkDecorationClose linkDecoClose = new LinkDecorationClose();

        List<IDecoration> openDecorations = new ArrayList<>();
        List<IDecoration> closeDecorations = new ArrayList<>();

        for (TChar tc : chars) {
            onPreParseTChar(tc);

            // Pending opens are attached all together to the first glyph of the next visible
            // block.
            if(tc.isLinkOpen()) {
                LinkDecorationOpen deco = new LinkDecorationOpen(tc.getLinkUrl());
                openDecorations.add(deco);
            }
            else if(tc.isLinkClose()) {
                // A close that comes before any visible character removes the most recent pending
                // open, so an empty link produces no decoration.
                if(lastChar0 == null) {
                    for (int i = openDecorations.size() - 1; i >= 0; i--) {
                        IDecoration decoration = openDecorations.get(i);
                        if (decoration instanceof LinkDecorationOpen) {
                             openDecorations.remove(decoration);
                             break;
                        }
                    }
                } else {
                    lastChar0.addDecoration(linkDecoClose);
                    Log.d("add close deco", lastChar0.getText());
                }
            }

            IDisplayBlock chunk;
            // Zero-width entries such as tags draw nothing, but the post hook still runs so that a
            // bold close or the end of a stretch takes effect; pending link opens stay queued for
            // the next visible character.
            if (tc.displayLength == 0) {
                // 表示されないタグ相当は表示なし
                onPostParseTChar(tc);
                continue;
            }

            // Tate-chu-yoko uses the first two chars of tc.c as horizontal glyphs in one block;
            // tc.c must hold at least two chars, and any further chars are not shown.
            if(tc.isTateChuYoko()) {


                List<IDisplayChar> glyphList = new ArrayList<>();
                String c = tc.c;
                String s0 = c.substring(0, 1);
                String s1 = c.substring(1, 2);
                glyphList.add(createGrlyph(s0, bold, false, true, paint));
                glyphList.add(createGrlyph(s1, bold, false, true, paint));
                chunk = new TatechuyokoDisplayBlock(glyphList);
                list.add(chunk);
            } else {
                // Each base kanji becomes its own block and the furigana becomes a list of small
                // glyphs, so the ruby block can spread the reading over its base.
                if(tc.isRuby()) {
                    List<IDisplayBlock> base = new ArrayList<>();
                    List<IDisplayChar> upper = new ArrayList<>();
                    {
                        String rubyKanji = tc.rubyKanji;
                        for (int i = 0; i < rubyKanji.length(); ) {
                            IDisplayChar glyph = null;

                            int next = i + 1;
                            String k = rubyKanji.substring(i, next);
                            glyph = createGrlyph(k, bold, isStretch(), false, paint);
                            SingleDisplayBlock chunk1 = new SingleDisplayBlock(glyph);
                            base.add(chunk1);

                            i = next;
                        }
                        // Switches FontLib's global metrics to the ruby paint while the furigana
                        // glyphs are created, and restores the main font afterwards; glyphs
                        // created between the two calls see ruby metrics.
                        setFontSize(rubySize, rubyPaint);
                        String furigana = tc.rubyFurigana;
                        for (int i = 0; i < furigana.length(); ) {
                            IDisplayChar glyph = null;
                            int next = i + 1;
                            String k = furigana.substring(i, next);
                            // Furigana are never bold or stretched, whatever the current flags
                            // are.
                            glyph = createGrlyph(k, false, false, false, rubyPaint);

                            upper.add(glyph);
                            i = next;
                        }
                        setFontSize(fontSize, paint);
                    }

                    chunk = new RubyDisplayBlock(base, upper);
                    list.add(chunk);
                } else {
                    IDisplayChar glyph = null;

                    glyph = createGrlyph(tc.c, bold, isStretch(), false, paint);
                    chunk = new SingleDisplayBlock(glyph);
                    list.add(chunk);
                }
            }


            // Decorations attach to glyphs rather than blocks, so a link that starts or ends
            // inside a ruby or tate-chu-yoko block marks its first or last glyph.
            IDisplayChar first = chunk.getFirstChar();

            lastChar0 = chunk.getLastChar();

            for (IDecoration openDeco : openDecorations) {

                Log.d("add open deco", first.getText());
                first.addDecoration(openDeco);
            }

            for (IDecoration closeDeco : closeDecorations) {
                lastChar0.addDecoration(closeDeco);
            }

            // Cleared after each visible block so that each decoration attaches exactly once.
            openDecorations.clear();
            closeDecorations.clear();


            onPostParseTChar(tc);
        }

        connectHalfChar(list);

        return list;
    }

    // 連続する半角文字のブロックを一つの HankakuDisplayBlock にまとめる
    private void connectHalfChar(List<IDisplayBlock> list) {

        boolean changed = false;

        List<IDisplayBlock> list2 = new ArrayList<>();
        List<IDisplayChar> hankakuBuff = null;
        for (int i = 0; i < list.size(); i++) {
            IDisplayBlock chunk = list.get(i);
            SingleDisplayBlock chunk1;
            boolean needAdd = false;
            if (chunk instanceof SingleDisplayBlock) {
                chunk1 = ((SingleDisplayBlock) chunk);
                IDisplayChar char1 = chunk1.getChar();
                if (TextParser.isRealHankakuContainsHalfSpace(char1.getText())) {
                    needAdd = true;
                    if (hankakuBuff == null) {
                        hankakuBuff = new ArrayList<>();
                        changed = true;
                    }
                    hankakuBuff.add(char1);
                }
            }
            // The i + 1 == size check flushes a run that reaches the end of the line, because no
            // later block would trigger the flush.
            if (needAdd == false || i + 1 == list.size()) {
                if (hankakuBuff != null) {
                    HankakuDisplayBlock chunk2 = new HankakuDisplayBlock(hankakuBuff);
                    list2.add(chunk2);
                    hankakuBuff = null;
                }
            }
            if (needAdd == false) {
                list2.add(chunk);
            }
        }

        // The caller's list is replaced in place only when at least one run was found.
        if (changed) {
            list.clear();
            list.addAll(list2);
        }
    }

    /**
     * Builds a glyph from Paint measurements when the glyph cache has none. The alignment comes
     * from FontLib's rules for the first code point, and half-width text gets its advances swapped
     * when it is drawn rotated.
     */
    private DrawTextDisplayChar createDrawTextDisplayChar(String s, boolean isBold, boolean isStretch, boolean isVertical, Paint paint) {

        DrawTextDisplayChar.Align align = null;
        float mAdvance = FontLib.getFontSize();
        float advanceForDraw = mAdvance;
        float mAdvanceForHeight = mAdvance;
        DrawTextDisplayChar displayChar = null;

        if(isVertical) {
            String firstCharForCodePoint = StringUtil.getFirstCharForCodePoint(s);
            if (FontLib.needRotate(firstCharForCodePoint)
                    || FontLib.needRotateBottom(firstCharForCodePoint)
                    || FontLib.needRotateVerticalCenter(firstCharForCodePoint)) {
                align = DrawTextDisplayChar.Align.ROTATION;
            } else if (FontLib.needRotateCenter(firstCharForCodePoint)) {
                align = DrawTextDisplayChar.Align.ROTATE_CENTER;
            } else if (FontLib.needReverse(firstCharForCodePoint)) {
                align = DrawTextDisplayChar.Align.REVERSE;
            } else if(FontLib.needToRight(firstCharForCodePoint)) {
                align = DrawTextDisplayChar.Align.TO_RIGHT;
            }
        }

        boolean isDrawRotated = align == DrawTextDisplayChar.Align.ROTATION || align == DrawTextDisplayChar.Align.ROTATE_CENTER;

        // Half-width text takes its real width; a rotated one keeps the full cell for drawing and
        // uses the measured width as its height. Example: 'A' measuring 28 in a 50 px cell is 50
        // wide and 28 tall when rotated, and 28 wide and 50 tall when upright.
        if(TextParser.isRealHankakuContainsHalfSpace(s)) {
            float halfWidth = paint.measureText(s);
            advanceForDraw = halfWidth;
            if(isDrawRotated) {
                advanceForDraw = mAdvanceForHeight;
                mAdvanceForHeight = halfWidth;
            } else {
                advanceForDraw = halfWidth;
            }
        }

        float mHeight = mAdvanceForHeight;

        // A stretched glyph's height is multiplied by stretchHeight, giving 100 for a 50 px cell.
        if(isStretch) {
            mHeight = mAdvanceForHeight * stretchHeight;
        }

        float measureText = paint.measureText(s);

        // Full-width glyphs narrower than the cell with no other alignment are centred; a 40 px
        // glyph in a 50 px cell gets CENTER.
        if(measureText < mAdvance) {
            if(!TextParser.isRealHankakuContainsHalfSpace(s)) {
                if(align == null) {
                    Log.d("test126", s + " ad < size " + measureText);
                    align = DrawTextDisplayChar.Align.CENTER;
                }
            }
        }

        displayChar = new DrawTextDisplayChar(s, align, advanceForDraw, mHeight, measureText);
        displayChar.setBold(isBold);
        if(isStretch) {
            displayChar.setStretch(stretchHeight);
        }

        return displayChar;
    }

    /**
     * isHorizontal is true only for tate-chu-yoko glyphs; vertical text is first swapped for its
     * vertical substitute. The cache is tried before the Paint-based builder, and the chosen Paint
     * is attached to either result.
     */
    private IDisplayChar createGrlyph(String s, boolean isBold, boolean isStretch, boolean isHorizontal, Paint paint) {

        IDisplayChar displayChar = null;

        boolean isVertical = true;
        if(isHorizontal) {
            isVertical = false;
        } else {
            s = FontLib.substituteChar(s);
        }
        displayChar = glyphRepository.getVerticalGlyph(s, isBold, isStretch, isVertical);

        if(displayChar != null) {
            if(isStretch) {
                // Cached glyphs always get a stretch of 2 here, matching the only non-zero value
                // enableStretch sets.
                displayChar.setStretch(2);
            }
        }

        if(displayChar == null) {
            displayChar = createDrawTextDisplayChar(s, isBold, isStretch, isVertical, paint);
        }

        displayChar.setPaint(paint);

        // Half-width glyphs in a vertical column advance by their own width instead of a full
        // cell.
        if(!isHorizontal) {
            if(TextParser.isRealHankakuContainsHalfSpace(s)) {
                displayChar.useAdvanceForHeight(true);
            }
        }

        return displayChar;
    }

    private void disableStretch() {
        stretchHeight = 0;
    }

    private void enableStretch() {
        stretchHeight = 2;
    }

    private boolean isStretch() {
        return stretchHeight > 0;
    }

    /**
     * String.trim removes only chars up to U+0020, so the full-width space needs its own check.
     */
    private boolean isBlank(String s) {
        if (s.trim().isEmpty()) {
            return true;
        }
        if ("　".equals(s)) {
            return true;
        }
        return false;
    }

    /**
     * The size argument goes only to FontLib; the metrics come from the Paint as it is, so
     * rubyPaint yields ruby metrics because its text size was already set.
     */
    private void setFontSize(int fontSize, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        this.fontAscent = fontMetrics.ascent;
        this.fontDescent = fontMetrics.descent;
        FontLib.setFontSize(fontSize, this.fontAscent, this.fontDescent);
    }

    /**
     * Bold is switched on before the tag character is converted and off after, so the character
     * that carries the open or close is itself bold.
     */
    private void onPreParseTChar(TChar tc) {

        if(tc.isBoldOpen()) {
            enableBold();
        }

        // combination == 1 stretches only that single character; onPostParseTChar turns it off
        // again.
        if(tc.combination == 1) {
            enableStretch();
        }
    }

    private void onPostParseTChar(TChar tc) {

        if(tc.isBoldClose()) {
            disableBold();
        }
        if(tc.combination == 1) {
            disableStretch();
        }
    }

    private void debugSpace(double sx) {

        Log.d("tate", String.format("位置X %f (=左端距離) , 右端距離 %f", sx, width - sx));
    }

    private void nextLine() {
        posX -= deltaX;
        // posY returns to the top margin, not to zero.
        posY = finalMarginVertical;
    }

    /**
     * A newline records the index after it in nlIdx and moves no cursor. Any other character is
     * drawn at the cursor, advances posY by its drawn height and records a hit rectangle.
     */
    private boolean drawChar(Canvas canvas, String c, Paint paint) {

        int startY = (int) posY;

        if (c.equals("\n")) {
            nlIdx = charAt + 1;
            return true;
        }

        if(debugMode && forceDrawText) {
            canvas.drawText(c, (float) posX, (float) posY, paint);
            posY += fontSize;
            addDisplayChar(c, (int) posX, startY, (int) (posX + fontSize), (int) posY);
        } else {

            double drawHeight = drawTextAlt(canvas, c, (int) Math.round(posX), (int) Math.round(posY), paint, fontSize);
            posY += drawHeight;
            addDisplayChar(c, (int) posX, startY, (int) (posX + fontSize), (int) posY);
        }


        return true;
    }

    /**
     * Places the counter 15 px in from the bottom-left. The ascent is negative, so subtracting
     * half of ascent + descent centres the text; with a 36 px size, ascent -33 and descent 9, y =
     * height - 18 - 15 + 12 = height - 21.
     */
    private void drawPageNum(Canvas canvas) {
        float mTextSize = pagePaint.getTextSize();
        Paint.FontMetrics fontMetrics = pagePaint.getFontMetrics();
        float offset = fontMetrics.ascent + fontMetrics.descent;

        float x = 15;
        float y = height - mTextSize / 2f - 15 - offset / 2f;
        String curPageStr = curPageNum + "/" + getMaxPageNum();
        canvas.drawText(curPageStr, x, y, pagePaint);
    }

    private void drawPageType(Canvas canvas, String type) {
        float mTextSize = pagePaint.getTextSize();
        // Width is estimated as one full square per character, so "まえがき" at 36 px is taken as 144
        // px wide and right-aligned 15 px from the edge.
        float textWidth = type.length() * mTextSize;

        float x = width - 15 - textWidth;

        Paint.FontMetrics fontMetrics = pagePaint.getFontMetrics();
        float offset = fontMetrics.ascent + fontMetrics.descent;
        float y = 15 + mTextSize / 2f - offset / 2f;
        canvas.drawText(type, x, y, pagePaint);
    }

    private boolean drawRuby(Canvas canvas, String s, Paint paint, double posX, double posY) {

        drawTextAlt(canvas, s, (int) Math.round(posX), (int) Math.round(posY), paint, rubySize);

        return true;
    }

    /**
     * Draws one vertical glyph and returns how far posY should move. Half-width and full-width
     * spaces return half or all of the pitch without drawing. When FontLib reports 1, the glyph is
     * drawn by Paint, rotated when the font rules ask for it; a negative result throws; otherwise
     * the FreeType bitmap is drawn at its bearing offsets.
     */
    private double drawTextAlt(Canvas canvas, String s, int posX, int posY,  Paint paint, float cellSize) {

        int style = getStyle();

        Paint targetPaint = paint;

        if(s.equals(" ")) {
            return charHeightOfCurLine / 2;
        }

        if(s.equals("　")) {
            return charHeightOfCurLine;
        }


        s = FontLib.substituteChar(s);
        FontLib.GlyphBitmap gb = new FontLib.GlyphBitmap();

        int imgExist = FontLib.getGlyph(s, gb, style, ORIENTATION_VERTICAL);
        // A non-negative result with an empty bitmap is treated like the Paint case, so glyphs
        // without ink still draw through Paint.
        if(imgExist >= 0 && gb.height <= 0 && gb.width <= 0) {
            imgExist = 1;
        }

        if (imgExist == 1) {
            if (FontLib.needRotate(s) || FontLib.needRotateCenter(s)) {
                Log.d("tate", "drawText rotate =" + s);
                Paint.FontMetrics fontMetrics = targetPaint.getFontMetrics();
                // Shifts the baseline by half of ascent + descent so that the rotated text is
                // centred on the column axis.
                float baseY2 = (float) posY - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                canvas.save();
                canvas.rotate(90, (float) posX, (float) posY);
                canvas.drawText(s, posX, baseY2, targetPaint);
                canvas.restore();
            } else {
                Paint.FontMetrics fontMetrics = targetPaint.getFontMetrics();
                float offset = fontMetrics.ascent + fontMetrics.descent;
                // posX is the column centre, so half a cell is subtracted to reach the left edge,
                // and the baseline is placed so the text sits centred in the cell.
                float x = posX - cellSize / 2;
                float y = posY + cellSize / 2 - offset / 2f;
                canvas.drawText(s, x, y, targetPaint);
            }
            return charHeightOfCurLine;
        } else if (imgExist < 0) {
            throw new RuntimeException("フォント処理エラー : " + imgExist);
        }

        if(s.equals(" ")) {
            return cellSize / 2;
        }

        try {
            canvas.drawBitmap(stretchChar(gb, FontLib.getBitmapConsideringSelfRotate(s, gb)),
                    posX + gb.bearingX, posY + gb.bearingY, targetPaint);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            Log.d("tate", "error at " + s);
        }

        double advance = gb.advance;

        // Without stretching, the advance is capped at the cell size, then the spacing between
        // pitch and cell is added; advance 48, pitch 86.8 and cell 50 give 48 + 36.8 = 84.8.
        if (stretchHeight == 0 && advance > cellSize) {
            advance = cellSize;
        }

        advance += (charHeightOfCurLine - cellSize);

        int length = s.getBytes().length;

        return advance;
    }

    private int getStyle() {

        if (this.bold) {
            return STYLE_BOLD;
        }

        return STYLE_NORMAL;
    }

    /**
     * Scales the bitmap's height, not its width, to pitch * stretchHeight and writes the new
     * height into gb's height and advance, so that the caller's returned advance covers the
     * stretched glyph; a pitch of 50 gives 100.
     */
    private Bitmap stretchChar(FontLib.GlyphBitmap gb, Bitmap src) {
        if(stretchHeight > 0) {

            int newHeight = (int) (charHeightOfCurLine * stretchHeight);
            Bitmap stretched = Bitmap.createScaledBitmap(src, src.getWidth(), newHeight, true);
            src = stretched;
            {
                Log.d("TategakiTextView", "引き伸ばし " + gb);
                gb.height = newHeight;
                gb.advance = newHeight;
            }
        }
        return src;
    }

    private void debugPrintCharBoxHalf(Canvas canvas, int x, int y) {
    }

    /**
     * Logs glyph metrics only in debug mode.
     */
    private void debugPrint(String text, FontLib.GlyphBitmap gb) {
        if(!debugMode) {
            return;
        }

        String format = "Bitmap %s 横%s 縦%s BX%s BY%s : fs%s";

        String s = String.format(format, text,
                gb.width, gb.height, gb.bearingX, gb.bearingY, fontSizeHalf);

        Log.d(TAG, s);
    }

    /**
     * Draws one tate-chu-yoko glyph horizontally. When FontLib reports 1, Paint draws it shifted
     * 15 % of the cell left and up (7.5 px for a 50 px cell). Otherwise the bitmap is centred in a
     * half or full cell, with 0.9 of the cell used as the baseline.
     */
    private double drawTextAltForHorizontalText(Canvas canvas, String s, int posX, int posY, Paint paint, float cellSize) {
        int style = getStyle();
        boolean hankaku = TextParser.isRealHankaku(s);
        FontLib.GlyphBitmap gb = new FontLib.GlyphBitmap();
        int imgExist = FontLib.getGlyph(s, gb, style, ORIENTATION_HORIZONTAL);

        if (imgExist == 1) {
            double height = charHeightOfCurLine;

            double hanakakuOffset  = cellSize * 0.15;
            canvas.drawText(s, (float) (posX - cellSize / 2.0 - hanakakuOffset), (float) (posY + paint.getTextSize() - hanakakuOffset), paint);

            return height;
        } else if (imgExist < 0) {
             throw new RuntimeException("フォント処理エラー : " + imgExist);
        } else {

            float drawedCellSize = hankaku ? cellSize / 2 : cellSize;

            if(s.equals(" ")) {
                return cellSize / 2;
            }

            if (gb.height <= 0 && gb.width <= 0) {
                return charHeightOfCurLine;
            }

            try {
                Bitmap bm = FontLib.getBitmap(gb);
                // Example: a half-width glyph 20 px wide in a 50 px cell has a drawn cell of 25,
                // diff 2.5 and an x offset of -22.5 from the column centre.
                float diff = (drawedCellSize - gb.width) / 2f;
                float widthOffset = - cellSize / 2f + diff;
                float heightOffset = cellSize * 0.9f;
                canvas.drawBitmap(bm, posX + widthOffset, posY + heightOffset - gb.bearingY, paint);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.d("tate", "error at " + s);
            }

            int length = s.getBytes().length;

            double advance = gb.advance;

            return advance;
        }
    }

    private List<FontLib.GlyphBitmap> getHorizontalGlyphBitmapList(List<String> sList) {
        List<FontLib.GlyphBitmap> gbList = new ArrayList<>();

        for (String s : sList) {
            FontLib.GlyphBitmap gb = getHorizontalGlyphBitmap(s);
            gbList.add(gb);
        }

        return gbList;
    }

    /**
     * Returns null when the font leaves the glyph to Paint, which is how drawTatechuYoko2 tells
     * the two drawing paths apart.
     */
    private FontLib.GlyphBitmap getHorizontalGlyphBitmap(String s) {
        int style = getStyle();
        FontLib.GlyphBitmap gb = new FontLib.GlyphBitmap();
        int imgExist = FontLib.getGlyph(s, gb, style, ORIENTATION_HORIZONTAL);
        if (imgExist == 1) {
            gb = null;
        } else if (imgExist < 0) {
             throw new RuntimeException("フォント処理エラー : " + imgExist);
        }
        return gb;
    }

    /**
     * Places two characters side by side, centred on posX. The first pass adds up their advances
     * and the largest ascent and descent; the second pass draws the bitmaps from the centred
     * start. Glyphs the font leaves to Paint are drawn in the first pass at the view's cursor and
     * count as half a font size.
     */
    private void drawTatechuYoko2(Canvas canvas, String s, Paint paint, double posX, double posY) {

        if(s.length() < 2) {
            return ;
        }

        String s0 = s.substring(0, 1);
        String s1 = s.substring(1, 2);

        List<String> stringList = new ArrayList<>();
        stringList.add(s0);
        stringList.add(s1);
        List<FontLib.GlyphBitmap> gbList = getHorizontalGlyphBitmapList(stringList);
        int desc = 0;
        int totalAdvance = 0;
        int asc = 0;
        int mDesc = 0;
        int count = 0;

        for (FontLib.GlyphBitmap gb : gbList) {

            if(gb == null) {
                Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
                String text = stringList.get(count);
                float x0 = (float) (this.posX - fontSize / 2);
                float baseY2 = (float) (this.posY + fontSize / 2
                        - (fontMetrics.ascent + fontMetrics.descent) / 2f);

                canvas.drawText(text, x0 + totalAdvance, baseY2, this.paint);
                totalAdvance += fontSizeHalf;
            } else {
                totalAdvance += gb.advance;
                mDesc = gb.height - gb.bearingY;
                asc = Math.max(asc, gb.bearingY);
                desc = Math.max(desc, mDesc);
            }

            count++;
        }

        float startX = (float) (posX - totalAdvance / 2);
        count = 0;

        float maxHeight = asc + desc;

        // Centres the combined ink height in the cell: font 50, ascent 30 and descent 6 give an
        // offset of 25 - 18 = 7 and a baseline at posY + 37.
        float offsetY = (fontSizeHalf - maxHeight / 2f);
        float baseY2 = (float) (offsetY + posY + asc);
        if(debugMode) {
            Log.d("TategakiTextView", String.format("asc %d, desc %d, maxHeight %.0f, offsetY %.0f, baselineY %.0f",
                    asc, desc, maxHeight, offsetY, baseY2));
        }
        for (FontLib.GlyphBitmap gb : gbList) {
            if(gb == null) {
                startX += fontSizeHalf;
            } else {
                if(count == 0) {
                    debugPrintCharBoxHalf(canvas, (int) posX, (int) posY);
                    debugPrint(s0, gb);
                } else if(count == 1) {
                    debugPrintCharBoxHalf(canvas, (int) posX + fontSizeHalf, (int) posY);
                    debugPrint(s1, gb);
                }
                count++;
                float baseY3 = baseY2 -  gb.bearingY;
                canvas.drawBitmap(FontLib.getBitmap(gb), startX + gb.bearingX, baseY3, this.paint);
                startX += gb.advance;
            }
        }

    }

    /**
     * Draws a horizontal run and records its hit rectangle, which is one font size tall and as
     * wide as the returned advance.
     */
    private double drawTateChuYoko(Canvas canvas, String s, Paint paint, double posX, double posY) {

        double advance = drawTextAltForHorizontalText(canvas, s, (int) Math.round(posX), (int) Math.round(posY), paint, fontSize);

        int start1 = (int) posX;
        int startY1 = (int) posY;
        int end1 = (int) (posX + advance);
        int end2 = startY1 + fontSize;

        addDisplayChar(s, start1, startY1, end1, end2);

        return advance;
    }

    /**
     * Callers pass the column centre as left, so half a font size is subtracted from both sides;
     * posX 915 with font 50 gives a rectangle from 890 to 940. The current linkUrl is stored with
     * it, so link state must be set before the glyph is recorded.
     */
    private void addDisplayChar(String c, int left, int startY2, int right, int bottom) {
        int offsetY = fontSize / 2;

        DisplayChar mDc = new DisplayChar();
        mDc.c = c;

        mDc.rect = new Rect(left - offsetY, startY2, right - offsetY, bottom);
        mDc.linkUrl = linkUrl;

        this.displayCharList.add(mDc);
    }

    /**
     * Takes absolute edges from the presenter's glyph, so no shift is applied; the link captured
     * is whatever LinkDecorationOpen set before this glyph was drawn.
     */
    private void addDisplayChar2(String s1, int start, int startY, int nextX, int charBottom) {
        DisplayChar mDc;
        mDc = new DisplayChar();
        mDc.c = s1;
        mDc.rect = new Rect(start, startY, nextX, charBottom);
        mDc.linkUrl = linkUrl;
        this.displayCharList.add(mDc);
    }

    private void enableBold() {
        bold = true;
        glyphRepository.setStyle(GlyphRepository.Style.BOLD);
    }

    private void disableBold() {
        bold = false;
        glyphRepository.setStyle(GlyphRepository.Style.NORMAL);
    }

    private void disableLink() {
        linkUrl = null;
    }

    private void enableLink(String linkUrl) {

        this.linkUrl = linkUrl;
    }


    /**
     * Stores the raw spec sizes whatever their mode, then rebuilds the whole layout, Paints and
     * parser on every measure pass before notifying the listener.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        initSetting();

        Log.d("tate", "onMeasure " + width + " : " + height);

        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasure(width, height);
        }
    }

    /**
     * Derives the layout from size, font and spacing. Example with a 1080x1920 view, font 50, 150
     * %, ruby cap 25 and 100 px margins: pitch 75, ruby 25, 34 cells, 11 columns, vertical margin
     * (1920 - 1700) / 2 = 110 and horizontal margin (1080 - 800) / 2 = 140. Before layout (height
     * 0) it does nothing, and paint stays null.
     */
    public void initSetting() {

        if (height <= 0) return;

        lineSpacePixel = calcLineSpacePixcel(fontSize, lineSpacePercent);

        Log.d("tate", "lineSpacePercent=" + lineSpacePercent);
        Log.d("tate", "lineSpacePixel=" + lineSpacePixel);

        // Ruby uses the spacing above 100 %: 150 % of 50 gives 25. A percentage below 100 makes
        // this value negative.
        rubySize = (int) (this.fontSize * ((lineSpacePercent - 100) / 100f));
        rubySize = Math.min(rubySize, maxRubySize);

        // Space left in the pitch after the text and ruby. If any remains, the ruby margin is 10 %
        // of the font, limited to half the leftover: at 170 % the pitch is 85, ruby 25, leftover
        // 10, so the margin is 5.
        int absPadding = lineSpacePixel - fontSize - rubySize;
        int rubyMargin = 0;

        if(absPadding > 0) {
            rubyMargin = (int) (fontSize * 0.1);
            if(absPadding <= rubyMargin * 2) {
                rubyMargin = absPadding / 2;
            }
        }

        TategakiTextView.rubyMargin = rubyMargin;

        Log.d("tate", "rubySize=" + rubySize);
        Log.d("tate", "rubyMargin=" + rubyMargin);


        lineLength = calcCharCount(height, fontSize, marginVertical);
        lineCnt = calcLineCount(width, fontSize, lineSpacePercent, marginHorizontal);

        double lineHeight = fontSize * lineLength;
        // The cast applies to the difference before the integer division by 2.
        finalMarginVertical = (int) (height - lineHeight) / 2;
        lastCharHeight = lineHeight - fontSize;

        deltaX = lineSpacePixel;

        // Width actually used by the columns, one font width plus the pitches between column
        // centres: 50 + 10 * 75 = 800.
        double lineHeight2 = fontSize + (lineCnt - 1) * deltaX;
        finalMarginHorizontal = (int) (width - lineHeight2) / 2;

        Log.d("tate", "lineCnt = " + lineCnt);
        Log.d("tate", "deltaX = " + deltaX);


        Log.d(TAG, "画面高さ " + height);
        Log.d(TAG, "画面幅 " + width);
        Log.d(TAG, "文字サイズ " + fontSize);
        Log.d(TAG, "行送り " + deltaX);
        Log.d(TAG, "行数 " + lineCnt);
        Log.d(TAG, "行の描画に使う幅 " + lineHeight2);
        Log.d(TAG, "最終的な左右マージン " + finalMarginHorizontal);
        Log.d(TAG, "行の文字数 " + lineLength);
        Log.d(TAG, "行の描画に使う高さ " + lineHeight);
        Log.d(TAG, "最終的な上下マージン " + finalMarginVertical);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setColor(textColor);

        // The page counter, link and ruby Paints copy the main Paint, so they share its colour,
        // anti-aliasing and style before their own changes.
        pagePaint = new Paint(paint);
        pagePaint.setTextSize(DevelopUtil.convertDpToPx(getContext(), 12));
        pagePaint.setTypeface(Typeface.SERIF);
        pagePaint.setStrokeWidth(0.1f);

        linkPaint = new Paint(paint);
        linkPaint.setColor(this.linkColor);

        rubyPaint = new Paint(paint);
        rubyPaint.setTextSize(rubySize);

        debugPaint = new Paint();
        debugPaint.setColor(Color.argb(150, 0, 0, 255));
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(1);

        textParser = new TextParser();
        textParser.setSize((int) this.lineCnt, this.lineLength, this.fontSize);

        // Called last, so FontLib's global metrics match the new main Paint.
        setFontSize(this.fontSize, paint);

        Log.d("tate", "init fontSize=" + this.fontSize);

    }

    public void setActivity(TategakiActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears text and stores the page. An image page resolves the picture URL against the episode
     * URL, creates the PhotoView if needed, loads it with Glide sending the episode URL as the
     * Referer header, and remembers the image's link. A text page removes any PhotoView from the
     * parent. The view is not invalidated here.
     */
    public void setPageData(TextParser.TPage pageData) {

        Log.d("ttv", "set page data(ttv)");
        this.pageData = pageData;
        this.text = null;

        if(pageData == null) {
            Log.d("ttv", "page data is null");
            return;
        }

        // 表示範囲に画像を含む場合
        TChar imgTag = pageData.getImage();

        String uriStr;
        if (imgTag != null) {

            uriStr = imgTag.getImageUrl();
            String fullPath = UrlFixUtil.getFullPath(activity.ep.url, uriStr);

            if (imageView == null) {
                imageView = addImageViewToParent();
            }

            String parentUrl = activity.ep.url;

            GlideUrl glideUrl = new GlideUrl(fullPath, new LazyHeaders.Builder()
                    .addHeader("Referer", parentUrl)
                    .build());
            Glide.with(this).load(glideUrl).placeholder(R.drawable.gazou_nasi).into(imageView);
            linkUrlOfImageView = imgTag.getLinkUrl();
        } else {
            if (imageView != null) {

                ViewGroup linear = (ViewGroup) getParent();

                linear.removeView(imageView);
                imageView = null;
            }
        }
    }

    private void incrementCharAt() {
        charAt += codePointLength;
    }

    /**
     * Moves idx forward by cnt code points and stops at the end of text; a supplementary character
     * counts as one but moves idx by 2. text must not be null.
     */
    private int moveForwardByCharCount(int idx, int cnt) {

        int len = cnt;

        while (len > 0 && text.length() > idx) {

            char[] chars = Character.toChars(text.codePointAt(idx));
            int codeLen = chars.length;
            idx += codeLen;
            len--;
        }
        return idx;
    }

    /**
     * rowNo is 1-based, counted from the rightmost column as getRowNoAtPointX returns it; negative
     * input returns null.
     */
    public TextParser.TLine.CharacterPosition createCharPos(int rowNo, float charPos) {

        if(rowNo < 0 || charPos < 0) {
            return null;
        }
        List<TLine> lines = pageData.getLines();
        if(rowNo > lines.size()) {
            return null;
        }
        TLine line = lines.get(rowNo - 1);
        TLine.CharacterPosition cp = line.createCharPos(charPos);

        if(cp != null) {
            Log.d(TAG, "選択文字 = " + cp.text);
        }


        return cp;
    }

    /**
     * Quantises y to half-character steps: with pitch 50, p is 25, so y 130 above a margin of 0
     * gives 130 / 25 = 5.2, truncated to 5, which is 2.5. Points above the top margin or past
     * lineLength * 2 return -1.
     */
    public float getCharPosAtPointY(float y) {
        float adjY = y - finalMarginVertical;
        if(adjY < 0) {
            Log.d(TAG, "対象文字 = 範囲外");
            return -1;
        }
        float p = (float) (charHeightOfCurLine / 2.0);
        float max = lineLength * 2;
        float charPos = (int) (adjY / p) / 2f;
        if(charPos > max) {
            Log.d(TAG, "対象文字 = 範囲外");
            return -1;
        } else {
            Log.d(TAG, "対象文字 = " + charPos);
            return charPos;
        }
    }

    /**
     * Scans the column bands from the left; each band reaches 30 % of a font size past both sides
     * of its column, and the first band that contains x wins. Example: margin 140 and x 300 give
     * adjX 160, which falls in band 2 (135 to 215), so the row is 11 - 2 = 9. A point left of a
     * band's start, or past every band, returns -1.
     */
    public int getRowNoAtPointX(float x) {

        float adjX = x - finalMarginHorizontal;

        Range range;
        int seek = 0;
        while(seek < this.lineCnt) {
            int start = (int) (lineSpacePixel * seek - fontSize * 0.3);
            int end = (int) (lineSpacePixel * seek + fontSize + fontSize * 0.3);
            range = new Range(start, end);
            if (range.contains((int) adjX)) {
                return (int) (lineCnt - seek);
            } else if (adjX < range.begin) {
                return -1;
            }
            seek++;
        }

        return -1;
    }



    /**
     * Joins the previous, current and next lines so that a word crossing a column break can still
     * be found, and shifts charPos by the previous line's length. Word boundaries come from a
     * Japanese BreakIterator, and the word's start and end are mapped back to row positions.
     * charPos must fall inside the joined text, or the logging substring throws.
     */
    public PageSelection getWordsSelection(int rowNo, int charPos) {

        List<TLine> lines = pageData.getLines();
        TLine before = null;
        String beforeText = "";
        if (rowNo > 1) {
            before = lines.get(rowNo - 2);
            beforeText = before.getDisplayString();
            charPos += beforeText.length();
        }
        TLine cur = lines.get(rowNo - 1);
        String curText = cur.getDisplayString();
        String mergeText = beforeText + curText;
        Range curRange = new Range(beforeText.length(), mergeText.length());
        TLine after = null;
        String afterText = "";
        if (rowNo < lines.size()) {
            after = lines.get(rowNo);
            afterText = after.getDisplayString();
            mergeText += afterText;
        }
        Log.d(TAG, "merge : " + mergeText);
        Log.d(TAG, "index : " + mergeText.substring(charPos, charPos + 1));

        BreakIterator iterator = BreakIterator.getWordInstance(Locale.JAPAN);
        iterator.setText(mergeText);

        int start = iterator.first();
        int end = iterator.next();

        while (end != BreakIterator.DONE) {
            if (start <= charPos && charPos < end) {
                Log.d(TAG, "words : " + mergeText.substring(start, end));
                PagePosition begin = getPagePosition(before, cur, after, curRange, rowNo, start);
                PagePosition fin = getPagePosition(before, cur, after, curRange, rowNo, end);
                return new PageSelection(begin, fin);
            }
            start = end;
            end = iterator.next();
        }

        return null;
    }

    /**
     * Chooses the line an index of the joined text belongs to: the current line's half-open range,
     * then the earlier line, and otherwise the following line. An index exactly at the end of the
     * current range goes to the following line when there is one, and null is returned when no
     * line qualifies.
     */
    private PagePosition getPagePosition(TLine before, TLine cur, TLine after,
                                         Range curRange, int beforeRowNo, int i) {

        if(curRange.contains(i)) {
            return new PagePosition(beforeRowNo, cur.createCharPosFromIndex(i));
        } else if(i < curRange.begin && before != null) {
            return new PagePosition(beforeRowNo -1, before.createCharPosFromIndex(i));
        } else if(after != null) {
            return new PagePosition(beforeRowNo + 1, after.createCharPosFromIndex(i));
        } else {
            return null;
        }
    }

    /**
     * Half-open range: begin is included and end is not.
     */
    private class Range {
        public int begin;
        public int end;

        Range(int s, int e) {
            begin = s;
            end = e;
        }

        public boolean contains(int charPos) {
            return begin <= charPos && charPos < end;
        }
    }

    /**
     * The tapped glyph's position in displayCharList is used as an index into the joined display
     * text, which lines up only while each entry holds one UTF-16 char; the returned word is
     * rebuilt from the same list positions.
     */
    public DisplayCharSelection getWordAtPoint(int x, int y) {
        DisplayChar dc = getDisplayCharAtPoint(x, y);
        if(dc == null) {
            return null;
        }
        Log.d(TAG, "選択した文字 = " + dc.c);
        String text = getDisplayText();

        int index = getIndexOfDisplayChar(dc);

        BreakIterator iterator = BreakIterator.getWordInstance(Locale.JAPAN);
        iterator.setText(text);

        int start = iterator.first();
        int end = iterator.next();

        while (end != BreakIterator.DONE) {

            if (start <= index && index < end) {
                Log.d(TAG, "words  : " + text.substring(start, end));

                DisplayCharSelection afterDcs = getDisplayCharSelection(start, end);
                Log.d(TAG, "words' : " + afterDcs.text());

                return afterDcs;

            }

            start = end;
            end = iterator.next();
        }

        return null;
    }

    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();
        for (DisplayChar dc : displayCharList) {
            sb.append(dc.c);
        }
        return sb.toString();
    }

    /**
     * DisplayChar does not override equals, so this finds the exact instance.
     */
    private int getIndexOfDisplayChar(DisplayChar dc) {
        return displayCharList.indexOf(dc);
    }

    /**
     * Index 0 is the leftmost column.
     */
    private int getXOfRowIdx(int idx) {
        return (int) (finalMarginHorizontal + deltaX * idx);
    }

    private int getYOfCharPos(float pos) {
        return (int) (finalMarginVertical + (charHeightOfCurLine * pos));
    }

    /**
     * Turns the 1-based row counted from the right into a column index from the left: with 11
     * columns, row 9 is index 2, x0 = 140 + 2 * 75 = 290. The height scales with the character's
     * size.
     */
    public Rect getRectOfCharAt(int rowNo, TLine.CharacterPosition cp) {

        if(rowNo < 0 || cp == null) {
            return null;
        }

        int x0 = getXOfRowIdx((int) (lineCnt - rowNo));
        int y0 = getYOfCharPos(cp.charPos);
        int x1 = x0 + fontSize;
        int y1 = y0 + (int) (fontSize * cp.charSize);

        Rect rect = new Rect(x0, y0, x1, y1);

        return rect;
    }

    /**
     * Returns the first match in draw order; overlapping rectangles resolve to the glyph drawn
     * earlier.
     */
    public DisplayChar getDisplayCharAtPoint(int x, int y) {

        for (DisplayChar displayChar : displayCharList) {
            if(displayChar.rect.contains(x, y)) {
                Log.d(TAG, "target : " + displayChar.c + " : " + displayChar.rect.top + "-" + displayChar.rect.bottom);
                return displayChar;
            }
        }

        return null;
    }

    /**
     * Inclusive range between two recorded glyphs. If either is not in the list, the selection's
     * list stays null; if dc2 comes before dc1, the list is empty.
     */
    public DisplayCharSelection getDisplayCharSelection(DisplayChar dc1, DisplayChar dc2) {

        DisplayCharSelection selection = new DisplayCharSelection();
        List<DisplayChar> selectedList = new ArrayList<>();


        int start = displayCharList.indexOf(dc1);
        int end = displayCharList.indexOf(dc2);

        if(start == -1 || end == -1) {
            return selection;
        }

        int i = start;

        while ( i <= end) {
            DisplayChar dc = displayCharList.get(i);
            selectedList.add(dc);
            i++;
        }

        selection.list = selectedList;

        return selection;
    }

    /**
     * Half-open range of list positions; the caller must keep end within the list size.
     */
    private DisplayCharSelection getDisplayCharSelection(int start, int end) {

        List<DisplayChar> selectedList = new ArrayList<>();

        int i = start;
        while (i < end) {
            DisplayChar dc = displayCharList.get(i);
            selectedList.add(dc);
            i++;
        }

        DisplayCharSelection selection = new DisplayCharSelection();
        selection.list = selectedList;
        return selection;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public static class PageSelection {
        public PagePosition begin;
        public PagePosition end;

        public PageSelection(PagePosition begin, PagePosition fin) {
            this.begin = begin;
            this.end = fin;
        }
    }

    /**
     * Non-static, so each instance is bound to the view that created it.
     */
    public class PagePosition {
        public int rowNo;
        public TLine.CharacterPosition charPos;

        public PagePosition(int rowNo, TLine.CharacterPosition begin) {
            this.rowNo = rowNo;
            this.charPos = begin;
        }
    }

    /**
     * list is null when no range was found; isEmpty, getHead and getTail handle that, while text
     * and selectedArea expect a list.
     */
    public static class DisplayCharSelection {
        public List<DisplayChar> list = null;

        public String text() {

            StringBuilder text = new StringBuilder();

            for(DisplayChar dc : list) {
                text.append(dc.c);
            }

            return text.toString();
        }

        public boolean isEmpty() {
            return list == null ||list.size() == 0;
        }

        public DisplayChar getHead() {
            return list == null || list.size() <=0 ? null : list.get(0);
        }

        public DisplayChar getTail() {
            return list == null || list.size() <=0 ? null : list.get(list.size() - 1);
        }

        /**
         * Merges consecutive characters that share a column's left and right edges into one
         * rectangle reaching the last bottom, and starts a new rectangle when the column changes;
         * three characters in one column and two in the next give two rectangles.
         */
        public List<Rect> selectedArea() {

            List<Rect> areas = new ArrayList<>();
            Rect cur = null;
            for (DisplayChar dc : list) {
                Rect rect = dc.rect;
                if(cur == null) {
                    cur = new Rect(rect);
                } else if(cur.left == rect.left && cur.right == rect.right) {
                    cur.bottom = rect.bottom;
                } else {
                    areas.add(cur);
                    cur = new Rect(rect);
                }
            }
            if(cur != null) {
                areas.add(cur);
            }

            return areas;
        }
    }


    public static String DEBUG_showDisplayCharText(List<IDisplayChar> list) {

        StringBuilder sb = new StringBuilder();
        for (IDisplayChar dc : list) {
            sb.append(dc.getText());
        }

        return sb.toString();
    }

    public static String DEBUG_showDisplayBlockText(List<IDisplayBlock> list) {

        StringBuilder sb = new StringBuilder();
        for (IDisplayBlock dc : list) {

            sb.append(dc.getText());
        }

        return sb.toString();
    }

    public static class DisplayChar {
        public String c;
        public Rect rect;
        public String linkUrl;
    }

    /**
     * preDraw runs before the glyph carrying this decoration is drawn and switches the shared link
     * state and the main Paint's colour, so this glyph and later ones draw as a link and record
     * its URL.
     */
    private class LinkDecorationOpen extends AbstractDecoration {
        String url;

        LinkDecorationOpen(String url) {
            this.url = url;
        }

        @Override
        public void preDraw(Canvas canvas, IDisplayChar mChar) {
            enableLink(url);
            paint.setColor(linkColor);
        }

        @Override
        public void postDraw(Canvas canvas, IDisplayChar mChar) {

        }
    }

    /**
     * Restores the text colour and clears the link after the last linked glyph is drawn, so that
     * glyph still records the URL.
     */
    private class LinkDecorationClose extends AbstractDecoration {


        @Override
        public void preDraw(Canvas canvas, IDisplayChar mChar) {


        }

        @Override
        public void postDraw(Canvas canvas, IDisplayChar mChar) {
            paint.setColor(textColor);
            disableLink();
        }
    }

    /**
     * Records a hit rectangle for each glyph the presenter draws. A stretched glyph holds two
     * characters in one doubled cell, so it is split into top and bottom halves of one character
     * each; top 100 and bottom 200 give 100 to 150 and 150 to 200.
     */
    private class OnPostDrawListener implements LinePresenter.OnPostDrawListener {
        @Override
        public void onPostDraw(Canvas canvas, IDisplayChar mChar) {
            if(mChar.isStretch()) {
                float cellMiddle = (mChar.getBottom() - mChar.getTop()) / 2f + mChar.getTop();
                addDisplayChar2(mChar.getText().substring(0, 1), (int) mChar.getLeft(), (int) mChar.getTop(),
                        (int) mChar.getRight(), (int) cellMiddle);
                addDisplayChar2(mChar.getText().substring(1, 2), (int) mChar.getLeft(), (int) cellMiddle,
                        (int) mChar.getRight(), (int) mChar.getBottom());
            } else {
                addDisplayChar2(mChar.getText(), (int) mChar.getLeft(), (int) mChar.getTop(),
                        (int) mChar.getRight(), (int) mChar.getBottom());
            }

            if(linkUrl != null) {
                // posX is the column centre, so this line runs 1 px past the column's right edge,
                // from the glyph's top over the length of its advance.
                float posX2 = (float) (posX + fontSizeHalf + 1);
                canvas.drawLine(posX2, mChar.getTop(), posX2, mChar.getTop() + mChar.getAdvance(), linkPaint);
            }
        }
    }
}
