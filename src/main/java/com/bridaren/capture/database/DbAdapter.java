/*
 * SQLite access for two tables: Video, keyed by project name, and VideoClip, keyed by clip file
 * id, whose NameOfVideo column links a clip to its video. The singleton adapter uses one static
 * DbHelper that open() sets, so open must be called before any other method. Get methods return
 * cursors already moved to their first row, and the caller closes them. The exists checks count
 * rows and close their own cursor. Inserts and lookups match a video on its project name, while
 * updateVideo and removeVideo match on the project folder's name.
 */
package com.bridaren.capture.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoPersist;

/**
 * Database adapter to interface with database operations
 */
public class DbAdapter {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DbAdapter _instance;
    /**
     * Shared with DbHelper.getInstance; stays null until open runs.
     */
    private static DbHelper _dbHelper;
    private final Context _ctx;

    private DbAdapter(Context ctx) {
        // Keeps the application context, so the adapter does not hold on to an activity.
        _ctx = ctx.getApplicationContext();
    }

    public static DbAdapter getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new DbAdapter(ctx.getApplicationContext());
        }
        return _instance;
    }

    /**
     * Open database from DbHelper
     *
     * @return this
     * @throws SQLException
     * @throws IllegalStateException
     */
    public DbAdapter open() throws SQLException, IllegalStateException {
        _dbHelper = DbHelper.getInstance(_ctx);
        return this;
    }

    /**
     * Close database from DbHelper
     */
    public void close() {
        _dbHelper.close();
    }

    //region Inserts

    /**
     * Insert row to Video table
     *
     * @param video is Video data
     * @return id of new row
     */
    public long insertVideo(Video video) {
        ContentValues cv = new ContentValues();
        VideoPersist persist = video.getPersist();

        cv.put("Name", video.getProjectName());
        cv.put("MusicStartSec", persist.getMusicStartTimeSec());
        cv.put("HasAudio", persist.getHasAudio() ? 1 : 0);
        cv.put("ShouldEnhanceAutoWB", persist.getShouldEnhance() ? 1 : 0);
        cv.put("Filter", persist.getFilter().getId());
        cv.put("Title", persist.getText());
        cv.put("TitleColour", persist.getTextColor());
        cv.put("TitleFontPath", persist.getFontPath());

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.insert("Video", null, cv);
    }

    /**
     * Insert row to VideoClip table
     *
     * @param video is the video it is insert to for foreign key
     * @param vc    is VC data
     * @return id of new row
     */
    public long insertVideoClip(Video video, VC vc) {
        ContentValues cv = new ContentValues();
        cv.put("NameOfVideo", video.getProjectName());
        cv.put("Id", vc.getFileId());
        cv.put("StartSec", vc.getStartTimeTrimSec());
        cv.put("EndSec", vc.getEndTimeTrimSec());
        cv.put("EnhancementAutoWB", vc.getEnhancement().getAutoWBString());

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.insert("VideoClip", null, cv);
    }
    //endregion

    //region Gets
    public Cursor getVideoByName(String projectName) {
        Cursor curs = _dbHelper.getReadableDatabase().rawQuery("SELECT * FROM Video WHERE Name = ?", new String[]{String.valueOf(projectName)});
        if (curs != null) {
            curs.moveToFirst();
        }
        return curs;
    }

    /**
     * Looks up a single clip by its file id.
     */
    public Cursor getVideoClipByName(String vcId) {
        Cursor curs = _dbHelper.getReadableDatabase().rawQuery("SELECT * FROM VideoClip WHERE Id = ?", new String[]{String.valueOf(vcId)});
        if (curs != null) {
            curs.moveToFirst();
        }
        return curs;
    }

    /**
     * @param video is video that clips belong to.
     * @return Query of VideoClips
     */
    public Cursor getVideoClipsByVideo(Video video) {
        Cursor curs = _dbHelper.getReadableDatabase().rawQuery("SELECT * FROM VideoClip WHERE NameOfVideo = ?", new String[]{String.valueOf(video.getProjectName())});
        if (curs != null) {
            curs.moveToFirst();
        }
        return curs;
    }
    //endregion

    //region Update
    public boolean updateVideo(Video video) {
        ContentValues args = new ContentValues();
        VideoPersist persist = video.getPersist();
        args.put("Name", video.getProjectFolder().getName());
        args.put("MusicStartSec", persist.getMusicStartTimeSec());
        args.put("HasAudio", persist.getHasAudio() ? 1 : 0);
        args.put("ShouldEnhanceAutoWB", persist.getShouldEnhance() ? 1 : 0);
        args.put("Filter", persist.getFilter().getId());
        args.put("Title", persist.getText());
        args.put("TitleColour", persist.getTextColor());
        args.put("TitleFontPath", persist.getFontPath());

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.update("Video", args, "Name = ?", new String[]{String.valueOf(video.getProjectFolder().getName())}) > 0;
    }

    /**
     * Matches on Id but also rewrites NameOfVideo, so the clip can be moved under another video's
     * name.
     */
    public boolean updateVideoClip(Video video, VC vc) {
        ContentValues args = new ContentValues();
        args.put("NameOfVideo", video.getProjectName());
        args.put("Id", vc.getFileId());
        args.put("StartSec", vc.getStartTimeTrimSec());
        args.put("EndSec", vc.getEndTimeTrimSec());
        args.put("EnhancementAutoWB", vc.getEnhancement().getAutoWBString());
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.update("VideoClip", args, "Id = ?", new String[]{String.valueOf(vc.getFileId())}) > 0;
    }

    //endregion

    //region Delete
    public boolean removeVideo(Video video) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.delete("Video", "Name = ?", new String[]{String.valueOf(video.getProjectFolder().getName())}) > 0;
    }

    public boolean removeVideoClip(VC vc) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.delete("VideoClip", "Id = ?", new String[]{String.valueOf(vc.getFileId())}) > 0;
    }

    //endregion

    //region Exists
    public boolean isVideoExist(Video video) {
        Cursor mCount = _dbHelper.getReadableDatabase().rawQuery("SELECT count(*) FROM Video WHERE Name = ?", new String[]{String.valueOf(video.getProjectName())});
        long count = 0;
        if (mCount != null) {
            mCount.moveToFirst();
            count = mCount.getInt(mCount.getColumnIndex("count(*)"));
            mCount.close();
        }
        return count > 0;
    }

    public boolean isVideoClipExist(VC vc) {
        Cursor mCount = _dbHelper.getReadableDatabase().rawQuery("SELECT count(*) FROM VideoClip WHERE Id = ?", new String[]{String.valueOf(vc.getFileId())});
        long count = 0;
        if (mCount != null) {
            mCount.moveToFirst();
            count = mCount.getInt(mCount.getColumnIndex("count(*)"));
            mCount.close();
        }
        return count > 0;
    }
    //endregion

    //region DbHelper
    public static class DbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "capture.db";
        private static final int SCHEMA_VERSION = 1;

        private DbHelper(Context context) {
            super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        }

        /**
         * Stores the helper in the adapter's static _dbHelper field, which is how open makes it
         * available to the query methods.
         */
        public static DbHelper getInstance(Context ctx) {
            if (_dbHelper == null) {
                _dbHelper = new DbHelper(ctx.getApplicationContext());
            }
            return _dbHelper;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // NameOfVideo is plain TEXT with no declared foreign key, so deleting a video does not
            // remove its clips.
            db.execSQL("CREATE TABLE Video (Name TEXT PRIMARY KEY, MusicStartSec INTEGER, HasAudio INTEGER, ShouldEnhanceAutoWB INTEGER, Filter INTEGER,Title TEXT,TitleColour INTEGER,TitleFontPath TEXT);");
            db.execSQL("CREATE TABLE VideoClip (Id TEXT PRIMARY KEY, NameOfVideo TEXT,StartSec INTEGER, EndSec INTEGER, EnhancementAutoWB TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
    //endregion
}
