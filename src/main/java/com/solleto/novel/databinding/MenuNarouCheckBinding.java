/*
 * Binds the menu_narou_check layout, which needs one customTextIcon TextView under a LinearLayout
 * root. bind either returns a binding holding both views or throws NullPointerException naming the
 * missing ID. The inflate overloads load the layout and call bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class MenuNarouCheckBinding {
    public final TextView customTextIcon;
    private final LinearLayout rootView;

    private MenuNarouCheckBinding(LinearLayout linearLayout, TextView textView) {
        this.rootView = linearLayout;
        this.customTextIcon = textView;
    }

    public static MenuNarouCheckBinding bind(View view) {
        // With only one required child, there is no i7 tracker; the error message always names
        // customTextIcon.
        TextView textView = ViewBindings.findChildViewById(view, R.id.customTextIcon);
        if (textView != null) {
            // The LinearLayout cast follows the successful lookup, so a wrong root type surfaces
            // as ClassCastException.
            return new MenuNarouCheckBinding((LinearLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.customTextIcon)));
    }

    public static MenuNarouCheckBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuNarouCheckBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z7) {
        // attachToRoot is always false here; any attaching is done by the z7 branch below.
        View inflate = layoutInflater.inflate(R.layout.menu_narou_check, viewGroup, false);
        if (z7) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the root typed as View by calling getRoot_2.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
