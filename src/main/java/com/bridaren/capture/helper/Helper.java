/*
 * Builds and cleans the on-disk layout of video projects on external storage. That layout is a
 * root folder with a .nomedia marker, one folder per project ID, and one named subfolder per
 * PROJECT value, each created on demand by the getter that resolves it. Clip files inside follow a
 * "file-<index>-<id>.mp4" pattern that the filename methods create, parse and renumber. Deletion
 * renames each file before removing it and recurses through folders. The remaining methods format
 * dates, check extensions and device traits, turn import error codes into localized messages, and
 * read and write values in the default shared preferences.
 */
package com.bridaren.capture.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.bridaren.capture.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Helper {
	
	/**
	 * Selects a project subfolder; getInternalProjectSubFolder maps each value to a lowercase
	 * folder name of the same word.
	 */
	public static enum PROJECT { CAMERA, INTERMEDIATE, MUSIC, OUTPUT, THUMBNAIL, TRIMMED };
	
	/**
	 * Creates the folder and any missing parents when absent; the mkdirs result is not checked, so
	 * the returned File may still not exist.
	 */
	public static File getPublicDownloadFolder() {
		File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				File.separator + "Download" + File.separator);
		if (!downloadFolder.exists())
			downloadFolder.mkdirs();
			return downloadFolder;
	}
	
	public static File getInternalProjectMainFolder() {
		// Every project path is resolved through here, so each call also ensures the root exists.
		File projectsFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Weave" + File.separator + "Projects" + File.separator); 
		
		if (!projectsFolder.exists())
			projectsFolder.mkdirs();
		
		// An empty .nomedia file keeps the Android media scanner from indexing the clips and
		// thumbnails under the root.
		File noMediaPath = new File(projectsFolder, ".nomedia");
		// Existence is rechecked because mkdirs may have failed, and createNewFile in a missing
		// folder would throw.
		if (projectsFolder.exists() && !noMediaPath.exists()) {
			try {
				noMediaPath.createNewFile();
			} catch (IOException e) {
				// A failure to create the marker is only logged; the folder is still returned.
				e.printStackTrace();
			}
		}
	
		return projectsFolder;
	}
	
	/**
	 * Adds the project ID as one folder level, e.g. ID "abc" gives Weave/Projects/abc, and creates
	 * it.
	 */
	public static File getInternalProjectFolder(String projectID) {
		File projectIDFolder = new File(getInternalProjectMainFolder(), projectID);
		
		if (!projectIDFolder.exists())
			projectIDFolder.mkdirs();
		
		return projectIDFolder;
	}
	
	/**
	 * Returns false as soon as one visible, non-empty clip with the video extension exists.
	 * Dot-prefixed and zero-length files do not count, so a folder holding only an empty recording
	 * reads as empty, and so does a null listing from an unreadable folder.
	 */
	public static boolean checkIfInternalProjectCameraFolderIsEmpty(String projectID) {
		File projectCameraFolder = getInternalProjectSubFolder(projectID, PROJECT.CAMERA);

		File[] files = projectCameraFolder.listFiles(); 
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().endsWith(CameraHelper.VIDEO_EXT) && !file.getName().startsWith(".")) {
					if (file.length() > 0) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Each of the six enum values has its own case, so the default branch is never taken.
	 * Resolving a subfolder also creates the whole root/project/subfolder chain.
	 */
	public static File getInternalProjectSubFolder(String projectID, PROJECT subFolder) {
		String subFolderNameType;
		switch (subFolder) {
			case CAMERA: subFolderNameType = "camera"; break;
			case INTERMEDIATE: subFolderNameType = "intermediate"; break;
			case OUTPUT: subFolderNameType = "output"; break;
			case TRIMMED: subFolderNameType = "trimmed"; break;
			case THUMBNAIL: subFolderNameType = "thumbnail"; break;
			case MUSIC: subFolderNameType = "music"; break;
			default: subFolderNameType = "default"; break;
		}
		File projectSubFolder = new File(getInternalProjectFolder(projectID), subFolderNameType);
		
		if (!projectSubFolder.exists())
			projectSubFolder.mkdirs();
		
		return projectSubFolder;
	}
	
	/**
	 * Returns the first listed file whose name ends in "jpg". Listing order comes from the file
	 * system, so with several thumbnails the pick is not by name; returns null when none match.
	 */
	public static @Nullable File getFirstThumbnail(String projectID) {
		File thumbFolder = getInternalProjectSubFolder(projectID, PROJECT.THUMBNAIL);
		if (thumbFolder.exists()) {
			File[] thumbNails = thumbFolder.listFiles();
			for (int i = 0; i < thumbNails.length; i++) {
				if (thumbNails[i].exists() && thumbNails[i].getName().endsWith("jpg"))
					return thumbNails[i];
			}
		}
		return null;
	}
	
	/**
	 * Only names the file inside the given folder; nothing is created on disk.
	 */
	public static File getThumbnailFile(File folder) {
		return new File(folder, "thumb.jpg");
	}
	
	/**
	 * Project "abc" gives output/abc-out.<VIDEO_EXT>; the subfolder is created but not the file.
	 */
	public static File getOutputVideoFile(String projectID) {
		return new File(getInternalProjectSubFolder(projectID, PROJECT.OUTPUT), projectID + "-out" + "." + CameraHelper.VIDEO_EXT);
	}
	
	/**
	 * deleteAllFilesInPath removes the contents and then the folder itself. The subfolder is
	 * therefore gone afterwards until the next getter call recreates it; the same holds for the
	 * two methods below.
	 */
	public static void emptyInternalProjectSubFolderIntermediate(String projectID) {
		File folder = getInternalProjectSubFolder(projectID, PROJECT.INTERMEDIATE);
		deleteAllFilesInPath(folder);
	}
	
	public static void emptyInternalProjectSubFolderTrimmed(String projectID) {
		File folder = getInternalProjectSubFolder(projectID, PROJECT.TRIMMED);
		deleteAllFilesInPath(folder);
	}
	
	public static void emptyInternalProjectSubFolderThumbnail(String projectID) {
		File folder = getInternalProjectSubFolder(projectID, PROJECT.THUMBNAIL);
		deleteAllFilesInPath(folder);
	}
	
	public static File getInternalProjectIntermediateAudio(String projectID) {
		return new File(getInternalProjectSubFolder(projectID, PROJECT.INTERMEDIATE), "audio" + ".aac");
	}
	
	public static File getInternalProjectIntermediateOutputVideo(String projectID) {
		return new File(getInternalProjectSubFolder(projectID, PROJECT.INTERMEDIATE), "output_nosound" + "." + CameraHelper.VIDEO_EXT);
	}
	
	/**
	 * Returns the first listed entry of any name, or null for an empty folder; with several files,
	 * the choice follows listing order.
	 */
	public static File getInternalProjectSavedMusic(String projectID) {
		File musicDir = getInternalProjectSubFolder(projectID, PROJECT.MUSIC);
		if (musicDir.exists() && musicDir.isDirectory()) {
			File[] files = musicDir.listFiles();
			if (files.length > 0) {
				return files[0];
			}
		}
		return null;
	}
	
	/**
	 * Deletes entries with File.delete, not deleteFile, and does not recurse, so a subfolder that
	 * still has contents stays.
	 */
	public static void emptyInternalProjectSavedMusic(String projectID) {
		File musicDir = getInternalProjectSubFolder(projectID, PROJECT.MUSIC);
		if (musicDir.exists() && musicDir.isDirectory()) {
			File[] files = musicDir.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Context.getDir gives an app-private directory, so filter resources stay off shared external
	 * storage.
	 */
	public static File getInternalFilterMainResFolder(Context context) {
		File filterResourceFolder = context.getDir("res", Context.MODE_PRIVATE);	
		if (!filterResourceFolder.exists())
			filterResourceFolder.mkdirs();
		return filterResourceFolder;
	}
	
	public static File getInternalFilterResFolder(Context context, int filterIndex) {
		// One subfolder per filter index, e.g. index 3 gives res/3/.
		File filterResourceFolder = new File(getInternalFilterMainResFolder(context), filterIndex + File.separator);	
		if (!filterResourceFolder.exists())
			filterResourceFolder.mkdirs();
		return filterResourceFolder;
	}
	
	/**
	 * True only when every name in filterResFiles is present directly in the folder; extra files
	 * are ignored. An empty array gives true for any existing readable folder, since count and
	 * length are both 0.
	 */
	public static boolean isFilterResDownloaded(File filterResFolder, String[] filterResFiles) {
		boolean downloaded = false;
		if (filterResFolder.exists() && filterResFolder.canRead()) {
			int count = 0;
			ArrayList<String> files = new ArrayList<String>();
			for (File path : filterResFolder.listFiles())
				files.add(path.getName());
			for (String file : filterResFiles)
				if (files.contains(file))
					count++;
			if (filterResFiles.length == count)
				downloaded = true;
		}
		return downloaded;
	}
	
	public static File getInternalCacheFolder(Context context) {
		File cacheFolder = context.getDir("cache", Context.MODE_PRIVATE);
		
		if (!cacheFolder.exists())
			cacheFolder.mkdirs();
		
		return cacheFolder;
	}
	/**
	 * Masks screenLayout down to its size bits and compares the numeric size class, so both LARGE
	 * and XLARGE screens count.
	 */
	public static boolean isTablet(Context context) { 
	    return (context.getResources().getConfiguration().screenLayout 
	            & Configuration.SCREENLAYOUT_SIZE_MASK) 
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE; 
	}
	
	/**
	 * Renames the file to "<millis>-<name>" in the same folder, then deletes the renamed path. The
	 * result comes only from that delete, so it is false when the rename did not take place; null
	 * or missing files also give false.
	 */
	public static boolean deleteFile(File file) {
    	boolean deleted = false;
        if (file != null && file.exists()){
    		Log.d("", "DELETING " + file.getAbsolutePath());
        	File to = new File(file.getParentFile(), new Date().getTime() + "-" + file.getName());
        	file.renameTo(to);
        	deleted = to.delete();
        }
        return deleted;
    }
	
	/**
	 * Depth-first: contents go before their folder, because a directory must be empty before it
	 * can be deleted. A plain file passed in is deleted on its own.
	 */
	public static void deleteAllFilesInPath(File path) {
    	Log.d("", "DELETING " + path.getAbsolutePath());
    	if(path.exists()) {
    		if (path.isDirectory()) {
    			for(File file : path.listFiles()) {
    				if (file.isDirectory())
    					deleteAllFilesInPath(file);
    				else
    					deleteFile(file);
    			}
    		}
    		deleteFile(path);
    	}
    }
	
	/**
	 * Builds "file-<index>-<millis>.mp4" inside the folder, e.g. index 2 at time 12345 gives
	 * file-2-12345.mp4.
	 */
	public static File generateFilename(File file, int index) {
		long dateUnique = new Date().getTime();
		return new File(file, "file-" + index + "-" + dateUnique + ".mp4");
	}
	
	/**
	 * Reverses generateFilename: "file-2-12345.mp4" splits into three parts, and the text before
	 * the last dot of the third, "12345", is returned. Null when the dash count differs or the
	 * third part has no dot after its first character.
	 */
	public static String getIdFromFilename(String filename) {
	    String [] items = filename.split("-");
	    if (items.length == 3) {
	    	int pos = items[2].lastIndexOf(".");
	    	if (pos > 0) { 
	    		return items[2].substring(0, pos);
	    	}
	    }
	    return null;
	}
	
	/**
	 * Keeps the clip's id and changes only its index: "file-2-12345.mp4" with index 5 becomes
	 * file-5-12345.mp4. Names without exactly three dash parts get the current time as a new id.
	 */
	public static File renameFilename(File file, String oldFilename, int index) {
		String[] items = oldFilename.split("-");
		String idStr = String.valueOf(new Date().getTime());
		if (items.length == 3)
			idStr = items[2].replace(".mp4", "");
		return new File(file, "file-" + index + "-" + idStr + ".mp4");
	}
	
	/**
	 * Returns a name only, with the index one above the highest numeric middle part among the
	 * folder's three-part names. Existing indexes 1 and 4 give file-5-<millis>.mp4, an empty
	 * folder gives 1, and a missing folder gives 0.
	 */
	public static String generateFilenameWExt(File path) {
		String prefix = "file";
		int max = 0;
		String dateUnique = String.valueOf(new Date().getTime());
		if (path.exists() && path.isDirectory()) {
			for (File file : path.listFiles()) {
			    String [] items = file.getName().split("-");
			    if (items.length == 3) {
			    	// Middle parts that are not numeric come back as null and are skipped.
			    	Integer val = isNumeric(items[1]);
			    	if (val != null && val >= max) {
			    		max = val;
			    	}
			    }
			}
			max += 1;
		}
		return prefix + "-" + max + "-" + dateUnique + ".mp4";
	}
	
	/**
	 * Returns the parsed value, or null for text that is not a decimal int, including null and
	 * out-of-range input; callers use the value, not just a yes or no.
	 */
	public static Integer isNumeric(String str) {
		Integer d = null;
		try {
			d = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Two-digit day of month, e.g. the 5th gives "05"; the method below gives "5".
	 */
	public static String getBigDateString(Date date) {
		String dateStr;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
		dateStr = sdf.format(date);
		return dateStr;
	}
	
	public static String getBigDateSingleString(Date date) {
		String dateStr;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("d", Locale.getDefault());
		dateStr = sdf.format(date);
		return dateStr;
	}
	
	public static String getMonthString(Date date) {
		String monthStr;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
		monthStr = sdf.format(date);
		return monthStr;
	}
	
	/**
	 * Locale styles (LONG date here, SHORT time below) let the device locale decide field order
	 * and wording.
	 */
	public static String getDateString(Date date) {
		String dateStr;
		DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
		dateStr = dateInstance.format(date);
		return dateStr;
	}
	
	public static String getTimeString(Date date) {
		String timeStr;
		DateFormat timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		timeStr = timeInstance.format(date);
		return timeStr;
	}
	
	public static String getDayWeekString(Date date) {
		String dayWeekStr;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
		dayWeekStr = sdf.format(date);
		return dayWeekStr;
	}
	
	/**
	 * Each extension check lowercases with a fixed locale, so CLIP.MP4 matches and the result does
	 * not depend on the device language.
	 */
	public static boolean isMp4(File file) {
		String fileName = file.getName().toLowerCase(Locale.US);
		return fileName.endsWith(".mp4");
	}
	
	public static boolean isJPEG(File file) {
		String fileName = file.getName().toLowerCase(Locale.US);
		return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg");
	}
	
	public static boolean isPNG(File file) {
		String fileName = file.getName().toLowerCase(Locale.US);
		return fileName.endsWith(".png");
	}
	
	public static boolean isBitmap(File file) {
		String fileName = file.getName().toLowerCase(Locale.US);
		return fileName.endsWith(".bmp");
	}
	
	/**
	 * Clip limit in seconds: 90 when bought, else 45; decodeImportError fills its too-long message
	 * from this.
	 */
	public static int getVideoLimitSec(boolean bought) {
		int limitVideoDurationSec = bought ? 90 : 45;
		return limitVideoDurationSec;
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false on the
	 * shared instance, so the action bar shows its overflow menu even when the device has a
	 * hardware menu key. Any reflection failure is swallowed and leaves behaviour unchanged.
	 */
	public static void forceShowOverflow(Context context) {
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Lollipop is API 21; KitKat below is API 19.
	 */
	public static boolean isAndroidL() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isAndroidKK() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	/**
	 * DrawableCompat wrapping lets the tint apply before API 21; the wrapped drawable must be set
	 * back for it to show, and items without an icon are skipped.
	 */
	public static void tintIcon(MenuItem item, int color) {
		if (item.getIcon() != null)	{
			Drawable d = DrawableCompat.wrap(item.getIcon());
			DrawableCompat.setTint(d, color);
			item.setIcon(d);
		}
	}
	
	public static boolean getWantsBox(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("box", false);
	}
	
	/**
	 * commit writes to disk synchronously on the calling thread, and its success flag is dropped.
	 */
	public static void setWantsBox(Context context, boolean show) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("box", show).commit();
	}
	
	/**
	 * Each stored token or secret has its own preference key; the getters return an empty string
	 * when nothing is stored, so callers check for empty, not null.
	 */
	public static String getYoukuAccessToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("youku_access_token", "");
	}
	
	public static void setYoukuAccessToken(Context context, String oauthToken) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("youku_access_token", oauthToken).commit();
	}
	
	/**
	 * These two use the bare oauth_token and oauth_verifier keys, while the pair after them adds a
	 * suffix, so the two services' values do not overwrite each other.
	 */
	public static String getTumblrAccessToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("oauth_token", "");
	}
	
	public static void setTumblrAccessToken(Context context, String oauthToken) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("oauth_token", oauthToken).commit();
	}
	
	public static String getTumblrAccessTokenSecret(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("oauth_verifier", "");
	}
	
	public static void setTumblrAccessTokenSecret(Context context, String oauthSecret) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("oauth_verifier", oauthSecret).commit();
	}
	
	public static String getTwitterAccessToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("oauth_token_twitter", "");
	}
	
	public static void setTwitterAccessToken(Context context, String oauthToken) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("oauth_token_twitter", oauthToken).commit();
	}
	
	public static String getTwitterAccessTokenSecret(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("oauth_verifier_twitter", "");
	}
	
	public static void setTwitterAccessTokenSecret(Context context, String oauthSecret) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("oauth_verifier_twitter", oauthSecret).commit();
	}
	
	/**
	 * Looks up the message for the code, then formats it together with the code into
	 * toast_imported_error; e.g. -4 gives the too-short text. Unknown codes show the empty string
	 * plus the code.
	 */
	public static String decodeImportError(Resources res, int errCode, boolean bought) {
		int errRes;
		
		switch (errCode) {
			case 0: errRes = R.string.toast_import_video_not_found; break;
			case -1: errRes = R.string.toast_import_video_ext_unsupported; break;
			case -2: errRes = R.string.toast_import_video_unsupported; break;
			case -4: errRes = R.string.toast_import_video_too_short; break;
			case -5: errRes = R.string.toast_import_video_size_unsupported; break;
			case -100: errRes = R.string.toast_import_video_stream_missing; break;
			case -101: errRes = R.string.toast_import_audio_stream_missing; break;
			default: errRes = R.string.empty; break;
		}
		
		String errMsg = res.getString(errRes);
		
		// These codes have no case in the switch, so they get the empty string first and are then
		// replaced by the too-long text carrying the 45 or 90 second limit.
		if (errCode == -1000 || errCode == -6) {
			int limitVideoDurationSec = getVideoLimitSec(bought);
			errMsg = String.format(res.getString(R.string.toast_import_video_too_long), limitVideoDurationSec);
		}
		
		String toastMsg = String.format(res.getString(R.string.toast_imported_error), errMsg, errCode);
		return toastMsg;
	}
	
	/**
	 * Uses a separate code table whose numbers overlap the one above with different meanings. For
	 * example, -101 means a missing audio stream in decodeImportError but a video stream error
	 * here, so each code must go to the decoder of the path that produced it.
	 */
	public static String decodeImportError2(Resources res, int errCode) {
		int errRes;
		
		switch (errCode) {
			case -10: errRes = R.string.process_cancelled; break;
			case -2001: errRes = R.string.toast_import_video_ext_unsupported; break;
			case -2000: case -2002: errRes = R.string.toast_import_image_not_found; break; 
			case -1000: case -1002: errRes = R.string.toast_import_video_not_found; break;
			case -1001: errRes = R.string.toast_import_video_unsupported; break;
			case -1003: errRes = R.string.toast_import_video_audio_merge; break;
			case -1004: case -102: case -101: errRes = R.string.toast_import_video_stream_error; break;
			case -1005: errRes = R.string.toast_import_audio_stream_error; break;
			default: errRes = R.string.empty; break;
		}
		
		String errMsg = res.getString(errRes);
		String toastMsg = String.format(res.getString(R.string.toast_imported_error), errMsg, errCode);
		return toastMsg;
	}
	
	/**
	 * Produces the same text as decodeImportError2(res, -10).
	 */
	public static String decodeImportCancel(Resources res) {
		int errCode = -10;
		String errMsg = res.getString(R.string.process_cancelled);
		String toastMsg = String.format(res.getString(R.string.toast_imported_error), errMsg, errCode);
		return toastMsg;
	}
	
	/**
	 * Decodes with the platform default charset. The Base64 of "0abc" returns "abc"; decoded text
	 * without a leading "0" returns null, and invalid Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	public static String base64DecodeStartWithZero(String base64) {
		String decodeString = "";
		decodeString = new String(Base64.decode(base64, Base64.DEFAULT));
		return decodeString.startsWith("0") ? decodeString.substring(1) : null;
	}
	
	/**
	 * Any lookup failure, including NameNotFoundException for a package that is not installed, is
	 * caught and gives false.
	 */
	public static boolean packageExists(Context context, String targetPkg) {
		boolean exists = false;
	    try {
	        ApplicationInfo info = context.getPackageManager().getApplicationInfo(targetPkg, 0);      
	        if (info != null) {
	            exists = true;
	        }
	    } catch (Exception ignored) {}
	    return exists;
	}
	
	public static String getKey1() { 
		return "v"; 
	}
	
	/**
	 * Lowercasing with Locale.US keeps the result the same whatever the device language.
	 */
	public static String getKey4() { 
		return DependentHelper.getKey2().toLowerCase(Locale.US); 
	}
	
	public static String getKey5() { 
		return String.valueOf(DependentHelper.getKey3()).toLowerCase(Locale.US); 
	}
	
	public static int getKey6() { 
		return 123; 
	}
}
