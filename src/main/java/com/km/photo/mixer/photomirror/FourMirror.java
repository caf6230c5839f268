/*
 * Names the two four-way mirror layouts that MirrorView can build.
 */
package com.km.photo.mixer.photomirror;

/**
 * Four-way mirrors: the top-left quarter of the photo reflected into all four quarters.
 */
public final class FourMirror {
    public enum FourMirrorType {
        FOUR_MIRROR_DEFAULT, FOUR_MIRROR_INVERTED
    }
}
