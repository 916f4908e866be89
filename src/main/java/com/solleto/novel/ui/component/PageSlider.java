/*
 * A Material Slider whose positions map to page numbers in reverse order, so the highest slider
 * value shows page 1. Each constructor registers a PageSliderChangeListener, which routes value
 * changes back through dispatchValueChange to handlePageChange. That method converts the raw value
 * to a page and forwards it to the optional OnPageChangeListener. The label formatter and setValue
 * use the same conversion, so callers deal in page numbers.
 */
package com.solleto.novel.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public class PageSlider extends Slider {
    private OnPageChangeListener mOnPageChangeListener = null;

    public PageSlider(@NonNull Context context) {
        super(context);

        init();
    }

    public PageSlider(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageSlider(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLabelFormatter(value -> Integer.toString(toPage(value)));
        addOnChangeListener(new PageSliderChangeListener(this));
    }

    private void handlePageChange(Slider slider, float value, boolean fromUser) {
        Log.d("PageSlider", "vvvvx 2" + value);
        if (mOnPageChangeListener != null)
            mOnPageChangeListener.onPageChange(slider, toPage(value), fromUser);
    }

    private int toPage(float value) {
        // Reverses the scale: with valueTo 100, value 100 gives page 1 and value 1 gives page 100.
        // The int cast truncates any fraction toward zero.
        return (int) (getValueTo() - value + 1);
    }

    private float toValue(int page) {
        // Inverse of toPage, cut to a whole number before widening back to float; with valueTo
        // 100, page 1 gives value 100.
        return (int) (getValueTo() - page + 1);
    }

    /**
     * Static bridge that lets PageSliderChangeListener reach the private handlePageChange.
     */
    public static void dispatchValueChange(PageSlider pageSlider, Slider slider, float value, boolean fromUser) {
        pageSlider.handlePageChange(slider, value, fromUser);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnPageChangeListener {
        void onPageChange(@NonNull Slider slider, int value, boolean fromUser);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }

    @Override
    public void setValue(float value) {
        // Treats the argument as a page number and stores the matching slider value, so
        // setValue(1) moves the thumb to valueTo.
        super.setValue(toValue((int)value));
    }

    public void addOnChangeListener(OnChangeListener listener) {
        super.addOnChangeListener(listener);
    }
}
