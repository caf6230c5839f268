/*
 * Groups the four two-way mirror kinds as plain constants; the enum carries no data or behaviour
 * of its own.
 */
package com.km.photo.mixer.photomirror;

/**
 * Two-way mirrors, named by the half of the photo that is kept and reflected over the other half.
 */
public final class TwoMirror {
    public enum TwoMirrorType {
        LEFT_MIRROR, RIGHT_MIRROR, BOTTOM_MIRROR, TOP_MIRROR
    }
}
