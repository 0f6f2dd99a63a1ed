/*
 * Shows the signed-in user's avatar, nickname and masked mobile number, and lets the user change
 * the avatar, open the mobile-change and password-reset screens, or log out. Changing the avatar
 * runs as a chain of activity results. A camera capture or gallery pick yields a file, and
 * BitmapUtil.prepareImage turns it into a new path on a background thread. A system crop activity
 * then returns a bitmap, or writes it to cropOutputUri above API 23. The bitmap is saved as PNG to
 * uploadFile and posted by uploadAvatar together with a token and device id. The uploading flag
 * blocks a second avatar change until the HTTP call finishes, and requestedPermissions lets a
 * blocked permission prompt be sent to app settings instead.
 */
package com.tallario._activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.ModifyBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.StringUtils;
import com.tallario.utils.BitmapUtil;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import cz.msebera.android.httpclient.Header;

/**
 * Implements OnClickListener so a single onClick switch handles every tappable view that bindViews
 * registers.
 */
public class UserInfoActivity  extends BaseActionBarActivity implements View.OnClickListener{
    private CircleImageView avatarView;
    private TextView nickTextView;
    private TextView phoneNumberView;

    /**
     * Request codes for startActivityForResult. onActivityResult matches each one together with
     * its expected result code: RESULT_CHANGED for the two settings screens and RESULT_OK for the
     * photo steps.
     */
    private static final int REQUEST_CHANGE_MOBILE = 1;
    private static final int REQUEST_RESET_PASSWORD = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_PICK_PHOTO = 4;
    private static final int REQUEST_CROP_PHOTO = 5;
    /**
     * Permissions this activity has already asked for during its lifetime. Combined with
     * shouldShowRequestPermissionRationale, it tells a first request apart from one the user
     * blocked. It lives only in memory, so a recreated activity starts empty and asks again.
     */
    private final Set<String> requestedPermissions = new HashSet<String>();
    /**
     * onActivityResult acts on the reset-password and change-mobile screens only when they return
     * this code; any other result code from them is ignored.
     */
    public static final int RESULT_CHANGED = 6;

    /**
     * Camera output target. handleTakenPhoto reads the same path back after capture, so the two
     * uses must keep pointing at one file.
     */
    private static final String tempPhotoPath = AppConstants.cameraDir + "myPhoto.tmp";

    /**
     * True from the moment a cropped bitmap exists until the upload's onFinish runs. While it is
     * set, showAvatarDialog does not open, so a second upload cannot overlap the first.
     */
    private boolean uploading = false;

    /**
     * One fixed file that saveBitmapToFile overwrites each time and uploadAvatar sends. Because it
     * is shared, only one save and upload may be in flight, which the uploading flag enforces.
     */
    private File uploadFile = new File(AppConstants.cameraDir, "myPhoto.upload");

    /**
     * Looks up the views and makes this activity their click listener. Avatar, phone, password and
     * logout clicks all arrive in onClick.
     */
    private void bindViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_head);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        phoneNumberView = (TextView) findViewById(R.id.tv_phoneNumber);
        RelativeLayout resetPasswordCell = (RelativeLayout) findViewById(R.id.rl_changPwd);

        View line = (View) findViewById(R.id.line);
        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        RelativeLayout rl_changePhoneNumber = (RelativeLayout) findViewById(R.id.rl_changePhoneNumber);
        avatarView.setOnClickListener(this);
        resetPasswordCell.setOnClickListener(this);
        rl_changePhoneNumber.setOnClickListener(this);

        btnLogout.setOnClickListener(this);

        // Any login state other than 88 hides the password cell and its divider line, so only
        // state 88 can reach openResetPassword.
        if(getNanduApplication().getLoginState() != 88){
            line.setVisibility(View.GONE);
            resetPasswordCell.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Every findViewById in bindViews expects its view to exist in this layout.
     */
    @Override
    int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Order matters: bindViews must assign the view fields before loadUserInfo writes into them.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();

        bindViews();
        loadUserInfo();
    }

    private void setupActionBar() {
        setTitle(R.string.string_nd_userinfo, "");
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        actionbar.setBackgroundColor(Color.WHITE);
    }

    /**
     * Picks the avatar source in order: server avatar, then third-party avatar, then the bundled
     * default. A source is skipped when it is null or equals the text "null". It also refreshes
     * the phone and nickname, and uploadAvatar calls it again after a successful upload to show
     * the new values.
     */
    private void loadUserInfo() {
        if (getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")) {

            Logger2.logInfo(logTag, "服务器:" + getNanduApplication().getUserAvatar());
            imageLoader.displayImage(getNanduApplication().getUserAvatar(), avatarView, imageOptions);
        } else if (getNanduApplication().getThirdUserAvatar() != null && !getNanduApplication().getThirdUserAvatar().equals("null")) {
            Logger2.logInfo(logTag, "第三方：" + getNanduApplication().getThirdUserAvatar());
            imageLoader.displayImage(getNanduApplication().getThirdUserAvatar(), avatarView, imageOptions);
        } else {
            Logger2.logInfo(logTag, "什么都没有");
            avatarView.setImageResource(R.drawable.icon140_avatar);
        }
        refreshPhoneNumber();
        nickTextView.setText(getNanduApplication().getUserName());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed reach the default branch and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.iv_head: //======================================:头像
                showAvatarDialog();
                break;
            case R.id.rl_changePhoneNumber:
                openChangeMobile();
                break;
            case R.id.rl_changPwd:
                openResetPassword();
                break;
            case R.id.btn_logout: //======================================：退出登录
                logout();
                break;
            default:
                break;
        }
    }

    private void showBindWechatToast() {
        Toast.makeText(this, R.string.activity_userinfo_bindwechat,
                Toast.LENGTH_SHORT).show();
    }

    private void showBindWeiboToast() {
        Toast.makeText(this, R.string.activity_userinfo_bindweibo,
                Toast.LENGTH_SHORT).show();
    }

    private void showBindQqToast() {
        Toast.makeText(this, R.string.activity_userinfo_bindqq,
                Toast.LENGTH_SHORT).show();
    }

    // 电话设置
    private void refreshPhoneNumber() {
        // Masks only an 11-character number by keeping characters 0 to 2 and 7 onward around four
        // stars. For example, 12345678901 becomes 123****8901. A blank value or any other length
        // clears the field instead of showing part of the number.
        String phoneNumber = getNanduApplication().getUserMobile();
        if (!isBlank(phoneNumber) && phoneNumber.length() == 11) {
            String temp = phoneNumber.substring(0, 3) + "****"
                    + phoneNumber.substring(7);
            phoneNumberView.setText(StringUtils.toDisplayText(temp));
        } else {
            phoneNumberView.setText("");
        }
    }

    private void logout() {
        // Order: the application logs out first, then the broadcast goes out, then this screen
        // closes.
        getNanduApplication().logout();

        sendLogoutBroadcast();

        finish();
    }

    private void openResetPassword() {
        // The result returns to onActivityResult, where only RESULT_CHANGED leads to
        // checkLoginAfterReset.
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(intent, REQUEST_RESET_PASSWORD);
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void checkLoginAfterReset() {
        // A password reset may leave the user signed out. In that case this screen closes and the
        // login screen opens; otherwise nothing happens.
        if (!getNanduApplication().isLoggedIn()) {
            finish();
            openLogin();
        }
    }

    private void openChangeMobile() {
        // Only a RESULT_CHANGED return triggers refreshPhoneNumber, which redisplays the number
        // stored in the application.
        Intent intent = new Intent(this, ChgMobileActivity.class);
        startActivityForResult(intent, REQUEST_CHANGE_MOBILE);
    }

    private void showAvatarDialog() {
        // Offers two choices: index 0 takes a picture and index 1 picks from the gallery. The
        // dialog is not shown at all while an upload is running.
        if (!uploading) {
            ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
            CharSequence[] options = new CharSequence[2];
            options[0] = getString(R.string.str_take_picture);
            options[1] = getString(R.string.str_pick_photo);
            AlertDialog optionDialog = new AlertDialog.Builder(theme)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            switch (index) {
                                case 0:
                                    // Below API 23, permissions are granted at install time, so
                                    // the camera opens directly without a runtime check.
                                    if(Build.VERSION.SDK_INT >= 23){
                                        int state = checkSelfPermission(Manifest.permission.CAMERA);
                                        Logger2.logInfo(logTag, "CAMERA权限 state="+state);
                                        if(state != PackageManager.PERMISSION_GRANTED){
                                            Logger2.logInfo(logTag, "申请CAMERA权限");
                                            // After an earlier request, no rationale means the
                                            // user chose not to be asked again, so that case opens
                                            // a dialog leading to app settings; otherwise
                                            // requestPermissions is called.
                                            if (requestedPermissions.contains(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {// false：还没请求过该权限或用户不再提示。true：与false相反
                                                showPermissionRationale(getResources().getString(R.string.str_camera_msg), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Logger2.logInfo(logTag, "申请CAMERA权限B");
                                                        Toast.makeText(UserInfoActivity.this, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
                                                        openAppSettingsForCamera();
                                                    }
                                                });
                                            } else{
                                                // Recorded before requesting, so a later denial
                                                // without rationale is recognised as blocked. The
                                                // answer arrives in onRequestPermissionsResult with
                                                // the camera request code, and takePhoto runs there
                                                // if it is granted.
                                                requestedPermissions.add(Manifest.permission.CAMERA);
                                                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
                                            }
                                        } else{
                                            takePhoto();
                                        }
                                    } else{
                                        takePhoto();
                                    }
                                    break;
                                case 1:
                                    pickPhotoWithPermission();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
            optionDialog.show();
        }
    }

    // 设置权限提示框
    private void showPermissionRationale(String hintInfo, DialogInterface.OnClickListener onYesButtonClickListener){
        // The settings button runs the given listener; cancel only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage(hintInfo)
                .setPositiveButton(R.string.string_nd_setting, onYesButtonClickListener)
                .setNegativeButton(R.string.nd_cancel, null)
                .create();
        dialog.show();
    }

    private void takePhoto() {
        Logger2.logInfo(logTag, "photograph");
        // Requires mounted, writable external storage because the camera writes the photo to
        // tempPhotoPath there.
        if (isSdCardMounted() && FileUtil.isSdCardWritable()) {
            File cameraFile = new File(tempPhotoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Above API 23 the file is shared as a FileProvider content Uri with read and write
            // grants, because newer Android versions reject file Uris handed to other apps. The
            // authority string must match the FileProvider declared for the app. Older versions
            // pass a plain file Uri.
            if(Build.VERSION.SDK_INT > 23){
                Logger2.logInfo(logTag, "7.0照相");
                Uri uri = FileProvider.getUriForFile(this, "com.tallario._activity.fileprovider", cameraFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri );
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else{
                Logger2.logInfo(logTag, "不是7.0照相");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            showToast(R.string.str_sdcard_can_not_use);
        }
    }

    private final String logTag = "UserInfoActivity";

    /**
     * Permission request codes. handlePermissionResult dispatches on exactly these two values and
     * ignores any other code.
     */
    private final int cameraPermissionRequestCode = 130;
    private final int storagePermissionRequestCode = 150;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty result arrays when a request is interrupted. Those calls are
        // dropped here so handlePermissionResult can read index 0 without a bounds check.
        if(grantResults != null && grantResults.length !=0){
            handlePermissionResult(requestCode, grantResults);
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults){
        // Only the first result is read because each request asks for a single permission. A
        // granted camera permission resumes takePhoto and a granted storage permission resumes
        // pickPhoto; a denial only shows a toast.
        Logger2.logInfo(logTag, "onRequestPermissionsResult requestCode="+requestCode+" grantResults[0]="+grantResults[0]);
        if(requestCode == cameraPermissionRequestCode){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else{
                Toast.makeText(this, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == storagePermissionRequestCode){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPhoto();
            } else{
                Toast.makeText(context, R.string.str_sdcard_can_nonono_use, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void pickPhoto() {
        // Opens the gallery picker without a permission check of its own. handlePermissionResult
        // calls it once storage permission has been granted, and the result comes back under
        // REQUEST_PICK_PHOTO.
        if (FileUtil.isSdCardAvailable() && FileUtil.isSdCardWritable()) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } else {
            showToast(R.string.str_sdcard_can_not_use);
        }
    }

    private void openAppSettingsForCamera(){
        // Opens this app's system details page so the user can enable the camera. API 9 and above
        // use the application-details settings action with a package Uri; older versions name the
        // settings component directly. Any launch exception is caught and shown as a toast.
        Toast.makeText(this, R.string.str_camera_msg, Toast.LENGTH_LONG).show();
        Intent intent2 = new Intent();
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent2.setData(Uri.fromParts("package", getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= 8) {
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent2.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        try{
            context.startActivity(intent2);
        } catch (Exception e){
            Toast.makeText(this, R.string.str_camera_can_not_go, Toast.LENGTH_LONG).show();
        }
    }

    // 需要SDCard
    private void pickPhotoWithPermission() {
        // Checks storage first. checkPermission returns true only when access is already
        // available, and then the picker opens now. When it returns false, a request or settings
        // dialog is in progress, and pickPhoto runs later from handlePermissionResult if
        // permission is granted.
        if (FileUtil.isSdCardAvailable() && FileUtil.isSdCardWritable()) {
            boolean hasPermission = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getResources().getString(R.string.str_read_external_storage_msg),
                    storagePermissionRequestCode, true
            );
            if(hasPermission){
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        }else {
            showToast(R.string.str_sdcard_can_not_use);
        }
    }

    /**
     * 检查某权限是否已经申请
     * @param permission 权限。下面方法已经考虑版本。只有>=23时，才会申请权限
     * @param hintInfo 用户拒绝权限时，提示信息
     * @param requestCode
     * @param openAppSettingsIfDenied 如果用户拒绝了权限，是否打开应用程序的系统设置
     */
    private boolean checkPermission(String permission, String hintInfo, int requestCode, boolean openAppSettingsIfDenied){
        // Starts true so that devices below API 23, where no runtime check happens, report access
        // as granted. Every branch that shows a dialog or sends a request returns false, so
        // callers must wait for onRequestPermissionsResult instead of proceeding.
        boolean result = true;
        if(Build.VERSION.SDK_INT >= 23){
            int state = checkSelfPermission(permission);
            Logger2.logInfo("MainActivity", permission+"权限 state="+state);
            if(state != PackageManager.PERMISSION_GRANTED){
                Logger2.logInfo("MainActivity", "申请权限:"+permission);
                // Same rule as the camera path: no rationale after an earlier request means
                // further prompts were blocked, so only a dialog leading to settings is shown and
                // the caller gets false.
                if (requestedPermissions.contains(permission) && !shouldShowRequestPermissionRationale(permission)) {// false：还没请求过该权限或用户不再提示。true：与false相反
                    // hintInfo fills the str_permission_msg format. The settings button shows a
                    // toast and opens app settings only when openAppSettingsIfDenied is true;
                    // cancel passes null, so the dialog just closes.
                    showPermissionDialog(getResources().getString(R.string.str_permission_msg, hintInfo),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger2.logInfo("MainActivity", "申请权限B");
                            Toast.makeText(context, getString(R.string.str_permission_can_not_use, hintInfo), Toast.LENGTH_LONG).show();
                            if(openAppSettingsIfDenied)
                                showPermissionDeniedAndOpenSettings(hintInfo);
                        }
                    }, null);
                    result = false;
                } else{
                    // Recording the permission here sends a later denial without rationale into
                    // the settings branch above.
                    requestedPermissions.add(permission);
                    requestPermissions(new String[]{permission}, requestCode);
                    result = false;
                }
            }
        }
        return result;
    }

    // 设置权限提示框
    private void showPermissionDialog(String hintInfo, DialogInterface.OnClickListener onYesButtonClickListener,
                                      DialogInterface.OnClickListener onNoButtonClickListener)
    {
        // Same dialog as showPermissionRationale, but it also takes a cancel listener and is built
        // on context.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(hintInfo)
                .setPositiveButton(R.string.string_nd_setting, onYesButtonClickListener)
                .setNegativeButton(R.string.nd_cancel, onNoButtonClickListener)
                .create();
        dialog.show();
    }

    private void showPermissionDeniedAndOpenSettings(String hintInfo){
        // Same settings launch as openAppSettingsForCamera, but both toasts are formatted with
        // hintInfo and the launch uses this activity's startActivity.
        Toast.makeText(context, getString(R.string.str_permission_msg, hintInfo), Toast.LENGTH_LONG).show();
        Intent intent2 = new Intent();
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent2.setData(Uri.fromParts("package", getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= 8) {
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent2.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        try{
            startActivity(intent2);
        } catch (Exception e){
            Toast.makeText(context, getString(R.string.str_permission_can_not_go, hintInfo), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isSdCardMounted() {
        // True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports a different
        // state and counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void handleTakenPhoto() {
        File file = new File(tempPhotoPath);
        // File.length returns 0 for a file that does not exist, so a missing photo and an empty
        // one are both skipped without a message.
        if (file != null && file.length() > 0) {
            processImageFile(file);
        }
    }

    private void processImageFile(final File photoFile) {
        // BitmapUtil.prepareImage runs off the main thread with the camera directory and the
        // source path and returns a path. Cropping starts only if that path is non-blank and the
        // activity is not finishing, because onPostExecute can run after the user has left.
        if (!isSdCardMounted()) {
            showToast(R.string.str_sdcard_can_not_use);
        } else {
            // SDCARD is mounted.
            File cameraDir = new File(AppConstants.cameraDir);
            if (cameraDir != null && photoFile != null) {
                final String dir = cameraDir.getAbsolutePath();
                AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return BitmapUtil.prepareImage(dir, photoFile
                                .getAbsolutePath());
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        String newPath = result;
                        if (!isFinishing()) {
                            if (!isBlank(newPath)) {
                                // The crop output is 150 by 150 pixels, square because both aspect
                                // extras are 1.
                                final int cropImageWidth = 150;
                                cropImage(newPath, cropImageWidth);
                            }
                        }
                    }
                };
                asyncTask.execute();
            }
        }
    }

    private void cropImage(String imagePath, int imageWidth) {
        // Builds a crop request with a 1:1 aspect ratio, an imageWidth square output, and
        // return-data set to true. Below API 24 the cropped bitmap then comes back in the result
        // extras under "data", which is where handleCropResult reads it. Above API 23 the source
        // goes in as a FileProvider Uri and EXTRA_OUTPUT points at that same file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", imageWidth);
        intent.putExtra("outputY", imageWidth);
        intent.putExtra("return-data", true);

        if(Build.VERSION.SDK_INT > 23){
            Logger2.logInfo(logTag, "7.0裁剪");
            intent.putExtra("noFaceDetection", true);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Kept in a field because handleCropResult loads the cropped image from it after the
            // crop activity returns.
            cropOutputUri = FileProvider.getUriForFile(context, "com.tallario._activity.fileprovider",
                    new File(imagePath));

            Uri uri = FileProvider.getUriForFile(context, "com.tallario._activity.fileprovider",
                    new File(imagePath));

            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        } else{
            Logger2.logInfo(logTag, "不是7.0裁剪");
            intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        }
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 处理选择结果
     * @param data
     */
    private void handlePickResult(Intent data){
        // Turns the picked Uri into a file path. When the resolver returns no cursor,
        // FileUtil.getFilePathFromUri resolves the path; otherwise the MediaStore DATA column of
        // the first row is used. An exception is logged and the pick is dropped without a message.
        if (data != null) {
            Uri originalUri = data.getData();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(originalUri, null, null,
                        null, null);
                if (cursor == null && originalUri != null) {
                    String ss = FileUtil.getFilePathFromUri(UserInfoActivity.this, originalUri);
                    Logger2.logInfo(logTag, "cursor==null&&uri!=null ss:" + ss);
                    processImageFile(new File(ss));

                } else if (cursor.moveToNext()) {
                    String path = cursor
                            .getString(cursor
                                    .getColumnIndex(android.provider.MediaStore.Images.Media.DATA));

                    processImageFile(new File(path));
                }
            } catch (Exception e) {
                Logger2.logInfo(logTag, "error uri:" + originalUri);
                e.printStackTrace();
            } finally {
                try {
                    // 4.0版本后，无需手动关闭相关resource。
                    if (Integer.parseInt(Build.VERSION.SDK) < 14
                            && cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    // do nothing.
                }
            }
        }
    }

    private void handleCropResult(Intent data) {
        // Above API 23 the bitmap is loaded from cropOutputUri, and an IOException is only logged.
        // Otherwise it comes from the "data" extra, and missing data or extras return early. The
        // upload starts only when avatarBitmap ends up non-null.
        if(Build.VERSION.SDK_INT > 23){
            Logger2.logInfo(logTag, "7.0上传");
            if(cropOutputUri != null){
                try {
                    avatarBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropOutputUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else{
            Logger2.logInfo(logTag, "不是7.0上传");
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            avatarBitmap = (Bitmap) extras.getParcelable("data");
            Logger2.logInfo(logTag, "不是7.0上传B");
        }
        if (avatarBitmap != null) {
            // do upload in async task.
            uploading = true;
            showProgressDialog(R.string.str_dialog_reseting_portrait);
            Logger2.logInfo(logTag, "上传ing");
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // save in background
                    saveBitmapToFile(avatarBitmap);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Compressing and writing the file happen off the main thread. The upload then
                    // starts on the main thread from onPostExecute, after the file is complete,
                    // and is skipped if the activity is finishing.
                    if (!isFinishing()) {
                        // start uploading.
                        uploadAvatar();
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Posts a multipart form with the token, device id and avatar file. If there is no
        // application object, an empty token is sent. A FileNotFoundException while adding the
        // file is logged, and the request is still sent.
        RequestParams params = new RequestParams();
        if(getNanduApplication() != null){
            params.put("token", getNanduApplication().getUserToken());
        } else{
            params.put("token", "");
        }

        params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
        try {
            if (uploadFile.exists()) {
                Logger2.logInfo(logTag, uploadFile.getAbsolutePath());
            }
            params.put("avatar", uploadFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        NanduClient.post(
                "https://app.newsportal.example/api/user/modify", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!isFinishing()) {
                            uploading = false;
                            closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        if (!isFinishing()) {
                            // 上传头像失败
                            Logger2.logInfo(logTag, "error:" + arg3.getMessage()+" arg2:"+(arg2 == null ? 0 : arg2.length)+" arg2:"+(arg2 == null ? "" : new String(arg2)));
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // Decodes the body as UTF-8, and resultStr stays empty if decoding fails.
                        // A null ModifyBean counts as a failure. When success is false, the bean's
                        // message and the failure string go to showToastWithDefault. On success,
                        // the returned username, mobile and avatar are saved in the application, a
                        // login-success broadcast goes out, and loadUserInfo redraws the screen
                        // from the saved values.
                        if (!isFinishing()) {
                            String resultStr = "";
                            try {
                                resultStr = new String(arg2, "UTF-8");
                            } catch (Exception e) {
                            }
                            Logger2.logInfo(logTag, "login content = " + resultStr);
                            ModifyBean bean = ModifyBean.getBean(resultStr);
                            if (bean == null) {
                                showToast(R.string.str_reset_portrait_failure);
                            } else {
                                if (!bean.success) {
                                    showToastWithDefault(
                                            bean.message,
                                            R.string.str_reset_portrait_failure);
                                } else {
                                    showToast(R.string.str_reset_portrait_success);

                                    // set to application.
                                    getNanduApplication()
                                            .saveUserInfo(bean.username, bean.mobile, bean.avatar);

                                    sendLoginSuccessBroadCast();

                                    loadUserInfo();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Holds the cropped image between handleCropResult and the background task that saves it.
     */
    Bitmap avatarBitmap;

    /**
     * Deletes and recreates uploadFile, then writes the bitmap as PNG. PNG is lossless, so the
     * quality value 100 has no effect. Exceptions and OutOfMemoryError are logged and swallowed,
     * so the caller is never told about a failed write. The stream is closed in finally whenever
     * it was opened.
     */
    public void saveBitmapToFile(Bitmap bitmap) {
        FileOutputStream output = null;
        try {
            if (uploadFile.exists()) {
                uploadFile.delete();
            }
            uploadFile.createNewFile();
            output = new FileOutputStream(uploadFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();

            Logger2.logInfo(logTag, "保存最后生成的图片到本地，用来上传:" + uploadFile.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigned by cropImage above API 23 and read by handleCropResult; below that the cropped
     * bitmap comes back in the result intent instead.
     */
    Uri cropOutputUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_RESET_PASSWORD == requestCode
                && resultCode == RESULT_CHANGED) {
            // check login state.
            checkLoginAfterReset();
        }
        else if (REQUEST_CHANGE_MOBILE == requestCode
                && resultCode == RESULT_CHANGED) {
            // refresh mobile number.
            refreshPhoneNumber();
        } else if (REQUEST_TAKE_PHOTO == requestCode
                && resultCode == RESULT_OK) {
            // 照相 + file，拍的照片放入File中，名字为：tempPhotoPath
            handleTakenPhoto();
        } else if (REQUEST_CROP_PHOTO == requestCode && resultCode == RESULT_OK
                && data != null) {
            // 上传 裁剪后照片。
            handleCropResult(data);
        } else if (REQUEST_PICK_PHOTO == requestCode
                && resultCode == RESULT_OK && data != null) {
            //选择头像大图
            handlePickResult(data);
        }
    }
}
