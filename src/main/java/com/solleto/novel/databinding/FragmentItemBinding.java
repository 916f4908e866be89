/*
 * Holds typed references to the fragment_item layout: a LinearLayout root and the TextView with id
 * content. Instances come only from bind, which looks up and checks that child. inflate creates
 * the view tree from the layout, adds it to a parent only when asked, and then calls bind.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView content;

    private FragmentItemBinding(@NonNull LinearLayout rootView,
		@NonNull TextView content) {
        this.rootView = rootView;
        this.content = content;
    }

    @NonNull
    public View getRoot() {
        return getRoot_2();
    }

    @NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    @NonNull
    public static FragmentItemBinding bind(@NonNull View rootView) {
        // The cast runs before the null check. A view with this id that is not a TextView
        // therefore throws ClassCastException here rather than the NullPointerException below.
        TextView content = (TextView) (ViewBindings.findChildViewById(rootView, R.id.content));
        if (content == null) {
			String missingId = rootView.getResources().getResourceName(R.id.content);
            throw new NullPointerException("Missing required view with ID: ".
			concat(missingId));
		 }
        return new FragmentItemBinding((LinearLayout) rootView, content);
    }

    @NonNull
    public static FragmentItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentItemBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Passing parent lets the inflater build layout params for the root, while false keeps the
		// root detached so that only the check below attaches it. With attachToParent true, parent
		// must be non-null or addView throws.
		final View root = inflater.inflate(R.layout.fragment_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
