/*
 * Runs an OAuth 1.0a sign-in inside a dialog's web view for a subclass that supplies the service,
 * the callback prefix and what to do with the verifier. onCreateView builds the service, installs
 * a web view client that watches for the callback, and starts RequestTokenTask. That task fetches
 * a request token off the main thread and then loads the authorisation page. When the page
 * redirects to the callback, the verifier goes to onVerified, and subclasses read _service and
 * _requestToken to exchange it.
 */
package com.bridaren.capture.social;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridaren.capture.R;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * An OAuth 1.0a sign-in in a web view: a request token, the service's authorisation page, then
 * the verifier from the callback, handed to the subclass. A check box asks whether to follow.
 */
public abstract class OAuthDialogFragment extends DialogFragment {
    protected OAuthService _service;
    /**
     * Written on RequestTokenTask's worker thread before the authorisation page loads, so it is
     * already set by the time onVerified runs.
     */
    protected Token _requestToken;
    protected CheckBox _follow;
    private TextView _message;
    private WebView _web;

    protected abstract OAuthService createService();

    protected abstract String getCallbackUrl();

    protected abstract boolean showsFollow();

    /** Called with the verifier once the user has authorised the app. */
    protected abstract void onVerified(String verifier);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_web_login, container, false);
        _follow = (CheckBox) v.findViewById(R.id.checkBox);
        _follow.setVisibility(showsFollow() ? View.VISIBLE : View.GONE);
        _message = (TextView) v.findViewById(R.id.message);
        _web = (WebView) v.findViewById(R.id.webView);
        _service = createService();
        _web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match catches the callback whatever its query; returning true keeps the
                // web view from loading that address itself.
                if (url.startsWith(getCallbackUrl())) {
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    if (verifier != null) {
                        onVerified(verifier);
                    } else {
                        // A callback without oauth_verifier ends the sign-in by just closing the
                        // dialog.
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        new RequestTokenTask().execute();
        return v;
    }

    private class RequestTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                _requestToken = _service.getRequestToken();
                return _service.getAuthorizationUrl(_requestToken);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (url != null) {
                _web.loadUrl(url);
            } else if (_message != null) {
                _message.setText(R.string.toast_unable_login);
            }
        }
    }
}
