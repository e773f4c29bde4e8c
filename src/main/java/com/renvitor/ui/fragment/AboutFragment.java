/*
 * Shows the bundled about page in a WebView, reusing the terms-and-conditions layout and its
 * WebView id, and sets the screen title once the activity exists.
 */
package com.renvitor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.renvitor.R;

public class AboutFragment extends CMDBaseFragment {
  WebView mAbout;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    fragmentView =
        inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);

    ButterKnife.bind(this, fragmentView);

    mAbout = (WebView) fragmentView.findViewById(R.id.terms_and_conditions_webview);

    mAbout.setWebChromeClient(new WebChromeClient());
    // With a WebViewClient set, links inside the page load in this WebView instead of being handed
    // to another app.
    mAbout.setWebViewClient(new WebViewClient());
    mAbout.loadUrl("file:///android_asset/about.html");
    return fragmentView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Done here rather than in onCreateView so the fragment is attached to its activity when the
    // title string is resolved.
    setTitle(getString(R.string.option_about_as));
  }
}
