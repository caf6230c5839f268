/*
 * One-method callback; the item arrives as a plain Object, so implementers check its type before
 * use.
 */
package com.km.photo.mixer.freecollage.bean;

import com.km.photo.mixer.TouchController;

/** Told when a board is tapped: item is the topmost layer under the finger, or null. */
public interface TapListener {
    void onTap(Object item, TouchController.TouchPoint touchPoint);
}
