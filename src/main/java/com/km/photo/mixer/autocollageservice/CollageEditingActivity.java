/*
 * Shows one saved collage image, whose file path arrives as the "collage_path" extra, and offers
 * four button actions on it: delete, re-edit, move to gallery and share. Every action works from
 * the path read in onCreate, so onCreate must run before any button handler. Editing reads the
 * image list, grid index and texture that CollageStorage keeps under that same path and hands them
 * to the free-collage editor. A full-screen ad is shown on opening and on back, but only if one is
 * already loaded.
 */
package com.km.photo.mixer.autocollageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.ads.AdManager;
import com.kptrxfm.photo.maker.R;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;

import java.io.File;
import java.util.ArrayList;

public class CollageEditingActivity extends Activity  {

	/**
	 * Path of the displayed collage file; it is also the key under which CollageStorage holds this
	 * collage's image list, index and texture.
	 */
	private String collagePath;
	private ImageView collageView;

	@Override
	public void onBackPressed() {
		if (AdManager.isFullAdLoaded(getApplication())) {
			AdManager.showFullAd();
		}
		// The ad does not stop the back action: super runs whether or not an ad was shown.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collage_editing);
		collagePath = getIntent().getStringExtra("collage_path");
		// decodeFile returns null for a missing or undecodable file, and the ImageView then shows
		// nothing.
		Bitmap image = BitmapFactory.decodeFile(collagePath);
		collageView = (ImageView) findViewById(R.id.imgCollageImage);
		collageView.setImageBitmap(image);

		if (AdManager.isFullAdLoaded(getApplication())) {
			AdManager.showFullAd();
		}

	}

	public void deleteCollage(View view)
	{
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage("Are you sure you want to delete Your Creation?. You will lose it permanently.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(collagePath);
						boolean isDeleted =	file.delete();
						// The toast appears only when the file was removed, but the activity
						// finishes either way.
						if(isDeleted){
							Toast.makeText(CollageEditingActivity.this, "Creation deleted.", Toast.LENGTH_SHORT).show();
						}
						finish();
					}

				}).setNegativeButton("No", null).show();


	}

	public void editCollage(View view)
	{
		ArrayList<String> imgList = CollageStorage.loadImageList(this,
				collagePath);
		// getIndex gives -1 when no index was saved for this path.
		int gridNo = CollageStorage.getIndex(this, collagePath);

		// Editing starts only with more than three stored images; a stored "a,b,c" gives three
		// entries, so the tap does nothing and this screen stays open.
		if (imgList != null && imgList.size() > 3) {
			Intent editIntent = new Intent(CollageEditingActivity.this,
					StickerActivityFreeCollage.class);
			editIntent.putStringArrayListExtra("arrayImage", imgList);
			editIntent.putExtra("index", gridNo);
			editIntent.putExtra("texture",
					CollageStorage.getTexture(this, collagePath));
			startActivity(editIntent);
			// This screen closes, so going back from the editor does not return here.
			finish();
		}

	}

	public void saveCollage(View view)
	{

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Move to Gallery ?")
				.setMessage("Are you sure you want to move the Photo to Gallery?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(collagePath);
						File dest=new File(Environment.getExternalStorageDirectory().toString()+ getString(R.string.image_path));
						if(!dest.exists())
							dest.mkdirs();
						File movedFile = new File(dest, file.getName());
						// renameTo returns false when the move fails; then there is no scan and no
						// toast, but the activity still finishes.
						if (file.renameTo(movedFile)) {
							// The media-scan broadcast lets the gallery index the file at its new
							// location.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(movedFile));
							sendBroadcast(intent);
							Toast.makeText(CollageEditingActivity.this, "Your Photo moved to Gallery. You can view it in your Camera Gallery in few minutes.", Toast.LENGTH_SHORT).show();
						}
						finish();
					}

				}).setNegativeButton("No", null).show();

	}

	public void shareCollage(View view)
	{
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			Uri screenshotUri = Uri
					.fromFile(new File(collagePath));
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					screenshotUri);

			// Any exception while building or starting the share chooser is caught and ignored, so
			// a failure shows nothing.
			startActivity(Intent.createChooser(shareIntent,
					"My Photo"));
		} catch (Exception e) {
		}
	}

}
