/*
 * Lets the user send a report made of name, mobile, gender, text, an optional photo and a one-shot
 * network location, posted as one form. onCreate restores saved form fields, builds image display
 * options and starts the location client, whose LocationReceiver fills latitude, longitude and the
 * address label. The bottom-bar buttons start the camera or the gallery, and onActivityResult
 * passes the chosen file to compressImage. That method compresses the file on a background task
 * and hands the result path to showPhoto for preview and upload. submitForm validates the fields,
 * posts them and closes the screen when the server replies with errcode 0.
 */
package com.tallario.activity;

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

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallario.R;
import com.tallario.bean.FeedBackBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.utils.ImgCompressor;

import java.io.File;

/***爆料Activity***/
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	//controller
	RelativeLayout nameClearLayout,mobileClearLayout;
	RelativeLayout photoLayout;
	LinearLayout takeButton,pickButton;
	LinearLayout maleLayout,femaleLayout;
	EditText nameEdit,mobileEdit,contentEdit;
	ImageView maleIcon,femaleIcon;
	ImageView photoView;
	TextView locationText;
	
	//image provider
	private static final int REQUEST_CODE_FIRST = 435;
	private static final int REQUEST_CAMERA =535;
	private static final int REQUEST_PICK =635;
	private static final int REQUEST_CODE_LAST = 735;
	/**
	 * Fixed file the camera writes the full-size picture into. It is reused for every capture, so
	 * each photo overwrites the previous one.
	 */
	private static final String photoTempPath = Constants.CAMERA_PATH+"feedbackPhoto.tmp";
	
	protected DisplayImageOptions displayOptions;
	protected  ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Path of the compressed photo to upload. It stays empty until a photo is shown and is set to
	 * null when the preview is tapped away; in both cases the form goes without an image.
	 */
	private String photoPath="";
	Bitmap photoBitmap;
	public static final int REQUEST_CODE_EXTRA = 1435;
	
	//LBS
	private String latitude;//纬度
	private String longitude;//经度
	public LocationClient locationClient = null;//定位client
	public BDLocationListener locationListener =new LocationReceiver();//定位接收器
	//form field 关键词（nickname,mobile,sex,lng,lat,content）
	String userName,mobile;
	String content;
	int sex=1;//1:男；2:女

	/**
	 * Keeps the two icons and sex in step: a tap on one layout selects its icon, clears the other,
	 * and sets sex to 1 or 2.
	 */
	View.OnClickListener sexClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_activity_feedback_man:
				maleIcon.setSelected(true);
				femaleIcon.setSelected(false);
				sex=1;
				break;
			case R.id.ll_activity_feedback_woman:
				maleIcon.setSelected(false);
				femaleIcon.setSelected(true);
				sex=2;
				break;
			}
		}
	};
	
	@Override
	int getLayoutId(){
		return R.layout.activity_feedback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Form values are read before super.onCreate so they are already set when the base class
		// runs its setup. On a fresh start sex stays 1 and the strings stay null.
		if(savedInstanceState!=null){
			sex=savedInstanceState.getInt("sex",1);
			userName=savedInstanceState.getString("username");
			mobile=savedInstanceState.getString("mobile");
			content=savedInstanceState.getString("content");
		}
		super.onCreate(savedInstanceState);
		setLeftIcon(R.drawable.icon50_back);
		setActionBarTitle(R.string.activity_feedback_actionbar_title);
		setRightText(R.string.activity_feedback_actionbar_submit);
		// Display options for the image loader: a placeholder while loading and on failure, memory
		// and disk caching, EXIF orientation honoured and RGB_565 bitmaps.
		displayOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.toppicloading).showImageOnFail(R.drawable.toppicloading).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		startLocation();
	}
	
	/**
	 * Requests a single fix: a scan span of 0 means no periodic updates. It also sets
	 * battery-saving mode, bd09ll coordinates, address lookup and a 5000 ms timeout. Any exception
	 * is printed, and the form then simply has no location.
	 */
	private void startLocation(){
		try{
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");// 设置坐标类型
			option.setScanSpan(0);// 0表示不自动更新
			option.setIsNeedAddress(true);// 需要地址信息
			option.setTimeOut(5000);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(locationListener);// 注册监听函数
			locationClient.setDebug(false);
			locationClient.start();
			locationClient.requestLocation();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		//which sex
		maleLayout=findLinearLayout(R.id.ll_activity_feedback_man);
		femaleLayout=findLinearLayout(R.id.ll_activity_feedback_woman);
		maleIcon=findImageView(R.id.iv_activity_feedback_man);
		femaleIcon=findImageView(R.id.iv_activity_feedback_woman);
		maleLayout.setOnClickListener(sexClickListener);
		femaleLayout.setOnClickListener(sexClickListener);
		//name & mobile & content
		nameEdit=findEditText(R.id.et_activity_feedback_name);
		mobileEdit=findEditText(R.id.et_activity_feedback_mobile);
		contentEdit=findEditText(R.id.et_activity_feedback_content);
		nameEdit.requestFocus();
		nameClearLayout=findRelativeLayout(R.id.rl_activity_feedback_name_clear);
		mobileClearLayout=findRelativeLayout(R.id.rl_activity_feedback_mobile_clear);
		EditTextUtils.bindClearButton(nameClearLayout, nameEdit);
		EditTextUtils.bindClearButton(mobileClearLayout, mobileEdit);
		//takephoto & pickphoto
		takeButton=findLinearLayout(R.id.ll_bottombar_take);
		pickButton=findLinearLayout(R.id.ll_bottombar_pick);
		takeButton.setOnClickListener(this);
		pickButton.setOnClickListener(this);
		photoView=findImageView(R.id.iv_activity_feedback_image);
		photoLayout=findRelativeLayout(R.id.rl_activity_feedback_image);
		photoLayout.setVisibility(View.INVISIBLE);
		//location:lbs
		locationText=findTextView(R.id.tv_activity_feedback_lbs);
		// The keyboard's Done action on the content box submits the form like the submit button;
		// other actions are passed on by returning false.
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	submitForm();
                	handled = true;
                }
                return handled;
            }
        });
		//默认的
		if(sex==1)
			maleLayout.performClick();
		else
			femaleLayout.performClick();
		// Puts back the texts saved in onSaveInstanceState; on a fresh start these are null.
		nameEdit.setText(userName);
		mobileEdit.setText(mobile);
		contentEdit.setText(content);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sex", sex);
		outState.putString("username", userName);
		outState.putString("mobile", mobile);
		outState.putString("content", content);
	}

	@Override
	protected void onBackClick(View view){
		super.onBackClick(view);
		finish();
	}
	
	@Override
	protected void onSubmitClick(View view){
		super.onSubmitClick(view);
		submitForm();
	}
	
	//提交爆料
	boolean submitting=false;
	/**
	 * Copies the three text boxes into the fields, then checks name, mobile and content in that
	 * order and shows the toast for the first empty one. Once all are filled, it hides the
	 * keyboards, shows a loading dialog and posts the form. While submitting is set, further calls
	 * return at once. latitude and longitude are sent as whatever the location callback has set,
	 * which may be nothing.
	 */
	private void submitForm(){
		if(submitting)return;
		userName=nameEdit.getText().toString();
		mobile=mobileEdit.getText().toString();
		content=contentEdit.getText().toString();
		if(isEmpty(userName))
			showToast(R.string.str_name_null);
		else if(isEmpty(mobile))
			showToast(R.string.str_wrong_mobile_or_email);
		else if(isEmpty(content))
			showToast(R.string.str_content_null);
		else{
			hideKeyboard(nameEdit);
			hideKeyboard(mobileEdit);
			hideKeyboard(contentEdit);
			showLoadingDialog(R.string.str_feedback_ing);
			RequestParams params = new RequestParams();
			params.put("nickname",userName);
			params.put("sex", sex);
			params.put("mobile",mobile);
			params.put("lat",latitude);
			params.put("lng", longitude);
			params.put("content", content);
			params.put("deviceid", DeviceIdProvider.getDeviceId(this));
			// If photoPath is empty or null the image part cannot be added; the exception is
			// swallowed, so the post goes without a photo.
			try{
				params.put("image", new File(photoPath));
			}catch(Exception e){}
			submitting=true;
			// Both callbacks reset submitting and the dialog only while the activity is alive. A
			// failure shows a network error toast. A reply with errcode 0 shows its message and
			// finishes; a null bean or non-zero errcode shows the failure text instead.
			NanduClient.post("http://app.news.example/api.php?m=Baoliao&a=receive", params ,new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					if(!isFinishing()){
						submitting=false;
						dismissLoadingDialog();
						showToast(R.string.network_error);
					}
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if(!isFinishing()){
						submitting=false;
						dismissLoadingDialog();
						try{
							String resp=new String(arg2,"utf-8");
							FeedBackBean bean= FeedBackBean.getBean(resp);
							if(bean==null)
								showToast(R.string.str_feedback_failed);
							else{
								if(bean.errcode!=0)
									showToastWithDefault(bean.errmsg,R.string.str_feedback_failed);
								else{
									showToastWithDefault(bean.errmsg,R.string.str_feedback_success);
									finish();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});
			
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/** 获取位置信息**/
	class LocationReceiver implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(!isFinishing()){
				if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
					longitude = String.valueOf(location.getLongitude());
					latitude = String.valueOf(location.getLatitude());
					String address = location.getAddrStr();
					try{
						address=address.replace(location.getProvince(), "");
						address=address.replace(location.getCity(), "");
						locationText.setText(getString(R.string.str_feedback_lbs_title,address));
					}catch(Exception e){}
				} else {
					Logger2.logInfo("FeedbackActivity","can not get lbs");
				}
				if (locationClient != null) {
					locationClient.stop();
				}
			}
		}
	}
	
	/**
	 * The camera app is told to write to photoTempPath, so handleCameraResult reads that file
	 * rather than the returned intent.
	 */
	private void takePhoto(){
		if(isSdcardAvailable() && FileUtil.isSdCardWritable()){
		    Uri imageUri = Uri.fromFile(new File(photoTempPath));//通过Uri传递大图
		    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用摄像头
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定存储路径，这样就可以保存原图了
		    startActivityForResult(intent, REQUEST_CAMERA);
		}else{
			showToast(R.string.str_sdcard_can_not_use);
		}
	}
	 
	//判断是否存在SD卡
	public static boolean isSdcardAvailable() {
	    return Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED);
	}
	 
	/**
	 * Opens the gallery filtered to images; the selected content URI comes back in
	 * onActivityResult.
	 */
	private void pickPhoto(){
		if(isSdcardAvailable() && FileUtil.isSdCardWritable()){
			Intent intent =new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}else{
			showToast(R.string.str_sdcard_can_not_use);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_bottombar_take://拍照上传
			takePhoto();
			break;
		case R.id.ll_bottombar_pick://选取本地照片
			pickPhoto();
			break;
		}
	}
	
	/**
	 * Only successful results are handled, and a pick also needs a non-null intent because the URI
	 * is read from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_CAMERA==requestCode && resultCode==Activity.RESULT_OK){
			handleCameraResult();
		}else if(REQUEST_PICK==requestCode && resultCode==Activity.RESULT_OK && data!=null){
			handlePickResult(data);
		}
	}
	
	//相机返回
	private void handleCameraResult(){
		File file=new File(photoTempPath);
		// Only a non-empty file is compressed; a file that was never written also reports length
		// 0.
		if(null !=file && file.length()>0){
			compressImage(file);
		}
	}
	
	//相册选择返回
	private void handlePickResult(Intent data){
		// Resolves the picked URI to a file path through the media column "_data" and compresses
		// that file. A failed query is printed and no photo is shown.
		Cursor cursor=null;
		try {
			if (data != null) {
				Uri originalUri =data.getData();
				try{
					cursor =this.getContentResolver().query(originalUri,null, null, null,null);
					if (cursor.moveToNext()) {
						String filePath = cursor.getString(cursor.getColumnIndex("_data"));
						compressImage(new File(filePath));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			try {
				if (Integer.parseInt(Build.VERSION.SDK) < 14 && cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}
		
	/**
	 * Needs external storage mounted. ImgCompressor runs in an AsyncTask with the source path and
	 * the arguments 1080, 1920 and 204, and returns the output path as a string. onPostExecute
	 * shows that path on the main thread only if the activity is not finishing and the path is
	 * non-empty.
	 */
	private void compressImage(final File file){
		if(!isSdcardAvailable()){
			showToast(R.string.str_sdcard_can_not_use);
			return;
		}
		
		final File storageFile =new File(Constants.CAMERA_PATH);
		if(null !=storageFile && file !=null){
			final String path =storageFile.getAbsolutePath();
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					return ImgCompressor.getInstance(FeedbackActivity.this).compressImage(file.getAbsolutePath(), 1080, 1920, 204);
				}
				@Override
				protected void onPostExecute(Object result) {
					final String resultPath =(String)result;
					if(!isFinishing() && !isEmpty(resultPath)){
						showPhoto(resultPath);
					}
				}
			}.execute();
		}
	}
	
	//照片预览
	private void showPhoto(String path){
		// photoPath is set before decoding, so the compressed file is still uploaded even if
		// decoding throws or runs out of memory. Tapping the preview clears it and nulls
		// photoPath, which drops the photo from the next submit.
		photoPath=path;
		try{
			photoBitmap=BitmapFactory.decodeFile(photoPath);
			photoLayout.setVisibility(View.VISIBLE);
			photoView.setImageBitmap(photoBitmap);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoView.setImageBitmap(null);
					photoPath=null;
					photoLayout.setVisibility(View.INVISIBLE);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's memory when the screen goes away.
		if(photoBitmap!=null && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
			photoBitmap=null;
		}
		System.gc();
	}
}
