package com.solleto.novel.ui;

import android.app.Activity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solleto.novel.util.DevelopUtil;

/**
 * Link handling for HTML text in dialogs: a tapped URL opens in the browser through the activity,
 * as links in the reader do. Other touches keep LinkMovementMethod's behaviour.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (activity != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Touch point to character offset, as LinkMovementMethod does.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
                if (links.length > 0) {
                    DevelopUtil.openBrowser(activity, links[0].getURL());
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
