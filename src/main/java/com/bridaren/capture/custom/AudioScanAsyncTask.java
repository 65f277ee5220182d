/*
 * Scans the device's external audio library for mp3 entries on a background thread and returns
 * them as AudioFile objects. The optional listener gets onPreScan on the UI thread before the
 * query. It gets onFileScanned on the background thread for each row as it is read. It gets
 * onScanned on the UI thread with the complete list.
 */
package com.bridaren.capture.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.bridaren.capture.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

public class AudioScanAsyncTask extends AsyncTask<Void, Void, List<AudioFile>> {

    private Context _context;
    private OnAudioScanListener _listener;

    public AudioScanAsyncTask(Context context, OnAudioScanListener listener) {
        this._context = context;
        this._listener = listener;
    }

    @Override
    protected List<AudioFile> doInBackground(Void... params) {

        ContentResolver cr = this._context.getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column, which covers the four read below. A null sort
        // order leaves the row order to the provider.
        String[] projection = null;
        String sortOrder = null;
        String selectionMimeType = String.format("%s = ?", MediaStore.Files.FileColumns.MIME_TYPE);
        // Only rows whose stored MIME type equals the one MimeTypeMap maps to "mp3" are matched,
        // bound to the "?" placeholder above.
        String[] selectionArgsMp3 = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3")};

        Cursor cursor = cr.query(uri,
                projection, selectionMimeType,
                selectionArgsMp3,
                sortOrder
        );

        List<AudioFile> songs = new ArrayList<AudioFile>();
        // When the query yields no cursor, the empty list still reaches onScanned.
        if (cursor == null) {
            return songs;
        }

        // The finally block closes the cursor even when getColumnIndexOrThrow throws for a missing
        // column.
        try {
            while(cursor.moveToNext()){

                String title = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DURATION));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA));

                AudioFile af = new AudioFile(title, artist, duration, path);
                songs.add(af);

                if(_listener != null){
                    // This callback runs on the worker thread, so listeners must not touch views
                    // directly here.
                    _listener.onFileScanned(af);
                }
            }
        } finally {
            cursor.close();
        }

        return songs;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(_listener != null){
            _listener.onPreScan();
        }
    }

    @Override
    protected void onPostExecute(List<AudioFile> audioFiles) {
        super.onPostExecute(audioFiles);

        if(_listener != null){
            // Runs on the UI thread and receives every file already passed to onFileScanned, in
            // the same order.
            _listener.onScanned(audioFiles);
        }
    }

    public interface OnAudioScanListener{
        void onPreScan();
        void onFileScanned(AudioFile audioFile);
        void onScanned(List<AudioFile> audioFiles);
    }

}
