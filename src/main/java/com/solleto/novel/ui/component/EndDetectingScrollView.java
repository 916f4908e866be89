/*
 * A ScrollView that calls a registered listener whenever a scroll change leaves the bottom of its
 * first child at or above the bottom of the visible area. The check runs on every scroll change,
 * so the listener can fire repeatedly while the view stays at the end.
 */
package com.solleto.novel.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EndDetectingScrollView extends ScrollView {
    private OnScrollEndListener onScrollEndListener;

    public EndDetectingScrollView(Context context) {
        super(context);
    }

    public EndDetectingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndDetectingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View view = getChildAt(0);
        // The child's bottom is in content coordinates, and getHeight() + getScrollY() is the
        // content position of the viewport's bottom edge. For example, a child bottom of 2000, a
        // height of 800 and a scrollY of 1200 give 2000 <= 2000, so the end counts as reached. A
        // child must be present, since getChildAt(0) gives null when there is none.
        if (view.getBottom() <= (getHeight() + getScrollY())) {
            // スクロールが最下部に到達した場合
            if (onScrollEndListener != null) {
                onScrollEndListener.onScrollEnd();
            }
        }
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.onScrollEndListener = listener;
    }
}
