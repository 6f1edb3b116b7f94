// Stand-in for the device's wallpaper service: Robolectric 4.18.1 at SDK 35 fails on any use of
// WallpaperManager (android.app.wallpaper.WallpaperDescription is missing), so this shadow keeps
// the stream that Context.setWallpaper hands it.
package com.belvalix.wallpaper.color;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    static byte[] wallpaper;

    @Implementation
    protected void setStream(InputStream stream) throws IOException {
        wallpaper = stream.readAllBytes();
    }
}
