/*
 * Plain mutable holder with getters and setters and no checks; a new instance has a null path and
 * a confidence of 0.
 */
package com.km.photo.mixer.autocollageservice;

/**
 * One image path with the confidence of the face found in it (0 when none was found).
 */
public class FaceInfo {
	private String path;
	private float confidence;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}
}
