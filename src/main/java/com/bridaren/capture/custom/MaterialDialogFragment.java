/*
 * Base for dialog fragments that sizes its window to the screen width minus a margin on each side,
 * capped at a maximum width taken from a dimension resource. Subclasses choose between the normal
 * and the narrower cap through getWidthType. The sizing is applied when a dialog is passed through
 * showDialog and again on every configuration change. Helper methods wrap strings in a span that
 * sets the medium or regular font for titles, buttons and body text.
 */
package com.bridaren.capture.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.WindowManager;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.FontFactory;

public abstract class MaterialDialogFragment extends DialogFragment {

    public static enum WIDTH_TYPE {
        NORMAL,
        SKINNY
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes null, which setupDialog ignores, so this returns null unless a subclass overrides
        // it.
        return showDialog(null);
    }

    /**
     * Subclasses build their Dialog and pass it here so it is sized before it is returned.
     */
    protected Dialog showDialog(Dialog dialog) {
        setupDialog(dialog, this.getResources().getConfiguration());
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getDialog can be null; setupDialog checks for that.
        setupDialog(getDialog(), newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Subclasses override this to return SKINNY for the narrower cap.
     */
    protected WIDTH_TYPE getWidthType() {
        return WIDTH_TYPE.NORMAL;
    }

    private int getMaxWidth() {
        int i;
        switch (getWidthType()) {
            case NORMAL:
            default:
                i = (int)this.getResources().getDimension(R.dimen.maxDialogWidth);
                break;
            case SKINNY:
                i = (int)this.getResources().getDimension(R.dimen.maxDialogWidthSkinny);
                break;
        }

        return i;
    }

    private void setupDialog(Dialog dialog, Configuration config) {
        if(dialog != null) {
            int width;
            WindowManager wm = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int maxWidth = getMaxWidth();

            // Example: a 1080 px screen with a 24 px margin gives 1032 px, which is then capped at
            // maxWidth. Height stays wrap-content.
            width = size.x - (int)this.getResources().getDimension(R.dimen.dialogMarginSide)*2;
            width = Math.min(width, maxWidth);

            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected CharSequence setTitleTypeface(int stringResId) {
        return setTitleTypeface(this.getResources().getString(stringResId));
    }

    protected CharSequence setTitleTypeface(String stringMessage) {
        SpannableStringBuilder sb = new SpannableStringBuilder(stringMessage);

        // The span covers the whole string; with exclusive flags, text added at either end later
        // is not styled.
        CustomTypefaceSpan typespan = new CustomTypefaceSpan("", FontFactory.getRobotoMediumFont(getActivity().getAssets()));
        sb.setSpan(typespan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    protected CharSequence setButtonTypeface(int stringResId) {
        String stringMessage = this.getResources().getString(stringResId);

        SpannableStringBuilder sb = new SpannableStringBuilder(stringMessage);

        CustomTypefaceSpan typespan = new CustomTypefaceSpan("", FontFactory.getRobotoMediumFont(getActivity().getAssets()));
        sb.setSpan(typespan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    protected CharSequence setBodyTypeface(int stringResId) {
        return setBodyTypeface(this.getResources().getString(stringResId));
    }

    protected CharSequence setBodyTypeface(String stringMessage) {
        SpannableStringBuilder sb = new SpannableStringBuilder(stringMessage);

        CustomTypefaceSpan typespan = new CustomTypefaceSpan("", FontFactory.getRobotoReg(getActivity().getAssets()));
        sb.setSpan(typespan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
