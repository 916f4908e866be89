/*
 * Slider change listener bound to one PageSlider; every value change it receives, from whichever
 * slider reports it, goes to that PageSlider's page handling.
 */
package com.solleto.novel.ui.component;

import com.google.android.material.slider.Slider;

public final class PageSliderChangeListener implements Slider.OnChangeListener {
    public final PageSlider slider;

    public PageSliderChangeListener(PageSlider slider) {
        this.slider = slider;
    }

    @Override
    public final void onValueChange(Slider changedSlider, float value, boolean fromUser) {
        PageSlider.dispatchValueChange(slider, changedSlider, value, fromUser);
    }
}
