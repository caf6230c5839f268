package com.km.photo.mixer.photomirror;

/** A board layer drawn by code rather than from a bitmap; this screen adds none. */
public interface DrawingLayer {
}
