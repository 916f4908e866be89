/*
 * Follows the font size from the in-app browser to its settings screen and back. The menu item
 * starts BrowserSettingsActivity, where the test moves the seek bar, then closes that screen and
 * resumes the browser, whose WebView must show the new text zoom.
 */
package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.solleto.novel.R;
import com.solleto.novel.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsActivityTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void browserFontSizeReachesBrowser() {
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        WebView webView = browser.get().findViewById(R.id.webview1);
        // The text zoom starts at 100 percent.
        assertEquals(100, webView.getSettings().getTextZoom());

        browser.get().onOptionsItemSelected(new RoboMenuItem(R.id.inner_browser_settings));
        Intent started = shadowOf(browser.get()).getNextStartedActivity();
        browser.pause().stop();
        ActivityController<BrowserSettingsActivity> settings = Robolectric.buildActivity(BrowserSettingsActivity.class, started).setup();
        ViewGroup form = (ViewGroup) ((ViewGroup) settings.get().findViewById(R.id.settings)).getChildAt(0);
        // The font size bar is the second child of the form inside R.id.settings; the test relies
        // on that layout order.
        SeekBar fontSize = (SeekBar) form.getChildAt(1);
        // Five steps up turn a zoom of 100 into 150, so each step adds 10 percent.
        fontSize.setProgress(fontSize.getProgress() + 5);
        settings.pause().stop().destroy();
        // The browser is restarted and resumed only after the settings screen is destroyed, the
        // order a back press gives.
        browser.restart().resume();

        assertEquals(150, webView.getSettings().getTextZoom());
    }
}
