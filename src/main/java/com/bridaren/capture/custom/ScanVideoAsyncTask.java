package com.bridaren.capture.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bridaren.capture.database.WeaveAdapter;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.VCPersist;
import com.bridaren.capture.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Scans a project folder for video files
 *
 * runs in background and executes a given listener at the start,
 * during, and after the project has just been loaded
 */
public class ScanVideoAsyncTask extends AsyncTask<Video, Void, Void> {

	private Context _ctx;
	private ScanVideoListener _listener;

	public ScanVideoAsyncTask(Context ctx, ScanVideoListener listener) {
		_ctx = ctx;
		_listener = listener;
	}

	/**
	 * Called BEFORE loading/scanning
	 * On the same UI Thread
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (_listener != null) {
			_listener.onPreScan();
		}
	}

	/**
	 * Called AFTER loading/scanning
	 * On the same UI thread
	 */
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (_listener != null) {
			_listener.onScanComplete();
		}
	}

	/**
	 * Does the actual loading/scan
	 * New Thread
	 */
    @Override
    protected Void doInBackground(Video... params) {
		// Only the first Video is scanned. Calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		Video video = params[0];

		File projectFolder = video.getProjectFolder();
		File cameraDir = Helper.getInternalProjectSubFolder(projectFolder.getName(), Helper.PROJECT.CAMERA);

		if (cameraDir.exists() && cameraDir.isDirectory()) {
			File[] videoFiles = cameraDir.listFiles();
			ArrayList<File> initialVideos = new ArrayList<>();
			if (videoFiles != null) {
				Collections.addAll(initialVideos, videoFiles);
				// Natural ordering keeps numbered clips in numeric order, so "clip2" comes before
				// "clip10".
				Collections.sort(initialVideos, new NaturalOrderComparator());

				filterAndPrepareVideos(video, _ctx, initialVideos);
			}
		}

		// This still runs on the background thread when the folder is missing or unreadable, so
		// onScanning may get a video with no clips added.
		if (_listener != null) {
			_listener.onScanning(video);
		}

		return null;
	}

	/**
	 * Loop through the initial videos
	 * filter out anything that's not a video file
	 * and create new VC objects out of them to be
	 * added to the video
	 */
	private void filterAndPrepareVideos(Video video, Context ctx, ArrayList<File> initialVideos) {
		WeaveAdapter dbAdapter = WeaveAdapter.getInstance(ctx);

		// filter out the non video files
		for (File videoFile : initialVideos) {
			if (videoFile.getName().endsWith(CameraHelper.VIDEO_EXT)) {
				// MediaPlayer.create returns null when the file cannot be prepared.
				MediaPlayer mp = MediaPlayer.create(ctx, Uri.fromFile(videoFile));

				if (mp == null) {
					// the video is null, probably corrupt
					Log.d("", "VIDEO " + videoFile.getName() + " failed on MP");
					// The new name has no video extension, so later scans skip the file. The
					// timestamp and random suffix keep repeated renames from clashing.
					videoFile.renameTo(new File(videoFile.getParentFile(), "filedamaged-mp-" + new Date().getTime() + "-" + new Random().nextLong()));
				} else {
					int duration = mp.getDuration();

					// get duration, width and height
					int width = mp.getVideoWidth();
					int height = mp.getVideoHeight();
					Log.d("", "VIDEO " + videoFile.getName() + ": " + duration + ", " + width + " " + height);
					// The player is released as soon as its values are read, because each clip
					// opens its own player.
					mp.release();

					// check video is sufficiently long
					// don't bother with very short videos
					if (duration >= CameraHelper.getVideoDelayMS() + 1000) {
						VC vc = new VC(videoFile.getAbsolutePath(), duration, width, height);

						// get the persistent copy (with its settings) if it exists
						if (dbAdapter != null) {
							// Restores the saved settings for this clip. A null adapter or a
							// missing saved entry leaves the defaults in place.
							VCPersist vcPersist = dbAdapter.getVCPersist(vc);
							if (vcPersist != null) {
								vc.setVCPersist(vcPersist);
							}
						}

						video.addVideoFile(vc);
					} else {
						Log.d("", "VIDEO " + videoFile.getName() + " is too short!");

						// rename the short video file so it is marked as damaged
						videoFile.renameTo(new File(videoFile.getParentFile(), "filedamaged-time-" + new Date().getTime() + "-" + new Random().nextLong()));
					}
				}
			}
		}
	}

	/**
	 * Listener; its methods should not block the main thread
	 */
	public interface ScanVideoListener {
		// Prior to Scanning
		void onPreScan();

		// Scan videos
		void onScanning(Video video);

		// Complete scanning/loading
		void onScanComplete();
	}
}
