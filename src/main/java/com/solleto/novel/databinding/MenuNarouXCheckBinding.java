/*
 * Binds the menu_narou_x_check layout: a LinearLayout root with a single required customTextIcon
 * TextView. The two inflate overloads load the layout, optionally add it to a parent, and always
 * finish by calling bind on the new view. getRoot and getRoot_2 expose the stored root.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class MenuNarouXCheckBinding {
    public final TextView customTextIcon;
    private final LinearLayout rootView;

    private MenuNarouXCheckBinding(LinearLayout linearLayout, TextView textView) {
        this.rootView = linearLayout;
        this.customTextIcon = textView;
    }

    public static MenuNarouXCheckBinding bind(View view) {
        // A null from findChildViewById ends in NullPointerException naming customTextIcon; the resource name
        // comes from the view's own Resources.
        TextView textView = ViewBindings.findChildViewById(view, R.id.customTextIcon);
        if (textView != null) {
            // The root cast runs only once the child has been found.
            return new MenuNarouXCheckBinding((LinearLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.customTextIcon)));
    }

    public static MenuNarouXCheckBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuNarouXCheckBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // Passing viewGroup with attachToRoot false gives the view the parent's layout params
        // without adding it yet.
        View inflate = layoutInflater.inflate(R.layout.menu_narou_x_check, viewGroup, false);
        // A true z7 with a null viewGroup makes addView throw, so attaching requires a parent.
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Wraps getRoot_2 to give callers a plain View.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
