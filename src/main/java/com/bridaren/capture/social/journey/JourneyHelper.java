/*
 * Uploads a video and a JSON journal entry that points to it into a Drive folder. upload runs the
 * sequence: it makes a timestamp-plus-random id, builds the JSON, confirms that no file already
 * has the JSON's name, and uploads the JSON bytes tagged with a half-month date property. It then
 * confirms the derived media name is free and uploads the video file. Name checks go through
 * getFilesByName and the paginated listFilesInApplicationDataFolder, which return null on I/O
 * failure but let UserRecoverableAuthIOException through. putBytes and putData each make one Drive
 * files.insert call.
 */
package com.bridaren.capture.social.journey;

import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.bridaren.capture.helper.CameraHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyHelper {
    private static final String TAG = "Journey";
    /**
     * Parent id given to every upload and used in the listing query.
     */
    public static String APPDATA = "appdata";
    public static String JSON_MIME = "application/json";
    /**
     * Key of the single custom property that putBytes attaches; its value comes from
     * getIndexableDateOfJournal.
     */
    public static String INDEXABLE_DATE_KEY = "date";

    /**
     * The id is the date's epoch milliseconds, a dash, and the hex of a random double's raw bits.
     * For example, a random value of 0.5 has bits 0x3FE0000000000000, which gives
     * "3fe0000000000000".
     */
    public static String generateJournalId(Date date) {
        String newJId = String.valueOf(date.getTime()) + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        return newJId;
    }

    /**
     * Returns true only when both uploads succeed and each comes back with the expected title. A
     * name already in use or a failed listing (null) gives false, and insert failures propagate as
     * IOException. The JSON is uploaded first, so a failure at the video step leaves the entry in
     * Drive without its media.
     */
    public static boolean upload(Drive drive, File videoFile, String text) throws IOException, JSONException {
        Date today = new Date();
        String id = generateJournalId(today);
        String jsonFilenameWExt = id + ".json";
        // The media name builds on the journal id: the id, a dash, more random hex, then "." and
        // VIDEO_EXT.
        String mediaFilenameWExt = generateMediaId(id, "." + CameraHelper.VIDEO_EXT);
        // A null text becomes the empty string, so the substring call in jsonify always has a
        // string.
        JSONObject json = jsonify(id, mediaFilenameWExt, text == null ? "" : text, today);

        List<com.google.api.services.drive.model.File> existing = getFilesByName(drive, APPDATA, jsonFilenameWExt);
        // A size of 0 means the name is free. A null result, meaning the listing failed, also ends
        // in false.
        if (existing != null && existing.size() == 0) {
            com.google.api.services.drive.model.File jsonFile = JourneyHelper.putBytes(drive, jsonFilenameWExt, "", JSON_MIME, APPDATA, getIndexableDateOfJournal(today), json.toString().getBytes());
            // The title Drive echoes back is compared to confirm the inserted file carries the
            // intended name.
            if (jsonFile != null && jsonFile.getTitle().equals(jsonFilenameWExt)) {
                List<com.google.api.services.drive.model.File> files = getFilesByName(drive, APPDATA, mediaFilenameWExt);
                if (files != null && files.size() == 0) {
                    com.google.api.services.drive.model.File mediaJsonFile = JourneyHelper.putData(drive, mediaFilenameWExt, "", "video/mp4", videoFile.getAbsolutePath(), APPDATA);
                    if (mediaJsonFile != null && mediaJsonFile.getTitle().equals(mediaFilenameWExt)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null on a listing failure and an empty list when nothing matches; callers treat
     * null as failure. An authorisation failure is thrown, for the caller to ask for consent.
     */
    public static List<com.google.api.services.drive.model.File> getFilesByName( Drive service, String parent, String nameWExt) throws UserRecoverableAuthIOException {
        try {
            // The parent and name are placed between single quotes without escaping, so neither
            // may contain a single quote.
            List<com.google.api.services.drive.model.File> found = listFilesInApplicationDataFolder(service, "'" + parent + "' in parents and title = '" + nameWExt + "'");
            if (found == null)
                return null;

            Log.d(TAG, nameWExt + ": " + String.valueOf(found.size()) + " files count.");
            return found;
        } catch (UserRecoverableAuthIOException e) {
            // This catch must come before the IOException branch, because
            // UserRecoverableAuthIOException is a subclass of IOException and would otherwise be
            // swallowed there.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * List files in the Application Data folder.
     *
     * @param service Drive API service instance.
     * @param conditions search query for the listing.
     * @return List of File resources, or null if a request failed.
     */
    public static List<com.google.api.services.drive.model.File> listFilesInApplicationDataFolder( Drive service, String conditions) throws IOException {
        List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
        Drive.Files.List request = service.files().list();
        request.setQ(conditions);
        Log.d(TAG, conditions);

        // Each page's next token is fed back until it is null or empty. A failure on any page
        // discards the pages already collected and returns null.
        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (UserRecoverableAuthIOException e) {
                throw e; // the caller asks the user for consent
            } catch (IOException e) {
                System.out.println("An error occurred: " + e);
                request.setPageToken(null);
                return null;
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Sends a title, description, MIME type, one parent and one INDEXABLE_DATE_KEY property, with
     * the byte array as media content. Drive errors surface from execute() as IOException.
     */
    public static com.google.api.services.drive.model.File putBytes(Drive service, String title, String description, String mimeType, String parentId, String indexableDate, byte[] array) throws IOException {
        // File's meta data.
        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);
        body.setParents(Arrays.asList(new ParentReference().setId(parentId)));
        ArrayList<com.google.api.services.drive.model.Property> pps = new ArrayList<com.google.api.services.drive.model.Property>();
        pps.add(new com.google.api.services.drive.model.Property().setKey(INDEXABLE_DATE_KEY).setValue(indexableDate));
        body.setProperties(pps);
        ByteArrayContent bac = new ByteArrayContent(mimeType, array);
        com.google.api.services.drive.model.File uploadedFile = service.files().insert(body, bac).execute();
        Log.d(TAG, "GDRIVE: " + title + " bytes uploaded!");
        return uploadedFile;
    }

    /**
     * Same as putBytes without the date property. The content is streamed from the local path in
     * filename, which is separate from the Drive title.
     */
    public static com.google.api.services.drive.model.File putData(Drive service, String title, String description, String mimeType, String filename, String parentId) throws IOException {
        // File's meta data.
        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);
        body.setParents(Arrays.asList(new ParentReference().setId(parentId)));
        java.io.File fileContent = new java.io.File(filename);
        Log.d(TAG, "file to be uploaded: " + filename);
        FileContent mediaContent = new FileContent(mimeType, fileContent);
        com.google.api.services.drive.model.File uploadedFile = service.files().insert(body, mediaContent).execute();
        Log.d(TAG, "GDRIVE: " + title + " data uploaded!");
        return uploadedFile;
    }

    public static String getIndexableDateOfJournal(Date date) {
        // Locale.US keeps the month abbreviation in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy", Locale.US);
        String indexableDate = sdf.format(date);
        // Day 3 of March gives "MAR-" plus the year, then "l-mar-" plus the year after
        // lowercasing; day 20 gives "h-mar-" plus the year. The date uses the device's default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.DATE) < 15) { // 1st - 14th of the month
            indexableDate = "l-" + indexableDate;
        } else { // 15th - end of the month
            indexableDate = "h-" + indexableDate;
        }
        return indexableDate.toLowerCase(Locale.US);
    }

    public static String generateMediaId(String jId, String extWPeriod) {
        // Worked values: 0.5 gives "3fe0000000000000", which is 16 characters and kept whole. A
        // random value of 0.0 gives "0", and min(4, 1) keeps that single character.
        String randId = Long.toHexString(Double.doubleToLongBits(Math.random()));
        // When the hex is five or more characters it is kept whole, else at most four are taken;
        // the name is the journal id, a dash, the hex and the extension.
        String filenameWExt = jId + "-" + randId.substring(0, randId.length() < 5 ? Math.min(4, randId.length()) : randId.length()) + extWPeriod;
        return filenameWExt;
    }

    /**
     * Modified and journal date get the same timestamp, and the media file name is the only entry
     * in photos. Location, music, mood and weather get fixed values (Double.MAX_VALUE, -1, 0,
     * empty strings), and tags is an empty array.
     */
    public static JSONObject jsonify(String id, String mediaFilenameWExt, String text, Date date) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("text", text);
        root.put("date_modified", date.getTime());
        root.put("date_journal", date.getTime());
        root.put("id", id);
        // The preview keeps at most the first 512 characters, so a 600-character text gives 512
        // and a 10-character text is copied whole. A null text would throw here.
        root.put("preview_text", text.substring(0, Math.min(text.length(), 512)));
        root.put("address", "");
        root.put("music_artist", "");
        root.put("music_title", "");
        root.put("lat", Double.MAX_VALUE);
        root.put("lon", Double.MAX_VALUE);
        root.put("mood", 0);
        JSONObject weather = new JSONObject();
        weather.put("id", -1);
        weather.put("degree_c", Double.MAX_VALUE);
        weather.put("description", "");
        weather.put("icon", "");
        weather.put("place", "");
        root.put("weather", weather);
        JSONArray photos = new JSONArray();
        photos.put(mediaFilenameWExt);
        root.put("photos", photos);
        JSONArray tag = new JSONArray();
        root.put("tags", tag);
        return root;
    }
}
