package com.telsabex.callshow;

import android.graphics.Rect;
import android.media.MediaExtractor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

import static org.junit.Assert.fail;

/** Shared test setup: the stand-in theme server, waiting for background work, reading a screen. */
public final class TestSupport {
    private static ThemeServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's server setting at it (TestCallApplication calls it first). */
    public static synchronized ThemeServer server() throws IOException {
        if (server == null) {
            server = ThemeServer.start(new File(System.getProperty("themeserver.dir", "../stubs/themeserver")));
            System.setProperty("callshow.api.url", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while background threads do their part. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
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
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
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
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            buffer.position(offset).limit(offset + Math.max(size, 0));
            return size;
        }
    }
}
