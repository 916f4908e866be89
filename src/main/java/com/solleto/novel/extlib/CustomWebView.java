/*
 * WebView that keeps a scroll or fling from also following a link, by toggling
 * CustomWebViewClient's stopUrlLoading flag. Each ACTION_DOWN blocks navigation. ACTION_UP or
 * ACTION_CANCEL lifts the block only when the gesture detector saw no scroll or fling, so a tap
 * still navigates. After a scroll the block stays in place until the next tap, until
 * setEnableSafeScroll(false), or until the client resets it. The client is captured when
 * setWebViewClient receives a CustomWebViewClient.
 */
package com.solleto.novel.extlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";

    private GestureDetector gestureDetector;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private CustomWebViewClient client;
    /**
     * Defaults to true; while false, touches no longer change the client's flag.
     */
    private boolean enableSafeScroll = true;
    /**
     * Set by the detector's onScroll or onFling and cleared at each ACTION_DOWN.
     */
    private boolean isScrollBegin = false;

    private String lastTouchedTag;

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                isScrollBegin = true;
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                isScrollBegin = true;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

    }

    private void setClient(CustomWebViewClient client) {
        this.client = client;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the switch, so by ACTION_UP any scroll or fling in the gesture has already
        // set isScrollBegin.
        gestureDetector.onTouchEvent(event);


            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    isScrollBegin = false;
                    if (enableSafeScroll && client != null) {
                        client.setStopUrlLoading(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (enableSafeScroll && client != null) {
                        if(!isScrollBegin) {
                            client.setStopUrlLoading(false);
                        }
                    }
                    lastTouchedTag = null;
                    break;
                }
            }

        return super.onTouchEvent(event);
    }

    public void setEnableSafeScroll(boolean _enable) {
        enableSafeScroll = _enable;
        // Turning the feature off also lifts any block left behind by an earlier scroll.
        if (!_enable && client != null) {
            client.setStopUrlLoading(false);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A plain WebViewClient is passed on to the WebView but leaves any previously captured
        // client in this field.
        if (client instanceof CustomWebViewClient) {
            setClient((CustomWebViewClient) client);
        }
        super.setWebViewClient(client);
    }
}
