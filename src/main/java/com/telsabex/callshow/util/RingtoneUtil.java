/*
 * Registers an audio file in the media store and makes it the device default for a chosen sound
 * type. setRing reads the current ringtone, notification and alarm defaults and the file's
 * existing row ID, then calls setAudio. setAudio deletes that row and inserts a new one flagged
 * for every sound type. Each default is then pointed at the new row if it is the chosen type or if
 * it pointed at the deleted row; otherwise it is written back unchanged.
 */
package com.telsabex.callshow.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class RingtoneUtil {

    /**
     * Deleting any row with the same file path before inserting keeps one row per file. Returns
     * the new row URI, or null if the insert or anything before it fails.
     */
    public static Uri setAudio(Context context, String path, String title) {
        Uri newUri = null;
        try {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            newUri = context.getContentResolver().insert(
                    uri
                    , values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUri;
    }

    //获取Ring的ID
    public static String getRingId(Context context, String path) {
        // Returns the _ID of the first media row whose DATA column equals path, or an empty string
        // when there is none or the query fails; the cursor is always closed.
        String ringId = "";
        Cursor mCursor = null;
        try {
            Uri mUri = MediaStore.Audio.Media.getContentUriForPath(path);
            mCursor = context.getContentResolver().query(mUri, null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                ringId = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return ringId;
    }

    public static void setRing(Context context, int setRingType, String path, String title) {
        //原有的铃声
        Uri originalDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_RINGTONE);
        //原有的提示音
        Uri originalDefaultNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        //原有的闹钟铃声
        Uri originalDefaultAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        //根据路径得到铃声ID
        String newRingId = getRingId(context, path);
        //添加到数据库
        Uri ringUri = setAudio(context, path, title);
        // If the insert failed, no default is touched. The ID from getRingId must be read before
        // setAudio, because it names the row setAudio deletes. Example: the ringtone default ends
        // in 42, the file's old row was 42, and setRingType is TYPE_NOTIFICATION. Both ringtone
        // and notification get ringUri, so the ringtone no longer points at the deleted row, while
        // an alarm ending in 7 is kept.
        if (ringUri != null) {
            //原有铃声ID
            String origRingtoneId = originalDefaultRingtoneUri != null ? originalDefaultRingtoneUri.getLastPathSegment() : "";
            //原有提示音ID
            String origNotificationRingId = originalDefaultNotificationUri != null ? originalDefaultNotificationUri.getLastPathSegment() : "";
            //原有闹钟铃声ID
            String origAlarmRingId = originalDefaultAlarmUri != null ? originalDefaultAlarmUri.getLastPathSegment() : "";
            Uri newRingtoneUri = (setRingType == RingtoneManager.TYPE_RINGTONE || TextUtils.equals(origRingtoneId, newRingId)) ? ringUri : originalDefaultRingtoneUri;
            Uri newNotificationUri = (setRingType == RingtoneManager.TYPE_NOTIFICATION || TextUtils.equals(origNotificationRingId, newRingId)) ? ringUri : originalDefaultNotificationUri;
            Uri newAlarmUri = (setRingType == RingtoneManager.TYPE_ALARM || TextUtils.equals(origAlarmRingId, newRingId)) ? ringUri : originalDefaultAlarmUri;
            //设置铃声
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newNotificationUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newAlarmUri);
        }
    }
}
