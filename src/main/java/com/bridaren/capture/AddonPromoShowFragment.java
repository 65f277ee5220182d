/*
 * Promo variant of the add-on detail screen, where the button offers a tweet instead of a
 * purchase. The button label comes from PurchaseHelper's bought state. Proceeding opens a
 * TwitterDialogFragment targeted at this fragment, tweeted() asks AddonActivity to redeem the
 * pack's SKU, and dismissing the dialog with followMe set runs TwitterHelper.followMe.
 */
package com.bridaren.capture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.Pack;
import com.bridaren.capture.social.twitter.TwitterDialogFragment;
import com.bridaren.capture.social.twitter.TwitterHelper;

public class AddonPromoShowFragment extends AddonShowFragment implements TwitterDialogFragment.TwitterDialogDismissListener {
	/**
	 * The pack travels as a Parcelable in the arguments bundle under the key "pack".
	 */
	public static AddonPromoShowFragment newInstance(Pack pack) {
		AddonPromoShowFragment f = new AddonPromoShowFragment();
		Bundle args = new Bundle();
		args.putParcelable("pack", pack);
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected void updatePurchaseButton() {
		if (getActivity() != null && getActivity() instanceof AddonActivity) {
			// A bought pack gets the purchased label with false passed to updateButton; any other
			// pack gets the tweet label with true.
			if (PurchaseHelper.getHasBoughtItem(getActivity(), _pack._packSKUId)) {
				_adapter.updateButton(getResources().getString(R.string.purchased), false);
			} else {
				_adapter.updateButton(getResources().getString(R.string.tweet_for_free), true);
			}
		}
	}

    @Override
    protected void proceedClick() {
        TwitterDialogFragment f = TwitterDialogFragment.newInstance(true);
        // Targets this fragment, which implements the dialog's dismiss listener.
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), "twitter");
    }

    @Override
    protected String getProceedInstructionText() {
        return getResources().getString(R.string.addon_instruction_promo);
    }
	
	public void tweeted() {
		if (getActivity() != null && getActivity() instanceof AddonActivity) {
			((AddonActivity)getActivity()).redeemPromo(_pack._packSKUId);
		}
	}

    @Override
    public void onTwitterDismiss(boolean followMe) {
        // follow
        if (followMe) {
            // The follow call runs on a new thread rather than the main one. It uses the
            // application context and the stored access token and secret, and it is skipped if the
            // fragment is detached by the time the thread runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Context ctx = activity.getApplicationContext();
                        TwitterHelper.followMe(ctx, Helper.getTwitterAccessToken(ctx), Helper.getTwitterAccessTokenSecret(ctx));
                    }
                }
            }).start();
        }
    }
}
