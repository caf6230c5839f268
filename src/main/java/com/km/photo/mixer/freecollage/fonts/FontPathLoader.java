/*
 * Scans the fixed system font folder on each call and builds a fresh name-to-path map, caching
 * nothing.
 */
package com.km.photo.mixer.freecollage.fonts;

import java.io.File;
import java.util.HashMap;

/** Lists the device's own fonts. */
public class FontPathLoader {
    private static final String SYSTEM_FONTS = "/system/fonts";

    /**
     * The .ttf and .otf files in the system font folder, keyed by file name less its extension,
     * with their paths as values. Empty when the folder cannot be read.
     */
    public static HashMap<String, String> getFontPaths() {
        HashMap<String, String> fontPaths = new HashMap<String, String>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the map
        // empty.
        File[] files = new File(SYSTEM_FONTS).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The extension test is case-sensitive, so .TTF files are left out.
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    // Both extensions are four characters long, so Serif-Bold.ttf maps to
                    // Serif-Bold; if two files share a base name, the one listed later wins.
                    fontPaths.put(name.substring(0, name.length() - 4), file.getAbsolutePath());
                }
            }
        }
        return fontPaths;
    }
}
