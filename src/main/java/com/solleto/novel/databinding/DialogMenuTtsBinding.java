/*
 * Binds the dialog_menu_tts layout, a LinearLayoutCompat holding the autoNextPage check box and
 * the openTtsOption button. Both inflate methods inflate the layout and call bind, which looks up
 * the check box and then the button and throws a NullPointerException naming the first id it
 * cannot find. Only a fully resolved binding is returned.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class DialogMenuTtsBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final CheckBox autoNextPage;

    @NonNull
    public final Button openTtsOption;

    private DialogMenuTtsBinding(@NonNull LinearLayoutCompat rootView, @NonNull CheckBox autoNextPage,
            @NonNull Button openTtsOption) {
        this.rootView = rootView;
        this.autoNextPage = autoNextPage;
        this.openTtsOption = openTtsOption;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMenuTtsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMenuTtsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and adding afterwards keeps the root's layout parameters
        // tied to parent while letting callers decide whether to add it.
        View root = inflater.inflate(R.layout.dialog_menu_tts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMenuTtsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.autoNextPage;
            CheckBox autoNextPage = ViewBindings.findChildViewById(rootView, id);
            if (autoNextPage == null) {
                break missingId;
            }

            // Reached only when autoNextPage was found; id now holds the button's id, so a miss
            // here reports openTtsOption.
            id = R.id.openTtsOption;
            Button openTtsOption = ViewBindings.findChildViewById(rootView, id);
            if (openTtsOption == null) {
                break missingId;
            }

            // The root is cast to LinearLayoutCompat; another root type throws ClassCastException.
            return new DialogMenuTtsBinding((LinearLayoutCompat) rootView, autoNextPage,
                    openTtsOption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
