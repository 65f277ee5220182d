package com.bridaren.capture.social.twitter;

import android.app.DialogFragment;
import android.app.Fragment;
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

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Twitter sign-in (OAuth 1.0a), then the promo tweet. Only a tweet the service accepts calls the
 * target fragment's tweeted(); closing the dialog tells the target whether to follow.
 */
public class TwitterDialogFragment extends DialogFragment {

    public interface TwitterDialogDismissListener {
        void onTwitterDismiss(boolean followMe);
    }

    private OAuthService _service;
    private Token _requestToken;
    private CheckBox _follow;
    private TextView _message;
    private WebView _web;

    public static TwitterDialogFragment newInstance(boolean showFollow) {
        TwitterDialogFragment f = new TwitterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("follow", showFollow);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_web_login, container, false);
        _follow = (CheckBox) v.findViewById(R.id.checkBox);
        _follow.setVisibility(getArguments().getBoolean("follow") ? View.VISIBLE : View.GONE);
        _message = (TextView) v.findViewById(R.id.message);
        _web = (WebView) v.findViewById(R.id.webView);
        _service = TwitterHelper.getService();
        _web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(TwitterHelper.CALLBACK_URL)) {
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    if (verifier != null) {
                        new TweetTask().execute(verifier);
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

    private class TweetTask extends AsyncTask<String, Void, Boolean> {
        private final String _status = getString(R.string.promo_tweet);

        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                Token access = _service.getAccessToken(_requestToken, new Verifier(verifier[0]));
                if (getActivity() != null) {
                    Helper.setTwitterAccessToken(getActivity(), access.getToken());
                    Helper.setTwitterAccessTokenSecret(getActivity(), access.getSecret());
                }
                return TwitterHelper.tweet(access.getToken(), access.getSecret(), _status);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean tweeted) {
            Fragment target = getTargetFragment();
            if (tweeted && target instanceof com.bridaren.capture.AddonPromoShowFragment) {
                ((com.bridaren.capture.AddonPromoShowFragment) target).tweeted();
            }
            if (isAdded()) {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        if (target instanceof TwitterDialogDismissListener) {
            ((TwitterDialogDismissListener) target).onTwitterDismiss(_follow != null && _follow.isChecked());
        }
    }
}
