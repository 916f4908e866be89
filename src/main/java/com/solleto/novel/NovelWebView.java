/*
 * A WebView for reading episodes that passes scroll and touch events on to its EpisodeActivity.
 * onScrollChanged shows the toolbar and bottom menu when the lower edge of the viewport comes
 * within margin pixels of the scaled content end, and hides the bottom menu otherwise.
 * onTouchEvent provides a drag-the-scrollbar fast scroll along the right edge, then sends
 * remaining touches through a GestureDetector for edge taps, flicks and long presses. The flick
 * and toolbar settings are static and shared by every instance; loadSettingValue sets them and
 * needs setActivity called first, because it also writes into the activity's client.
 */
package com.solleto.novel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.android.material.snackbar.Snackbar;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.util.HtmlEditUtils;

import java.util.Timer;

public class NovelWebView extends WebView {

    // フリック有効かどうか
    public static Boolean enableFlick = false;

    // フリック方向
    public static Boolean flickDirection = false;

    // フリック範囲
    public static int flickDistance = 150;
    /**
     * Marker values for mode, compared with ==, so only their identity matters.
     */
    private static final Object QUICKSCROLL = 0;
    private static final Object NONE = 1;

    public static boolean hideToolbar = false;
    /**
     * Receiver of all UI callbacks; while it is null, touches are consumed without effect and
     * scroll changes only record the view height.
     */
    EpisodeActivity activity;
    public boolean isOnCreate = false;
    /**
     * Both written by scroll().
     */
    public int scrollY = 0;
    /**
     * Cached on the first scroll change and reused after that, so a later size change does not
     * update it.
     */
    public int webViewHeight = 0;
    public boolean enableFastScroll = false;
    public boolean enableTouchScroll = true;
    /**
     * Fast-scroll state: scrollbarTop and scrollbarBtm hold the thumb's pixel bounds, and
     * scrollOffset holds how far below the thumb top the finger grabbed it.
     */
    private float scrollOffset;
    private float scrollbarBtm;
    private float scrollbarTop;
    private GestureDetector gestureDetector;
    /**
     * Bottom slack in pixels for the end-of-content test; init replaces it with
     * HtmlEditUtils.getMarginBottom.
     */
    private int margin = 500;
    private Object mode = NONE;
    private boolean isLimitCopy = false;
    private boolean onLongClickProcess = false;
    private Timer timer = null;
    private boolean isLongClick = false;

    public NovelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NovelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovelWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Largest scroll position: total scroll range minus the view's own height, e.g. 5000 - 1200 =
     * 3800.
     */
    public int getMaxScrollY() {
        return super.computeVerticalScrollRange() - getMeasuredHeight();
    }

    /**
     * Called by every constructor.
     */
    public void init(Context context) {
        gestureDetector = new GestureDetector(context, onGestureListener);
        margin = HtmlEditUtils.getMarginBottom(context);
    }

    /**
     * Needs activity set, since the scroll moving size goes into activity.client; the flick and
     * toolbar values are static, so they apply to every instance.
     */
    public void loadSettingValue(Context context) {
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        NovelWebView.enableFlick = preferenceValues.getEnableFlick();
        NovelWebView.flickDirection = preferenceValues.isFlickDirection();
        NovelWebView.flickDistance = preferenceValues.getFlickDistance();
        NovelWebView.hideToolbar = preferenceValues.isHideToolbar();
        this.enableFastScroll = preferenceValues.isEnableFastScrollEp();
        this.enableTouchScroll = preferenceValues.isEnableTouchScroll();
        activity.client.scrollMovingSize = preferenceValues.getScrollMovingSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int y = this.getScrollY();
        int contentHeight = getContentHeight();
        // Content height is scaled to match scroll pixels, e.g. 2000 at scale 2.5 gives 5000.
        int scaleY = (int) Math.floor(Float.valueOf(contentHeight) * this.getScale());
        if (this.webViewHeight == 0) {
            webViewHeight = getMeasuredHeight();
        }
        // The scroll position of the viewport's lower edge, e.g. y 3600 + height 1200 = 4800; with
        // margin 500, 5300 >= 5000 counts as the end.
        int bottom = y + webViewHeight;

        if (activity != null) {
            // The toolbar is hidden on every scroll; during page search the bottom menu stays
            // hidden wherever the view is, and the two touch-scroll branches below act alike.
            activity.hideToolbar();
            if (activity.isPageSearch) {
                activity.setVisibleBottomMenu(false);
                activity.inBottom = false;
            } else if (!enableTouchScroll && (bottom + margin >= scaleY)) {
                activity.showToolbarAndBottomMenu();
                activity.inBottom = true;
            } else if (enableTouchScroll && (bottom + margin >= scaleY)) {
                activity.showToolbarAndBottomMenu();
                activity.inBottom = true;
            } else {
                activity.setVisibleBottomMenu(false);
                activity.inBottom = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (activity == null) {
            return true;
        }
        if (this.enableFastScroll) {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (this.mode == QUICKSCROLL) {
                        // Thumb bounds are the extent/range ratio times the offset, e.g. extent
                        // 1000, range 10000 and offset 3000 give top 300 and bottom 400.
                        this.scrollbarTop = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * computeVerticalScrollOffset();
                        this.scrollbarBtm = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * (computeVerticalScrollExtent() + computeVerticalScrollOffset());
                        // A thumb thinner than 50 px gets 20 px more on each side so it is easier
                        // to grab.
                        if ((this.scrollbarBtm - this.scrollbarTop) < 50) {
                            this.scrollbarTop -= 20;
                            this.scrollbarBtm += 20;
                        }
                        // Maps the thumb-top position under the finger back to content:
                        // (range/extent) × (y − scrollOffset), e.g. 10 × (450 − 50) = 4000.
                        int newtop = Math.round(((float) computeVerticalScrollRange() / computeVerticalScrollExtent()) * (e.getY() - this.scrollOffset));
                        // Scrolls only while the viewport stays inside the content, i.e. newtop ≥
                        // 0 and newtop + extent ≤ range; the move is consumed either way.
                        if ((newtop > -1) && ((newtop + computeVerticalScrollExtent()) < (computeVerticalScrollRange() + 1))) {
                            this.activity.ignoreUpdateScrollPower = true;
                            this.scrollTo(0, newtop);
                        }
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.mode = NONE;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // 右端のスクロールバー付近のタッチで高速スクロールを開始
                    if (e.getX() > (this.getWidth() - 50)) {
                        // Applies only when the content can scroll; the touch must land inside the
                        // padded thumb, and scrollOffset keeps the grab point so the thumb does
                        // not jump under the finger.
                        if ((this.canScrollVertically(-1)) || (this.canScrollVertically(1))) {
                            this.scrollbarTop = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * computeVerticalScrollOffset();
                            this.scrollbarBtm = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * (computeVerticalScrollExtent() + computeVerticalScrollOffset());
                            if ((this.scrollbarBtm - this.scrollbarTop) < 50) {
                                this.scrollbarTop -= 20;
                                this.scrollbarBtm += 20;
                            }
                            if ((e.getY() > this.scrollbarTop) && (e.getY() < this.scrollbarBtm)) {
                                this.scrollOffset = e.getY() - this.scrollbarTop;
                                this.mode = QUICKSCROLL;
                                return true;
                            }
                        }
                    }
                    break;
            }

        }
        // While the activity's scroll power is 10 or more in size, a touch only resets it to zero
        // and skips gesture detection, so it is not read as a tap or flick.
        if (Math.abs(activity.getScrollPower()) >= 10) {
            activity.setScrollPower(0);
        } else {
            if (this.gestureDetector.onTouchEvent(e)) {
                return true;
            }
        }

        // Everything not consumed above goes to WebView's own handling, such as normal scrolling.
        return super.onTouchEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Only records t and sets isOnCreate; the view itself does not move here.
     */
    public void scroll(int t) {

        isOnCreate = true;
        scrollY = t;

        Log.d("debug", "scroll()");
    }

    public void setActivity(EpisodeActivity activity) {
        this.activity = activity;
    }

    public void setLimitCopy(boolean isLimitCopy) {
        this.isLimitCopy = isLimitCopy;
    }

    /**
     * Turns taps, flicks and long presses from onTouchEvent into activity actions.
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private final int SWIPE_MAX_OFF_PATH = 150;
        private final int SWIPE_THRESHOLD_VELOCITY = 800;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (activity != null) {
                if (enableTouchScroll && activity.client != null) {
                    int height = NovelWebView.this.getMeasuredHeight();
                    float eventHeight = e.getY();

                    // With touch scroll on, taps in the bottom 30% page down and taps in the top
                    // 30% page up; e.g. with height 1000, y ≥ 700 goes down and y ≤ 300 goes up.
                    // Other taps toggle the activity's UI.
                    float topEdgeHeight = (float) (height * 0.3);
                    float btmEdgeHeight = (float) (height * 0.7);
                    if (btmEdgeHeight <= eventHeight) {
                        activity.client.scrollPageDown();
                        return true;
                    } else if (eventHeight <= topEdgeHeight) {
                        activity.client.scrollPageUp();
                        return true;
                    }
                }

                activity.changeVisibleOnTap();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (enableFlick) {
                try {
                    if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                    }
                    if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    }
                    // A flick with more than 150 px of vertical travel is ignored.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                        return false;
                    }
                    // A leftward flick longer than flickDistance with horizontal speed over 800
                    // goes forward when flickDirection is true and back otherwise; a rightward
                    // flick does the opposite.
                    if (e1.getX() - e2.getX() > flickDistance &&
                            Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (flickDirection) {
                            // 次のページへ移動
                            activity.goForwardByIndex();
                        } else {
                            // 前のページへ移動
                            activity.goBackByIndex();
                        }
                    } else if (e2.getX() - e1.getX() > flickDistance &&
                            Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (flickDirection) {
                            // 前のページへ移動
                            activity.goBackByIndex();

                        } else {
                            // 次のページへ移動
                            activity.goForwardByIndex();
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Returns false, so onTouchEvent passes the event on to WebView.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // When copying is limited, a long press shows the limit message in a snackbar.
            if (isLimitCopy) {
                Snackbar.make(NovelWebView.this, R.string.limit_copy_message, Snackbar.LENGTH_SHORT).show();
            }
        }
    };

}
