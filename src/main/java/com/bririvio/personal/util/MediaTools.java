/*
 * Starts system pickers whose results come back to the calling activity's onActivityResult. The
 * two gallery variants use request code 2. The camera capture uses request code 1 and runs only
 * after the storage checks pass.
 */
package com.bririvio.personal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bririvio.personal.R;

public class MediaTools {

	public static void chooseAlbumCrop(Context context) {
		// The cast throws ClassCastException unless the context is an Activity.
		Activity activity = (Activity) context;
		Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		albumIntent.setType("image/*");
		albumIntent.putExtra("crop", "true");
		albumIntent.putExtra("aspectX", 1);
		albumIntent.putExtra("aspectY", 1);
		albumIntent.putExtra("outputX", 200);
		albumIntent.putExtra("outputY", 200);
		albumIntent.putExtra("return-data", true);
		// The crop, aspect, output and return-data extras ask for a square 200 by 200 image
		// returned as data in the result; chooseAlbum sends the same extras except crop.
		activity.startActivityForResult(albumIntent, 2);
	}

	public static void chooseAlbum(Context context) {
		Activity activity = (Activity) context;
		Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		albumIntent.setType("image/*");
		albumIntent.putExtra("aspectX", 1);
		albumIntent.putExtra("aspectY", 1);
		albumIntent.putExtra("outputX", 200);
		albumIntent.putExtra("outputY", 200);
		albumIntent.putExtra("return-data", true);
		activity.startActivityForResult(albumIntent, 2);
	}

	public static void chooseCamera(Activity context) {
		// Either failing check shows a short toast and returns without starting the camera.
		if (!FileTools.isExternalStorage()) {
			Toast.makeText(context, context.getString(R.string.please_insert_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileTools.storageIsFull()) {
			Toast.makeText(context, context.getString(R.string.storage_is_full), Toast.LENGTH_SHORT).show();
			return;
		}
		// No output URI is set, so any picture comes back only as data in the result intent.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(cameraIntent, 1);
	}
}
