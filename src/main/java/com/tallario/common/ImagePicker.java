/*
 * Runs the pick-and-upload flow for one Activity. pickImage either asks for read storage
 * permission or opens the gallery picker. The Activity's result callback must pass the returned
 * Intent to handlePickedImage, which turns its Uri into a file path and uploads that file under
 * "name" with the user token when logged in. After a permission grant, the Activity has to call
 * pickImageDirect itself, since nothing here resumes the pick.
 */
package com.tallario.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario._activity.NanDuApplication;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Picks a picture from the gallery, asking for storage access first, and uploads it.
 */
public class ImagePicker {

	/**
	 * The Activity tells this picker's result and permission callbacks apart by these codes, so
	 * they must not clash with its other request codes.
	 */
	public static final int REQUEST_PICK_IMAGE = 4;
	public static final int REQUEST_STORAGE_PERMISSION = 150;

	private final Activity activity;

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	public void pickImage() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					REQUEST_STORAGE_PERMISSION);
		} else {
			pickImageDirect();
		}
	}

	public void pickImageDirect() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void handlePickedImage(Intent data, AsyncHttpResponseHandler handler) {
		String path = FileUtil.getFilePathFromUri(activity, data.getData());
		// When no path can be found, the upload is skipped and the handler is never called.
		if (StringUtils.isEmpty(path)) {
			Logger2.logInfo("ImagePicker", "no path for " + data.getData());
			return;
		}
		uploadImage(path, handler);
	}

	public void uploadImage(String path, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		try {
			params.put("name", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		NanDuApplication application = (NanDuApplication) activity.getApplication();
		// The token is sent only for a logged-in user.
		if (application.isLoggedIn()) {
			params.put("token", application.getUserToken());
		}
		NanduClient.post(AppConstants.uploadPicUrl, params, handler);
	}
}
