/*
 * Wraps the common_edit_text layout, whose root is itself the edit text, so the binding exposes
 * only that root and binds no child views. Both inflate methods end in bind, which checks for a
 * null root and casts it.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

public final class CommonEditTextBinding implements ViewBinding {
    @NonNull
    private final AppCompatEditText rootView;

    private CommonEditTextBinding(@NonNull AppCompatEditText rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public AppCompatEditText getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonEditTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonEditTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent shape the layout parameters;
        // attaching, when asked, happens next and needs a non-null parent.
        View root = inflater.inflate(R.layout.common_edit_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonEditTextBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is not an AppCompatEditText.
        return new CommonEditTextBinding((AppCompatEditText) rootView);
    }
}
