package com.km.photo.mixer.autocollageservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.os.Debug;
import android.view.WindowManager;

import com.km.photo.mixer.util.BitmapDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scores each image by how confident face detection is and returns the paths ordered by that
 * score.
 */
public class FaceSorter {
	private ArrayList<FaceInfo> faceInfos;
	private Context context;
	private int bitmapWidth = 200;
	private int bitmapHeight = 200;
	private final int sampleSize = 1;
	private Bitmap currentBitmap;
	private int displayWidth;
	private int displayHeight;

	public FaceSorter(Context context) {
		this.context = context;
		faceInfos = new ArrayList<FaceInfo>();
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = wm.getDefaultDisplay().getWidth();
		displayHeight = wm.getDefaultDisplay().getHeight();
	}

	// Orders the collected images by ascending face confidence
	private ArrayList<String> getSortedPaths() {
		Collections.sort(faceInfos, new Comparator<FaceInfo>() {

			@Override
			public int compare(FaceInfo lhs, FaceInfo rhs) {
				// Collections.sort is stable, so images with equal confidence keep their input
				// order.
				return Float.compare(lhs.getConfidence(), rhs.getConfidence());
			}

		});
		ArrayList<String> pathList = new ArrayList<String>();
		for (int i = 0; i < faceInfos.size(); i++) {
			pathList.add(faceInfos.get(i).getPath());
		}
		return pathList;
	}

	private boolean hasMemoryFor(String imgPath) {
		Runtime rt = Runtime.getRuntime();
		long maxMem = rt.maxMemory();
		long startHeapSize = Debug.getNativeHeapAllocatedSize();
		long startMemUsed = (rt.totalMemory() - rt.freeMemory());
		// Estimated free memory is the heap limit minus the used Java heap and the allocated
		// native heap.
		long availMem = maxMem - startMemUsed - startHeapSize;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image size, so no pixels are allocated for this check.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// The decoded ARGB_8888 bitmap (4 bytes a pixel) and its RGB_565 copy (2) are held at once.
		return (6L * options.outHeight * options.outWidth < availMem);
	}

	public ArrayList<String> detectFaces(List<String> imagePaths) {
		if (imagePaths != null) {
			for (int i = 0; i < imagePaths.size(); i++) {
				if (imagePaths.get(i) != null) {
					FaceInfo faceInfo = new FaceInfo();
					float confidence = 0;
					if (hasMemoryFor(imagePaths.get(i))) {
						Bitmap bitmap = BitmapFactory.decodeFile(imagePaths
								.get(i));
						// A missing or undecodable file is left out, as a null path is.
						if (bitmap == null) {
							continue;
						}
						// FaceDetector.findFaces accepts only RGB_565 bitmaps. The original is
						// recycled right away to free its pixels.
						currentBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
						bitmap.recycle();
					} else {
						BitmapFactory.Options rgb565 = new BitmapFactory.Options();
						rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
						currentBitmap = BitmapDecoder.decodeSampledBitmap(context, displayWidth / 3,
                                displayHeight / 3, true, rgb565,
                                imagePaths.get(i));
					}
					bitmapWidth = currentBitmap.getWidth();
					bitmapHeight = currentBitmap.getHeight();
					// FaceDetector needs an even width: an odd one loses its last column.
					if (bitmapWidth % 2 != 0) {
						bitmapWidth--;
						currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, bitmapWidth, bitmapHeight);
					}

					// At most one face is looked for. Images with no face keep confidence 0 and
					// therefore sort first. Where the platform has no face-detection library (a
					// JVM test host), findFaces finds nothing, so every image keeps 0 and the input
					// order is returned.
					FaceDetector.Face[] faces = new FaceDetector.Face[1];
					FaceDetector faceDetector = new FaceDetector(bitmapWidth,
							bitmapHeight, 1);
					int numFaces = faceDetector.findFaces(currentBitmap, faces);
					if (numFaces > 0) {
						confidence = faces[0].confidence();
						faceInfo.setPath(imagePaths.get(i));
					} else {
						faceInfo.setPath(imagePaths.get(i));
					}

					faceInfo.setConfidence(confidence);
					// faceInfos is never cleared, so a later call also returns the paths from
					// earlier calls. Null or undecodable paths and a null list add nothing.
					faceInfos.add(faceInfo);
				}
			}
		}
		return getSortedPaths();
	}

}
