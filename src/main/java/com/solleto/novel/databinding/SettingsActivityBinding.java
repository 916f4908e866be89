/*
 * Binds the settings_activity layout: a LinearLayout root with a required settings FrameLayout and
 * an androidx Toolbar. bind finds both children in order, and the binding is created only if both
 * exist. The inflate overloads load the layout from resources and hand the result to bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class SettingsActivityBinding {
    public final FrameLayout settings;
    public final Toolbar toolbar;
    private final LinearLayout rootView;

    private SettingsActivityBinding(LinearLayout linearLayout, FrameLayout frameLayout, Toolbar toolbar) {
        this.rootView = linearLayout;
        this.settings = frameLayout;
        this.toolbar = toolbar;
    }

    public static SettingsActivityBinding bind(View view) {
        // i7 follows the lookup order settings, then toolbar, so the exception names the first
        // child that findChildViewById returned null for.
        int i7 = R.id.settings;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, R.id.settings);
        if (frameLayout != null) {
            i7 = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbar != null) {
                // The root is cast to LinearLayout after both children are found; a root of
                // another type fails with ClassCastException.
                return new SettingsActivityBinding((LinearLayout) view, frameLayout, toolbar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i7)));
    }

    public static SettingsActivityBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static SettingsActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The parent supplies only layout params; attachToRoot is false.
        View inflate = layoutInflater.inflate(R.layout.settings_activity, viewGroup, false);
        // Attaching calls addView on viewGroup, so z7 true needs a non-null viewGroup.
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
