/*
 * An image view that works as a text-selection handle, placed in a RelativeLayout through its left
 * and top margins. moveToPoint places it beside a character rectangle and moveToXY places it at a
 * touch point. isHead places the handle above the anchor instead of below. Both moves record the
 * margins, so getRect and the margin getters use those values, along with the layout params' size.
 */
package com.solleto.novel.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TextSelectPointer extends AppCompatImageView {

    private int left;
    private int top;

    private int width;
    private int height;

    private int offsetY;

    /**
     * When true, the handle sits above the anchor (top minus height); when false, it sits below
     * (at the bottom edge).
     */
    private boolean isHead;
    public TextSelectPointer(@NonNull Context context) {
        super(context);
    }

    public TextSelectPointer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSelectPointer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Example: with rect left 200, top 300, bottom 340, width 40, height 50 and offsetY 10, the
     * left margin is 160; a head gets top 260 and a tail gets top 350.
     */
    public void moveToPoint(Rect r) {
        int newLeft = r.left - width;
        int newTop = r.bottom;
        if (isHead) {
            newTop = r.top - height;
        }
        newTop += offsetY;

        Log.d("rect", String.format("top=%s", newTop));
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Copies the current width and height into new RelativeLayout params and changes only the
        // left and top margins.
        RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(lp);
        marginParams.setMargins(newLeft, newTop, 0, 0);
        setLayoutParams(marginParams);

        left = newLeft;
        top = newTop;
    }

    /**
     * Unlike moveToPoint, this leaves out offsetY; the point is used directly, moved left by width
     * and, for a head, up by height.
     */
    public void moveToXY(float dx, float dy) {
        int newLeft = (int) (dx - width);
        int newTop = (int) (isHead ? dy - height : dy);
        ViewGroup.LayoutParams lp = getLayoutParams();
        RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(lp);
        marginParams.setMargins(newLeft, newTop, 0, 0);
        setLayoutParams(marginParams);

        left = newLeft;
        top = newTop;
    }

    public int getMarginLeft() {
        return left;
    }

    public int getMarginBottom() {
        // Uses the layout params' height, not the height field used for positioning.
        return top + getLayoutParams().height;
    }

    public int getMarginTop() {
        return top;
    }

    public Rect getRect() {
        int l = getMarginLeft();
        int t = getMarginTop();
        int r = l + getLayoutParams().width;
        int b = t + getLayoutParams().height;
        return new Rect(l, t, r, b);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
