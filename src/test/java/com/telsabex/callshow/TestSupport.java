/*
 * Helpers shared by the tests. server() starts the local theme server on first use and publishes
 * its URL as callshow.api.url. grantAll sets the permissions, overlay right, notification listener
 * and preference checked when the app looks for missing permissions. Contacts answers contact
 * queries from a fixed table, and waitFor pumps the main looper while background threads finish.
 * texts and visibleTexts walk a view tree, and DeviceMediaExtractor changes where a sample lands
 * in the buffer.
 */
package com.telsabex.callshow;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.service.CallService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import themeserver.ThemeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test setup: the stand-in theme server, the host's permissions and contacts, waiting for background work, reading a screen. */
public final class TestSupport {
    /**
     * Started once and shared by every test in the JVM; the synchronized accessor keeps two
     * callers from starting it twice.
     */
    private static ThemeServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's server setting at it (TestCallApplication calls it first). */
    public static synchronized ThemeServer server() throws IOException {
        if (server == null) {
            // The themeserver.dir property can point at another data directory; the default path
            // is relative to the working directory.
            server = ThemeServer.start(new File(System.getProperty("themeserver.dir", "../stubs/themeserver")));
            System.setProperty("callshow.api.url", server.url());
        }
        return server;
    }

    /** The user has granted everything the permission repair check asks for. */
    public static void grantAll(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, "android.permission.PROCESS_OUTGOING_CALLS",
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_SETTINGS);
        // Adds CallService to the enabled notification listeners using its flattened component
        // name.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, CallService.class).flattenToString());
        PreferenceUtils.putBoolean(app, "application_details_settings", true);
    }

    /** The host's contacts provider: name, number; a phone lookup finds the one with that number. */
    public static class Contacts extends ContentProvider {
        /**
         * Entry i has contact id i + 1, so the first entry is contact 1, the one given the photo
         * in the data table.
         */
        static final String[][] PEOPLE = {{"Alice", "13800000003"}, {"李四", "13800000002"}, {"张三", "13800000001"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each data query builds a new in-memory table and passes projection, selection,
            // arguments and order on to SQLite, so the caller's filters apply.
            if (uri.getPath().equals("/data")) {
                // the data table: Alice (contact 1) has a 3x3 photo on her raw contact 11
                SQLiteDatabase db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE data (raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data15 BLOB)");
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                db.execSQL("INSERT INTO data VALUES (11, 1, 'vnd.android.cursor.item/photo', ?)", new Object[]{png.toByteArray()});
                return db.query("data", projection, selection, args, null, null, order);
            }
            // Other paths build their columns from the projection, so without one the query
            // returns null.
            if (projection == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PEOPLE.length; i++) {
                // Phone lookups keep only the entry whose number equals the last path segment, so
                // a lookup of 13800000002 returns just the second entry. Other paths return all
                // three.
                if (uri.getPath().startsWith("/phone_lookup") && !PEOPLE[i][1].equals(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    // Columns are filled by name: data1 gets the number, contact_id gets the index
                    // plus one, and every other column gets the name.
                    row[c] = projection[c].equals("data1") ? PEOPLE[i][1] : projection[c].equals("contact_id") ? i + 1 : PEOPLE[i][0];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    public static void waitFor(BooleanSupplier condition) {
        // The test fails after 30 seconds instead of hanging when the condition never holds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The condition is checked before each round, so one that already holds returns at
            // once. Otherwise posted work runs, then a 20 ms sleep gives background threads time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, false);
        return texts;
    }

    /** The texts a user sees: only views at least partly inside the window, not off-screen pages. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, true);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean onScreen) {
        // isShown covers the view's ancestors too, so a hidden view skips its whole subtree. In
        // on-screen mode, a view with no part inside the window is skipped as well.
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
            }
        }
    }

    /** The device's extractor writes each sample at the given offset; Robolectric's appends it after the last one. */
    @Implements(MediaExtractor.class)
    public static class DeviceMediaExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Clearing and moving to the offset makes the data start there. Position and limit
            // then frame exactly the sample: offset 4 with size 10 gives position 4 and limit 14.
            // A negative size leaves position and limit both at the offset.
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            buffer.position(offset).limit(offset + Math.max(size, 0));
            return size;
        }
    }
}
