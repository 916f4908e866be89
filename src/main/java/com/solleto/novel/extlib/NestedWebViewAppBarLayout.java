/*
 * Keeps a WebView informed of whether the app bar's toolbar is covered while the user scrolls. The
 * layout installs its nested Behavior by default. On each nested pre-scroll, the Behavior finds
 * and caches the first Toolbar inside the app bar. It then compares the scrolling view's top edge
 * with the toolbar's bottom edge on screen and passes the result and the scroll delta to the
 * NestedWebView. Only after that does it fall back to the normal AppBarLayout scrolling.
 */
package com.solleto.novel.extlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * WebViewの時だけNestedScrollの挙動を変更するクラス
 */
@CoordinatorLayout.DefaultBehavior(NestedWebViewAppBarLayout.Behavior.class)
public class NestedWebViewAppBarLayout extends AppBarLayout {

    public NestedWebViewAppBarLayout(final Context context) {
        super(context);
    }

    public NestedWebViewAppBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The toolbar is looked up once per Behavior instance and then reused for every later scroll
     * event.
     */
    public static class Behavior extends AppBarLayout.Behavior {
        private Toolbar toolbar;

        /**
         * Searches depth-first in child order and returns the first Toolbar met, so a Toolbar
         * nested in an earlier child wins over a later sibling; returns null if none exists at any
         * depth.
         */
        protected Toolbar findToolbar(final ViewGroup v) {
            for (int i = 0; i < v.getChildCount(); i++) {
                final View child = v.getChildAt(i);
                if (child instanceof Toolbar) {
                    return (Toolbar) child;
                } else if (child instanceof ViewGroup) {
                    final Toolbar found = findToolbar((ViewGroup) child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        @Override
        public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout,
                                      final AppBarLayout appBarLayout, final View target, final int dx, final int dy, final int[] consumed, final int type) {

            // With no Toolbar anywhere in the app bar, the method returns before calling super, so
            // the default app bar scrolling is skipped for that event.
            if (toolbar == null) {
                toolbar = findToolbar(appBarLayout);
                if (toolbar == null) {
                    return;
                }
            }
            final int[] viewLocation = new int[2];
            toolbar.getLocationOnScreen(viewLocation);
            final int[] targetLocation = new int[2];
            target.getLocationOnScreen(targetLocation);
            // Screen y of the toolbar's bottom edge, for example 100 + 56 = 156 for a toolbar
            // drawn at y=100 with height 56.
            final int appBarLocationBottom = viewLocation[1] + toolbar.getHeight();
            final int[] appBarLocation = new int[2];
            final int appBarLocationTop = targetLocation[1];
            appBarLayout.getLocationOnScreen(appBarLocation);
            // The nested-scroll target must be a NestedWebView, or this cast throws.
            final NestedWebView webview = (NestedWebView) target;
            // A target top at or above the toolbar bottom means the content reaches over the
            // toolbar (e.g. 150 <= 156 reports collapsed); 160 would report shown.
            if (appBarLocationTop <= appBarLocationBottom) {
                // Toolbarが隠れた
                webview.onChangeCollapseToolbar(true, dy);
            } else {
                // Toolbarが表示された
                webview.onChangeCollapseToolbar(false, dy);
            }
            // The WebView is notified before the default behavior consumes any of dy, so positions
            // reflect the state before this scroll step.
            super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);
        }

    }
}
