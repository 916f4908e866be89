/*
 * Binds the list_item_novel_parent layout by finding three required children of a LinearLayout
 * root and holding them in public final fields. The inflate overloads create the layout from
 * resources and pass the new view to bind. A binding is built only after every child is found, so
 * callers never see a null field; a missing child throws instead. getRoot and getRoot_2 return the
 * same stored root, typed as View and as LinearLayout.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ListItemNovelParentBinding {
    public final TextView childrenCount;
    public final ImageView parentIndicator;
    private final LinearLayout rootView;
    public final TextView title;

    private ListItemNovelParentBinding(LinearLayout linearLayout, TextView textView, ImageView imageView, TextView textView2) {
        this.rootView = linearLayout;
        this.childrenCount = textView;
        this.parentIndicator = imageView;
        this.title = textView2;
    }

    public static ListItemNovelParentBinding bind(View view) {
        // i7 tracks the ID being checked, so the exception names the first child findChildViewById returned
        // null for, in the order childrenCount, parentIndicator, title.
        int i7 = R.id.childrenCount;
        TextView textView = ViewBindings.findChildViewById(view, R.id.childrenCount);
        if (textView != null) {
            i7 = R.id.parentIndicator;
            ImageView imageView = ViewBindings.findChildViewById(view, R.id.parentIndicator);
            if (imageView != null) {
                i7 = R.id.title;
                TextView textView2 = ViewBindings.findChildViewById(view, R.id.title);
                if (textView2 != null) {
                    // The root is cast to LinearLayout only after all three lookups succeed, so a
                    // root of another type fails here with ClassCastException.
                    return new ListItemNovelParentBinding((LinearLayout) view, textView, imageView, textView2);
                }
            }
        }
        // getResourceName turns the tracked integer ID into its full resource name, using the root
        // view's own Resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i7)));
    }

    public static ListItemNovelParentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ListItemNovelParentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // The parent is passed only so the inflater can build layout params for it; attachToRoot
        // stays false, and attaching, if asked for, happens in the next step.
        View inflate = layoutInflater.inflate(R.layout.list_item_novel_parent, viewGroup, false);
        // When z7 is true, viewGroup must be non-null because addView is called on it; the
        // one-argument inflate passes null and false, so it never attaches.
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
