/*
 * Shows the saved projects as a horizontally scrolling list and is the starting point for
 * recording, importing and editing them. On each resume a LoadProjectAsyncTask scans the project
 * folders off the UI thread, builds a Project per folder from its camera clips and database
 * records, and posts each one to ProjectAdapter, which keeps them newest first between two padding
 * headers. The blurred window background follows the project in the middle of the visible list,
 * through showBackground and handleBackgroundInternal. Importing runs in three steps:
 * ImportVideoAsyncTask scans the picked file, EncodeActivity2 re-encodes it into a temp folder,
 * and the result is copied into a new project that the loader skips while _importingProjectName
 * names it. A long press or ellipsis tap stores the row's project in _currentMenuProject, and the
 * popup menu actions and proceedDelete act on it.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridaren.capture.custom.FABButton;
import com.bridaren.capture.custom.ImportVideoAsyncTask;
import com.bridaren.capture.custom.Toaster;
import com.bridaren.capture.database.WeaveAdapter;
import com.bridaren.capture.helper.BitmapHelper;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FABUtil;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PermissionHelper;
import com.bridaren.capture.helper.PixelUtil;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.Project;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.VCPersist;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoPersist;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Main Activity
 * 
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

	private Toolbar _toolbar;
	private RecyclerView _rv;
	private ProjectAdapter _adapter;
	private CoordinatorLayout _coordinator;
	private ProgressBar _pb;
	private ViewGroup _empty, _load, _layout;
	private LoadProjectAsyncTask _loadProjectTask;
	/**
	 * Name of the project whose thumbnail is the current background. It is set only once that
	 * bitmap has loaded, compared in showBackground to skip reloading the same image, and handed
	 * to the camera and editor screens.
	 */
	private String _lastBackgroundProjectName = "";
	/**
	 * Kept in a field because Picasso holds only a weak reference to a Target, so a local one
	 * could be collected before the bitmap arrives.
	 */
	private Target _target;
	private FABButton _fab;
	private ImageView _icon;
	private LinearLayoutManager _layoutManager;
	private WeaveAdapter _dbAdapter;
	/**
	 * Set by open() so the next onResume, on return from the editor, reloads the list without
	 * moving the background. onResume clears it right after use.
	 */
	private boolean _doNotRefreshBackground = false;
	/**
	 * Project whose popup menu was opened last. onMenuItemClick and proceedDelete act on it.
	 */
	private Project _currentMenuProject;
	/**
	 * Replaced in onCreate by the material_colors resource. The one-entry default keeps
	 * getProjectColor from taking a remainder by zero before then.
	 */
	private int[] COLORS = new int[] { Color.WHITE }; // default is white
	/**
	 * Gap in pixels to the right of each project except the last. onCreate sets it to 32 dp
	 * converted for the screen density.
	 */
	private int SPACE = 32;
	/**
	 * Minimum width of each of the two header cells, so the first and last project can scroll to
	 * the screen centre. It is computed in getRecyclerViewPad.
	 */
	private int RV_PAD = 2;
	/**
	 * Scale animations that pulse the FAB while the list is empty. Both are null while no pulse
	 * runs.
	 */
	private ScaleAnimation GROW_ANIM, SHRINK_ANIM;
	
	/**
	 * Request codes that onActivityResult and the permission helper tell apart. They only need to
	 * differ from each other.
	 */
	private final int GALLERY_INTENT_CODE = 434;
	private final int IMPORT_INTENT_CODE = 336;
	private final int REQUEST_CODE_PERMISSION_STORAGE = 9234;
	private final int REQUEST_CODE_PERMISSION_CAMERA = 9876;
	
	private final String TAG = "MainActivity";
	/**
	 * Refreshed from PurchaseHelper on every resume and passed to decodeImportError, so the import
	 * error text can depend on the purchase state.
	 */
	private boolean BOUGHT = false;
	
	/**
	 * Output file that EncodeActivity2 writes an import into. It is kept in the saved state so
	 * onActivityResult can still find it if the activity was recreated while the encoder ran.
	 */
	private File _tempImportedVideo;
	/** The project that an import is copying into; the list load leaves it alone until then. */
	private volatile String _importingProjectName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		if (savedInstanceState != null && savedInstanceState.containsKey("tempImportedVideo")) {
			_tempImportedVideo = (File) savedInstanceState.getSerializable("tempImportedVideo");
		}
		
		// The colours and the two sizes are read before the list is built, because the item
		// decoration, the header binding and getProjectColor use them.
		COLORS = getResources().getIntArray(R.array.material_colors);
		SPACE = PixelUtil.dpToPx(this, 32);
		RV_PAD = getRecyclerViewPad();
		
		// Shared database adapter; the loader reads per-video and per-clip records from it, and
		// proceedDelete removes the video record.
		_dbAdapter = WeaveAdapter.getInstance(this);
		
		setupToolbar();
		setupUI();
		setupRecyclerView();

		startService(new Intent(this, BillingService.class));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempImportedVideo", _tempImportedVideo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BOUGHT = PurchaseHelper.getHasBoughtPro(this);
		Log.d(TAG, "Load project async task!");
		// A load still running from an earlier resume is cancelled so two tasks do not append the
		// same folders. doInBackground checks isCancelled once per folder, and a cancelled task
		// never reaches onPostExecute.
		if (_loadProjectTask != null) {
			_loadProjectTask.cancel(true);
		}
		// The background follows the first loaded project unless the last navigation went through
		// open(). The flag is cleared at once, so it affects a single resume.
		_loadProjectTask = new LoadProjectAsyncTask(!_doNotRefreshBackground);
		_loadProjectTask.execute();
		_doNotRefreshBackground = false;

		FABUtil.showFAB(this, _fab);

		if (_toolbar != null) {
			ImageView icon = (ImageView) _toolbar.findViewById(R.id.icon);
			if (PurchaseHelper.getHasBoughtPro(this)) {
				icon.setImageResource(R.drawable.vivid_pro);
			} else {
				icon.setImageResource(R.drawable.capture_watermark);
			}
		}
		
		PermissionHelper.handleStoragePermission(new WeakReference<>(MainActivity.this), REQUEST_CODE_PERMISSION_STORAGE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the empty-list FAB pulse so its two animations stop restarting each other while the
		// screen is paused.
		stopGrowShrinkFAB();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_loadProjectTask != null) {
			_loadProjectTask.cancel(true);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Each action uses _currentMenuProject, set by showPopup, and does nothing while it is
		// null.
		switch (menuItem.getItemId()) {
		case R.id.action_zip:
			if (_currentMenuProject != null) {
				ZipDialogFragment.newInstance(_currentMenuProject.video.getProjectFolder()).show(getSupportFragmentManager(), "alert_zip");
			}
			break;
		case R.id.action_delete:
			if (_currentMenuProject != null) {
				// Only the confirmation dialog is shown here, with empty texts and the
				// DELETE_PROJECT option; nothing is removed at this point.
				MyAlertDialogFragment.newInstance("", "", MyAlertDialogFragment.ALERT_OPTION.DELETE_PROJECT).show(getSupportFragmentManager(), "alert_delete");
			}
			break;
		case R.id.action_publish:
			if (_currentMenuProject != null) {
				// Publishing needs the rendered output file. Without it nothing happens, which
				// matches the Publish item that showPopup disables.
				File publishedVideo = Helper.getOutputVideoFile(_currentMenuProject.video.getProjectName());
				if (publishedVideo.exists()) {
					Intent i = new Intent(this, PublishActivity.class);
					i.putExtra(PublishActivity.BUNDLE_KEY_PROJECT_NAME, _currentMenuProject.video.getProjectName());
					i.putExtra(PublishActivity.BUNDLE_KEY_TEXT, _currentMenuProject.video.getText());
					startActivity(i);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_main, menu);

		MenuItem importer = menu.findItem(R.id.action_import);
		MenuItem addon = menu.findItem(R.id.action_addon);
		MenuItem about = menu.findItem(R.id.action_about);
		MenuItem help = menu.findItem(R.id.action_help);

		MenuItem[] items = new MenuItem[] { importer, addon, about, help };
		for (MenuItem item : items) {
			Helper.tintIcon(item, getResources().getColor(R.color.white));
		}
				
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.action_import:
			// Import needs a writable project folder, because the imported clip ends up in a new
			// project there.
			if (isDiskMounted()) {
				Intent intent = new Intent();
				// Any MIME type is offered; ImportVideoAsyncTask later decides from its status
				// whether the picked file can be used.
				intent.setType("*/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, ""), GALLERY_INTENT_CODE);
			} else {
				showSnackBar(R.string.toast_not_mount);
			}
			break;
		case R.id.action_addon: {
			Intent intent = new Intent(this, AddonActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.action_about:
			AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "about");
			break;
		case R.id.action_help:
			// If no app can open the help page, the ActivityNotFoundException is caught and an
			// error toast is shown instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/category/weave"));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toaster.showToast(this, Toaster.TOAST_PRESET.ERROR_NO_DELAY);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two flows end here: the picker result starts the scan, and the encoder result finishes
		// the import.
		if (requestCode == GALLERY_INTENT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				Log.d(TAG, "GOT " + uri.toString() + " " + data.getType());
				proceedImportVideo(uri);
			}
		} else if (requestCode == IMPORT_INTENT_CODE) {
			// Success needs both RESULT_OK and the output extra. A RESULT_OK without that extra
			// falls through to the cancel branch below.
			if (resultCode == Activity.RESULT_OK && data.hasExtra(EncodeActivity2.BUNDLE_KEY_OUTPUT_VIDEO_FILE)) {
				Log.d(TAG, "Import intent result ok!");
				showSnackBar(R.string.toast_imported_success);
				// If the encoder's output file is missing, only the success snackbar appears and
				// no project is created.
				if (_tempImportedVideo.exists()) {
					// The folder name comes from the current epoch milliseconds; for a time of
					// 1000 it would be Project-1000, so a later import gets a different name.
					final String projectName = "Project-" + new Date().getTime();
					// Set before the copy starts so a list load running meanwhile skips this
					// half-filled folder. The copy thread clears it.
					_importingProjectName = projectName;
					final File outputFile = new File(Helper.getInternalProjectSubFolder(projectName, Helper.PROJECT.CAMERA), _tempImportedVideo.getName());
					_load.setVisibility(View.VISIBLE);
					// The copy runs off the UI thread. The temp folder is deleted whether or not
					// the copy succeeded; the loading view goes either way, and the editor opens
					// only if the copy produced the output file.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								FileHelper.copy(_tempImportedVideo, outputFile);
							} catch (IOException e) {
								e.printStackTrace();
								outputFile.delete(); // a part copy is no import
							}
							// Cleared before the temp folder is removed, so the next list load
							// shows the new project whether or not the copy worked.
							_importingProjectName = null;
							if (_tempImportedVideo.getParentFile() != null && _tempImportedVideo.getParentFile().exists()) {
								Helper.deleteAllFilesInPath(_tempImportedVideo.getParentFile());
							}
							_tempImportedVideo = null;
							
							final boolean copied = outputFile.exists();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_load.setVisibility(View.GONE);
									if (copied) {
										Toaster.showToast(MainActivity.this, Toaster.TOAST_PRESET.SUCCESS);
										open(projectName);
									} else {
										showSnackBar(Helper.decodeImportError2(getResources(), -102));
									}
								}
							});
						}
					}).start();
				}
			} else if (resultCode == -100) {
				Log.d(TAG, "Import intent result error!");
				int errorStatus = -999;
				// -999 marks a failure that came back without a status. A status extra that is
				// present is read as it is.
				if (data.hasExtra(EncodeActivity2.BUNDLE_KEY_STATUS_ERROR)) {
					errorStatus = data.getIntExtra(EncodeActivity2.BUNDLE_KEY_STATUS_ERROR, 0);
				}
				// delete the temp import file which may contain error
				if (_tempImportedVideo.exists() && _tempImportedVideo.getParentFile() != null && _tempImportedVideo.getParentFile().exists()) {
					Helper.deleteAllFilesInPath(_tempImportedVideo.getParentFile());
				}
				_tempImportedVideo = null;
				String message = Helper.decodeImportError2(getResources(), errorStatus);
				showSnackBar(message);
			} else {
				// Reached for RESULT_CANCELED and any other code. The temp folder and field are
				// cleared as in the error branch.
				Log.d(TAG, "Import intent result cancelled!");
				if (_tempImportedVideo.exists() && _tempImportedVideo.getParentFile() != null && _tempImportedVideo.getParentFile().exists()) {
					Helper.deleteAllFilesInPath(_tempImportedVideo.getParentFile());
				}
				_tempImportedVideo = null;
				String message = Helper.decodeImportCancel(getResources());
				showSnackBar(message);
			}
		}
	}
	
	/**
	 * Scans the picked URI in the background, using a fresh timestamped folder under the cache. A
	 * positive status sends the input file to EncodeActivity2 with a new output path in that
	 * folder, which is kept in _tempImportedVideo for onActivityResult. A status of zero or below
	 * deletes the folder and shows the decoded error.
	 */
	private void proceedImportVideo(Uri uri) {
		final File tempImportFolder = new File(Helper.getInternalCacheFolder(this), "Weave-" + new Date().getTime());
		tempImportFolder.mkdirs();
		new ImportVideoAsyncTask(this, tempImportFolder, new ImportVideoAsyncTask.OnImportVideoScanListener() {
			@Override
			public void onPreScan() {
				// The loading view covers the screen while the scan runs, and onScanned hides it
				// before either outcome.
				_load.setVisibility(View.VISIBLE);
			}
			@Override
			public void onScanned(File inputFile, Integer duration, Integer importStatus) {
				_load.setVisibility(View.GONE);
				if (importStatus > 0) {
					Intent i = new Intent(MainActivity.this, EncodeActivity2.class);
					_tempImportedVideo = new File(tempImportFolder, Helper.generateFilenameWExt(tempImportFolder));
					i.putExtra("video_file", inputFile);
					i.putExtra("output_video_file", _tempImportedVideo);
					// Android L and later get a scene transition. Older versions fall back to a
					// fade-in override.
					if (Helper.isAndroidL()) {
						ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this);
						MainActivity.this.startActivityForResult(i, IMPORT_INTENT_CODE, options.toBundle());
					} else {
						MainActivity.this.startActivityForResult(i, IMPORT_INTENT_CODE);
						MainActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.no_anim);
					}
				} else {
					Helper.deleteAllFilesInPath(tempImportFolder);
					String message = Helper.decodeImportError(getResources(), importStatus, BOUGHT);
					showSnackBar(message);
					Log.d(TAG, "ERROR IMPORT: "+importStatus);
				}
			}
		}).execute(uri);
	}
	
	/**
	 * The horizontal list starts empty, and LoadProjectAsyncTask fills it. When a scroll comes to
	 * rest, the background moves to the centred project.
	 */
	private void setupRecyclerView() {
		_rv = (RecyclerView) findViewById(R.id.recyclerView);
		_layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		_adapter = new ProjectAdapter(new ArrayList<Project>());
		_rv.addItemDecoration(new SpacesItemDecoration());
		_rv.setLayoutManager(_layoutManager);
		_rv.setAdapter(_adapter);
		_rv.setHasFixedSize(false);

		_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) { // scrolling stops
					handleBackground();
				}
			}
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	/**
	 * Picks the project halfway between the first and last fully visible positions. Positions 1
	 * and 3 give 2, which is _projects[1] after the header offset. A header position makes getItem
	 * return null, and NO_POSITION at either end also leaves the background as it is.
	 */
	private void handleBackground() {
		if (_adapter != null && _layoutManager != null && _adapter.getItemWOHeadersCount() > 0) {
			int firstVisible = _layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastVisible = _layoutManager.findLastCompletelyVisibleItemPosition();
			if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION) {
				Project project = _adapter.getItem((firstVisible + lastVisible) / 2);
				if (project != null) {
					showBackground(project.video.getProjectName());
				}
			}
		}
	}
	
	private void setupToolbar() {
		_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * Looks up the views the other methods reuse. The FAB click checks storage first, then the
	 * camera permission group, and opens the camera only when permission is already granted.
	 */
	private void setupUI() {
		_layout = (ViewGroup) findViewById(R.id.layout);
		_coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		_pb = (ProgressBar) findViewById(R.id.progressBar1);	
		
		_fab = (FABButton) findViewById(R.id.fab);
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onClick(View view) {
				if (isDiskMounted()) {
					// False means the permission request is still pending, so the camera is not
					// opened from this click.
					boolean directPermit = PermissionHelper.handleCameraPermissionGroup(new WeakReference<>(MainActivity.this), REQUEST_CODE_PERMISSION_CAMERA);
					if (directPermit) {
						proceedCamera();						
					}
				} else {
					showSnackBar(R.string.toast_not_mount);
				}
			}
		});

		_empty = (ViewGroup) findViewById(R.id.empty);
		TextView textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
		textViewEmpty.setTypeface(FontFactory.getHalisBold(this.getAssets()));

		_icon = (ImageView) findViewById(R.id.icon);
		_load = (ViewGroup) findViewById(R.id.load);
		TextView loadText = (TextView) _load.findViewById(R.id.textViewLoad);
		loadText.setTypeface(FontFactory.getHalisBold(this.getAssets()));
	}
	
	/**
	 * 
	 * @return half of screen - half of first item
	 */
	private int getRecyclerViewPad() {
		// With a 1080 px wide display and a 300 px main_circle_image_shadow: 1080/2 - 150 = 390
		// px. A header that wide puts the first item's centre at the screen centre.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int itemHalfWidth = (int) (getResources().getDimension(R.dimen.main_circle_image_shadow) / 2.0f);
		return (size.x / 2 - itemHalfWidth);
	}
	
	private void proceedCamera() {
		Intent i = new Intent(this, CameraActivity.class);
		i.putExtra(CameraActivity.BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME, _lastBackgroundProjectName);
		startActivity(i);
	}
	
	/**
	 * Needs a non-null _currentMenuProject. The project is removed from the adapter first, then
	 * from the database, then from disk.
	 */
	public void proceedDelete() {
		_adapter.remove(_currentMenuProject);

		Video video = _currentMenuProject.video;
		if (_dbAdapter != null) {
			_dbAdapter.removeVideo(video);
		}
		// Posted to the next animation frame so the visible range that handleBackground reads
		// reflects the removed item.
		_rv.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				handleBackground();
			}
		});
		Helper.deleteAllFilesInPath(video.getProjectFolder());

		showSnackBar(R.string.toast_delete_success);
		// An empty list brings back the empty view and starts the FAB pulse.
		if (_adapter.getItemWOHeadersCount() <= 0) {
			_empty.setVisibility(View.VISIBLE);
			growShrinkFAB();				
		}
		if (_rv != null) {
			_rv.invalidateItemDecorations();
		}
	}
	
	public void showSnackBar(int msgResId) {
		showSnackBar(getString(msgResId));
	}
	public void showSnackBar(String msg) {
		Snackbar.make(_coordinator, msg, Snackbar.LENGTH_LONG).show();
	}
	public void showSnackBarForSharing(int msgResId, final File zippedFile) {
		// The snackbar stays until dismissed. Its Share action sends the zip through a chooser as
		// a file URI.
		Snackbar.make(_coordinator, msgResId, Snackbar.LENGTH_INDEFINITE).setAction(R.string.share, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("application/zip");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zippedFile));
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		}).show();
	}
	
	/**
	 * Rebuilds the project list from disk. doInBackground posts each project to the adapter as
	 * soon as it is built, so rows appear one by one. onPostExecute then drops entries whose
	 * folder is gone and switches between the empty view with the FAB pulse and the list.
	 */
	private class LoadProjectAsyncTask extends AsyncTask<Void, Void, List<Project>> {
		/**
		 * Whether the first project found may set the window background.
		 */
		private boolean _changeBackground = false;
		
		public LoadProjectAsyncTask(boolean changeBackground) {
			_changeBackground = changeBackground;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(List<Project> projects) {
			super.onPostExecute(projects);
			// Runs after all appends, so only projects whose folders have disappeared are removed
			// here.
			_adapter.updateProjectExists();
			_pb.setVisibility(View.GONE);
			// A null or empty result falls back to the default background image.
			if (projects == null || projects.size() == 0) {
				showBackground(null);
			}
			if (_adapter.getItemWOHeadersCount() == 0) {
				_empty.setVisibility(View.VISIBLE);
				growShrinkFAB();				
			} else {
				_empty.setVisibility(View.GONE);
				stopGrowShrinkFAB();
			}
			if (_rv != null) {
				_rv.invalidateItemDecorations();
			}
		}
		@Override
		protected List<Project> doInBackground(Void... voids) {
			if (!isCancelled()) {
				File mainProjectFolder = Helper.getInternalProjectMainFolder();

				// get the project names first and sort them
				List<File> projectFolders = new ArrayList<File>();
				// listFiles returns null when the folder is missing or unreadable; the list of
				// folders then stays empty.
				if (mainProjectFolder.listFiles() != null) {
					for (File projectFolder : mainProjectFolder.listFiles()) {
						if (projectFolder.isDirectory()) {
							projectFolders.add(projectFolder);
						}
					}
				}
				
				// sort based on modified date of _CAMERA_ folder inside project
				Collections.sort(projectFolders, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						// Newest camera folder first, to the millisecond, so that the order is
						// consistent for folders modified less than a second apart.
						return Long.compare(Helper.getInternalProjectSubFolder(o2.getName(), Helper.PROJECT.CAMERA).lastModified(), Helper.getInternalProjectSubFolder(o1.getName(), Helper.PROJECT.CAMERA).lastModified());
					}
				});
				
				List<Project> projects = new ArrayList<Project>();
				int k = 0;
				for (File projectFolder: projectFolders) {
					
					// Checked once per folder, so a superseded (cancelled) load stops appending to
					// the adapter.
					if (isCancelled()) {
						return null;
					}
					if (projectFolder.getName().equals(_importingProjectName)) {
						continue; // still being copied into; the import opens it
					}
					File internalProjectFolder = Helper.getInternalProjectFolder(projectFolder.getName());
					// A project whose camera folder is empty is deleted from disk and left out of
					// the list.
					if (Helper.checkIfInternalProjectCameraFolderIsEmpty(projectFolder.getName())) {
						Helper.deleteAllFilesInPath(internalProjectFolder);
						continue;
					}
					File cameraFolder = Helper.getInternalProjectSubFolder(projectFolder.getName(), Helper.PROJECT.CAMERA);
					List<File> cameraClips = Arrays.asList(cameraFolder.listFiles());
					// The camera folder's modified time serves as the project's date; append uses
					// it to keep the list newest first.
					long dateFirstCreated = cameraFolder.lastModified();
					CameraHelper.generateThumbnail(projectFolder.getName());
					
					Video video = new Video(projectFolder);
					if (_dbAdapter != null) {
						// Stored records for the project and for each clip are attached when the
						// database has one; otherwise the defaults stay.
						VideoPersist videoPersist = _dbAdapter.getVideoPersist(video);
						if (videoPersist != null) {
							video.setVideoPersist(videoPersist);	
						}
					}
					for (File cameraClip : cameraClips) {
						if (!cameraClip.getName().endsWith(CameraHelper.VIDEO_EXT)) {
							continue; // files the scan renamed as damaged are no clips
						}
						// Each clip starts from its absolute path with zeroed values, before any
						// stored record is applied.
						VC vc = new VC(cameraClip.getAbsolutePath(), 0L, 0, 0);
						if (_dbAdapter != null) {
							VCPersist persist = _dbAdapter.getVCPersist(vc);
							if (persist != null) {
								vc.setVCPersist(persist);
							}
						}
						video.addVideoFile(vc);
					}
					Project project = null;
					if (_adapter != null) {
						// Reusing the adapter's own instance for a known folder lets append find
						// it by indexOf and issue a change instead of a second insert. Only its
						// date and video are replaced.
						Project existingProject = _adapter.getExistingProject(projectFolder);
						if (existingProject != null) {
							existingProject.dateFirstCreated = dateFirstCreated;
							existingProject.video = video;
							project = existingProject;
						}
					}
					if (project == null) {
						project = new Project(video, dateFirstCreated);
					}
					
					// k counts projects actually added, because skipped folders continue before
					// the increment. The first added project therefore decides the background even
					// when earlier folders were skipped.
					final boolean isFirst = (k == 0);
					final Project projectForUi = project;
					
					projects.add(project);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first posted project hides the spinner and the empty view.
							if (_pb != null) {
								_pb.setVisibility(View.GONE);
								_empty.setVisibility(View.GONE);
							}
							if (_adapter != null) {
								_adapter.append(projectForUi);
							}
							if (_rv != null) {
								_rv.invalidateItemDecorations();
							}
							if (isFirst && _changeBackground) {
								showBackground(projectForUi.video.getProjectName());
							}
						}
					});
					k++;
				}
				return projects;
			}
			
			return null;
		}
	}
	
	/**
	 * Adds SPACE to the right of adapter positions 1 through itemCount-3, which is after every
	 * project except the last. With three projects the count is 5: positions 1 and 2 get the gap,
	 * while position 3 and both headers get none. A view with no adapter position (-1) gets no
	 * gap.
	 */
	private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    	final int pos = parent.getChildAdapterPosition(view);
	        final boolean spaced = (pos >= 1 && pos < state.getItemCount() - 2);
	        outRect.right = spaced ? SPACE : 0;
	    }
	}

	/**
	 * Keeps projects newest first. Adapter position 0 and the last position are padding headers,
	 * so the project at index i sits at position i+1, which is why each notify adds one.
	 */
	private class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;
		private ArrayList<Project> _projects;

		public ProjectAdapter(ArrayList<Project> projects) {
			_projects = projects;
		}

		/**
		 * Matches by project folder with equals, so a folder found again maps to its existing
		 * entry.
		 */
		public Project getExistingProject(File folder) {
			for (int k = 0; k < _projects.size(); k++) {
				if (_projects.get(k).video.getProjectFolder().equals(folder)) {
					return _projects.get(k);
				}
			}
			return null;
		}
		/**
		 * Inserts before the first project whose date is not newer, keeping the order descending.
		 * For dates 30, 20, 10, a new 25 goes in at index 1 and is notified as position 2. An
		 * equal date goes in front of the existing one, and an item already in the list is only
		 * refreshed.
		 */
		public void append(Project item) {
			int indexItem = _projects.indexOf(item);
			if (indexItem < 0) {
				int index = _projects.size();
				for (int k = 0; k < _projects.size(); k++) {
					if (item.dateFirstCreated >= _projects.get(k).dateFirstCreated) {
						index = k;
						break;
					}
				}
				_projects.add(index, item);
				notifyItemInserted(index + 1); // header
			} else {
				notifyItemChanged(indexItem + 1); // header
			}
		}
		public void remove(Project project) {
			int pos = _projects.indexOf(project);
			if (pos >= 0) {
				_projects.remove(pos);
				notifyItemRemoved(pos + 1); // header
			}
		}
		public void updateProjectExists() {
			// Walks backwards so each removal does not shift entries that are still to be checked.
			for (int k = _projects.size() - 1; k >= 0; k--) {
				Project project = _projects.get(k);
				File projectFile = project.video.getProjectFolder();
				if (!projectFile.exists()) {
					_projects.remove(k);
					notifyItemRemoved(k + 1); // header
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == TYPE_HEADER) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row_header_item, parent, false);
				holder = new HeaderViewHolder(v);
			} else {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row_item, parent, false);
				
				BodyViewHolder bodyHolder = new BodyViewHolder(v);
				holder = bodyHolder;
				AssetManager assets = parent.getContext().getAssets();
				bodyHolder.title.setTypeface(FontFactory.getHalisBold(assets));
				bodyHolder.ellipsis.setTypeface(FontFactory.getSymbol(assets));
				bodyHolder.press.setOnClickListener(_ocl);
				bodyHolder.ellipsis.setOnClickListener(_ellipsisOcl);
				bodyHolder.press.setOnLongClickListener(_olcl);
			}
			return holder;
		}

		/**
		 * Records the project for the menu actions. Publish is enabled only when the rendered
		 * video file exists.
		 */
		private void showPopup(Project project, View view) {
			_currentMenuProject = project;
			PopupMenu popup = new PopupMenu(MainActivity.this, view);
			popup.inflate(R.menu.menu_main_ellipsis);
			popup.setOnMenuItemClickListener(MainActivity.this);
			MenuItem publish = popup.getMenu().findItem(R.id.action_publish);
			File outputVideo = Helper.getOutputVideoFile(_currentMenuProject.video.getProjectName());
			publish.setEnabled(outputVideo.exists());
			popup.show();
		}

		private View.OnClickListener _ocl = new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onClick(View view) {
				Object obj = view.getTag();
				if (obj != null && obj instanceof Project) {
									
					Project project = (Project) obj;
					MainActivity.this.open(project.video.getProjectName());										
					
				}
			}
		};
		private View.OnLongClickListener _olcl = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Object obj = view.getTag();
				if (obj != null && obj instanceof Project) {
					Project project = (Project) obj;
					showPopup(project, view);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};
		private View.OnClickListener _ellipsisOcl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object obj = view.getTag();
				if (obj != null && obj instanceof Project) {
					Project project = (Project) obj;
					showPopup(project, view);
				}
			}
		};

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Both headers only get the RV_PAD minimum width.
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder) holder).parent.setMinimumWidth(RV_PAD);
			} else if (holder instanceof BodyViewHolder) {
				final Project project = getItem(position);

				BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
				
				File thumbnailFile = Helper.getFirstThumbnail(project.video.getProjectName());
				if (thumbnailFile != null) {				
					// The thumbnail loads at 400x400, center-cropped, with a placeholder. If the
					// load fails, the project's thumbnail folder is emptied.
					Picasso.with(MainActivity.this)
									.load(thumbnailFile)
									.placeholder(R.drawable.empty_image)
									.resize(400, 400)
									.centerCrop()
									.into(bodyViewHolder.imv, new com.squareup.picasso.Callback() {
										@Override // success
										public void onSuccess() {
										}
										@Override // fail
										public void onError() {
											Helper.emptyInternalProjectSubFolderThumbnail(project.video.getProjectName());
										}
									});
				} else {
					bodyViewHolder.imv.setImageResource(R.drawable.empty_image);						
				}
	
				// The title is the plural clips string for the clip count, formatted with that
				// same count, for example 3 for three clips.
				String text = String.format(MainActivity.this.getResources().getQuantityString(R.plurals.clips, project.video.getClipsCount()), project.video.getClipsCount());

				bodyViewHolder.title.setText(text);
				bodyViewHolder.press.setTag(project);
				bodyViewHolder.ellipsis.setTag(project);
	
				// The colour is derived from the project name, so a project keeps the same colour
				// across loads and in the editor, which open() passes it to.
				int color = MainActivity.this.getProjectColor(project.video.getProjectName());
	
				bodyViewHolder.title.setTextColor(color);
				bodyViewHolder.ellipsis.setTextColor(color);
			}
		}

		@Override
		public int getItemCount() {
			// Two extra positions: one header at the start and one at the end.
			return _projects.size() + 2; // header
		}
		public int getItemWOHeadersCount() {
			return _projects.size();
		}

		@Override
		public int getItemViewType(int position) {
			return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
		}
		private boolean isPositionHeader(int position) {
			return position == 0 || position == getItemCount() - 1;
		}
		private Project getItem(int position) {
			// Returns null for either header position.
			return (position > 0 && position < getItemCount() - 1) ? _projects.get(position - 1) : null;
		}

		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			public View parent;

			public HeaderViewHolder(View v) {
				super(v);
				parent = v;
			}
		}

		public class BodyViewHolder extends RecyclerView.ViewHolder {
			public View parent, press;
			public TextView title, ellipsis;
			public ImageView imv;

			public BodyViewHolder(View v) {
				super(v);
				parent = v;
				press = v.findViewById(R.id.press);
				title = (TextView) v.findViewById(R.id.title);
				ellipsis = (TextView) v.findViewById(R.id.ellipsis);
				imv = (ImageView) v.findViewById(R.id.imageView1);
			}
		}
	}

	private int getProjectColor(String id) {
		// hashCode can be negative, so the remainder can be too, and abs maps it into range. A
		// hash of -7 with 5 colours gives -2, then index 2.
		int index = Math.abs(id.hashCode() % COLORS.length);
		return COLORS[index];
	}

	/**
	 * Loads the first file in the project's thumbnail folder at the background size and hands it
	 * to handleBackgroundInternal. The same project as the one already shown returns at once. A
	 * null name, a missing or empty thumbnail folder, or a failed load falls back to the default
	 * image, and if that also fails the background becomes transparent.
	 */
	private void showBackground(final String projectName) {
		boolean backgroundSuccess = false;
		if (projectName != null) {
			if (projectName.equals(_lastBackgroundProjectName)) {
				return; // do nothing
			} else {
				// thumbnail is already generated
				final File thumbnailFolder = Helper.getInternalProjectSubFolder(projectName, Helper.PROJECT.THUMBNAIL);
				if (thumbnailFolder.exists() && thumbnailFolder.listFiles() != null && thumbnailFolder.listFiles().length > 0) {
					File thumbnailFile = thumbnailFolder.listFiles()[0]; // take the first one
					_target = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							// The name is recorded only on success, so a failed load does not
							// block a later retry for the same project.
							_lastBackgroundProjectName = projectName;
							handleBackgroundInternal(bitmap);
						}
						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							// Falls back to the default image through the null path.
							showBackground(null);
						}
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					};
					Picasso.with(this)
									.load(thumbnailFile)
									.resize(getResources().getInteger(R.integer.background_width), getResources().getInteger(R.integer.background_height))
									.into(_target);
					backgroundSuccess = true;
				}
			}
		}

		if (!backgroundSuccess) {
			_target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					handleBackgroundInternal(bitmap);
				}
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					handleBackgroundInternal(null);
				}
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			Picasso.with(this)
							.load(R.drawable.default_image)
							.resize(getResources().getInteger(R.integer.background_width), getResources().getInteger(R.integer.background_height))
							.into(_target);
		}
	}

	/**
	 * Blurs the bitmap, adjusts its contrast and brightness, and fades the result in over the
	 * current window background. A null bitmap or a null processed bitmap clears the background to
	 * transparent instead.
	 */
	private void handleBackgroundInternal(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap blurredBitmap = BitmapHelper.blur(this, bitmap);
			Bitmap contrastBitmap = BitmapHelper.contrastBrightness(blurredBitmap, 1.0f, 40.0f, 1.4f);
			// The blurred bitmap is recycled once contrastBrightness has returned; only
			// contrastBitmap is drawn from here on.
			blurredBitmap.recycle();

			if (getWindow() != null && getWindow().getDecorView() != null && contrastBitmap != null) {
				Drawable drawable = null;
				if (getWindow().getDecorView().getBackground() == null) {
					drawable = new ColorDrawable(Color.TRANSPARENT);
				} else {
					drawable = getWindow().getDecorView().getBackground();
				}
				// If the background is already a transition, its second layer is the last image
				// shown. Taking that layer keeps transitions from nesting inside each other.
				Drawable previousDrawable = drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
				final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					previousDrawable,
					new BitmapDrawable(getResources(), contrastBitmap)
				});

				getWindow().getDecorView().setBackground(td);
				// With cross-fade off, the old layer stays fully drawn while the new one fades in
				// over it for 750 ms.
				td.setCrossFadeEnabled(false);
				td.startTransition(750);
				return;
			}
		}

		if (getWindow() != null && getWindow().getDecorView() != null) {
			getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Opens the editor with the project's colour and the current background name. Setting
	 * _doNotRefreshBackground keeps the next onResume from moving the background.
	 */
	private void open(String projectName) {
		int color = getProjectColor(projectName);
		Intent i = new Intent(this, EditorActivity.class);
		i.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_NAME, projectName);
		i.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_COLOR, color);
		i.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_BACKGROUND_PROJECT_NAME, _lastBackgroundProjectName);
		if (Helper.isAndroidL()) {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
			MainActivity.this.startActivity(i, options.toBundle());
		} else {
			MainActivity.this.startActivity(i);
			MainActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.no_anim);
		}
		_doNotRefreshBackground = true;
		Log.d(TAG, "Editing " + projectName);
	}

	/**
	 * Storage counts as available when the main project folder exists and is writable.
	 */
	private boolean isDiskMounted() {
		File projectFolder = Helper.getInternalProjectMainFolder();
		return (projectFolder.exists() && projectFolder.canWrite());
	}

	private void stopGrowShrinkFAB() {
		if (GROW_ANIM != null) {
			GROW_ANIM.cancel();
		}
		if (SHRINK_ANIM != null) {
			SHRINK_ANIM.cancel();
		}

		// Nulling the fields ends the loop, because each end listener checks that its partner is
		// non-null before restarting it.
		GROW_ANIM = null;
		SHRINK_ANIM = null;
	}
	/**
	 * Pulses the FAB between 100% and 125% scale around its centre, one second each way. Each
	 * animation's end starts the other, so the pulse continues until stopGrowShrinkFAB runs.
	 */
	private void growShrinkFAB() {
		GROW_ANIM = new ScaleAnimation(1f, 1.25f, 1f, 1.25f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		SHRINK_ANIM = new ScaleAnimation(1.25f, 1f, 1.25f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		GROW_ANIM.setDuration(1000);
		SHRINK_ANIM.setDuration(1000);

		_fab.setAnimation(GROW_ANIM);

		GROW_ANIM.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (_fab != null && SHRINK_ANIM != null) {
					_fab.setAnimation(SHRINK_ANIM);
					SHRINK_ANIM.start();
				}
			}
		});
		SHRINK_ANIM.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (_fab != null && GROW_ANIM != null) {
					_fab.setAnimation(GROW_ANIM);
					GROW_ANIM.start();
				}
			}
		});
	}
}
