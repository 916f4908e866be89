package com.solleto.novel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solleto.novel.SafeEpisode2Activity;
import com.solleto.novel.util.HtmlEditUtils;

/**
 * Scroll view around the EpisodeTextView of SafeEpisode2Activity. Near the end of the text the
 * toolbar and bottom menu are shown, any other scroll hides them (as NovelWebView does in the
 * normal reader). With enableFastScroll, a drag that starts on the scrollbar thumb at the right
 * edge moves the thumb directly.
 */
public class EpisodeScrollView extends ScrollView {

    /**
     * Mode markers compared by reference with ==, so only these two objects may be assigned to
     * mode.
     */
    private static final Object QUICKSCROLL = 0;
    private static final Object NONE = 1;

    public boolean enableFastScroll = false;

    private SafeEpisode2Activity activity;
    /**
     * Off while the activity restores a saved position, so that scroll does not open the menu.
     */
    private boolean waitShowBottomMenu = true;
    private int margin = 500;
    private Object mode = NONE;
    private float scrollOffset;

    public EpisodeScrollView(Context context) {
        super(context);
        init(context);
    }

    public EpisodeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EpisodeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Same bottom margin as the normal reader.
        margin = HtmlEditUtils.getMarginBottom(context);
    }

    public void setActivity(SafeEpisode2Activity activity) {
        this.activity = activity;
    }

    public void setWaitShowBottomMenu(boolean waitShowBottomMenu) {
        this.waitShowBottomMenu = waitShowBottomMenu;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (activity == null || !waitShowBottomMenu) {
            return;
        }
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // Within margin of the end of the text the menu is shown.
        int bottom = t + getHeight();
        if (bottom + margin >= child.getHeight()) {
            activity.showToolbar();
            activity.showBottomMenu();
        } else {
            activity.dismissToolbarAndBottomMenu();
        }
    }

    /**
     * Thumb span on screen, widened by 20px on each side when it is under 50px.
     */
    private float[] getScrollbarSpan() {
        float top = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * computeVerticalScrollOffset();
        float btm = ((float) computeVerticalScrollExtent() / computeVerticalScrollRange()) * (computeVerticalScrollExtent() + computeVerticalScrollOffset());
        if ((btm - top) < 50) {
            top -= 20;
            btm += 20;
        }
        return new float[]{top, btm};
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A touch on the thumb at the right edge is taken from the text view, so the drag comes
        // to onTouchEvent here.
        if (enableFastScroll && (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (e.getX() > (this.getWidth() - 50) && ((this.canScrollVertically(-1)) || (this.canScrollVertically(1)))) {
                float[] span = getScrollbarSpan();
                if ((e.getY() > span[0]) && (e.getY() < span[1])) {
                    // Keeps the finger's distance from the thumb top so the thumb does not jump
                    // under it.
                    this.scrollOffset = e.getY() - span[0];
                    this.mode = QUICKSCROLL;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (this.mode == QUICKSCROLL) {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // Maps the finger back to content by range/extent.
                    int newtop = Math.round(((float) computeVerticalScrollRange() / computeVerticalScrollExtent()) * (e.getY() - this.scrollOffset));
                    if ((newtop > -1) && ((newtop + computeVerticalScrollExtent()) < (computeVerticalScrollRange() + 1))) {
                        this.scrollTo(0, newtop);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.mode = NONE;
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(e);
    }
}
