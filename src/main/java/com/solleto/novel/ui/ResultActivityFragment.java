/*
 * Inflates a layout holding a WebView, turns on wide-viewport support and sets a plain
 * WebViewClient so that later page loads stay inside the WebView instead of opening an external
 * app; it loads no content itself.
 */
package com.solleto.novel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.solleto.novel.R;

public class ResultActivityFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result, container,false);
		WebView webview = (WebView) view.findViewById(R.id.webview);
		webview.getSettings().setUseWideViewPort(true);
		webview.setWebViewClient(new WebViewClient());
		
		return view;
	}

}
