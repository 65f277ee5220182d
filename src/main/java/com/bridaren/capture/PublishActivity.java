/*
 * Shows a horizontal list of publishing targets for a rendered video and runs the upload for
 * whichever target the user picks. System targets (play, share, Instagram, Google+) fire an intent
 * straight from the adapter's click listener. Service targets store themselves in _tempPublisher
 * and show a confirmation dialog, and proceed() then sends them to a per-service upload path.
 * Uploads run in AsyncTasks or service callbacks that call startProgress/stopProgress, which show
 * or hide the loading overlay and set _uploading. YouTube and Journey share one
 * GoogleAccountCredential that is resumed through onActivityResult, and stored Tumblr credentials
 * load one list entry per blog in place of a group placeholder.
 */
package com.bridaren.capture;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.youtube.YouTube;
import com.google.common.collect.Lists;
import com.bridaren.capture.custom.CustomTypefaceSpan;
import com.bridaren.capture.custom.Toaster;
import com.bridaren.capture.helper.BitmapHelper;
import com.bridaren.capture.helper.FABUtil;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PermissionHelper;
import com.bridaren.capture.helper.PixelUtil;
import com.bridaren.capture.social.GooglePlusSharePublisher;
import com.bridaren.capture.social.InstagramSharePublisher;
import com.bridaren.capture.social.PlayPublisher;
import com.bridaren.capture.social.Publisher;
import com.bridaren.capture.social.ShareHelper;
import com.bridaren.capture.social.SharePublisher;
import com.bridaren.capture.social.facebook.FacebookHelper;
import com.bridaren.capture.social.facebook.FacebookPublisher;
import com.bridaren.capture.social.journey.JourneyHelper;
import com.bridaren.capture.social.journey.JourneyPublisher;
import com.bridaren.capture.social.tumblr.TumblrDialogFragment;
import com.bridaren.capture.social.tumblr.TumblrGroupPublisher;
import com.bridaren.capture.social.tumblr.TumblrHelper;
import com.bridaren.capture.social.tumblr.TumblrPublisher;
import com.bridaren.capture.social.youku.YoukuDialogFragment;
import com.bridaren.capture.social.youku.YoukuHelper;
import com.bridaren.capture.social.youku.YoukuPublisher;
import com.bridaren.capture.social.youtube.YouTubeHelper;
import com.bridaren.capture.social.youtube.YouTubePublisher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.exceptions.JumblrException;
import com.tumblr.jumblr.types.Blog;
import com.tumblr.jumblr.types.User;
import com.youku.uploader.IUploadResponseHandler;
import com.youku.uploader.YoukuUploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Tumblr and Youku dialog-dismiss callbacks so closing a login dialog can resume
 * that service's flow. It is also the MediaHttpUploader progress listener, handed to
 * YouTubeHelper.prepareUpload so YouTube upload progress drives the overlay.
 */
public class PublishActivity extends CastActivity implements
        TumblrDialogFragment.TumblrDialogDismissListener,
    YoukuDialogFragment.YoukuDialogDismissListener, MediaHttpUploaderProgressListener
{
    /**
     * Intent extra keys read in onCreate. The project name selects the output video and thumbnail,
     * and the text becomes the post title. The music title and artist are used only when both keys
     * are present.
     */
    public static final String BUNDLE_KEY_PROJECT_NAME = "BUNDLE_KEY_PROJECT_NAME";
    public static final String BUNDLE_KEY_TEXT = "BUNDLE_KEY_TEXT";
    public static final String BUNDLE_KEY_MUSIC_TITLE = "BUNDLE_KEY_MUSIC_TITLE";
    public static final String BUNDLE_KEY_MUSIC_ARTIST = "BUNDLE_KEY_MUSIC_ARTIST";

    /**
     * Receives the "mm:ss / size" summary that InfoAsyncTask computes on every resume.
     */
    private TextView _tv;
    private PublishAdapter _adapter;
    private LinearLayoutManager _layoutManager;
    private RecyclerView _rv;
    private Toolbar _toolbar;
    private CoordinatorLayout _coordinator;
    /**
     * Spinner inside the _loading overlay. Both are looked up in setupLoader, and the progress
     * helpers null-check only this one before touching both.
     */
    private CircularProgressView _progress;
    private ViewGroup _loading;
    private ImageView _thumbnail;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local could be collected
     * before the thumbnail arrives.
     */
    private Target _target;
    /**
     * Tumblr group placeholder row. It is shown while blogs load and removed once the first real
     * blog row is inserted.
     */
    private Publisher _tumblr;
    private String _projectName;
    private String _title;
    private String _musicTitle;
    private String _musicArtist;
    private CallbackManager _fbCallbackManager;
    private AccessTokenTracker _fbAccessTokenTracker;
    private AccessToken _fbAccessToken;
    private ProfileTracker _fbProfileTracker;
    /**
     * Set by startProgress and cleared by stopProgress; onPause reads it to warn that an upload
     * was interrupted.
     */
    private boolean _uploading;
    /**
     * Target chosen before the confirmation dialog. proceed() dispatches on its runtime type and
     * then clears it, and the Facebook login callback also sets it.
     */
    private Publisher _tempPublisher;

    //youtube
    private GoogleAccountCredential _googleCredential;
    /**
     * Rebuilt with the upload scope each time YouTube is selected, over the credential shared with
     * the Journey path.
     */
    private YouTube _youtube;

    //youtube drive
    private Drive _drive;
    /**
     * Transport and JSON factory shared by the Drive and YouTube clients; each activity instance
     * creates its own pair.
     */
    private final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private final JsonFactory JSON_FACTORY = new GsonFactory();

    /**
     * Cooperative stop flag, set in onPause and cleared in onResume. Only the Tumblr tasks read
     * it, so other uploads keep running after a pause.
     */
    private boolean _stopNow = false;

    /**
     * Resolves the project and video first and finishes at once if the video file is missing. The
     * setup calls then run in dependency order. setupToolbar assigns _coordinator for snackbars,
     * setupRecyclerView creates _adapter before setupAdapter fills it, and startAll comes last
     * because its Tumblr task refreshes the _tumblr row that setupAdapter creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent extra takes priority. Saved state is read only when the intent lacks a
        // project name, using the keys written in onSaveInstanceState ("outputVideo" for the file,
        // "projectName" for the name).
        if (getIntent().hasExtra(BUNDLE_KEY_PROJECT_NAME))
        {
            _projectName = getIntent().getStringExtra(BUNDLE_KEY_PROJECT_NAME);
            _outputVideo = Helper.getOutputVideoFile(_projectName);
        }
        else if (savedInstanceState.get("outputVideo") != null && savedInstanceState.get("projectName") != null)
        {
            _projectName = savedInstanceState.getString("projectName");
            _outputVideo = (File)savedInstanceState.getSerializable("outputVideo");
        }

        // Returns before setContentView, so no view or Facebook tracker exists when onDestroy runs
        // on this path.
        if (!_outputVideo.exists())
        {
            finish();
            return;
        }

        if (getIntent().hasExtra(BUNDLE_KEY_TEXT))
            _title = getIntent().getStringExtra(BUNDLE_KEY_TEXT);
        // Normalised to "" so later code can call isEmpty() without a null check.
        _title = (_title == null) ? "" : _title;

        // Both values are required; if either is absent, both become "" and the music line is left
        // out of the YouTube and Tumblr texts.
        if (getIntent().hasExtra(BUNDLE_KEY_MUSIC_TITLE) && getIntent().hasExtra(BUNDLE_KEY_MUSIC_ARTIST))
        {
            _musicTitle = getIntent().getStringExtra(BUNDLE_KEY_MUSIC_TITLE);
            _musicArtist = getIntent().getStringExtra(BUNDLE_KEY_MUSIC_ARTIST);
            _musicTitle = (_musicTitle == null) ? "" : _musicTitle;
            _musicArtist = (_musicArtist == null) ? "" : _musicArtist;
        }
        else {
            _musicTitle = "";
            _musicArtist = "";
        }

        setContentView(R.layout.activity_publish);

        // Converts the 16 dp default to pixels once; SpacesItemDecoration reads the converted
        // value.
        SPACE = PixelUtil.dpToPx(this, SPACE);

        setupToolbar();
        setupUI();
        setupLoader();
        setupFacebook();
        setupRecyclerView();
        setupAdapter();
        startAll();

        // Keeps the activity open when the user touches outside its window, which matters if it is
        // shown with a dialog theme.
        setFinishOnTouchOutside(false);
    }

    /**
     * Writes the same two keys that onCreate reads when the intent carries no project name.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("projectName", _projectName);
        outState.putSerializable("outputVideo", _outputVideo);
    }

    private void setupFacebook()
    {
        //facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Receives Facebook activity results forwarded from the default branch of
        // onActivityResult; without that forwarding the login callback below would never fire.
        _fbCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(_fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.d(TAG, "Facebook Login manager success");
                // A fresh instance is enough because proceed() checks only the type, not which
                // adapter row was tapped.
                _tempPublisher = new FacebookPublisher();
                MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                    "",
                    getResources().getString(R.string.warning_copyright),
                    MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                d.show(getSupportFragmentManager(), "alert");
            }

            @Override
            public void onCancel()
            {
                Log.d(TAG, "Facebook Login manager fail");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "Facebook Login manager error");
                // The login-failure string is a format template, filled here with the service
                // name.
                String msg = String.format(
                    getResources().getString(R.string.toast_unable_login),
                    "Facebook");
                showSnackbar(msg, Snackbar.LENGTH_SHORT);
            }
        });

        _fbAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                _fbAccessToken = currentAccessToken;
            }
        };
        // Tracking must start before the first read below so later token refreshes or logouts
        // update _fbAccessToken.
        _fbAccessTokenTracker.startTracking();
        // Seeds the field with the current token, since the tracker fires only on changes.
        _fbAccessToken = AccessToken.getCurrentAccessToken();

        // Started and stopped with the activity, but its change callback does nothing.
        _fbProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
        _fbProfileTracker.startTracking();
    }

    /**
     * Null checks are needed because onCreate can finish before setupFacebook runs, leaving both
     * trackers unset.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (_fbAccessTokenTracker != null)
            _fbAccessTokenTracker.stopTracking();
        if (_fbProfileTracker != null)
            _fbProfileTracker.stopTracking();
    }

    /**
     * Clears the stop flag and recomputes the duration and size text on every resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        _stopNow = false;
        new InfoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Setting _stopNow lets the Tumblr tasks bail out. The toast only informs the user and cancels
     * nothing.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        _stopNow = true;
        if (_uploading)
            Toast.makeText(PublishActivity.this, R.string.toast_publish_abort_msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the video's duration with a MediaPlayer off the UI thread and formats it with the file
     * size. Example: 125500 ms gives 125 s, which is mins 2 and sec 5, so the text is "02:05 / "
     * followed by the size string.
     */
    private class InfoAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Context ctx;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The context is taken on the UI thread before doInBackground starts.
            ctx = getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String s = "";

            if (ctx != null && _outputVideo != null) {
                MediaPlayer mp = MediaPlayer.create(ctx, Uri.fromFile(_outputVideo));
                // MediaPlayer.create returns null when the file cannot be prepared; the label is
                // then left blank.
                if (mp == null)
                    return s;
                int timeInSec = mp.getDuration() / 1000;
                // The player is released as soon as the duration is read, so no decoder stays
                // allocated.
                mp.release();
                int mins = timeInSec / 60;
                // Remainder seconds after whole minutes; for 125 s that is 125 - 2*60 = 5.
                int sec = timeInSec - mins * 60;
                String duration = String.format("%02d:%02d", mins, sec);

                s = duration + " / " + FileHelper.getFileSizeInMB(_outputVideo);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // Guards the label in case the task outlives the views.
            if (_tv != null)
                _tv.setText(s);
        }
    }

    /**
     * Wraps a Facebook graph request so the loading overlay is shown before the request runs and
     * hidden when it returns, on success or error.
     */
    private class MyGraphRequestAsyncTask extends GraphRequestAsyncTask
    {
        public MyGraphRequestAsyncTask(GraphRequest request)
        {
            super(request);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected void onPostExecute(List<GraphResponse> result) {
            super.onPostExecute(result);
            stopProgress();
        }
    }


    /**
     * Both Google authorization codes retry their upload only on RESULT_OK. Both account-picker
     * codes store the picked account on the shared credential and then retry. Every other code
     * goes to the Facebook callback manager and then to the superclass; the Google branches do not
     * call super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_CODE_JOURNEY_AUTHORIZATION:
            case REQUEST_CODE_YOUTUBE_AUTHORIZATION:
                // A cancelled consent screen falls through with no retry and no message.
                if (resultCode == RESULT_OK)
                    if (requestCode == REQUEST_CODE_JOURNEY_AUTHORIZATION)
                        uploadJourney();
                    else if (requestCode == REQUEST_CODE_YOUTUBE_AUTHORIZATION)
                        uploadYouTubeVideos();
                break;
            case REQUEST_CODE_JOURNEY_ACCOUNT_PICKER:
            case REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                {
                    // The picker returns the chosen account name in its extras; a null name leaves
                    // the credential unchanged.
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The credential exists here because the picker is only launched through
                        // chooseAccount, which requires it.
                        _googleCredential.setSelectedAccountName(accountName);
                        if (requestCode == REQUEST_CODE_JOURNEY_ACCOUNT_PICKER)
                            uploadJourney();
                        else if (requestCode == REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER)
                            uploadYouTubeVideos();
                    }
                }
                break;
            default:
                _fbCallbackManager.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Binds the loading overlay and starts an asynchronous thumbnail load. The loaded bitmap feeds
     * both the round overlay thumbnail and the Play row's background.
     */
    private void setupLoader()
    {
        _loading = (ViewGroup)findViewById(R.id.loading);
        _progress = (CircularProgressView)findViewById(R.id.progressBar1);
        _thumbnail = (ImageView)findViewById(R.id.imageView1);

        TextView tv = (TextView)findViewById(R.id.message);
        tv.setText(R.string.publishing);
        tv.setTypeface(FontFactory.getHalisBold(getAssets()));

        Log.d(TAG, "Loading Thumbnail");
        File thumb = Helper.getFirstThumbnail(_projectName);
        // An empty listener makes the overlay clickable, so it absorbs taps instead of passing
        // them to the list underneath while an upload runs.
        _loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Hidden until a bitmap arrives; setThumbnail reveals it.
        _thumbnail.setVisibility(View.GONE);
        if (thumb != null && thumb.exists()) {
            // When the load succeeds, the bitmap is cropped to a circle for the overlay and also
            // kept uncropped as _playDrawable. The first adapter row, the Play entry, is then
            // rebound to show it.
            _target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.d(TAG, "Bitmap loaded");
                    Bitmap cropped = BitmapHelper.circle(bitmap);
                    if (cropped != null) {
                        setThumbnail(new BitmapDrawable(getResources(), cropped));
                    }
                    _playDrawable = new BitmapDrawable(bitmap);
                    // The adapter may still be unset if the bitmap arrives early, so only an
                    // existing adapter is refreshed.
                    if (_adapter != null)
                        _adapter.notifyItemChanged(_adapter.getFirstItemPosition());
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d(TAG, "Bitmap failed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Decodes the thumbnail center-cropped to 200x200 px.
            Picasso.with(getApplicationContext())
                .load(thumb)
                .resize(200, 200)
                .centerCrop()
                .into(_target);
        }
        else
        {
            Log.d(TAG, "Thumbnail does not exist");
            _thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the drawable while the view is hidden, then calls FABUtil.showFAB to reveal it. A null
     * drawable changes nothing.
     */
    private void setThumbnail(Drawable d)
    {
        if (d != null) {
            if (_thumbnail != null) {
                _thumbnail.setVisibility(View.GONE);
                _thumbnail.setImageDrawable(d);
                FABUtil.showFAB(PublishActivity.this, _thumbnail);
            }
            else
                FABUtil.hideFAB(PublishActivity.this, _thumbnail);
        }
    }

    /**
     * Switches the spinner to indeterminate mode and shows the overlay. _uploading is set even
     * when the views are missing, so onPause still warns.
     */
    private void startProgress()
    {
        if (_progress != null)
        {
            _progress.setIndeterminate(true);
            _progress.resetAnimation();
            _progress.startAnimation();
            _loading.setVisibility(View.VISIBLE);
        }
        _uploading = true;
    }

    /**
     * Hides the overlay and resets the spinner to 0 so the next upload starts empty.
     */
    private void stopProgress()
    {
        if (_progress != null)
        {
            _loading.setVisibility(View.GONE);
            _progress.setProgress(0);
        }
        _uploading = false;
    }

    /**
     * Progress 0 switches the spinner to determinate mode with a maximum of 100, and later values
     * move the arc. A value equal to the maximum hides the overlay. Example: 0 sets max 100, 37
     * draws 37%, and 100 hides the overlay while _uploading stays true until stopProgress runs.
     */
    private void updateProgress(int progress)
    {
        if (_progress != null) {
            if (progress == _progress.getMaxProgress()) {
                _loading.setVisibility(View.GONE);
            }
            else if (progress == 0)
            {
                _progress.setIndeterminate(false);
                _progress.setProgress(progress);
                _progress.setMaxProgress(100f);
            }
            else
                _progress.setProgress(progress);
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    @Override
    public void showSnackbar(int msgResId, int duration)
    {
        showSnackbar(getResources().getString(msgResId), duration);
    }

    /**
     * Snackbars anchor on the coordinator layout; without it the message is dropped silently.
     */
    @Override
    public void showSnackbar(String msg, int duration)
    {
        if (_coordinator != null)
            Snackbar.make(_coordinator, msg, duration).show();
    }

    /**
     * Sets up the info label font and a rate button. The button's label is one character drawn in
     * the symbol typeface through CustomTypefaceSpan, followed by a space and the localized rate
     * text.
     */
    private void setupUI()
    {
        _tv = (TextView)findViewById(R.id.textView1);
        _tv.setTypeface(FontFactory.getHalisBold(getAssets()));

        //rateUs
        final String appPackageName = getPackageName();
        SpannableStringBuilder sb = new SpannableStringBuilder("c");
        // The span covers only the first character, so the appended label keeps the button's own
        // typeface.
        sb.setSpan(new CustomTypefaceSpan("", FontFactory.getSymbol(getAssets())), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" ");
        sb.append(getResources().getString(R.string.rate));

        Button btn = (Button)findViewById(R.id.buttonLike);
        btn.setText(sb);
        btn.setTypeface(FontFactory.getHalisBold(getAssets()));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    // Tries the store app's URI scheme first and falls back to the store's web
                    // page when no app handles it.
                    PublishActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    PublishActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Also assigns _coordinator, which every snackbar in this class needs, so it must run before
     * any message can be shown.
     */
    private void setupToolbar()
    {
        _coordinator = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        _toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(_toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);   //remove border
    }

    /**
     * Creates a horizontal list with an empty adapter; setupAdapter fills it afterwards and the
     * Tumblr task later inserts blog rows.
     */
    private void setupRecyclerView()
    {
        _rv = (RecyclerView)findViewById(R.id.recyclerView);
        _layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        _adapter = new PublishAdapter(new ArrayList<Publisher>());
        _rv.addItemDecoration(new SpacesItemDecoration());
        _rv.setLayoutManager(_layoutManager);
        _rv.setAdapter(_adapter);
        _rv.setHasFixedSize(false);
    }

    /**
     * Dispatches the stored target by type. Tumblr starts its upload task, YouTube and Journey
     * start the Google account flow, Facebook uploads with the current token, and Youku logs in if
     * needed and then uploads. The field is cleared afterwards, so a repeated call does nothing.
     */
    public void proceed()
    {
        if (_tempPublisher != null) {
            if (_tempPublisher instanceof TumblrPublisher) {
                // The task receives the chosen blog publisher and the video file as untyped
                // parameters, in that order.
                new TumblrVideoUploadAsyncTask().execute(_tempPublisher, _outputVideo);
            }
            else if (_tempPublisher instanceof YouTubePublisher) {
                handleYouTubeSelected();
            }
            else if (_tempPublisher instanceof JourneyPublisher)
            {
                handleJourneySelected();
            }
            else if (_tempPublisher instanceof FacebookPublisher)
                handleFacebookSelected();
            else if (_tempPublisher instanceof YoukuPublisher)
                handleYoukuSelected(true);
        }
        _tempPublisher = null;
    }

    public void setupAdapter()
    {
        // Row order matters. Play must be first because the thumbnail refresh uses
        // getFirstItemPosition, which is 0. Share must be last because Tumblr blog rows are
        // inserted at getItemCount() - 1.
        _adapter.append(new PlayPublisher(getResources().getString(R.string.play)));

        _adapter.append(new JourneyPublisher());
        _adapter.append(new YouTubePublisher());
        _adapter.append(new FacebookPublisher());
        // Instagram and Google+ rows are added only when ShareHelper reports their share activity
        // is available on this device.
        if (ShareHelper.isInstagramActivitySafe(getApplicationContext()))
            _adapter.append(new InstagramSharePublisher());
        if (ShareHelper.isGooglePlusActivitySafe(getApplicationContext()))
            _adapter.append(new GooglePlusSharePublisher());
        _adapter.append(new YoukuPublisher());
        // Keeps the group row in a field so the blog loader can mark it loading and later remove
        // it.
        _tumblr = new TumblrGroupPublisher();
        _adapter.append(_tumblr);
        _adapter.append(new SharePublisher(getResources().getString(R.string.share)));
    }

    /**
     * Currently only triggers the Tumblr blog listing; it also runs again after the Tumblr dialog
     * closes.
     */
    public void startAll()
    {
        startTumblr();
    }

    /**
     * Simulates an upload for the overlay. Over about ten seconds it publishes 100 progress steps,
     * each 100 ms apart, then hides the overlay.
     */
    @Deprecated
    private void handleFake()
    {
        new AsyncTask<Void, Integer, Void>()
        {
            // Remembers the last value so repeated equal values do not redraw the spinner.
            private int _prevProgress = -1;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                startProgress();
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                stopProgress();
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                super.onProgressUpdate(values);
                if (_prevProgress != values[0])
                {
                    Log.d(TAG, "Progress: " + values[0]);
                    updateProgress(values[0]);
                }
                _prevProgress = values[0];
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                for (int k = 0; k < 100; k++)
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Scales k to a percentage of 100 steps, so values run up to 99 and never
                    // reach the maximum; stopProgress is what finally hides the overlay.
                    publishProgress((int) ((k / (float) 100) * 100));
                }
                return null;
            }
        }.execute();
    }
    /**
     * Without a stored Youku token, the login dialog appears only when forcedLogin is true. With a
     * token, the upload starts with a config map holding the token and an info map holding the
     * title, fixed tags and the absolute file path. forcedLogin lets the dismiss callback retry
     * without reopening the dialog.
     */
    private void handleYoukuSelected(boolean forcedLogin)
    {
        //authorize
        String accessToken = Helper.getYoukuAccessToken(this);
        if (accessToken == null || accessToken.isEmpty()) {
            if (forcedLogin) {
                // Uses the platform fragment manager, not the support one used for the alert
                // dialogs.
                YoukuDialogFragment.newInstance().show(getFragmentManager(), "youku");
            }
        }
        else
        {
            startProgress();
            YoukuUploader uploader = YoukuUploader.getInstance(YoukuHelper.CLIENT_ID, YoukuHelper.CLIENT_SECRET, getApplicationContext());

            HashMap<String, String> uploadConfig = new HashMap<>();
            uploadConfig.put("access_token", accessToken);

            HashMap<String, String> uploadInfo = new HashMap<>();
            // Falls back to the project name for an empty title; for example, title "" and project
            // "trip" give the title "trip".
            uploadInfo.put("title", (_title != null && !_title.isEmpty())?_title:_projectName);
            // A fixed tag string passed through unchanged.
            uploadInfo.put("tags", "Weave,原创");
            uploadInfo.put("file_name", _outputVideo.getAbsolutePath());

            uploader.upload(uploadConfig, uploadInfo, new IUploadResponseHandler() {
                // Last reported percentage, so repeated equal callbacks skip updateProgress.
                private int _progress = -1;

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "Youku upload success " + response.toString());
                    Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS);
                    stopProgress();
                }

                @Override
                public void onProgressUpdate(int progress) {
                    if (progress != _progress) {
                        updateProgress(progress);
                    }
                    _progress = progress;
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    Log.d(TAG, "Youku fail" + errorResponse.toString());
                    stopProgress();
                    showSnackbar(R.string.video_upload_fail, Snackbar.LENGTH_SHORT);

                    // Matching the response text for an expired-token message clears the stored
                    // token. Calling again with forcedLogin true then brings back the login
                    // dialog.
                    if (errorResponse.toString().contains("Access token invalid")) {
                        Helper.setYoukuAccessToken(getApplicationContext(), "");
                        handleYoukuSelected(true);
                    }
                }

                @Override
                public void onFinished() {
                    // Hides the overlay when the uploader finishes, whatever the outcome;
                    // stopProgress may already have run in onSuccess or onFailure, which is
                    // harmless.
                    stopProgress();
                }
            });
        }
    }

    /**
     * Passes false so closing the dialog without logging in does not reopen it. If the dialog
     * stored a token, the upload starts at once.
     */
    @Override
    public void onYoukuDismiss()
    {
        handleYoukuSelected(false);
    }

    /**
     * Builds a video upload request from the current token, the video file, the title and an empty
     * parameter bundle. It then runs the request in MyGraphRequestAsyncTask so the overlay covers
     * it, and a missing file is reported as a snackbar.
     */
    private void handleFacebookSelected()
    {
        try {
            GraphRequest gr = FacebookHelper.newUploadVideoRequest(_fbAccessToken, _outputVideo, _title, new Bundle(), new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() == null) {
                        Log.d(TAG, "Facebook upload complete");
                        Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS);
                    } else {
                        FacebookRequestError err = response.getError();
                        Log.d(TAG, "Facebook upload with error");
                        String msg = getResources().getString(R.string.video_upload_fail);
                        // Adds the service's own user message when present. Example: a null user
                        // message with error code 100 gives the fail text followed by "(100)".
                        if (err.getErrorUserMessage() != null) {
                            msg += " " + err.getErrorUserMessage() + "(" + err.getErrorCode() + ")";
                        } else
                            msg += "(" + err.getErrorCode() + ")";

                        showSnackbar(msg, Snackbar.LENGTH_SHORT);
                    }
                }
            });

            new MyGraphRequestAsyncTask(gr).execute();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showSnackbar(R.string.video_not_found, Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Opens the system account picker. The request code decides which upload onActivityResult
     * resumes, and nothing happens when no credential has been built.
     */
    private void chooseAccount(int requestCode)
    {
        if (_googleCredential != null)
            startActivityForResult(_googleCredential.newChooseAccountIntent(), requestCode);
    }

    private void handleJourneySelected()
    {
        // PermissionHelper reports whether the accounts permission is already granted. When it is
        // not, this method stops and the request code is passed along for the permission result.
        boolean directPermit = PermissionHelper.handleGetAccountsPermission(new WeakReference<>(this), REQUEST_CODE_PERMISSION_GET_ACCOUNTS_JOURNEY);
        if (directPermit) {
            List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/drive.appdata");
            // Replaces any credential built for YouTube, so an account is picked again for the
            // Drive app-data scope.
            _googleCredential = GoogleAccountCredential.usingOAuth2(this, scopes);

            _drive = new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, _googleCredential).build();
            chooseAccount(REQUEST_CODE_JOURNEY_ACCOUNT_PICKER);
        }
    }

    /**
     * Called again after the picker and after authorization. It reopens the picker until an
     * account is selected, and then checks the file still exists before uploading.
     */
    public void uploadJourney()
    {
        if (_googleCredential.getSelectedAccountName() == null)
            chooseAccount(REQUEST_CODE_JOURNEY_ACCOUNT_PICKER);
        else {
            if (_outputVideo.exists())
                new JourneyVideoUploadAsyncTask().execute();
            else {
                showSnackbar(R.string.video_not_found, Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * doInBackground returns either the Boolean upload result or the exception thrown, and
     * onPostExecute branches on the runtime type. The availability exception is tested before the
     * recoverable-auth one it extends, and both come before plain IOException.
     */
    public class JourneyVideoUploadAsyncTask extends AsyncTask<Void, Void, Object>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected void onPostExecute(Object ex)
        {
            super.onPostExecute(ex);

            // Hides the overlay before any outcome UI, including the consent screen, so the
            // overlay never covers it.
            stopProgress();
            if (ex != null) {
                if (ex instanceof GooglePlayServicesAvailabilityIOException)
                    showSnackbar(R.string.common_google_play_services_unsupported_text, Snackbar.LENGTH_SHORT);
                else if (ex instanceof UserRecoverableAuthIOException)
                    startActivityForResult(((UserRecoverableAuthIOException) ex).getIntent(), REQUEST_CODE_JOURNEY_AUTHORIZATION);
                else if (ex instanceof java.io.IOException)
                    showSnackbar(R.string.video_not_found, Snackbar.LENGTH_SHORT);
                else if (ex instanceof Boolean)
                {
                    if ((Boolean)ex) {
                        Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS); //success
                        // After a success, if ShareHelper reports the companion app missing, a
                        // long snackbar offers an install action that opens its store page, app
                        // first and web page second.
                        if (!ShareHelper.isJourneyInstalled(getApplicationContext()))
                        {
                            //prompt to install Journey
                            final Snackbar snackbar = Snackbar.make(_coordinator, R.string.toast_install_journey, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.install, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        PublishActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bridaren.app")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        anfe.printStackTrace();
                                        PublishActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bridaren.app")));
                                    }
                                }
                            }).setActionTextColor(Color.parseColor("#31aceb"));
                            snackbar.show();
                        }
                    }
                    else
                        showSnackbar(R.string.video_upload_fail, Snackbar.LENGTH_SHORT);
                }
                else
                    showSnackbar(R.string.video_upload_fail, Snackbar.LENGTH_SHORT);
            }
            else
                showSnackbar(R.string.video_upload_fail, Snackbar.LENGTH_SHORT);
        }

        @Override
        protected Object doInBackground(Void... params)
        {
            // Stays false when the file is missing, which onPostExecute reports as an upload
            // failure.
            Boolean success = false;
            try {
                if (_outputVideo.exists())
                    success = JourneyHelper.upload(_drive, _outputVideo, _title);
            }
            catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                availabilityException.printStackTrace();
                return availabilityException;
            }
            catch (UserRecoverableAuthIOException userRecoverableException) {
                userRecoverableException.printStackTrace();
                return userRecoverableException;
            }
            catch (IOException e) {
                e.printStackTrace();
                return e;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return e;
            }
            catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return success;
        }
    }

    //<editor-fold desc"Youtube upload">
    private void handleYouTubeSelected()
    {
        // Follows the Journey flow with the YouTube upload scope. After the permission check it
        // rebuilds the shared credential and the YouTube client, then opens the account picker.
        boolean directPermit = PermissionHelper.handleGetAccountsPermission(new WeakReference<>(this), REQUEST_CODE_PERMISSION_GET_ACCOUNTS_YOUTUBE);
        if (directPermit) {
            List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube.upload");
            _googleCredential = GoogleAccountCredential.usingOAuth2(this, scopes);

            _youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, _googleCredential)
                .setApplicationName("vivid-app")
                .build();

            chooseAccount(REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER);
        }
    }

    public void uploadYouTubeVideos()
    {
        // Re-entered from the picker and authorization results; without a selected account it
        // reopens the picker.
        if (_googleCredential.getSelectedAccountName() == null)
            chooseAccount(REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER);
        else {
            if (_outputVideo.exists()) {
                // The video title falls back to the project name. The description is the watermark
                // text, with a music line of a fixed symbol plus "title – artist" prepended when
                // both parts are non-empty.
                String desc = _title.isEmpty()?_projectName:_title;
                String content = getResources().getString(R.string.watermark);
                if (!_musicTitle.isEmpty() && !_musicArtist.isEmpty())
                    content = "\uD83C\uDFB5 " + _musicTitle + " – " + _musicArtist + "\n" + content;
                // Passes this activity as the progress listener, so progressChanged shows, updates
                // and hides the overlay for this upload.
                YouTube.Videos.Insert videoInsert = YouTubeHelper.prepareUpload(_youtube, _outputVideo, desc, content, "Weave", this);
                new YouTubeVideoUploadAsyncTask().execute(videoInsert);
            }
            else {
                showSnackbar(R.string.video_not_found, Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * There is no onPreExecute here; the overlay appears on the INITIATION_STARTED progress
     * callback. onPostExecute hides it only on failure, because MEDIA_COMPLETE handles success.
     */
    public class YouTubeVideoUploadAsyncTask extends AsyncTask<YouTube.Videos.Insert, Void, Exception>
    {
        @Override
        protected void onPostExecute(Exception ex)
        {
            super.onPostExecute(ex);
            if (ex != null) {
                if (ex instanceof GooglePlayServicesAvailabilityIOException)
                    showSnackbar(R.string.common_google_play_services_unsupported_text, Snackbar.LENGTH_SHORT);
                else if (ex instanceof UserRecoverableAuthIOException)
                    startActivityForResult(((UserRecoverableAuthIOException) ex).getIntent(), REQUEST_CODE_YOUTUBE_AUTHORIZATION);
                else if (ex instanceof java.io.IOException)
                    showSnackbar(R.string.video_not_found, Snackbar.LENGTH_SHORT);
                // Runs for every exception, including types with no specific message, so a failed
                // upload never leaves the overlay up.
                stopProgress();
            }
        }

        @Override
        protected Exception doInBackground(YouTube.Videos.Insert... params)
        {
            YouTube.Videos.Insert vUpload = params[0];
            try {
                // Blocks until the media upload finishes, and the listener's progressChanged runs
                // on this worker thread during the call. That is why each UI change there goes
                // through runOnUiThread.
                vUpload.execute();
            }
            catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                availabilityException.printStackTrace();
                return availabilityException;
            }
            catch (UserRecoverableAuthIOException userRecoverableException) {
                userRecoverableException.printStackTrace();
                return userRecoverableException;
            }
            catch (java.io.IOException e) {
                e.printStackTrace();
                return e;
            }
            catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException
    {
        // Converts the uploader's 0–1 fraction to a whole percent, for example 0.375 to 37. It is
        // declared final so the Runnable below can capture it.
        final int progress = (int)(uploader.getProgress() * 100);
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                Log.d(TAG, "Upload file: Initiation Started");
                runOnUiThread(new Runnable() {
                    public void run() {
                        startProgress();
                    }
                });
                break;
            case INITIATION_COMPLETE:
                Log.d(TAG, "Upload file: Initiation Completed");
                break;
            case MEDIA_IN_PROGRESS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateProgress(progress);
                    }
                });
                break;
            // Success is shown here rather than in the task's onPostExecute, which only handles
            // failures.
            case MEDIA_COMPLETE:
                Log.d(TAG, "Upload file: Upload Completed!");
                runOnUiThread(new Runnable() {
                    public void run() {
                        stopProgress();
                        Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS); //success
                    }
                });
                break;
            case NOT_STARTED:
                Log.d(TAG, "Upload file: Upload Not Started!");
                break;
        }
    }

    //</editor-fold>
    //<editor-fold desc"Tumblr upload">

    private void startTumblr()
    {
        // Reads the stored Tumblr token and secret and starts the blog listing only when both are
        // non-empty, so without a login the group row stays in place.
        String accessToken = Helper.getTumblrAccessToken(getApplicationContext());
        String accessTokenSecret = Helper.getTumblrAccessTokenSecret(getApplicationContext());

        if (!"".equals(accessToken) && !"".equals(accessTokenSecret)) {
            new ShowTumblrBlogsAsyncTask().execute(accessToken, accessTokenSecret);
        }
    }

    /**
     * Runs after the Tumblr login dialog closes. It reloads the blog list, and if the user opted
     * in and credentials were saved, it calls TumblrHelper.followMe on a plain background thread,
     * keeping the network call off the UI thread.
     */
    @Override
    public void onTumblrDismiss(boolean followMe)
    {
        startAll();
        final String accessToken = Helper.getTumblrAccessToken(this);
        final String accessTokenSecret = Helper.getTumblrAccessTokenSecret(this);

        if (!accessToken.isEmpty() && !accessTokenSecret.isEmpty()
            && followMe) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JumblrClient client = TumblrHelper.getClient(accessToken, accessTokenSecret);
                    if (client != null)
                        TumblrHelper.followMe(getApplicationContext(), client);
                }
            }).start();
        }
    }

    /**
     * Runs with the token and secret as parameters. onPreExecute marks the group row as loading
     * and rebinds it. The background step fetches the user and their blogs, then posts one
     * TumblrPublisher per blog to the UI thread, which inserts it before the Share row and drops
     * the group placeholder.
     */
    private class ShowTumblrBlogsAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (_tumblr != null && _adapter != null && _rv != null) {
                _tumblr._isLoading = true;
                _adapter.update(_tumblr);
                _rv.invalidateItemDecorations();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            String token = params[0];
            String verifier = params[1];

            // Both parameters are checked again, since the task can be started with stored values.
            if (!"".equals(token) && !"".equals(verifier)) {
                User user = null;
                JumblrClient client = TumblrHelper.getClient(token, verifier);
                if (client != null)
                {
                    try {
                        user = client.user();
                        Log.d(TAG, "TUMBLR USER:" + user.getName());
                    } catch (JumblrException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Starts empty, so a failed user or blog lookup inserts nothing and the
                // placeholder stays in its loading state.
                List<Blog> blogs = new ArrayList<>();
                if (user != null && client != null) {
                    try {
                        blogs = user.getBlogs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (Blog blog : blogs) {
                    // Stops mid-list after a pause. Blogs already posted stay in the adapter and
                    // the rest are skipped.
                    if (_stopNow)
                        return null;
                    String name = "";
                    String desc = "";
                    String url = "";

                    try {
                        name = blog.getName();
                        desc = blog.getDescription();
                        // Name, description and avatar URL stay blank if any lookup throws, so a
                        // row is still added for that blog.
                        url = blog.avatar(128);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "Got TUMBLR: " + name + " " + desc + " " + url);
                    final TumblrPublisher tumblr = new TumblrPublisher(name, url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_adapter != null && _rv != null) {
                                // Inserts before the last row. Example: with rows Play, Journey,
                                // YouTube, Facebook, Youku, group and Share (7 rows), the first
                                // blog goes to index 6. Removing the group then moves it to 5, and
                                // the next blog again lands at 6, just before Share, so blogs keep
                                // their fetched order.
                                _adapter.insert(tumblr, _adapter.getItemCount() - 1);  //before the share item
                                // Only the first inserted blog removes the group row; after that
                                // getItemPosition returns -1.
                                if (_tumblr != null && _adapter.getItemPosition(_tumblr) >= 0)
                                    _adapter.remove(_tumblr);
                                _rv.invalidateItemDecorations();
                            }
                        }
                    });
                }
            }

            return null;
        }
    }

    /**
     * Takes the blog publisher and the video file. It builds an HTML caption and publishes with
     * the stored credentials, and returns false when those are missing or the activity has paused.
     */
    public class TumblrVideoUploadAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected void onPostExecute(Boolean published)
        {
            super.onPostExecute(published);
            stopProgress();
            // published is never null here because doInBackground starts it at false.
            if (published)
                Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS); //success
            else
                showSnackbar(R.string.video_upload_fail, Snackbar.LENGTH_SHORT);
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            TumblrPublisher publisher = (TumblrPublisher)params[0];
            File videoFile = (File)params[1];
            String accessToken = Helper.getTumblrAccessToken(getApplicationContext());
            String accessTokenSecret = Helper.getTumblrAccessTokenSecret(getApplicationContext());

            Boolean published = false;
            if (!accessToken.isEmpty() && !accessTokenSecret.isEmpty() && !_stopNow) {
                JumblrClient client = TumblrHelper.getClient(accessToken, accessTokenSecret);
                // The caption is built bottom-up. A small grey footer holds a link with the
                // watermark text, then a music line and a bold title are prepended, giving title,
                // music, footer.
                String msg = "<div style='color:#ccc;font-size:small;line-height: 1.5em;'>" +
                        "<a href='http://studio.example/app'>" +
                        getResources().getString(R.string.watermark) +
                        "</a>." +
                        "</div>";
                if (!_musicTitle.isEmpty() && !_musicArtist.isEmpty())
                    msg = "<div>\uD83C\uDFB5 " + _musicTitle + " – " + _musicArtist + "</div>" + msg;
                if (_title != null && !_title.isEmpty())
                    msg = "<div><b>" + _title + "</b></div>" + msg;

                // Posts to the blog named by the chosen row's publisher.
                published = TumblrHelper.publish(getApplicationContext(), client, publisher._blogName, videoFile, msg);
            }
            return published;
        }
    }
    //</editor-fold>

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * Gives every item SPACE pixels on both sides, so neighbouring items sit 2 × SPACE apart
         * and the list ends keep a single SPACE margin.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = SPACE;
            outRect.right = SPACE;
        }
    }

    /**
     * Holds the ordered publisher list and one view type. A single click listener serves every
     * row, reading the Publisher that onBindViewHolder stores in the press view's tag.
     */
    private class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<Publisher> _publishers;
        private static final int TYPE_ITEM = 1;
        private View.OnClickListener _ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The video is shared as a file URI with MIME type video/mp4 for both the play and
                // send intents.
                Uri videoUri = Uri.fromFile(_outputVideo);
                if (v.getTag() != null && v.getTag() instanceof Publisher) {
                    Publisher publisher = (Publisher) v.getTag();

                    if (publisher instanceof PlayPublisher)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(videoUri, "video/mp4");
                        startActivity(i);
                    }
                    else if (publisher instanceof SharePublisher)
                    {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_STREAM, videoUri);
                        i.setType("video/mp4");
                        startActivity(i);
                    }
                    else if (publisher instanceof InstagramSharePublisher)
                    {
                        // Availability is checked again at tap time; if the activity is no longer
                        // available, the tap does nothing.
                        if (ShareHelper.isInstagramActivitySafe(getApplicationContext()))
                        {
                            Intent i = ShareHelper.createInstagramIntent(videoUri);
                            PublishActivity.this.startActivity(i);
                        }
                    }
                    else if (publisher instanceof GooglePlusSharePublisher) {
                        // The not-found message is built once and shown both when the app is
                        // missing and when launching its intent fails.
                        String msg = String.format(
                                getResources().getString(R.string.toast_app_not_found),
                                "Google+");
                        if (ShareHelper.isGooglePlusActivitySafe(getApplicationContext())) {
                            try {
                                ShareHelper.createGooglePlusIntent(new WeakReference<>(PublishActivity.this), videoUri);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                PublishActivity.this.showSnackbar(msg, Snackbar.LENGTH_LONG);
                            }
                        } else {
                            PublishActivity.this.showSnackbar(msg, Snackbar.LENGTH_LONG);
                        }
                    }
                    else if (publisher instanceof TumblrGroupPublisher)
                    {
                        String accesstoken = Helper.getTumblrAccessToken(getApplicationContext());
                        String accessTokenSecret = Helper.getTumblrAccessTokenSecret(getApplicationContext());
                        // Shows the login dialog only without stored credentials. Once logged in,
                        // tapping the group row does nothing, since real blog rows replace it.
                        if ("".equals(accesstoken) || "".equals(accessTokenSecret))
                            TumblrDialogFragment.newInstance().show(getFragmentManager(), "tumblr");
                    }
                    else if (publisher instanceof TumblrPublisher)
                    {
                        _tempPublisher = publisher;
                        MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                            "",
                            "",
                            MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                        d.show(getSupportFragmentManager(), "alert");
                    } else if (publisher instanceof YouTubePublisher) {
                        _tempPublisher = publisher;
                        MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                            "",
                            getResources().getString(R.string.warning_copyright),
                            MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                        d.show(getSupportFragmentManager(), "alert");
                    } else if (publisher instanceof JourneyPublisher) {
                        _tempPublisher = publisher;
                        MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                            "",
                            "",
                            MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                        d.show(getSupportFragmentManager(), "alert");
                    } else if (publisher instanceof FacebookPublisher) {
                        // With a valid, unexpired token the confirmation shows at once. Otherwise
                        // a login with publish permission starts, and its success callback in
                        // setupFacebook shows the same dialog.
                        if (_fbAccessToken != null && !_fbAccessToken.isExpired())
                        {
                            Log.d(TAG, "Facebook: With access token");
                            _tempPublisher = publisher;
                            MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                                "",
                                getResources().getString(R.string.warning_copyright),
                                MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                            d.show(getSupportFragmentManager(), "alert");
                        }
                        else {
                            Log.d(TAG, "Facebook: No access token");
                            LoginManager.getInstance().logInWithPublishPermissions(PublishActivity.this, Arrays.asList("publish_actions"));
                        }
                    }
                    else if (publisher instanceof YoukuPublisher)
                    {
                        _tempPublisher = publisher;
                        MyAlertDialogFragment d = MyAlertDialogFragment.newInstance(
                            "",
                            "",
                            MyAlertDialogFragment.ALERT_OPTION.PUBLISH);
                        d.show(getSupportFragmentManager(), "alert");
                    }
                }
            }
        };

        public void append(Publisher item)
        {
            _publishers.add(item);
            // Notifies using the new last index, for example 7 after the eighth item is added.
            notifyItemInserted(_publishers.size() - 1);
        }

        public void insert(Publisher item, int pos)
        {
            _publishers.add(pos, item);
            // pos may equal the current size, which appends; larger values throw from the list.
            notifyItemInserted(pos);
        }

        public void remove(Publisher item)
        {
            // Matches by equals(), so only the first equal element is removed.
            int pos = _publishers.indexOf(item);
            if (pos >= 0)
            {
                _publishers.remove(pos);
                notifyItemRemoved(pos);
            }
        }

        public void update(Publisher item, int pos)
        {
            // Ignores out-of-range positions instead of throwing.
            if (pos >= 0 && pos < _publishers.size()) {
                _publishers.set(pos, item);
                notifyItemChanged(pos);
            }
        }

        /**
         * Rebinds the row of an item whose fields changed in place, such as the Tumblr group's
         * loading flag.
         */
        public void update(Publisher item)
        {
            int p = _publishers.indexOf(item);
            if (p >= 0)
                notifyItemChanged(p);
        }

        public int getItemPosition(Publisher item)
        {
            // Returns the index, or -1 when absent, which indexOf also returns on its own.
            return (_publishers.indexOf(item) >= 0)?_publishers.indexOf(item):-1;
        }

        public int getFirstItemPosition()
        {
            // Position 0 is the Play row because setupAdapter appends it first.
            return 0;
        }

        /**
         * Uses the given list directly as the backing store; all later changes go through the
         * methods above.
         */
        public PublishAdapter(ArrayList<Publisher> items)
        {
            _publishers = items;
        }

        /**
         * The click listener and fonts are set once per holder. Binding only updates the tag and
         * contents, so recycled holders keep both.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.publish_item, parent, false);
            BodyViewHolder holder = new BodyViewHolder(v);

            AssetManager AssetManager = parent.getContext().getAssets();

            holder.press.setOnClickListener(_ocl);
            holder.title.setTypeface(FontFactory.getHalisBold(AssetManager));
            holder.text.setTypeface(com.bridaren.capture.helper.FontFactory.getHalisBold(AssetManager));

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof BodyViewHolder) {
                Publisher publisher = getItem(position);
                BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                bodyViewHolder.press.setTag(publisher);
                bodyViewHolder.title.setText(publisher._title);
                // Descriptions are parsed as HTML, so publisher text can carry markup.
                bodyViewHolder.text.setText(Html.fromHtml(publisher._description));
                if (publisher instanceof TumblrPublisher) {
                    // Resets the logo before the Picasso load, so a recycled holder never shows
                    // the previous row's avatar, and keeps it when there is no URL.
                    bodyViewHolder.imv.setImageResource(R.drawable.empty_image);
                    bodyViewHolder.imv2.setImageDrawable(new ColorDrawable(publisher._backgroundColor));
                    TumblrPublisher tumblrBlog = (TumblrPublisher)publisher;
                    if (tumblrBlog._imageUrl != null && !tumblrBlog._imageUrl.isEmpty()) {
                        Picasso.with(PublishActivity.this)
                            .load(tumblrBlog._imageUrl)
                            .resize(96, 96)
                            .centerCrop()
                            .placeholder(R.drawable.empty_image)
                            .error(R.drawable.empty_image)
                            .into(bodyViewHolder.imv);
                    }
                }
                else {
                    // Non-Tumblr rows use a logo resource if the publisher has one, otherwise a
                    // transparent image.
                    if (publisher.hasGotLogoRes())
                        bodyViewHolder.imv.setImageResource(publisher._logoRes);
                    else
                        bodyViewHolder.imv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // The Play row shows the video thumbnail once the loader has produced it;
                    // until then it falls back to a background color or the empty image.
                    if (publisher instanceof PlayPublisher && _playDrawable != null)
                    {
                        bodyViewHolder.imv2.setImageDrawable(_playDrawable);
                    }
                    else if (publisher.hasGotBackgroundColor())
                        bodyViewHolder.imv2.setImageDrawable(new ColorDrawable(publisher._backgroundColor));
                    else
                        bodyViewHolder.imv2.setImageDrawable(getResources().getDrawable(R.drawable.empty_image));
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return _publishers.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Every row uses the same layout, so one view type is enough.
            return TYPE_ITEM;
        }

        private Publisher getItem(int position)
        {
            // Returns null for out-of-range positions.
            if (position >= 0 && position < getItemCount())
                return _publishers.get(position);
            return null;
        }

        /**
         * Caches the row's views. press is the click target whose tag holds the bound Publisher.
         */
        public class BodyViewHolder extends RecyclerView.ViewHolder
        {
            public View parent;
            public View press;
            public ImageView imv;
            public ImageView imv2;
            public TextView title;
            public TextView text;

            public BodyViewHolder(View v)
            {
                super(v);
                parent = v;
                press = v.findViewById(R.id.press);
                imv = (ImageView)v.findViewById(R.id.imageView1);
                imv2 = (ImageView)v.findViewById(R.id.imageView2);
                title = (TextView)v.findViewById(R.id.title);
                text = (TextView)v.findViewById(R.id.text);
            }
        }
    }

    /**
     * Request codes must stay distinct. onActivityResult dispatches on them, and any code not
     * listed there goes to the Facebook callback manager.
     */
    private final int REQUEST_CODE_YOUTUBE_AUTHORIZATION = 234;
    private final int REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER = 342;
    private final int REQUEST_CODE_JOURNEY_AUTHORIZATION = 2128;
    private final int REQUEST_CODE_JOURNEY_ACCOUNT_PICKER = 827;
    private final int REQUEST_CODE_PERMISSION_GET_ACCOUNTS_YOUTUBE = 2869;
    private final int REQUEST_CODE_PERMISSION_GET_ACCOUNTS_JOURNEY = 9172;
    private final String TAG = "PublishActivity";
    /**
     * Set by the thumbnail Target and read when binding the Play row.
     */
    private BitmapDrawable _playDrawable = null;
    /**
     * Starts as dp and is replaced by its pixel value in onCreate, before any item decoration
     * runs.
     */
    private int SPACE = 16; //dp
}
