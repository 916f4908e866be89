/*
 * Builds the browser settings screen in code inside the shared settings layout and writes each
 * change to the app preferences at once, with no save step. A seek bar maps positions 0 to 15 onto
 * text sizes of 50% to 200%. Two check boxes toggle the scroll and font options, defaulting to on
 * and off.
 */
package com.solleto.novel.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.databinding.SettingsActivityBinding;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.PreferenceUtils;

/**
 * Settings of the in-app browser, written to the preference file BrowserActivity reads when it
 * resumes: browser_font_size (text zoom in percent), browser_safe_scroll and
 * browser_use_custom_font.
 */
public class BrowserSettingsActivity extends AppCompatActivity {

    // The size bar runs from 50% to 200% in steps of 10.
    private static final int FONT_SIZE_MIN = 50;
    /**
     * With the bar's maximum of 15, the top position is 50 + 15 × 10 = 200.
     */
    private static final int FONT_SIZE_STEP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the layout is inflated, so the views are created under it.
        DevelopUtil.setTheme(PreferenceValues.getInstance(getApplicationContext()), this);
        SettingsActivityBinding binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.title_activity_browser_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        SharedPreferences pref = PreferenceUtils.getPreferences(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        layout.setPadding(padding, padding, padding, padding);

        TextView fontSizeLabel = new TextView(this);
        SeekBar fontSize = new SeekBar(this);
        // An unset size reads as 100, which puts the bar at (100 − 50) / 10 = 5.
        int size = pref.getInt("browser_font_size", 100);
        fontSizeLabel.setText(getString(R.string.setting_browser_font_size) + " " + size + "%");
        fontSize.setMax(15);
        // Integer division drops an off-step value, e.g. a stored 125 sets position 7 while the
        // label still shows 125%. The listener is attached only after this line, so positioning
        // the bar here writes nothing.
        fontSize.setProgress((size - FONT_SIZE_MIN) / FONT_SIZE_STEP);
        fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change, e.g. position 12, stores 50 + 12 × 10 = 170 and updates the label
                // to match.
                int value = FONT_SIZE_MIN + progress * FONT_SIZE_STEP;
                pref.edit().putInt("browser_font_size", value).apply();
                fontSizeLabel.setText(getString(R.string.setting_browser_font_size) + " " + value + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        CheckBox safeScroll = new CheckBox(this);
        safeScroll.setText(R.string.browser_settings_safe_scroll);
        safeScroll.setChecked(pref.getBoolean("browser_safe_scroll", true));
        // Each box saves its own key with apply() as soon as it is toggled.
        safeScroll.setOnCheckedChangeListener((v, isChecked) -> pref.edit().putBoolean("browser_safe_scroll", isChecked).apply());

        CheckBox useCustomFont = new CheckBox(this);
        useCustomFont.setText(R.string.browser_settings_use_custom_font);
        useCustomFont.setChecked(pref.getBoolean("browser_use_custom_font", false));
        useCustomFont.setOnCheckedChangeListener((v, isChecked) -> pref.edit().putBoolean("browser_use_custom_font", isChecked).apply());

        layout.addView(fontSizeLabel);
        layout.addView(fontSize);
        layout.addView(safeScroll);
        layout.addView(useCustomFont);
        // The built column is added to the settings container from the shared layout.
        binding.settings.addView(layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
