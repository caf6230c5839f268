/*
 * Checks that FaceSorter.detectFaces returns only the image paths it can load, ordered by face
 * score, with input order kept when scores tie.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSorterTest {

    // The host has no face-detection library, so no face is found: every image scores 0 and the
    // stable sort keeps the input order (null and missing paths are skipped).
    @Test
    public void facelessImagesComeBackInTheirOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two small, valid PNGs written by GridViewImageThumbnailsTest.collage into the app's
        // files folder.
        File a = GridViewImageThumbnailsTest.collage(app.getFilesDir(), "a.png");
        File b = GridViewImageThumbnailsTest.collage(app.getFilesDir(), "b.png");
        // The input b, null, missing, a comes back as b, a: both unloadable entries are dropped,
        // and b keeps its place before a.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()),
                new FaceSorter(app).detectFaces(Arrays.asList(b.getPath(), null, "/missing.png", a.getPath())));
    }
}
