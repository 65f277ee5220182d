/*
 * Records video clips for a project while the user holds a finger on the camera preview, and
 * manages the overlay controls around the preview. A touch down on the preview calls startCamera,
 * which starts recording, adds a timing entry on the hosting CameraActivity and posts run() every
 * 100 ms. run() and updateDate track the elapsed time and set three flags, and stopCamera reads
 * them on release to either stop and keep the clip, stop and delete it, or put the stop off until
 * 4 s. Clip files and timings are held by CameraActivity; this fragment appends to them and trims
 * them. System sound streams are muted around each start and stop and restored a second later.
 * Button icons and menu state are rebuilt in onPrepareOptionsMenu each time invalidateOptionsMenu
 * runs.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.bridaren.capture.custom.CameraBoxView;
import com.bridaren.capture.custom.CameraGridView;
import com.bridaren.capture.custom.PaperRippleLayout;
import com.bridaren.capture.helper.AnimHelper;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PixelUtil;
import com.bridaren.capture.helper.PurchaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCameraFragment extends CameraFragment implements Runnable, View.OnTouchListener {

	private static final String TAG = "CameraFragment";
	/**
	 * Argument keys written by newInstance and read back in onCreate, so both sides must use the
	 * same constants.
	 */
	private static final String BACK_CAM_KEY = "BACK_CAM_KEY";
	private static final String PROJECT_NAME_KEY = "PROJECT_NAME_KEY";

	/**
	 * True selects the back camera: DemoCameraHost.useFrontFacingCamera returns its negation, and
	 * the switch button shows the icon of the other camera.
	 */
	private boolean _backCam;
	private String _projectName = "";

	private Button _buttonBox;
	private Button _buttonDelete;
	private Button _buttonFrontBackCam;
	private Button _buttonFocus;
	/**
	 * Starts true, so the draggable focus target is hidden until the focus button switches to
	 * manual focus.
	 */
	private boolean _autoFocus = true;

	private ImageView _focusTarget;
	private CameraGridView _cameraGridView;
	private TextView _instruction;
	private CameraBoxView _boundary;

	private LinearLayout _actions;
	private PaperRippleLayout _rippleLayout;
	private Handler _handler;

	private Runnable _deleteRunnable;
	/**
	 * Set when a recording starts and cleared when it stops; updateDate does nothing while it is
	 * null.
	 */
	private Date _dateStartRecord = null;
	/**
	 * Refreshed from the purchase state in every onResume and passed to Helper.getVideoLimitSec to
	 * choose the total recording limit.
	 */
	private boolean BOUGHT = false;

	/**
	 * Written by updateDate and read by stopCamera: this one turns true once the clip reaches 4000
	 * ms, the next marks a release that came too early so the stop waits for 4000 ms, and the
	 * third stays true while the clip is under 1200 ms. startCamera resets all three for each new
	 * recording.
	 */
	private boolean _reachedMinThreshold = false;
	private boolean _stopAfterThreshold = false;
	private boolean _doNotAcceptVideoThreshold = true;

	/**
	 * Empty focus callback handed to CameraHelper, so the focus result is ignored.
	 */
	private Camera.AutoFocusCallback CALLBACK = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	public static interface CameraListener {
		public void onCameraReady();
	}

	private static CameraListener _listener;
	private DemoCameraHost _host;
	/**
	 * Parallel arrays filled once in onCreate: audioStreamVolumes[i] holds the volume that
	 * audioStreams[i] had at that moment, and unMuteAll restores exactly those values.
	 */
	private int[] audioStreams;
	private int[] audioStreamVolumes;
	private Context _appContext;
	/**
	 * The first tap on delete sets this and the second tap within DEL_CONFIRM_OFFSET_TIME deletes;
	 * it is cleared by the timeout, on resume and when a recording starts.
	 */
	private boolean _deleteConfirmed = false;
	/**
	 * Returned to the host by getVideoFilename; startCamera replaces it before each recording so
	 * each clip gets its own file, and the stop path adds this name to the clip list.
	 */
	private String _currentVideoFileName;

	/**
	 * Offset between the finger's raw screen position and the target's margins at ACTION_DOWN, so
	 * a drag keeps the grabbed point under the finger.
	 */
	private int xDelta = 0;
	private int yDelta = 0;

	/**
	 * Action bar height in pixels; half of it is the smallest top margin the focus target can be
	 * dragged to.
	 */
	private int _actionBarPadding = 0;
	private final int INSTRUCTION_FADE_OUT_OFFSET_TIME = 3000;
	private final int DEL_CONFIRM_OFFSET_TIME = 3000;
	/**
	 * Pending fade-out of the instruction text; only one is held, so a newer message is not hidden
	 * early by an older timer.
	 */
	private Runnable _instructionRunnable;

	/**
	 * Stores the camera choice and project name as fragment arguments so they are still there when
	 * the framework re-creates the fragment.
	 */
	public static MyCameraFragment newInstance(boolean backCam, String projectName) {

		MyCameraFragment f = new MyCameraFragment();
		Bundle args = new Bundle();
		args.putBoolean(BACK_CAM_KEY, backCam);
		args.putString(PROJECT_NAME_KEY, projectName);
		f.setArguments(args);

		return (f);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// Requires creation through newInstance; without arguments getArguments returns null.
		Bundle bundle = getArguments();
		_backCam = bundle.getBoolean(BACK_CAM_KEY);
		_projectName = bundle.getString(PROJECT_NAME_KEY);
		_handler = new Handler();

		setHasOptionsMenu(true);
		setPaddingActionBarSize();
		// The volumes captured here are the ones every later unMuteAll restores.
		getAudioManagerStreams();
		_host = new DemoCameraHost(getActivity());
		// Generated now so getVideoFilename has a value before the first recording.
		_currentVideoFileName = Helper.generateFilenameWExt(_host.getVideoDirectory());
		setHost(_host);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// The library's preview view goes into the layout's camera FrameLayout, underneath the
		// overlay views inflated from fragment_camera.
		View cameraView = super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_camera, null);

		FrameLayout fl = (FrameLayout) v.findViewById(R.id.camera);

		fl.addView(cameraView);
		_rippleLayout = (PaperRippleLayout) v.findViewById(R.id.rippleView);
		_focusTarget = (ImageView) v.findViewById(R.id.focusTarget);
		_focusTarget.setOnTouchListener(this);

		// One-shot listener: once the target has a size it is centred on the screen and the
		// listener removes itself. Example: a 1080x1920 display and a 100x100 target give margins
		// 540-50 = 490 and 960-50 = 910.
		_focusTarget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (_focusTarget != null) {

					if (getActivity() != null) {
						int targetWidthHalf = _focusTarget.getWidth() / 2;
						int targetHeightHalf = _focusTarget.getHeight() / 2;

						Display display = getActivity().getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						int width = size.x / 2 - targetWidthHalf;
						int height = size.y / 2 - targetHeightHalf;
						moveTarget(_focusTarget, width, height);
					}

					_focusTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		if (_autoFocus) {
			_focusTarget.setVisibility(View.INVISIBLE);
		} else {
			_focusTarget.setVisibility(View.VISIBLE);
		}

		_boundary = (CameraBoxView) v.findViewById(R.id.boundary);
		// The box choice is kept through Helper.getWantsBox and written back when the box button
		// toggles it.
		if (Helper.getWantsBox(_boundary.getContext())) {
			_boundary.setVisibility(View.VISIBLE);
		} else {
			_boundary.setVisibility(View.GONE);
		}

		_cameraGridView = (CameraGridView) v.findViewById(R.id.cameraGridView);
		_actions = (LinearLayout)v.findViewById(R.id.actions);

		_buttonDelete = (Button) v.findViewById(R.id.delete);
		// Each button's tag holds a string resource id, set in onPrepareOptionsMenu, that the long
		// press shows as a toast.
		_buttonDelete.setOnLongClickListener(_toast);
		_buttonDelete.setText("y"); // trash

		_buttonFrontBackCam = (Button) v.findViewById(R.id.cam);
		_buttonFrontBackCam.setOnLongClickListener(_toast);

		_buttonFocus = (Button) v.findViewById(R.id.focus);
		_buttonFocus.setOnLongClickListener(_toast);

		_buttonBox = (Button) v.findViewById(R.id.box);
		_buttonBox.setOnLongClickListener(_toast);

		_buttonDelete.setTypeface(FontFactory.getSymbol(getActivity().getAssets()));
		_buttonFrontBackCam.setTypeface(FontFactory.getSymbol(getActivity().getAssets()));
		_buttonFocus.setTypeface(FontFactory.getSymbol(getActivity().getAssets()));
		_buttonBox.setTypeface(FontFactory.getSymbol(getActivity().getAssets()));

		_buttonFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_autoFocus = !_autoFocus; // toggle
				if (_autoFocus) {
					_focusTarget.setVisibility(View.INVISIBLE);
					focusAuto();
				} else {
					_focusTarget.setVisibility(View.VISIBLE);
					// Switching to manual focus focuses at the target's current position, its
					// top-left corner in its parent.
					focusOn(_focusTarget.getX(), _focusTarget.getY());
				}

				invalidateOptionsMenu();
			}
		});

		_buttonFrontBackCam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((CameraActivity) getActivity()).toggleCamera(_backCam);
					invalidateOptionsMenu();
				}
			}
		});

		_buttonBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_boundary.getVisibility() == View.VISIBLE) {
					_boundary.setVisibility(View.GONE);
					Helper.setWantsBox(_boundary.getContext(), false);
				} else {
					_boundary.setVisibility(View.VISIBLE);
					Helper.setWantsBox(_boundary.getContext(), true);
				}
				invalidateOptionsMenu();
			}
		});

		_buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two-step delete. The first tap arms it and posts a reset after 3000 ms; a second
				// tap before then cancels that reset and deletes the last clip. The menu refresh
				// redraws the button in its confirm or normal colour.
				if (_deleteConfirmed) {
					_handler.removeCallbacks(_deleteRunnable);
					removeLastVideoClip();
					_deleteConfirmed = false;
				} else {
					_deleteConfirmed = true;
					_deleteRunnable = new Runnable() {
						@Override
						public void run() {
							_deleteConfirmed = false;
							invalidateOptionsMenu();
							_deleteRunnable = null;
						}
					};
					_handler.postDelayed(_deleteRunnable, DEL_CONFIRM_OFFSET_TIME);
				}
				invalidateOptionsMenu();
			}
		});

		_instruction = (TextView) v.findViewById(R.id.instruction);
		_instruction.setTypeface(FontFactory.getHalisBold(getActivity().getAssets()));
		// The first hint also fades out after INSTRUCTION_FADE_OUT_OFFSET_TIME.
		showInstruction(true, R.string.instructions_tap_record);

		return (v);
	}

	/**
	 * Tick posted every 100 ms while recording. updateDate returns true when it has just ended a
	 * clip whose stop was put off. Recording also ends when no time remains: for a 60 s limit and
	 * 60 s already used, 60 - 60 = 0 calls stopCamera, and no further tick is posted.
	 */
	@Override
	public void run() {
		boolean end = updateDate();
		int totalTimeSec = ((CameraActivity)getActivity()).getTotalTimingSec();
		if (Helper.getVideoLimitSec(BOUGHT) - totalTimeSec <= 0) {
			stopCamera();
			end = true;
		}

		if (!end) {
			_handler.postDelayed(this, 100);
		}
	}

	@Override
	public void onPause() {
		// Applies the normal release rules first: a clip under 1200 ms is deleted and one of 4000
		// ms or more is kept.
		stopCamera();
		if (isRecording()) {
			// released inside the 1.2-4 s band: the pause ends the clip, which is kept as recorded
			_stopAfterThreshold = false;
			myCameraStopRecordInternal();
			hideDisplaysWhenRecording(false);
			addVideoClip(_host.getVideoDirectory(), _currentVideoFileName);
			_boundary.darken(false);
		}

		// When the helper reports the project's camera folder empty, every file under the project
		// folder is deleted.
		if (_projectName != null) {
			File camFolder = Helper.getInternalProjectFolder(_projectName);
			if (Helper.checkIfInternalProjectCameraFolderIsEmpty(_projectName)) {
				Helper.deleteAllFilesInPath(camFolder);
			}
		}

		// Cancels the timer tick, the delete timeout and the pending fade so none of them runs
		// while the fragment is paused.
		if (_handler != null) {
			_handler.removeCallbacks(this);

			if (_deleteRunnable != null) {
				_handler.removeCallbacks(_deleteRunnable);
				_deleteRunnable = null;
			}

			if (_instructionRunnable != null) {
				_handler.removeCallbacks(_instructionRunnable);
				_instructionRunnable = null;
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		_deleteConfirmed = false;
		invalidateOptionsMenu();

		if (getActivity() != null) {
			// Refreshed on every resume, so a purchase made elsewhere changes the limit from the
			// next recording on.
			BOUGHT = PurchaseHelper.getHasBoughtPro(getActivity());
		}
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		if (getActivity() != null) {
			MenuInflater inflater = getActivity().getMenuInflater();
			// Inflates menu_camera again on every call, then derives all button state from the
			// fragment's current fields.
			inflater.inflate(R.menu.menu_camera, menu);

			MenuItem ok = menu.findItem(R.id.action_ok);
			MenuItem[] items = new MenuItem[] {ok};

			// OK is enabled only while the hosting CameraActivity reports that the project can
			// proceed.
			ok.setEnabled(canProceed());

			int color = getResources().getColor(R.color.white);
			for (MenuItem i : items) {
				Helper.tintIcon(i, color);
			}

			if (_buttonDelete != null) {
				if (((CameraActivity)getActivity()).hasRecordings()) {
					_buttonDelete.setVisibility(View.VISIBLE);
				} else {
					_buttonDelete.setVisibility(View.GONE);
				}

				if (_deleteConfirmed) {
					_buttonDelete.setTag(R.string.menu_cam_delete_confirm);
					_buttonDelete.setTextColor(getResources().getColor(R.color.camer_text_invert_selector));
					((CameraActivity)getActivity()).highlightLastRecTiming(true);

				} else {

					_buttonDelete.setTag(R.string.menu_cam_delete);

					int white = getResources().getColor(R.color.white);
					int lineColor = ((CameraActivity)getActivity()).getLastLineColor();

					// The first matching state set wins, so pressed and selected show white and
					// the empty set is the default, the colour of the last recording's line.
					ColorStateList colorStateList = new ColorStateList(
							new int[][]{
									new int[]{android.R.attr.state_pressed},
									new int[]{android.R.attr.state_selected},
									new int[]{}
							},
							new int[]{
									white,
									white,
									lineColor
							}
					);
					_buttonDelete.setTextColor(colorStateList);
					((CameraActivity)getActivity()).highlightLastRecTiming(false);
				}
			}

			if (_buttonFrontBackCam != null) {
				if (_backCam) {
					_buttonFrontBackCam.setText("k"); // front cam icon
					_buttonFrontBackCam.setTag(R.string.menu_cam_front);
				} else {
					_buttonFrontBackCam.setText("l"); // back cam icon
					_buttonFrontBackCam.setTag(R.string.menu_cam_back);
				}

				// The switch button is shown only on devices with more than one camera.
				if (Camera.getNumberOfCameras() > 1) {
					_buttonFrontBackCam.setVisibility(View.VISIBLE);
				} else {
					_buttonFrontBackCam.setVisibility(View.GONE);
				}
			}

			if (_buttonFocus != null) {
				// Shown only when a camera view exists and lists FOCUS_MODE_AUTO; the icon and tag
				// describe the mode a tap switches to.
				if (getCameraView() != null && supportsAutoFocus()) {
					_buttonFocus.setVisibility(View.VISIBLE);
					if (_autoFocus) {
						_buttonFocus.setText("i"); // focus icon
						_buttonFocus.setTag(R.string.menu_cam_focus_mf);
					} else {
						_buttonFocus.setText("j"); // focused icon
						_buttonFocus.setTag(R.string.menu_cam_focus_af);
					}
				} else {
					_buttonFocus.setVisibility(View.GONE);
				}
			}

			// The icon shows the action a tap performs: an outline while the box is visible, a
			// solid box while it is hidden.
			if (_buttonBox != null && _boundary != null) {
				if (_boundary.getVisibility() == View.VISIBLE) {
					_buttonBox.setText("n"); // rectangular icon
					_buttonBox.setTag(R.string.menu_cam_box_off);
				} else {
					_buttonBox.setText("m"); // rectangular solid icon
					_buttonBox.setTag(R.string.menu_cam_box_on);
				}
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.action_ok:
				// Opens the editor for this project and its background project and finishes the
				// camera activity, so Back does not return to it.
				Intent i = new Intent(getActivity(), EditorActivity.class);
				i.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_NAME, _projectName);
				i.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME, ((CameraActivity)getActivity()).getBackgroundProjectName());
				startActivity(i);
				getActivity().finish();
				handled = true;
				break;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		CameraView camView = getCameraView();

		// Hold to record: each event feeds the ripple, DOWN starts recording, UP stops it, and any
		// other action returns false.
		camView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				_rippleLayout.ripple(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startCamera();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopCamera();
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * Drags the focus target. DOWN stores the grab offset, MOVE repositions it within the preview,
	 * and UP focuses there; returning true keeps all later events of the gesture for this view.
	 */
	@Override
	@TargetApi(21)
	public boolean onTouch(View view, MotionEvent event) {
		final int rawX = (int) event.getRawX();
		final int rawY = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				xDelta = rawX - params.leftMargin;
				yDelta = rawY - params.topMargin;
				view.setSelected(true);
				break;

			case MotionEvent.ACTION_UP:
				view.setSelected(false);
				// the touch is relative to the target; focus on that point of the preview
				focusOn(view.getLeft() + event.getX(), view.getTop() + event.getY());
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				int width = _focusTarget.getWidth();
				int height = _focusTarget.getHeight();
				int cameraViewWidth = getCameraView().getWidth();
				int cameraViewHeight = getCameraView().getHeight();

				// Clamps to the preview. Example: a 1080 px wide preview and a 100 px target keep
				// left within 0..980; with a 112 px action bar, top cannot go above 56.
				int left = Math.max(0, rawX - xDelta);
				if (left > cameraViewWidth - width) {
					left = cameraViewWidth - width;
				}

				int top = (int) Math.max(_actionBarPadding * 0.5, rawY - yDelta);
				if (top > cameraViewHeight - height) {
					top = cameraViewHeight - height;
				}

				moveTarget(view, left, top);
				break;
		}

		return true;
	}

	private void startCamera() {

		// generate unique filename when starting
		_currentVideoFileName = Helper.generateFilenameWExt(_host.getVideoDirectory());

		if (getActivity() != null) {
			int totalTimeSec = ((CameraActivity) getActivity()).getTotalTimingSec();
			// Needs more than 4 s of the limit left, so a new clip can reach the 4000 ms keep
			// threshold. Example: a 60 s limit with 56 s used gives 4, which is not more than 4,
			// so the too-long hint is shown instead.
			if (Helper.getVideoLimitSec(BOUGHT) - totalTimeSec > 4) {
				// Mutes the saved streams before recording starts; the restore below is posted
				// 1000 ms later even if starting failed.
				setMuteAll();

				try {
					// A second touch down while recording starts nothing new.
					if (!isRecording()) {
						myCameraStartRecordInternal();

						_reachedMinThreshold = false;
						_stopAfterThreshold = false;
						_doNotAcceptVideoThreshold = true;

						// disable/hide UI when recording
						hideDisplaysWhenRecording(true);
						showInstruction(false, null);
						_boundary.darken(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						unMuteAll();
					}
				}, 1000);
			} else {
				showInstruction(true, R.string.instructions_too_long);
			}
		}
	}

	private void stopCamera() {

		if (isRecording()) {
			setMuteAll();

			// Three outcomes: at 4000 ms or more the clip is stopped and kept; under 1200 ms it is
			// stopped and deleted; in between recording goes on and the stop is put off.
			if (_reachedMinThreshold) {
				Log.d(TAG, "Reached min threshold. Stop recording!");
				try {
					myCameraStopRecordInternal();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// re-enable UI
				hideDisplaysWhenRecording(false);
				showInstruction(true, R.string.instructions_tap_record_2);
				addVideoClip(_host.getVideoDirectory(), _currentVideoFileName);
				_boundary.darken(false);
			} else if (_doNotAcceptVideoThreshold) {
				Log.d(TAG, "Did not reach accepted threshold. Stop recording & deleting!");
				try {
					myCameraStopRecordInternal();
				} catch (Exception e) {
					e.printStackTrace();
				}

				hideDisplaysWhenRecording(false);
				showInstruction(true, R.string.instructions_tap_record_2);
				// The clip is added and then removed through removeLastVideoClip, which deletes
				// its file and drops the timing entry that was added at start.
				addVideoClip(_host.getVideoDirectory(), _currentVideoFileName);
				removeLastVideoClip();
				_boundary.darken(false);
			} else {
				Log.d(TAG, "Too early to release, wait for up to 3 sec...");

				// The message is filled with INSTRUCTION_FADE_OUT_OFFSET_TIME / 1000 = 3.
				String msg = String.format(getResources().getString(R.string.instructions_too_short), INSTRUCTION_FADE_OUT_OFFSET_TIME / 1000);
				showInstruction(true, msg); // will fade out later on

				// updateDate sees this flag once the clip reaches 4000 ms, clears it and calls
				// stopCamera again, which then takes the keep branch.
				_stopAfterThreshold = true;
			}

			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					unMuteAll();
				}
			}, 1000);
		}
	}

	private void myCameraStartRecordInternal() {

		// always delete generated files before recording a new one
		Helper.emptyInternalProjectSubFolderIntermediate(_projectName);
		Helper.emptyInternalProjectSubFolderTrimmed(_projectName);
		Helper.emptyInternalProjectSubFolderThumbnail(_projectName);
		Helper.getOutputVideoFile(_projectName).delete();

		// If record() throws, this throws before a timing entry is added and before
		// _dateStartRecord is set. run() is then never posted, so no timer runs for a recording
		// that did not start, and startCamera leaves the controls shown.
		try {
			// Any failure is rethrown unchecked, and startCamera catches it.
			record();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Adds the timing entry that updateDate keeps updating and that removeLastVideoClip
		// removes again.
		if (getActivity() != null && getActivity() instanceof CameraActivity) {
			((CameraActivity)getActivity()).addNewRecTiming();
		}

		_deleteConfirmed = false;
		_dateStartRecord = new Date();

		// Starts the 100 ms ticks of run().
		_handler.post(this);
	}

	private void myCameraStopRecordInternal() {
		// The tick is removed before stopping, and updateDate writes the final duration into the
		// timing before _dateStartRecord is cleared.
		_handler.removeCallbacks(this);
		updateDate();

		try {
			stopRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}

		_dateStartRecord = null;
		// Refreshes the menu so OK and the delete button reflect the new clip count.
		invalidateOptionsMenu();
	}

	private void focusOn(float x, float y) {
		Camera cam = this.getCameraView().getCamera();
		Camera.Parameters params = null;

		try {
			// If the parameters cannot be read, params stays null and no focus is attempted.
			params = cam.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (params != null) {
			// Tells CameraHelper whether the device accepts metering areas.
			boolean isMeteringSupported = params.getMaxNumMeteringAreas() > 0;

			// output logs
			Log.d("", "FOCUS! Metering supported: " + isMeteringSupported + ", Auto Focus: " + isAutoFocusAvailable());

			try {
				CameraHelper.focusOnTouch(x, y, cam, isMeteringSupported, getCameraView(), CALLBACK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void focusAuto() {
		try {
			Camera cam = this.getCameraView().getCamera();
			CameraHelper.focusAuto(cam, CALLBACK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean supportsAutoFocus() {
		boolean supported = false;

		// Returns true only if FOCUS_MODE_AUTO is listed; any exception, including a missing
		// camera or view, leaves the result false.
		try {
			Camera cam = this.getCameraView().getCamera();
			Camera.Parameters params = null;

			try {
				params = cam.getParameters();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cam != null && params != null) {
				List<String> focusModes = params.getSupportedFocusModes();
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					supported = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return supported;
	}

	// this class here is needed by CWAC API
	private class DemoCameraHost extends SimpleCameraHost {

		public DemoCameraHost(Context context) {
			super(context);
		}

		@Override
		public void autoFocusAvailable() {
			// Both callbacks lock the screen to landscape; only this one also switches the camera
			// to auto focus.
			super.autoFocusAvailable();
			lockToLandscape(true);
			focusAuto();
		}

		@Override
		public void autoFocusUnavailable() {
			super.autoFocusUnavailable();
			lockToLandscape(true);
		}

		@Override
		public void configureRecorderProfile(int cameraId, MediaRecorder recorder) {
			// Video is always recorded with the camera's own 720p camcorder profile.
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P));
		}

		@Override
		public boolean useFrontFacingCamera() {
			return !_backCam;
		}

		@Override
		protected File getVideoDirectory() {
			// The project's camera subfolder; recordings are saved here, and the same directory is
			// passed to addVideoClip, so the stored path matches the recorded file.
			return Helper.getInternalProjectSubFolder(_projectName, Helper.PROJECT.CAMERA);
		}

		@Override
		protected String getVideoFilename() {
			return _currentVideoFileName;
		}
	}

	private void hideDisplaysWhenRecording(boolean hide) {
		// toggle visibility of target items
		if (getActivity() != null && getActivity() instanceof CameraActivity) {
			if (hide) {
				((CameraActivity)getActivity()).getSupportActionBar().hide();
				_actions.setVisibility(View.GONE);
			} else {
				((CameraActivity)getActivity()).getSupportActionBar().show();
				_actions.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setPaddingActionBarSize() {
		TypedValue tv = new TypedValue();
		// If the attribute does not resolve, the padding stays 0 and the focus target can be
		// dragged to the very top.
		if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			_actionBarPadding = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
	}

	private void showInstruction(boolean show, int textId) {
		// Resolves the resource id and delegates to the String overload.
		String text = getResources().getString(textId);
		showInstruction(show, text);
	}

	private void showInstruction(boolean show, String text) {
		// Any earlier fade is cancelled so it cannot hide this newer message.
		if (_instructionRunnable != null) {
			_handler.removeCallbacks(_instructionRunnable);
			_instructionRunnable = null;
		}

		if (!show) {
			_instruction.setVisibility(View.GONE);
		} else {
			_instruction.setVisibility(View.VISIBLE);
			_instructionRunnable = new Runnable() {
				@Override
				public void run() {
					if (_instruction != null) {
						AnimHelper.fadeOutAndGoneAnimation(_instruction.getContext(), _instruction, 750, 0);
					}
				}
			};
			_handler.postDelayed(_instructionRunnable, INSTRUCTION_FADE_OUT_OFFSET_TIME);
		}

		// A null text keeps the current text; the hide call in startCamera passes null.
		if (text != null) {
			_instruction.setText(text);
		}
	}

	private void addVideoClip(File parentFolder, String fileName) {
		if (getActivity() != null && getActivity() instanceof CameraActivity) {
			// A null file name shows a toast and adds nothing to the list.
			if (fileName != null) {
				((CameraActivity)getActivity()).getClipPaths().add(new File(parentFolder, fileName));
			} else {
				Toast.makeText(getActivity(), "Invalid filename!", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void removeLastVideoClip() {
		if (getActivity() != null && getActivity() instanceof CameraActivity) {
			ArrayList<File> clips = ((CameraActivity)getActivity()).getClipPaths();
			// An empty list does nothing. The path and the timing entry are removed only when
			// Helper.deleteFile reports success, so the clip list and the timings change together.
			if (clips.size() > 0) {
				File lastFile = clips.get(clips.size() - 1);
				if (Helper.deleteFile(lastFile)) {
					((CameraActivity)getActivity()).getClipPaths().remove(lastFile);
					((CameraActivity)getActivity()).removeLastRecTiming();
				}
			}
		}
	}

	private void moveTarget(View view, int x, int y) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		// Right and bottom margins are zeroed so only left and top place the target.
		layoutParams.rightMargin = 0;
		layoutParams.bottomMargin = 0;
		view.setLayoutParams(layoutParams);
	}

	private void invalidateOptionsMenu() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	private boolean canProceed() {
		// False when the fragment is detached or the host is not a CameraActivity.
		return getActivity() != null && getActivity() instanceof CameraActivity
			? ((CameraActivity)getActivity()).canProceedToProject()
			: false;
	}

	/**
	 * Example: 1500 ms after the start, recordTime is 1500, so _doNotAcceptVideoThreshold becomes
	 * false and the clip is in the put-off band. At 4000 ms _reachedMinThreshold becomes true; if
	 * a stop was put off, it is performed here and true tells run() not to post again.
	 */
	private boolean updateDate() {
		boolean result = false;
		if (_dateStartRecord != null) {
			long rawCurrentRecTimeMs = new Date().getTime();
			long recordTime = rawCurrentRecTimeMs - _dateStartRecord.getTime();

			if (getActivity() != null && getActivity() instanceof CameraActivity) {
				((CameraActivity) getActivity()).updateLastRecTimingMs(recordTime);
			}

			_doNotAcceptVideoThreshold = recordTime < 1200L;

			if (recordTime >= 4000L) {
				_reachedMinThreshold = true;
				if (_stopAfterThreshold) {
					_stopAfterThreshold = false;
					stopCamera();
					result = true;
				}
			}
		}

		return result;
	}

	private void getAudioManagerStreams() {
		_appContext = getActivity().getApplicationContext();
		// Uses the application context, which is kept in _appContext so unMuteAll still works
		// after the fragment is detached.
		AudioManager am = (AudioManager) _appContext.getSystemService(Context.AUDIO_SERVICE);

		// treat each stream separately
		int streams[] = {AudioManager.STREAM_ALARM,
				AudioManager.STREAM_DTMF,
				AudioManager.STREAM_RING,
				AudioManager.STREAM_SYSTEM,
				AudioManager.STREAM_VOICE_CALL};

		int streamLen = streams.length;
		audioStreams = streams;
		audioStreamVolumes = new int[streamLen];
		for (int i = 0; i < streamLen; i++) {
			audioStreamVolumes[i] = am.getStreamVolume(streams[i]);
			Log.v("_getStreams", "Volume for stream " + i + " is " + audioStreamVolumes[i]);
		}
	}

	private void setMuteAll() {
		if (getActivity() != null) {
			AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			Log.v("", "Muting sounds");

			for (int i = 0, length = audioStreams.length; i < length; i++) {
				// Volume 0 with no flags, so no volume panel or sound accompanies the change.
				am.setStreamVolume(audioStreams[i], 0, 0);
			}
		}
	}

	private void unMuteAll() {
		if (_appContext != null) { // still set when the restore runs after the fragment detached
			AudioManager am = (AudioManager) _appContext.getSystemService(Context.AUDIO_SERVICE);
			Log.v("", "Re-enabling sounds");

			for (int i = 0, length = audioStreams.length; i < length; i++) {
				Log.v("_unMute", "resetting volume for stream " + i + " to " + audioStreamVolumes[i]);
				am.setStreamVolume(audioStreams[i], audioStreamVolumes[i], 0);
			}
		}
	}

	/**
	 * Long-press listener shared by the four buttons: the tag may be a String or a string resource
	 * id. The toast is placed at the button's screen position, moved up by its height plus 32 dp
	 * and left by its height; with no usable tag the long press is not consumed.
	 */
	private View.OnLongClickListener _toast = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			String toast = null;
			if (v.getTag() != null && (v.getTag() instanceof String)) {
				toast = (String) v.getTag();
			} else if (v.getTag() != null && v.getTag() instanceof Integer) {
				toast = getResources().getString((Integer) v.getTag());
			}

			boolean consumed = false;
			if (toast != null) {
				Toast t = Toast.makeText(v.getContext(), toast, Toast.LENGTH_SHORT);

				final int[] location = new int[]{0, 0};
				v.getLocationOnScreen(location);
				final int x = location[0];
				final int y = location[1];
				t.setGravity(Gravity.TOP | Gravity.START,
						x - v.getHeight(),
						y - v.getHeight() - PixelUtil.dpToPx(v.getContext(), 32));
				t.show();
				consumed = true;
			}

			return consumed;
		}
	};
}
