package com.bridaren.capture;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.bridaren.capture.custom.MaterialDialogFragment;

/**
 * The app's name and version, and OK.
 */
public class AboutDialogFragment extends MaterialDialogFragment {

    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialog), R.style.MyDialog)
                .setTitle(setTitleTypeface(R.string.app_name))
                .setMessage(String.format(getString(R.string.about_version), version))
                .setPositiveButton(setButtonTypeface(android.R.string.ok), null)
                .create();
        return showDialog(dialog);
    }
}
