/*
 * Collects a feedback report (name, sex, contact, text, an optional photo and a rough location)
 * and posts it as one multipart request. The form values survive recreation through the
 * saved-instance bundle. A photo comes from the camera or the gallery, then onActivityResult and
 * zoomImage compress it off the UI thread, and showImage stores the result in imagePath, which
 * submit attaches. A one-shot location listener fills lat, lng and the address label, then stops
 * the client. isSubmiting blocks a second post until a response arrives.
 */
package com.tallario;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.FeedBackBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.EditTextWithClear;
import com.tallario.utils.FileUtil;
import com.tallario.utils.ImgCompressor;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * Request codes that tell the camera and gallery results apart in onActivityResult.
	 */
	private static final int REQUEST_PORTRAIT_CAMERA = 535;

	private static final int REQUEST_PORTRAIT_PICK_PHOTO = 635;

	private static final int REQUEST_PORTRAIT_CROP = 735;

	/**
	 * The public result code below is derived from this one: 435 + 1000 = 1435.
	 */
	private static final int REQUEST_RESET_PASS = 435;

	/** 相机拍照照片路径 */
	private static final String CAMERA_FILE_PATH = Constants.CAMERA_PATH
			+ "feedbackPhoto.tmp";

	/**
	 * 成功改密码
	 */
	public static final int RESULT_RESET_PASS_SUCCESS = REQUEST_RESET_PASS + 1000;

	LinearLayout llSexMan;

	LinearLayout llSexWomen;

	EditText etName;

	EditText etMobile;

	RelativeLayout rlNameClear;

	RelativeLayout rlMobileClear;

	RelativeLayout rlImage;

	EditText etContent;

	LinearLayout rlTakePhoto;

	LinearLayout rlPickPic;

	ImageView ivImage;

	ImageView ivSexMan;

	ImageView ivSexWomen;

	TextView tvLBSTitle;

	/**
	 * 图片异步加载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in onCreate with placeholder images and memory and disk caching.
	 */
	protected DisplayImageOptions hotImgOptions;

	// 待上传图片的文件路径
	private String imagePath = "";

	/**
	 * username, mobile and content are copied from the inputs only in submit and restored in
	 * onCreate, so what onSaveInstanceState saves is the last submit attempt or restored state,
	 * not text typed since.
	 */
	String username;

	String mobile;

	String content;

	/**
	 * Both stay null until a location callback with the accepted type arrives, and submit sends
	 * them as they are.
	 */
	private String lat, lng;
	// 定位
	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * 2 女，1男 默认1
	 */
	int sex = 1;

	@Override
	int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before the base onCreate runs, defaulting to 1 (man) when no sex was saved.
		if (savedInstanceState != null) {
			sex = savedInstanceState.getInt("sex", 1);
			username = savedInstanceState.getString("username");
			mobile = savedInstanceState.getString("mobile");
			content = savedInstanceState.getString("content");
		}
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_feedback_actionbar_title);
		setActionbarRightText(R.string.activity_feedback_actionbar_submit);

		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for decoded
		// images.
		hotImgOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.toppicloading)
				.showImageOnFail(R.drawable.toppicloading)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initLoc();
	}

	/**
	 * Any failure while setting up location is only printed, so the form still works without
	 * coordinates.
	 */
	private void initLoc() {
		try {
			mLocationClient = new LocationClient(this); // 声明LocationClient类
			LocationClientOption option = new LocationClientOption();
			// Uses bd09ll coordinates, asks for an address and times out after 5000 ms; the
			// listener stops the client after its first callback.
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			option.setScanSpan(0);

			option.setIsNeedAddress(true);
			option.setTimeOut(5000);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			mLocationClient.setDebug(false);
			mLocationClient.start();
			mLocationClient.requestLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		llSexMan = findLinearLayoutById(R.id.ll_activity_feedback_man);
		llSexWomen = findLinearLayoutById(R.id.ll_activity_feedback_woman);
		ivSexMan = findImageViewById(R.id.iv_activity_feedback_man);
		ivSexWomen = findImageViewById(R.id.iv_activity_feedback_woman);
		llSexMan.setOnClickListener(onSexClickListener);
		llSexWomen.setOnClickListener(onSexClickListener);

		etName = findEditTextById(R.id.et_activity_feedback_name);
		etMobile = findEditTextById(R.id.et_activity_feedback_mobile);
		etContent = findEditTextById(R.id.et_activity_feedback_content);

		// Starts the cursor in the name field.
		etName.requestFocus();

		rlNameClear = findRelativeLayoutById(R.id.rl_activity_feedback_name_clear);
		rlMobileClear = findRelativeLayoutById(R.id.rl_activity_feedback_mobile_clear);
		EditTextWithClear.bindEditTextAndClearView(rlNameClear, etName);
		EditTextWithClear.bindEditTextAndClearView(rlMobileClear, etMobile);

		rlTakePhoto = findLinearLayoutById(R.id.ll_bottombar_take);
		rlPickPic = findLinearLayoutById(R.id.ll_bottombar_pick);
		rlTakePhoto.setOnClickListener(this);
		rlPickPic.setOnClickListener(this);

		ivImage = findImageViewById(R.id.iv_activity_feedback_image);
		rlImage = findRelativeLayoutById(R.id.rl_activity_feedback_image);

		// INVISIBLE keeps the preview's space in the layout while no photo is chosen.
		rlImage.setVisibility(View.INVISIBLE);
		tvLBSTitle = findTextViewById(R.id.tv_activity_feedback_lbs);
		// The keyboard's Done action in the content field submits the form, and returning true
		// marks the action as consumed.
		etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handler = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					handler = true;
				}

				return handler;
			}

		});
		// performClick goes through onSexClickListener, so the selected icon and the sex field
		// stay in step; a restored 2 selects the woman option.
		if (sex == 1) {
			llSexMan.performClick();
		} else {
			llSexWomen.performClick();
		}
		etName.setText(username);
		etMobile.setText(mobile);
		etContent.setText(content);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onCreate.
		outState.putInt("sex", sex);
		outState.putString("username", username);
		outState.putString("mobile", mobile);
		outState.putString("content", content);
	}

	/**
	 * 性别点击
	 */
	View.OnClickListener onSexClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two sex layouts use this listener; each call selects one icon, clears the
			// other and sets sex to 1 or 2.
			switch (v.getId()) {
			case R.id.ll_activity_feedback_man:
				ivSexMan.setSelected(true);
				ivSexWomen.setSelected(false);
				sex = 1;
				break;
			case R.id.ll_activity_feedback_woman:
				ivSexMan.setSelected(false);
				ivSexWomen.setSelected(true);
				sex = 2;
				break;
			}
		}
	};

	@Override
	protected void onAcionbarLeftClick(View view) {
		super.onAcionbarLeftClick(view);
		finish();
	}

	@Override
	protected void onAcionbarRightClick(View view) {
		super.onAcionbarRightClick(view);
		submit();
	}

	/**
	 * Set just before the post and cleared in either callback, but only while the activity is not
	 * finishing.
	 */
	boolean isSubmiting = false;

	/**
	 * Checks name, mobile and content in that order; the first blank one shows its toast and
	 * nothing is sent.
	 */
	private void submit() {
		if (isSubmiting) {
			return;
		}
		username = etName.getText().toString();
		mobile = etMobile.getText().toString();
		content = etContent.getText().toString();
		if (isBlank(username)) {
			showToast(R.string.str_name_null);
		} else if (isBlank(mobile)) {
			showToast(R.string.str_wrong_mobile_or_email);
		} else if (isBlank(content)) {
			showToast(R.string.str_content_null);
		} else {
			// Hides the keyboard for each of the three inputs before the progress dialog appears.
			closeKeyBoard(etName);
			closeKeyBoard(etMobile);
			closeKeyBoard(etContent);

			showProgressDialog(R.string.str_feedback_ing);
			RequestParams params = new RequestParams();
			params.put("nickname", username);
			params.put("sex", sex);
			params.put("mobile", mobile);
			params.put("lat", lat);
			params.put("lng", lng);
			params.put("content", content);
			// The device id comes from DeviceIdProvider, and lat and lng go out as strings or
			// null.
			params.put("deviceid", DeviceIdProvider.getDeviceId(this));

			// If building or attaching the image file throws, for example after the preview was
			// cleared and imagePath is null, the error is ignored and the report goes without an
			// image.
			try {
				params.put("image", new File(imagePath));
			} catch (Exception e1) {
			}
			isSubmiting = true;
			NanduClient.post("https://api.feedback.example/api.php?m=Baoliao&a=receive", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Skips UI work when the screen is already closing.
							if (!isFinishing()) {
								isSubmiting = false;
								closeProgressDialog();
								showToast(R.string.network_error);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (!isFinishing()) {
								isSubmiting = false;
								closeProgressDialog();
								String content;
								try {
									// The body is decoded as UTF-8 and parsed. A null bean means
									// failure. An errcode of 0 shows the server message (or the
									// default success text) and closes the screen; any other code
									// shows the server message or the failure text. Parse errors
									// are only printed, after the dialog is already closed.
									content = new String(responseBody, "utf-8");
									FeedBackBean bean = FeedBackBean
											.getBean(content);
									if (bean == null) {
										showToast(R.string.str_feedback_failed);
									} else {
										if (bean.errcode == 0) {
											showToastWithDefault(bean.errmsg,
													R.string.str_feedback_success);
											finish();
										} else {
											showToastWithDefault(bean.errmsg,
													R.string.str_feedback_failed);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 拍照
	 */
	private void photograph() {
		// Needs mounted external storage and a CAMERA_PATH directory that exists or can be
		// created. The camera writes to the fixed CAMERA_FILE_PATH, so each capture replaces the
		// previous one.
		if (haveSdCard() && (new File(Constants.CAMERA_PATH).isDirectory() || new File(Constants.CAMERA_PATH).mkdirs())) {
			File file = new File(CAMERA_FILE_PATH);
			Uri imageUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_PORTRAIT_CAMERA);
		} else {
			showToast(R.string.str_sdcard_can_not_use);
		}
	}

	/**
	 * 是否安装了SD卡
	 */
	public static boolean haveSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 从图库获取图片
	 */
	private void pickPhotoFromGallery() {
		// Same storage check as the camera path, then opens the gallery filtered to images.
		if (haveSdCard() && (new File(Constants.CAMERA_PATH).isDirectory() || new File(Constants.CAMERA_PATH).mkdirs())) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_PORTRAIT_PICK_PHOTO);
		} else {
			showToast(R.string.str_sdcard_can_not_use);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottombar_take:
			photograph();
			break;
		case R.id.ll_bottombar_pick:
			pickPhotoFromGallery();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is read from the file given in EXTRA_OUTPUT, so it needs no data; the
		// gallery result must carry a URI.
		if (REQUEST_PORTRAIT_CAMERA == requestCode
				&& resultCode == Activity.RESULT_OK) {
			onPortraitCamera();
		} else if (REQUEST_PORTRAIT_PICK_PHOTO == requestCode
				&& resultCode == Activity.RESULT_OK && data != null) {
			onPortraitPick(data);
		}
	}

	/** 相机获取 头像事件 **/
	private void onPortraitCamera() {
		File file = new File(CAMERA_FILE_PATH);
		// Only a non-empty file moves on, so a cancelled capture that wrote nothing is ignored.
		if (file != null && file.length() > 0) {
			zoomImage(file);
		}
	}

	/** 图库获取 头像事件 **/
	@SuppressWarnings("deprecation")
	private void onPortraitPick(Intent data) {
		Cursor cursor = null;
		if (data != null) {
			Uri uri = data.getData();
			try {
				// Resolves the picked content URI to a file path through its "_data" column. If
				// that column is absent, getColumnIndex gives -1, getString throws, and the error
				// is printed.
				cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					zoomImage(new File(path));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (Integer.parseInt(Build.VERSION.SDK) < 14 && cursor != null) {
						cursor.close();
						cursor = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Checks the storage state again, then compresses f in the background with the limits 1080,
	 * 1920 and 204 passed to ImgCompressor. The result path goes to showImage.
	 */
	private void zoomImage(File f) {
		if (!haveSdCard()) {
			showToast(R.string.str_sdcard_can_not_use);
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				Constants.CAMERA_PATH);
		if (dir != null && f != null) {
			final String cropImageFilePath = dir.getAbsolutePath();
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					// 压缩
					String path = ImgCompressor.getInstance(FeedbackActivity.this).compressImage(f.getAbsolutePath(), 1080, 1920, 204);
					return path;
				}

				@Override
				protected void onPostExecute(Object result) {
					String path = (String) result;
					// A blank result, or a screen that is closing, leaves any earlier preview and
					// imagePath unchanged.
					if (!isFinishing()) {
						if (!isBlank(path)) {
							// 显示图片
							showImage(path);
						}
					}
				}

			}.execute();
		}
	}

	/**
	 * imagePath is set before decoding, so if decoding fails the file is still attached at submit
	 * even though no preview shows. Tapping the preview clears the image, sets imagePath to null
	 * and hides it again.
	 */
	private void showImage(String path) {
		imagePath = path;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			rlImage.setVisibility(View.VISIBLE);
			ivImage.setImageBitmap(bitmap);
			ivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivImage.setImageBitmap(null);
					imagePath = null;
					rlImage.setVisibility(View.INVISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Accepts only location type 161. It stores the coordinates and strips the province
			// and city from the address, so "ProvinceCityStreet 5" becomes "Street 5". A null
			// address throws inside the try, which leaves the label unchanged but keeps the
			// coordinates. The client is stopped after any callback while the screen is open.
			if (!isFinishing()) {
				if (location != null && location.getLocType() == 161) {

					FeedbackActivity.this.lng = String.valueOf((location
							.getLongitude()));
					FeedbackActivity.this.lat = String
							.valueOf((location.getLatitude()));
					String lbs = location.getAddrStr();
					try {
						lbs = lbs.replace(location.getProvince(), "").replace(
								location.getCity(), "");
						tvLBSTitle.setText(getString(
								R.string.str_feedback_lbs_title, lbs));
					} catch (Exception e) {
					}
				} else {
					Logger2.logInfo("FeedbackActivity", "can not get lbs");
				}
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
			}
		}
	}
}
