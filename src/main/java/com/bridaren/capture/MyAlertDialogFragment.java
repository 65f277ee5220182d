/*
 * Builds themed confirmation and information dialogs inside a dialog fragment, picking one of
 * three layouts from the fragment's arguments. newInstance packs the title, message and option
 * ordinal into a Bundle. doDialog unpacks them, maps the ordinal back to an ALERT_OPTION and
 * dispatches to a builder method, and showDialog hands the built dialog to the parent class.
 * Confirm buttons call back into the hosting activity before the fragment is dismissed.
 */
package com.bridaren.capture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Space;

import com.bridaren.capture.custom.MaterialDialogFragment;

public class MyAlertDialogFragment extends MaterialDialogFragment {

    /**
     * Only the ordinal is stored, so reordering these constants changes which dialog existing
     * saved arguments rebuild as.
     */
    public enum ALERT_OPTION {
        DELETE_PROJECT,
        PUBLISH
    }

    /**
     * Bundle keys shared by newInstance, which writes them, and doDialog, which reads them back.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String OPTION = "option";

    /**
     * The arguments survive fragment re-creation, so the dialog can be rebuilt from them; opt must
     * not be null, since ordinal() would throw. Of the two named options, only PUBLISH uses the
     * message, and neither uses the title.
     */
    public static MyAlertDialogFragment newInstance(final String title, final String message, final ALERT_OPTION opt) {
        MyAlertDialogFragment frag = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(OPTION, opt.ordinal());
        frag.setArguments(args);
        return frag;
    }

    /**
     * The dialog passed in is ignored; a new one is built from the arguments and given to the
     * parent instead.
     */
    protected Dialog showDialog(Dialog dialog) {
        return super.showDialog(doDialog());
    }

    @Override
    protected WIDTH_TYPE getWidthType() {
        return WIDTH_TYPE.SKINNY;
    }

    public Dialog doDialog() {

        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        // A missing OPTION key makes getInt return 0, which maps to DELETE_PROJECT; an ordinal
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        ALERT_OPTION opt = ALERT_OPTION.values()[getArguments().getInt(OPTION)];
        Dialog dialog;
        switch (opt) {
            case DELETE_PROJECT:
                dialog = doShowDeleteProjectAlert();
                break;
            case PUBLISH:
                dialog = doShowPublishAlert(message);
                break;
            default:
                dialog = doShowDefAlert(title, message);
                break;
        }
        return dialog;
    }

    private Dialog doShowPublishAlert(String message) {
        // Views built from this wrapper, such as the Space below, take the same MyDialog theme as
        // the dialog itself.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper, R.style.MyDialog);
        builder
                .setTitle(setTitleTypeface(R.string.dialog_publish))
                .setPositiveButton(setButtonTypeface(android.R.string.ok), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The instanceof test is false for null, so proceed runs and the fragment
                        // is dismissed only when the host is a PublishActivity.
                        if (getActivity() != null && getActivity() instanceof PublishActivity) {
                            ((PublishActivity) getActivity()).proceed();
                            dismissAllowingStateLoss();
                        }
                    }
                })
                .setNegativeButton(setButtonTypeface(android.R.string.cancel), new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // dismissAllowingStateLoss still dismisses after the activity has saved
                        // its state, where plain dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                })
                .setCancelable(true);

        // A null or empty message, for example "", gets an empty Space as the body instead of a
        // message line.
        if (message != null && !message.isEmpty()) {
            builder.setMessage(setBodyTypeface(message));
        }
        else {
            Space space = new Space(contextThemeWrapper);
            builder.setView(space);
        }

        // show() both creates and displays the dialog, which is then returned up to showDialog.
        Dialog dialog = builder.show();
        return dialog;
    }

    private Dialog doShowDeleteProjectAlert() {
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyDialog);
        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper, R.style.MyDialog);
        final Dialog dialog = builder
                .setTitle(setTitleTypeface(R.string.dialog_delete))
                .setMessage(setBodyTypeface(R.string.dialog_delete_msg))
                .setPositiveButton(setButtonTypeface(android.R.string.ok), new Dialog.OnClickListener() {
                    // Requires the host activity to be a MainActivity, since otherwise the cast
                    // throws ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).proceedDelete();
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(setButtonTypeface(android.R.string.cancel), new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                })
                .setCancelable(true)
                .show();

        return dialog;
    }

    /**
     * A plain information dialog with a single OK button, reached for any option that has no case
     * of its own.
     */
    private Dialog doShowDefAlert(String title, String message) {
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyDialog);
        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper, R.style.MyDialog);
        final Dialog dialog = builder
                .setTitle(setTitleTypeface(title))
                .setMessage(setBodyTypeface(message))
                .setPositiveButton(setButtonTypeface(android.R.string.ok), new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                })
                .setCancelable(true)
                .show();

        return dialog;
    }
}
