/*
 * Shows the signed-in user's avatar, masked mobile number and nickname, and lets the user change
 * the avatar, mobile number or password, open sign-in, or log out. Changing the avatar runs
 * through several activity results in a row: camera or gallery, then background compression, then
 * the system crop screen, which returns a bitmap. That bitmap is written to uploadFile off the
 * main thread and then posted with the token and device id. A successful reply updates the stored
 * user info and repaints the screen through updateInfoIfNeed. isUploadingPortrait is set before
 * the save starts and cleared when the request finishes, so the photo dialog stays blocked in
 * between.
 */
package com.tallario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.ModifyBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.FileUtil;
import com.tallario.utils.ImgCompressor;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import cz.msebera.android.httpclient.Header;

/**
 * 用户信息更新界面
 */

public class UserInfoActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	TextView tvNick;
	
	TextView tvMobile;
	
	/**
	 * 头像
	 */
	ImageView ivPortrait;

	

	/**
	 * 注销
	 */
	Button btnLogout;

	/**
	 * 签到
	 */
	RelativeLayout rlSign;

	/**
	 * 修改密码
	 */
	RelativeLayout rlResetPassword;

	/**
	 * 修改头像
	 */
	RelativeLayout rlResetPortrait;
	
	/**
	 * 修改手机号
	 */
	RelativeLayout rlChgMobile;
	
	/**
	 * 请求拍照
	 */
	private static final int REQUEST_PORTRAIT_CAMERA = 535;

	/**
	 * 请求从相册选择照片
	 */
	private static final int REQUEST_PORTRAIT_PICK_PHOTO = 635;

	/**
	 * 请求拍照后裁剪
	 */
	private static final int REQUEST_PORTRAIT_CROP = 735;
	
	/**
	 * 请求修改手机号码
	 */
	private static final int REQUEST_RESET_MOBILE = 335;
	
	/**
	 * 请求修改密码
	 */
	private static final int REQUEST_RESET_PASS = 435;
	
	/**
	 * 修改密码成功
	 */
	public static final int RESULT_RESET_PASS_SUCCESS = 1435;
	
	/**
	 * The camera writes its full-size photo here, and onPortraitCamera reads it back from the same
	 * path.
	 */
	private static final String CAMERA_FILE_PATH = Constants.CAMERA_PATH + "myPhoto.tmp";
	
	/**
	 * The cropped avatar is written here as PNG by saveMyBitmap, and uploadPortrait then sends
	 * this same file.
	 */
	File uploadFile = new File(Constants.CAMERA_PATH, "myPhoto.upload");
	
	@Override
	int getLayoutId() {
		return R.layout.activity_userinfo;
	}

	/**
	 * 用户头像
	 */
	private DisplayImageOptions portraitOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The login check runs before super.onCreate. finish() only marks the activity to close,
		 // so the rest of onCreate still runs.
		 boolean isLogined = getNanduApplication().isLoggedIn();
		 if(!isLogined){
			 showToast(R.string.str_login_again);
			 finish();
		 }
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_userinfo_actionbar_title);

		// A radius of 100 makes RoundedBitmapDisplayer draw the avatar with round corners. Both
		// caches are on, so a repeated avatar URL is shown from cache.
		portraitOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).showImageForEmptyUri(R.drawable.img_no)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		
		updateInfoIfNeed();
		
	}
	
	/**
	 * Called once from onCreate and again after a successful avatar upload, so it must read
	 * everything fresh from the application object rather than from fields.
	 */
	protected void updateInfoIfNeed() {
		
		ivPortrait.setImageResource(R.drawable.img_no);
		imageLoader.displayImage(getNanduApplication().getUserAvatar(), ivPortrait, portraitOptions);
		String mobile = getNanduApplication().getUserMobile();
		// Only 11-character numbers are masked. For example, 12345678901 becomes "123" + "****" +
		// "8901" = "123****8901". Any other length is shown unchanged.
		if(!isBlank(mobile)&&mobile.length()==11)
		{
			mobile = mobile.substring(0, 3)+"****"+mobile.substring(7);
		}
		tvMobile.setText(StringUtils.toDisplayText(mobile));
		tvNick.setText(getNanduApplication().getUserName());
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	@Override
	protected void initView() {
		super.initView();
		btnLogout = findButtonById(R.id.btn_activity_userinfo_logout);
		btnLogout.setOnClickListener(this);

		rlSign = findRelativeLayoutById(R.id.rl_activity_userinfo_sign);
		rlSign.setOnClickListener(this);

		rlResetPassword = findRelativeLayoutById(R.id.rl_activity_userinfo_password);
		rlResetPassword.setOnClickListener(this);

		rlResetPortrait = findRelativeLayoutById(R.id.rl_activity_userinfo_portrait);
		rlResetPortrait.setOnClickListener(this);
		
		rlChgMobile = findRelativeLayoutById(R.id.rl_activity_userinfo_mobile);
		rlChgMobile.setOnClickListener(this);
		
		ivPortrait = findImageViewById(R.id.iv_activity_userinfo_portrait);
		
		tvMobile = findTextViewById(R.id.tv_activity_userinfo_mobile);
		tvNick = findTextViewById(R.id.tv_activity_userinfo_nick);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_userinfo_portrait:
			showPhotoDialog();
			break;
		case R.id.rl_activity_userinfo_mobile:
			chgMobile();
			break;
		case R.id.rl_activity_userinfo_sign:
			gotoSignActivity();
			break;

		case R.id.rl_activity_userinfo_password:
			resetPassword();
			break;

		 case R.id.btn_activity_userinfo_logout:
		 logout();
		 break;
		}
	}

	private void gotoSignActivity() {
		Intent intent = new Intent(this, SignActivity.class);
		startActivity(intent);
	}

	/**
	 * The result is handled in onActivityResult, where RESULT_RESET_PASS_SUCCESS triggers
	 * onResetPassword.
	 */
	private void resetPassword() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivityForResult(intent, REQUEST_RESET_PASS);
	}
	
	private void chgMobile(){
		try {
			Intent intent = new Intent(this, ChgMobileActivity.class);
			startActivityForResult(intent, REQUEST_RESET_MOBILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mobile branch below also expects RESULT_RESET_PASS_SUCCESS, so the mobile-change
		// screen must return that same code. Each branch also checks the result code, so cancelled
		// or failed results fall through with no action.
		if (REQUEST_RESET_PASS == requestCode&&resultCode==RESULT_RESET_PASS_SUCCESS) {
			onResetPassword();
		}
		else if(REQUEST_RESET_MOBILE==requestCode&&resultCode==RESULT_RESET_PASS_SUCCESS){
			// The mobile-change screen must return the new number under the "mobile" extra. Only
			// an 11-character value updates the label, masked the same way as in updateInfoIfNeed.
			String mobile = data.getExtras().getString("mobile");
			Logger2.logInfo("UserInfoActivity", "mob="+mobile);
			if(!isBlank(mobile)&&mobile.length()==11)
			{
				mobile = mobile.substring(0, 3)+"****"+mobile.substring(7);
				tvMobile.setText(StringUtils.toDisplayText(mobile));
				
			}
		}
		else if (REQUEST_PORTRAIT_CAMERA == requestCode
				&& resultCode == Activity.RESULT_OK) {
			onPortraitCamera();
		}

		else if (REQUEST_PORTRAIT_CROP == requestCode
				&& resultCode == Activity.RESULT_OK && data != null) {
			onPortraitCrop(data);
		} else if (REQUEST_PORTRAIT_PICK_PHOTO == requestCode
				&& resultCode == Activity.RESULT_OK && data != null) {
			onPortraitPick(data);
		}

	}

	/**
	 * After a password change the application may already be logged out. In that case this screen
	 * closes and the login screen opens.
	 */
	private void onResetPassword() {
		boolean isLogined = getNanduApplication().isLoggedIn();
		if(!isLogined){
			finish();
			login();
		}
	}

	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 从照相机回来后的动作
	 */
	private void onPortraitCamera() {
		File file = new File(CAMERA_FILE_PATH);
		// A length of zero means the camera wrote nothing to the expected path, so no crop is
		// started.
		if (file != null && file.length() > 0) {
			zoomImage(file);
		}
	}

	/**
	 * 从相冊选择后要做的动作
	 * 
	 * @param data
	 *            选择图片的返回intent
	 */
	private void onPortraitPick(Intent data) {
		if (data != null) {

			Uri uri = data.getData();
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor.moveToNext()) {
					// Reads the file path from the "_data" column of the returned media row. Any
					// failure, such as a missing column or a null cursor, is caught and printed,
					// and nothing else happens.
					final String path = cursor.getString(cursor.getColumnIndex("_data"));
					zoomImage(new File(path));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (Integer.parseInt(Build.VERSION.SDK) < 14) {
						if (cursor != null) {
							cursor.close();
						}
					}
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * 从剪裁框返回来要作的动作
	 * 
	 * @param data
	 *            剪裁后的返回intent
	 */
	private void onPortraitCrop(Intent data) {
		// The crop screen was asked for return-data, so the cropped image arrives as a Bitmap in
		// the "data" extra rather than as a file.
		if(data!=null){
			final Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			// The flag is set before the save starts, so the photo dialog cannot open a second
			// time. It is cleared only in the upload's onFinish.
			isUploadingPortrait = true;
			showProgressDialog(R.string.str_dialog_reseting_portrait);
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected void onPostExecute(Object result) {
					// The upload is skipped if the activity closed while the bitmap was being
					// saved. In that case the flag is never reset, but the activity is going away
					// anyway.
					if (!isFinishing())
					{
					uploadPortrait();
					}
				}

				@Override
				protected Object doInBackground(Object... params) {
					saveMyBitmap(photo);
					return null;
				}
			}.execute();

		}
		}
	}
	
	/**
	 * Sends the token, the device id and the saved uploadFile as the "avatar" part. If the file is
	 * missing, the exception is printed and the request is still sent without the avatar.
	 */
	private void uploadPortrait() {
		RequestParams params = new RequestParams();
		params.put("token", getNanduApplication()
				.getUserToken());
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
		try {
			params.put("avatar", uploadFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		NanduClient.post("https://app.newsportal.example/user/modify", params,
				new AsyncHttpResponseHandler() {
					// onFinish runs after either onSuccess or onFailure. Here it clears the upload
					// flag and closes the progress dialog opened in onPortraitCrop.
					@Override
					public void onFinish() {
						super.onFinish();
						if (!isFinishing()) {
							isUploadingPortrait = false;
							closeProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!isFinishing()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (!isFinishing()) {
							String content = "";
							try {
								content = new String(responseBody, "UTF-8");
							} catch (Exception e) {
							}

							Logger2.logInfo("UserInfoActivity", "login content = " + content);
							// A null bean means the body could not be parsed. A bean with success
							// false shows the server message, or the default failure text if there
							// is no message.
							ModifyBean bean = ModifyBean.getBean(content);
							if (bean==null) {
								showToast(R.string.str_reset_portrait_failure);
								return;
							}
							if(!bean.success){
								showToastWithDefault(bean.message, R.string.str_reset_portrait_failure);
							}
							else
							{
								showToast(R.string.str_reset_portrait_success);
								// Stores the name, mobile and avatar returned by the server, then
								// broadcasts login success so other screens refresh, then repaints
								// this screen.
								getNanduApplication().saveUserInfo(bean.username, bean.mobile, bean.avatar);
								sendLoginSuccessBroadCast();
								updateInfoIfNeed();
							}
							
						}
					}
				});
	}
	
	/**
	 * Runs on the AsyncTask background thread. Any existing file is replaced. Errors and
	 * OutOfMemoryError are swallowed, so uploadPortrait may then send an empty or stale file.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		
		FileOutputStream fOut = null;
		try {
			if(uploadFile.exists())
			{
				uploadFile.delete();
			}
			uploadFile.createNewFile();
			fOut = new FileOutputStream(uploadFile);
			// PNG is lossless, so the quality value of 100 has no effect on the result.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Used for both camera and gallery images. The image is first compressed in the background
	 * with the limits 1080 and 1920 and the value 204. The crop screen is then opened on the
	 * compressed copy, whose path comes back as a String.
	 */
	private void zoomImage( File file) {

		if (!haveSdCard()) {
			showToast(R.string.str_sdcard_can_not_use);
			return;
		}
		final File dir = new File(
				Environment.getExternalStorageDirectory(),
				Constants.CAMERA_PATH);
		if (dir == null || null == file) {
			return;
		}

		final String dirPath = dir.getAbsolutePath();
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return ImgCompressor.getInstance(UserInfoActivity.this).compressImage(file.getAbsolutePath(), 1080, 1920, 204);
			}

			@Override
			protected void onPostExecute(Object result) {
				String newPath = (String) result;
				// A blank path means compression produced nothing, so the crop step is skipped.
				if (!isFinishing() && !isBlank(newPath))
					startPhotoZoom(newPath, 150);
			}

		}.execute();
	}
	
	/**
	 * Asks the system crop activity for a square crop of size by size pixels; zoomImage passes
	 * 150. return-data makes the crop screen put the bitmap itself in the result, which
	 * onPortraitCrop reads.
	 */
	private void startPhotoZoom(String newPath, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(newPath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例 1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);// 输出图片大小
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PORTRAIT_CROP);
	}

	/**
	 * Clears the application's login state and broadcasts logout before closing, so screens that
	 * are still open can react.
	 */
	private void logout() {
		getNanduApplication().logout();
		sendLogoutCast();
		finish();
	}

	private void showPhotoDialog() {
		// While an upload is in progress, tapping the avatar row does nothing.
		if (!isUploadingPortrait) {
			final CharSequence[] items = { getString(R.string.str_take_picture),
					getString(R.string.str_pick_photo) };
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_dialog_set_portrait))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The index matches the items array: 0 takes a photo, 1 picks one from
							// the gallery.
							switch (which) {

							case 0:
								photograph();
								break;
							case 1:
								pickPhotoFromGallery();
								break;
							default:
								break;

							}
						}
					}).show();
		}
	}

	private void photograph() {
		// External storage must be mounted, and the camera folder must exist or be created.
		// Otherwise a toast is shown and no camera is launched.
		if (haveSdCard()&&(new File(Constants.CAMERA_PATH).isDirectory() || new File(Constants.CAMERA_PATH).mkdirs())) {
			File f = new File(CAMERA_FILE_PATH);

			Uri uri = Uri.fromFile(f);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// EXTRA_OUTPUT makes the camera save its photo to CAMERA_FILE_PATH. That is why
			// onPortraitCamera reads the file instead of the result intent.
			startActivityForResult(camera, REQUEST_PORTRAIT_CAMERA);
		} else {
			showToast(R.string.str_sdcard_can_not_use);
		}
	}

	public static boolean haveSdCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private void pickPhotoFromGallery() {
		// Uses the same storage check as photograph. The gallery result's row path is then passed
		// to zoomImage.
		if (haveSdCard()&&(new File(Constants.CAMERA_PATH).isDirectory() || new File(Constants.CAMERA_PATH).mkdirs())) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PORTRAIT_PICK_PHOTO);
		} else {
			showToast(R.string.str_sdcard_can_not_use);
		}
	}

	/**
	 * 是否正在上传头像
	 */
	private boolean isUploadingPortrait = false;
}
