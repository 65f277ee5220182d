/*
 * Exports a project's camera files as a zip while a progress dialog is shown. newInstance stores
 * the project folder in the fragment arguments. showDialog goes through doDialog, which starts
 * ZipAsyncTask and then builds the dialog. On the worker thread, handleZip compresses the files
 * into the public download folder. Compressor reports progress through _ocl, which updates the
 * dialog's progress bar on the UI thread. When the task ends, onPostExecute reports the outcome
 * through MainActivity's snackbar and dismisses the dialog.
 */
package com.bridaren.capture;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.bridaren.capture.custom.MaterialDialogFragment;
import com.bridaren.capture.helper.Compressor;
import com.bridaren.capture.helper.Helper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * pop up the window showing the progress of the project zip export
 */
public class ZipDialogFragment extends MaterialDialogFragment {


    /**
     * The folder goes into the arguments Bundle under the key "file", which doDialog reads back.
     * Arguments are kept when the system recreates the fragment.
     */
    public static ZipDialogFragment newInstance(File projectFolder) {
        ZipDialogFragment frag = new ZipDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("file", projectFolder);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected WIDTH_TYPE getWidthType() {
        return WIDTH_TYPE.SKINNY;
    }

    @Override
    protected Dialog showDialog(Dialog dialog) {
        // The dialog handed in is not used. The one built by doDialog, with the zip task already
        // running, goes to the parent's showDialog instead.
        return super.showDialog(doDialog());
    }

    /**
     * show the Dialog now
     */
    public Dialog doDialog() {

        // Reads the folder stored by newInstance; the key must stay "file" in both places.
        File projectFolder = (File) getArguments().getSerializable("file");

        // The task starts before the dialog is built, so early progress callbacks may find no
        // dialog; _ocl checks for that.
        new ZipAsyncTask().execute(projectFolder);

        return doShowDefAlert();
    }

    /**
     * Show the simple dialog
     */
    private Dialog doShowDefAlert() {

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyDialog);
        // The layout is inflated with no parent because the AlertDialog hosts it. dialog_zip must
        // contain progressBar1 for _ocl's progress updates to show.
        final View v = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.dialog_zip, null);

        // The dialog is not cancelable, so only the Cancel button or the task's completion closes
        // it.
        Dialog d = new AlertDialog.Builder(contextThemeWrapper, R.style.MyDialog)
                .setView(v)
                .setNegativeButton(setButtonTypeface(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only closes the dialog. The zip task keeps running, and its
                        // onPostExecute still reports the result if the activity is present.
                        dismissAllowingStateLoss();
                    }
                })
                .setCancelable(false)
                .show();

        return d;
    }

    /**
     * Zip the camera files of the project into the public download folder.
     *
     * @param projectFolder the project folder
     * @return the zip file (or null) and a status: 1 success, -1 empty project, -2 folder not found, -3 zip failed
     */
    private Pair<File, Integer> handleZip(File projectFolder){


        // For a project folder named "trip", the archive is "capture-trip.zip" in the public
        // download folder.
        File zipFile = new File(Helper.getPublicDownloadFolder(),  "capture-" + projectFolder.getName() + ".zip");
        // Files are taken from the internal camera subfolder looked up by the project's name, not
        // from projectFolder itself.
        File cameraFolder = Helper.getInternalProjectSubFolder(projectFolder.getName(), Helper.PROJECT.CAMERA);

        if(cameraFolder.exists()) {
            List<File> filePaths = Arrays.asList(cameraFolder.listFiles());


            // Status codes: 1 success, -3 compression failed, -1 no files, -2 no camera folder.
            // Only statuses 1 and -3 carry the zip file.
            if(filePaths.size() > 0) {
                // Passing _ocl lets the compressor report progress to the dialog.
                Compressor compressor = new Compressor(filePaths, zipFile.getAbsolutePath(), _ocl);
                boolean success = compressor.zip();
                if (success) {
                    return new Pair<>(zipFile, 1);
                } else {
                    return new Pair<>(zipFile, -3);
                }
            }else{
                return new Pair<>(null, -1);
            }
        }else{
            return new Pair<>(null, -2);
        }

    }

    /**
     * No AsyncTask progress type is used; progress reaches the UI through _ocl instead.
     */
    private class ZipAsyncTask extends AsyncTask<File, Void, Pair<File, Integer>> {
        @Override
        protected Pair<File, Integer> doInBackground(File... params) {
            // Only the first folder passed to execute is zipped.
            return handleZip(params[0]);
        }

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(Pair<File, Integer> result) {

            // If the fragment is detached or hosted by another activity, no message is shown, but
            // the dialog is still dismissed below.
            if(getActivity() != null && getActivity() instanceof MainActivity) {

                if(result.second == 1) { // if the zip succeeded

                    ((MainActivity) getActivity()).showSnackBarForSharing(R.string.toast_zip_success, result.first);

                }else{ // else show the error

                    String msg = "";
                    // -2 gives the not-found text and -1 the empty-project text. -3 and any other
                    // code leave msg empty, so only the generic error template shows.
                    switch (result.second){
                        case -2:
                            msg = getString(R.string.toast_zip_file_not_found);
                            break;
                        case -1: // empty project
                            msg = getString(R.string.toast_zip_error_empty_project);
                        default:

                    }

                    // The detail text is substituted into the generic error string's format
                    // placeholder.
                    msg = String.format( getString(R.string.toast_zip_error), msg);

                    ((MainActivity) getActivity()).showSnackBar( msg );
                }
            }

            // The check is needed because the user may already have closed the dialog with Cancel.
            // State loss is allowed because this callback can arrive after the activity has saved
            // its state.
            if(getDialog() != null && getDialog().isShowing()){
                dismissAllowingStateLoss();
            }

            super.onPostExecute(result);


        }
    }

    /**
     * When compression progress changes, [progress] is called with a float value in the 0-1 range,
     * indicating the progress.
     */
    Compressor.OnCompressListener _ocl = new Compressor.OnCompressListener() {
        // percentage runs from 0 to 1 and is scaled to the bar's 0 to 100 range. For example,
        // 0.425 becomes (int) 42.5, which is 42.
        public void progress(final float percentage) {

            if(getActivity() != null) {
                // Views may only be changed on the UI thread, so the update is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog may not exist yet or may already be dismissed when a progress
                        // callback arrives.
                        if (getDialog() != null && getDialog().findViewById(R.id.progressBar1) != null) {
                            ProgressBar pb = (ProgressBar) getDialog().findViewById(R.id.progressBar1);
                            pb.setProgress((int) (percentage * 100));
                        }
                    }
                });
            }
        }
    };
}
