/*
 * Wraps the common_text layout, whose root is the AppCompatTextView itself, so no child lookup is
 * needed and getRoot() is the text view callers work with.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

public final class CommonTextBinding implements ViewBinding {
    @NonNull
    private final AppCompatTextView rootView;

    private CommonTextBinding(@NonNull AppCompatTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.common_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonTextBinding bind(@NonNull View rootView) {
        // The @NonNull annotation does not stop a null argument at run time, so this explicit
        // check makes bind fail with a NullPointerException naming rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another type fails this cast.
        return new CommonTextBinding((AppCompatTextView) rootView);
    }
}
