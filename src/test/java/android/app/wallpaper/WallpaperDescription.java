package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the
 * SDK 35 runtime lacks, so WallpaperManager cannot load without a stand-in of that name.
 */
public final class WallpaperDescription {
}
