/*
 * Shows the bundled terms in a WebView, picking the patient or doctor version from the user type
 * stored in Settings, and sets the screen title once the activity exists.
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
import com.renvitor.model.UserType;
import com.renvitor.utils.Settings;

public class TermsAndConditionsFragment extends CMDBaseFragment  {
  WebView mTermsAndConditions;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    fragmentView =
        inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);

    ButterKnife.bind(this, fragmentView);

    mTermsAndConditions = (WebView) fragmentView.findViewById(R.id.terms_and_conditions_webview);

    mTermsAndConditions.setWebChromeClient(new WebChromeClient());
    // With a WebViewClient set, links inside the terms load in this WebView instead of being
    // handed to another app.
    mTermsAndConditions.setWebViewClient(new WebViewClient());
   
    // The user type is read from Settings rather than UserManager; any value other than PATIENT,
    // including null, loads the doctors' terms.
    if (Settings.getUserType(getActivity())== UserType.PATIENT) {
      mTermsAndConditions.loadUrl("file:///android_asset/patients_terms.html");
    }else{
      mTermsAndConditions.loadUrl("file:///android_asset/doctors_terms.html");
    }
    return fragmentView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set after the activity is created, when the fragment is attached and can resolve string
    // resources.
    setTitle(getString(R.string.option_terms_and_conditions));
  }
}
