/*
 * The one side a MirrorEffectTask reflection can fall on.
 */
package com.km.photo.mixer.photomirror;

/** The side of the picture a MirrorEffectTask reflection falls on. */
public enum MirrorDirection {
    LEFT
}
