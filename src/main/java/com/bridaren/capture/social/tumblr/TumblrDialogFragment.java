package com.bridaren.capture.social.tumblr;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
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
import com.bridaren.capture.helper.Helper;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TumblrApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Tumblr sign-in with OAuth 1.0a: a request token, the authorisation page, then the access token,
 * stored with Helper. A check box asks whether to follow the app's blog; closing the dialog tells
 * the activity.
 */
public class TumblrDialogFragment extends DialogFragment {

    public interface TumblrDialogDismissListener {
        void onTumblrDismiss(boolean followMe);
    }

    private OAuthService _service;
    private Token _requestToken;
    private CheckBox _follow;
    private TextView _message;
    private WebView _web;

    public static TumblrDialogFragment newInstance() {
        return new TumblrDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_web_login, container, false);
        _follow = (CheckBox) v.findViewById(R.id.checkBox);
        _follow.setVisibility(View.VISIBLE);
        _message = (TextView) v.findViewById(R.id.message);
        _web = (WebView) v.findViewById(R.id.webView);
        _service = new ServiceBuilder().provider(TumblrApi.class)
                .apiKey(TumblrHelper.CONSUMER_KEY).apiSecret(TumblrHelper.CONSUMER_SECRET)
                .callback(TumblrHelper.CALLBACK_URL).build();
        _web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(TumblrHelper.CALLBACK_URL)) {
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    if (verifier != null) {
                        new AccessTokenTask().execute(verifier);
                    } else {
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

    private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                Token access = _service.getAccessToken(_requestToken, new Verifier(verifier[0]));
                Activity activity = getActivity();
                if (activity != null) {
                    Helper.setTumblrAccessToken(activity, access.getToken());
                    Helper.setTumblrAccessTokenSecret(activity, access.getSecret());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (isAdded()) {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity instanceof TumblrDialogDismissListener) {
            ((TumblrDialogDismissListener) activity).onTumblrDismiss(_follow != null && _follow.isChecked());
        }
    }
}
