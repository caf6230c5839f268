/*
 * The one drawing style that a MirrorEffectTask reflection can use.
 */
package com.km.photo.mixer.photomirror;

/** How a MirrorEffectTask reflection is drawn: NORMAL is a plain flip at one opacity. */
public enum MirrorStyle {
    NORMAL
}
