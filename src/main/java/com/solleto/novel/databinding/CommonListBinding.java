/*
 * Binds the common_list layout: a LinearLayout root holding one list view. inflate builds the view
 * tree and hands it to bind, which finds the list by id and throws a NullPointerException naming
 * the id if it is missing. The root must be a LinearLayout, or the cast in bind fails.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class CommonListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView commonList;

    private CommonListBinding(@NonNull LinearLayout rootView, @NonNull ListView commonList) {
        this.rootView = rootView;
        this.commonList = commonList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root is inflated detached, and attachToParent false keeps addView
        // from being reached with a null parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.common_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonListBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.common_list;
            ListView commonList = ViewBindings.findChildViewById(rootView, id);
            if (commonList == null) {
                break missingId;
            }

            return new CommonListBinding((LinearLayout) rootView, commonList);
        }
        // id still holds R.id.common_list, the only lookup, and getResourceName gives its full
        // package:id/name form, so the message ends with id/common_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
