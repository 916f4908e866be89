/*
 * Binds the menu_bookmark_load layout: bind requires an icon ImageView and a text TextView under a
 * RelativeLayout root, and the inflate overloads build the view from resources before calling
 * bind. Fields are set once in the private constructor, so a binding either holds both children or
 * is never created.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class MenuBookmarkLoadBinding {
    public final ImageView icon;
    private final RelativeLayout rootView;
    public final TextView text;

    private MenuBookmarkLoadBinding(RelativeLayout relativeLayout, ImageView imageView, TextView textView) {
        this.rootView = relativeLayout;
        this.icon = imageView;
        this.text = textView;
    }

    public static MenuBookmarkLoadBinding bind(View view) {
        // i7 is moved to each ID just before its lookup. If icon is missing, the error names icon;
        // if only text is missing, it names text.
        int i7 = R.id.icon;
        ImageView imageView = ViewBindings.findChildViewById(view, R.id.icon);
        if (imageView != null) {
            i7 = R.id.text;
            TextView textView = ViewBindings.findChildViewById(view, R.id.text);
            if (textView != null) {
                // The RelativeLayout cast is applied to the root passed in, not to a child, so it
                // fails only if the layout's top view has another type.
                return new MenuBookmarkLoadBinding((RelativeLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i7)));
    }

    public static MenuBookmarkLoadBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuBookmarkLoadBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // Inflating with attachToRoot false and then calling addView separately means bind always
        // receives the inflated view itself, never the parent.
        View inflate = layoutInflater.inflate(R.layout.menu_bookmark_load, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * getRoot_2 keeps the RelativeLayout type for callers that need it; this method widens it to
     * View.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public RelativeLayout getRoot_2() {
        return this.rootView;
    }
}
