/*
 * One static list shared across the app; it is never cleared here, so each opener must replace its
 * contents.
 */
package com.km.photo.mixer.freecollage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames the frames browser pages through. Whoever opens the browser fills frameList with one
 * item per file, in the browser's order: the paths sorted case-insensitively.
 */
public class FrameData {

    public static List<FrameItem> frameList = new ArrayList<FrameItem>();
}
