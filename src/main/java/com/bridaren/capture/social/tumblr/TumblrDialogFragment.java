/*
 * Tumblr variant of the OAuth dialog: the service is built from TumblrHelper's key, secret and
 * callback, and the follow box is always shown. The verifier goes to AccessTokenTask, which trades
 * it and the request token for an access token on a worker thread and stores the token and secret
 * with Helper. Every close of the dialog, including the task's own dismiss, reports the follow
 * box's state to the activity.
 */
package com.bridaren.capture.social.tumblr;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.social.OAuthDialogFragment;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TumblrApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Tumblr sign-in: the access token is stored with Helper. The check box asks whether to follow
 * the app's blog; closing the dialog tells the activity.
 */
public class TumblrDialogFragment extends OAuthDialogFragment {

    public interface TumblrDialogDismissListener {
        void onTumblrDismiss(boolean followMe);
    }

    public static TumblrDialogFragment newInstance() {
        return new TumblrDialogFragment();
    }

    @Override
    protected OAuthService createService() {
        return new ServiceBuilder().provider(TumblrApi.class)
                .apiKey(TumblrHelper.CONSUMER_KEY).apiSecret(TumblrHelper.CONSUMER_SECRET)
                .callback(TumblrHelper.CALLBACK_URL).build();
    }

    @Override
    protected String getCallbackUrl() {
        return TumblrHelper.CALLBACK_URL;
    }

    @Override
    protected boolean showsFollow() {
        return true;
    }

    @Override
    protected void onVerified(String verifier) {
        new AccessTokenTask().execute(verifier);
    }

    private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                Token access = _service.getAccessToken(_requestToken, new Verifier(verifier[0]));
                Activity activity = getActivity();
                // The fragment may have been detached while the exchange ran; then the token is
                // dropped, yet the task still returns true.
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
            // The result is ignored, so a failed exchange closes the dialog the same way;
            // dismissing only while attached avoids acting on a detached fragment.
            if (isAdded()) {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // An activity that does not implement the listener gets no callback.
        if (activity instanceof TumblrDialogDismissListener) {
            ((TumblrDialogDismissListener) activity).onTumblrDismiss(_follow != null && _follow.isChecked());
        }
    }
}
