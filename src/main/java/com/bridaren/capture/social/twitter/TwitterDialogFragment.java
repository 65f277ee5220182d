/*
 * Twitter variant of the OAuth dialog whose verifier step also posts a promotional tweet.
 * newInstance stores in the arguments whether the follow box shows, and TwitterHelper supplies the
 * service and callback. TweetTask exchanges the verifier for an access token, stores it with
 * Helper and tweets with it, then the dialog dismisses itself. Unlike the Tumblr dialog, both
 * callbacks go to the target fragment, not the activity.
 */
package com.bridaren.capture.social.twitter;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.social.OAuthDialogFragment;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Twitter sign-in, then the promo tweet. Only a tweet the service accepts calls the
 * target fragment's tweeted(); closing the dialog tells the target whether to follow.
 */
public class TwitterDialogFragment extends OAuthDialogFragment {

    public interface TwitterDialogDismissListener {
        void onTwitterDismiss(boolean followMe);
    }

    /**
     * Fragment arguments survive re-creation of the fragment, so showsFollow reads the flag from
     * them rather than from a field.
     */
    public static TwitterDialogFragment newInstance(boolean showFollow) {
        TwitterDialogFragment f = new TwitterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("follow", showFollow);
        f.setArguments(args);
        return f;
    }

    @Override
    protected OAuthService createService() {
        return TwitterHelper.getService();
    }

    @Override
    protected String getCallbackUrl() {
        return TwitterHelper.CALLBACK_URL;
    }

    @Override
    protected boolean showsFollow() {
        // Requires the arguments that newInstance sets.
        return getArguments().getBoolean("follow");
    }

    @Override
    protected void onVerified(String verifier) {
        new TweetTask().execute(verifier);
    }

    private class TweetTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Read when the task is built on the main thread while the fragment is attached, not later
         * in doInBackground.
         */
        private final String _status = getString(R.string.promo_tweet);

        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                Token access = _service.getAccessToken(_requestToken, new Verifier(verifier[0]));
                if (getActivity() != null) {
                    Helper.setTwitterAccessToken(getActivity(), access.getToken());
                    Helper.setTwitterAccessTokenSecret(getActivity(), access.getSecret());
                }
                // The tweet uses the fresh token directly, so it is sent even when the activity is
                // gone and nothing was stored.
                return TwitterHelper.tweet(access.getToken(), access.getSecret(), _status);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean tweeted) {
            Fragment target = getTargetFragment();
            // A failed exchange or a non-200 answer skips tweeted() but still closes the dialog.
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
