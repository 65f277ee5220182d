/*
 * Signs in to Youku with the OAuth 2 implicit flow in a web view, without the shared OAuth base
 * class. onCreateView opens the authorise page with the client id, response_type=token and the
 * encoded redirect URI, and the web view client waits for a redirect to that URI. Any such
 * redirect closes the dialog, and onDismiss tells the activity if it implements
 * YoukuDialogDismissListener.
 */
package com.bridaren.capture.social.youku;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.Helper;

/**
 * The Youku sign-in page. A redirect that carries an access token stores it; closing the dialog
 * tells the activity.
 */
public class YoukuDialogFragment extends DialogFragment {

    public interface YoukuDialogDismissListener {
        void onYoukuDismiss();
    }

    public static YoukuDialogFragment newInstance() {
        return new YoukuDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_web_login, container, false);
        WebView web = (WebView) v.findViewById(R.id.webView);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(YoukuHelper.REDIRECT_URI)) {
                    // The implicit flow returns the token in the fragment after '#'; turning that
                    // into '?' lets Uri read it as a query parameter.
                    String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
                    if (token != null && getActivity() != null) {
                        Helper.setYoukuAccessToken(getActivity(), token);
                    }
                    // Closes whether or not a token came back, so a refused sign-in also ends
                    // here.
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        web.loadUrl(YoukuHelper.AUTHORIZE_URL + "?client_id=" + YoukuHelper.CLIENT_ID
                + "&response_type=token&redirect_uri=" + Uri.encode(YoukuHelper.REDIRECT_URI));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity instanceof YoukuDialogDismissListener) {
            ((YoukuDialogDismissListener) activity).onYoukuDismiss();
        }
    }
}
