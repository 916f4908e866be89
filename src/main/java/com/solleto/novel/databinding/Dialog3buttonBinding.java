/*
 * Binds the dialog_3button layout, a LinearLayoutCompat holding three buttons. Callers inflate it
 * or bind an existing tree; bind looks up button1, button2 and button3 in that order and returns a
 * binding only when all three are found, otherwise throwing a NullPointerException that names the
 * first missing id.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class Dialog3buttonBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final Button button1;

    @NonNull
    public final Button button2;

    @NonNull
    public final Button button3;

    private Dialog3buttonBinding(@NonNull LinearLayoutCompat rootView, @NonNull Button button1,
            @NonNull Button button2, @NonNull Button button3) {
        this.rootView = rootView;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static Dialog3buttonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Dialog3buttonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters at this point; the root is attached separately,
        // and a true attachToParent with a null parent would throw at addView.
        View root = inflater.inflate(R.layout.dialog_3button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Dialog3buttonBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Because lookups stop at the first miss, a layout lacking both button2 and button3
        // reports only button2.
        missingId: {
            id = R.id.button1;
            Button button1 = ViewBindings.findChildViewById(rootView, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.button2;
            Button button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.button3;
            Button button3 = ViewBindings.findChildViewById(rootView, id);
            if (button3 == null) {
                break missingId;
            }

            // The root is cast, so a layout whose root is not a LinearLayoutCompat throws
            // ClassCastException rather than the missing-view error.
            return new Dialog3buttonBinding((LinearLayoutCompat) rootView, button1, button2,
                    button3);
        }
        // For a missing button the message reads "Missing required view with ID: " followed by the
        // resource's full package:id/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
