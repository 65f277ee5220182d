/*
 * Hosts the recording screen, made of a camera fragment, a chart of clip durations and a
 * total-time label, and keeps the per-clip timings that drive all three. The timings and clip
 * files start from an optional Video in the intent, are replaced by saved instance state after
 * recreation, and are saved again in onSaveInstanceState. The fragment is added 800 ms after
 * onPostCreate and recreated by toggleCamera. Callers drive recording through addNewRecTiming,
 * updateLastRecTimingMs and removeLastRecTiming, each of which keeps the list, the chart and the
 * label in step.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.bridaren.capture.custom.LinearChartView;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CameraActivity extends AppCompatActivity{

	private MyCameraFragment _cameraFragment;

    private Toolbar _toolbar;

    private LinearChartView _chartView;
    private TextView _timer;

	public final static String BUNDLE_PROJECT_VIDEO = "BUNDLE_PROJECT_VIDEO";
    public final static String BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME = "BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME";

    /**
     * The default name is unique to the creation time in milliseconds; it is replaced by the
     * intent video's name or by the saved name.
     */
    private String _initialProjectName = "Project-" + new Date().getTime();
    private String _backgroundProjectName = "";

    /**
     * Durations in milliseconds, one per clip, oldest first; the last entry is the one
     * updateLastRecTimingMs overwrites.
     */
    private ArrayList<Long> _recTimings;
    private ArrayList<File> _clipFiles;

    private Video _initialVideo = null;

    /**
     * Cached pro-purchase flag; the refresh in onResume does not re-run setupChartView, so the
     * chart keeps the limit set in onCreate.
     */
    private boolean BOUGHT = false;

    private final String SAVE_PROJECT_NAME = "SAVE_PROJECT_NAME";
    private final String SAVE_REC_TIMINGS = "SAVE_REC_TIMINGS";
    private final String SAVE_CLIP_FILES = "SAVE_CLIP_FILES";

    private final String TAG = "CameraActivity";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_camera );

        _recTimings = new ArrayList<>();
        _clipFiles = new ArrayList<>();

		if ( getIntent() != null && getIntent().hasExtra( BUNDLE_PROJECT_VIDEO ) )
		{
            _initialVideo = getIntent().getParcelableExtra( BUNDLE_PROJECT_VIDEO );
            _initialProjectName = _initialVideo.getProjectName();

            //To append new video to the list of clips in current project
            for (int k = 0; k < _initialVideo.getClipsCount(); k++){
                // Durations and files are appended in the same order, so index k in both lists
                // refers to the same clip.
                _recTimings.add(_initialVideo.getClip(k).getTimeMs());
                _clipFiles.add(_initialVideo.getClip(k).getFile());
            }
        }

        if (getIntent() != null && getIntent().hasExtra(BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME)){
            _backgroundProjectName = getIntent().getStringExtra(BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME);
        }

        // Restored state is applied after the intent, so after recreation the saved name and lists
        // win over the intent's video and keep clips added since launch; _backgroundProjectName is
        // not saved but is re-read from the intent, which survives recreation.
        if (savedInstanceState != null){
            Log.d(TAG, "Restore saved instance!");

            _initialProjectName = savedInstanceState.getString(SAVE_PROJECT_NAME);
            _recTimings = (ArrayList<Long>) savedInstanceState.getSerializable(SAVE_REC_TIMINGS);
            _clipFiles = (ArrayList<File>) savedInstanceState.getSerializable(SAVE_CLIP_FILES);
        }

        _toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(_toolbar);

        // Remove the default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tint the icon
        Drawable close = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        int white = getResources().getColor(R.color.white);
        DrawableCompat.setTint(close, white);
        _toolbar.setNavigationIcon(close);

        _chartView = (LinearChartView) findViewById(R.id.linearChartView);
        BOUGHT = PurchaseHelper.getHasBoughtPro(this); // the chart's limit depends on it
        setupChartView();

        _timer = (TextView) findViewById(R.id.timer);
        _timer.setTypeface(FontFactory.getHalisBold(getAssets()));

        displayRecTiming();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_PROJECT_NAME, _initialProjectName);
        outState.putSerializable(SAVE_REC_TIMINGS, _recTimings);
        outState.putSerializable(SAVE_CLIP_FILES, _clipFiles);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Delay to display fragments
        Handler handler = new Handler();
        int delay = 800; //milliseconds

        // commitAllowingStateLoss lets this delayed commit go through even if onSaveInstanceState
        // ran during the 800 ms; replace leaves one fragment tagged camera in the container.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    _cameraFragment = MyCameraFragment.newInstance(true, _initialProjectName);
                    getFragmentManager().beginTransaction().replace(R.id.fragment, _cameraFragment, "camera").commitAllowingStateLoss();
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }

            }
        }, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BOUGHT = PurchaseHelper.getHasBoughtPro(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing removes every menu item, leaving the toolbar with only its navigation icon.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithTransition();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishWithTransition(){
        // finishAfterTransition exists only from Lollipop on, so older versions fall back to
        // finish.
        if (Helper.isAndroidL()) {
            finishAfterTransition();
        }else{
            finish();
        }
    }

    public String getBackgroundProjectName(){
        return _backgroundProjectName;
    }

	public void toggleCamera( boolean backCam )
	{
		// Before the delayed post from onPostCreate has run, _cameraFragment is null and the call
		// does nothing; otherwise the old fragment is removed and a new one is created with the
		// negated flag.
		if ( _cameraFragment != null && _cameraFragment instanceof MyCameraFragment )
		{

			getFragmentManager().beginTransaction().remove( _cameraFragment ).commitAllowingStateLoss();
			_cameraFragment = MyCameraFragment.newInstance(!backCam, _initialProjectName);
			getFragmentManager().beginTransaction().replace( R.id.fragment, _cameraFragment, "camera" ).commitAllowingStateLoss();
			
		}
	}

    private void setupChartView(){
        // The limit comes in seconds and is converted to milliseconds; for example, a limit of 60
        // would become 60000. The existing timings are then replayed so the chart matches the
        // restored list.
        _chartView.initialize(_initialProjectName.hashCode(), Helper.getVideoLimitSec(BOUGHT) * 1000);

        for (Long timeMs: _recTimings){
            _chartView.createNewTiming(timeMs);
        }
    }

    private void displayRecTiming(){
        int secTotal = getTotalTimingSec();
        // Example: 125 s gives 125 % 60 = 5 seconds and 125 / 60 = 2 minutes, shown as 02:05;
        // minutes do not wrap at an hour.
        int secCurrent = secTotal % 60;
        int minCurrent = secTotal / 60;
        _timer.setText(String.format("%02d", minCurrent) + ":"  + String.format("%02d", secCurrent));
    }

    public int getTotalTimingSec(){
        long total = 0;
        for (long timeMs : _recTimings){
            total += timeMs;
        }
        // Dividing by 1000f and casting to int truncates, so clips of 2500 ms and 1700 ms total
        // 4200 ms and show as 4 seconds.
        return (int) (total / 1000f);
    }

    public void addNewRecTiming(){
        // A zero placeholder for the new clip; updateLastRecTimingMs later overwrites this last
        // entry with the running duration.
        _recTimings.add(0L);
        _chartView.createNewTiming();
        displayRecTiming();
    }

    public void updateLastRecTimingMs(long recTimingMs){
        // With an empty list, only the chart and the label are updated.
        if (_recTimings.size() > 0){
            _recTimings.set(_recTimings.size() - 1, recTimingMs);
        }

        _chartView.updateLastTiming(recTimingMs);

        displayRecTiming();
    }

    public void highlightLastRecTiming(boolean highlight){
        _chartView.highlightLastTiming(highlight);
    }

    public void removeLastRecTiming(){
        if (_recTimings.size() > 0){
            _recTimings.remove(_recTimings.size() - 1);
        }
        // The chart's last timing is removed even when the list was already empty.
        _chartView.removeLastTiming();

        displayRecTiming();
    }

    public boolean canProceedToProject(){
        // The last clip must be at least 3 in the list's millisecond units; with no clips the
        // result is false.
        int MIN_CLIP_LENGTH_MS = 3;

        return _recTimings.size() > 0 && _recTimings.get(_recTimings.size() - 1) >= MIN_CLIP_LENGTH_MS;
    }

    public boolean hasRecordings(){
        return _recTimings.size() > 0;
    }

    public int getLastLineColor(){
        return _chartView.getLastLineColor();
    }

    public ArrayList<File> getClipPaths(){
        // Returns the activity's own list rather than a copy, so changes made by the caller also
        // change what is saved in onSaveInstanceState.
        return _clipFiles;
    }
}
