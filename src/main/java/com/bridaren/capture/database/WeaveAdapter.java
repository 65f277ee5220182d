/*
 * Translates between model objects and DbAdapter rows. Reads turn cursor rows into VideoPersist or
 * VCPersist objects, and the cursors are closed there. Commits update the row when it already
 * exists and insert it otherwise. removeVideo deletes a video's clip rows before the video row.
 * getInstance must be called first, since it sets the shared DbAdapter. Every method calls open
 * before each query because the adapter's helper is set only there.
 */
package com.bridaren.capture.database;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bridaren.capture.gl.efx.shade.Enhancement;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.VCPersist;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoPersist;

import java.util.ArrayList;

/**
 * Adapter to interact between Model and DbAdapter
 */
public class WeaveAdapter {
    private static WeaveAdapter _instance;
    /**
     * Set on the first getInstance call only; later contexts are ignored.
     */
    private static DbAdapter _db;

    private final String TAG = "WeaveAdapter";

    private WeaveAdapter() {
    }

    public static WeaveAdapter getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new WeaveAdapter();
            _db = DbAdapter.getInstance(ctx.getApplicationContext());
        }
        return _instance;
    }

    //region Gets
    @Nullable
    public VideoPersist getVideoPersist(Video video) {
        _db.open();
        Cursor curs = _db.getVideoByName(video.getProjectName());
        ArrayList<VideoPersist> persists = processVideoPersist(curs);
        return persists.size() > 0 ? persists.get(0) : null;
    }

    @Nullable
    public VCPersist getVCPersist(VC vc) {
        _db.open();
        Cursor curs = _db.getVideoClipByName(vc.getFileId());
        ArrayList<VCPersist> persists = processVideoClipPersist(curs);
        return persists.size() > 0 ? persists.get(0) : null;
    }

    /**
     * Returns an empty list when the video has no saved clips.
     */
    public ArrayList<VCPersist> getVCPersist(Video video) {
        _db.open();
        Cursor curs = _db.getVideoClipsByVideo(video);
        ArrayList<VCPersist> persists = processVideoClipPersist(curs);
        return persists;
    }
    //endregion

    //region Process
    private static ArrayList<VideoPersist> processVideoPersist(Cursor curs) {
        curs.moveToFirst();
        ArrayList<VideoPersist> persists = new ArrayList<>();
        while (!curs.isAfterLast()) {
            String name = curs.getString(curs.getColumnIndex("Name"));
            int musicStartSec = curs.getInt(curs.getColumnIndex("MusicStartSec"));
            boolean hasAudio = curs.getInt(curs.getColumnIndex("HasAudio")) > 0;
            boolean shouldEnhance = curs.getInt(curs.getColumnIndex("ShouldEnhanceAutoWB")) > 0;
            int filterId = curs.getInt(curs.getColumnIndex("Filter"));
            String title = curs.getString(curs.getColumnIndex("Title"));
            int titleColour = curs.getInt(curs.getColumnIndex("TitleColour"));
            String titleFontPath = curs.getString(curs.getColumnIndex("TitleFontPath"));

            VideoPersist persist = new VideoPersist(musicStartSec, hasAudio, shouldEnhance, Filters.getFilter(filterId), title, titleFontPath, titleColour);
            persists.add(persist);
            curs.moveToNext();
        }
        curs.close();
        return persists;
    }

    private static ArrayList<VCPersist> processVideoClipPersist(Cursor curs) {
        curs.moveToFirst();
        ArrayList<VCPersist> persists = new ArrayList<>();
        while (!curs.isAfterLast()) {
            String nameOfVideo = curs.getString(curs.getColumnIndex("NameOfVideo"));
            int startSec = curs.getInt(curs.getColumnIndex("StartSec"));
            int endSec = curs.getInt(curs.getColumnIndex("EndSec"));
            String enhancement = curs.getString(curs.getColumnIndex("EnhancementAutoWB"));
            // Only the trim bounds and enhancement are restored from each row.
            VCPersist persist = new VCPersist(startSec, endSec);
            Enhancement clipEnhancement = new Enhancement();
            // White balance is stored as text and parsed back into the enhancement here; an empty
            // or malformed value keeps the unknown defaults.
            ArrayList<Float> autoWB = Enhancement.parseAutoWB(enhancement);
            if (autoWB != null) {
                clipEnhancement.setAutoWB(autoWB);
            }
            persist.setEnhancement(clipEnhancement);
            persists.add(persist);
            curs.moveToNext();
        }
        curs.close();
        return persists;
    }
    //endregion

    //region Committing and Removing
    public void commitVideoClip(Video video, VC vc) {
        Log.d(TAG, "Committing VC for video " + video.getProjectName() + " " + vc.getFileId());
        _db.open();
        if (_db.isVideoClipExist(vc)) {
            Log.d(TAG, "Updating VC...");
            _db.open();
            _db.updateVideoClip(video, vc);
        } else {
            Log.d(TAG, "Inserting VC...");
            _db.open();
            _db.insertVideoClip(video, vc);
        }
    }

    /**
     * Upsert for the video row. The existence check uses the project name, while the update path
     * matches on the folder name.
     */
    public void commitVideo(Video video) {
        Log.d(TAG, "Committing video " + video.getProjectName());
        _db.open();
        if (_db.isVideoExist(video)) {
            Log.d(TAG, "Updating Video...");
            _db.open();
            _db.updateVideo(video);
        } else {
            Log.d(TAG, "Inserting Video...");
            _db.open();
            _db.insertVideo(video);
        }
    }

    /**
     * Returns true when a VideoClip row with the clip's file id was deleted.
     */
    public boolean removeVideoClip(VC vc) {
        Log.d(TAG, "Removing VC " + vc.getFileId());
        _db.open();
        return _db.removeVideoClip(vc);
    }

    /**
     * Deletes the clips listed in the video object, not every row whose NameOfVideo points to it,
     * then deletes the video row. The return value reflects only the video row's deletion.
     */
    public boolean removeVideo(Video video) {
        Log.d(TAG, "Removing video " + video.getProjectName());
        for (int k = 0; k < video.getClipsCount(); k++) {
            removeVideoClip(video.getClip(k));
        }
        _db.open();
        return _db.removeVideo(video);
    }

    //endregion
}
