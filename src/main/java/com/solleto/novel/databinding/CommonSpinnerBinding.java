/*
 * Binds the common_spinner layout, a LinearLayout holding one AppCompatSpinner. The inflate
 * methods create the views and defer to bind, which fetches the spinner by id and raises a
 * NullPointerException naming its resource when it is absent. A returned binding therefore always
 * has a spinner.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class CommonSpinnerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatSpinner spinner;

    private CommonSpinnerBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatSpinner spinner) {
        this.rootView = rootView;
        this.spinner = spinner;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonSpinnerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, is used here only to resolve the root's layout parameters; the
        // actual attachment is the addView call below.
        View root = inflater.inflate(R.layout.common_spinner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonSpinnerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // With a single required view, the block either returns a binding or breaks with id equal
        // to R.id.spinner.
        missingId: {
            id = R.id.spinner;
            AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            // Casts the root without checking it, so a root that is not a LinearLayout throws
            // ClassCastException.
            return new CommonSpinnerBinding((LinearLayout) rootView, spinner);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
