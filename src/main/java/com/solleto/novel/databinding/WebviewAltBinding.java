/*
 * Wraps the webview_alt layout, whose root view is itself a NovelWebView, in a holder that exposes
 * it. The inflate overloads build the view tree and pass it to bind, which casts that root, so
 * getRoot and the webview field return the same object.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.NovelWebView;
import com.solleto.novel.R;

public final class WebviewAltBinding {
  @NonNull
  private final NovelWebView rootView;

  @NonNull
  public final NovelWebView webview;

  private WebviewAltBinding(@NonNull NovelWebView rootView, @NonNull NovelWebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @NonNull
  public NovelWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that it is added to the parent at most once, below;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.webview_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewAltBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    NovelWebView webview = (NovelWebView) rootView;

    return new WebviewAltBinding((NovelWebView) rootView, webview);
  }
}
