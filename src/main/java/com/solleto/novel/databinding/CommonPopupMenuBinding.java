/*
 * Wraps the common_popup_menu layout, whose root is a ListView. bind casts that root and stores
 * the same object both as the root and as the public listView field, so getRoot() and listView
 * refer to one view.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;

public final class CommonPopupMenuBinding implements ViewBinding {
    @NonNull
    private final ListView rootView;

    @NonNull
    public final ListView listView;

    private CommonPopupMenuBinding(@NonNull ListView rootView, @NonNull ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @Override
    @NonNull
    public ListView getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonPopupMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonPopupMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is handled separately below; parent may be null only when attachToParent is
        // false.
        View root = inflater.inflate(R.layout.common_popup_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonPopupMenuBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast fails with ClassCastException if the root is some other view type; no child
        // lookup is done.
        ListView listView = (ListView) rootView;
        return new CommonPopupMenuBinding(listView, listView);
    }
}
