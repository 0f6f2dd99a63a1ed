/*
 * Screen for composing and sending a post made of a text, a contact phone number, an optional
 * address with the receivers chosen for it, and selected images. Location permission gates
 * auto-locating and the address picker. A located or picked coordinate drives a request that
 * reloads the receiver list shown in the source field. Sending compresses and uploads each
 * selected image, then posts one package-local broadcast per uploaded URL. UploadResultReceiver
 * collects these URLs and calls submitBaoLiao once their count equals the number of pending paths.
 * The isSending and isNoError flags are shared by all these callbacks, and resetState clears them,
 * together with both lists, when a send starts and after the final submit finishes.
 */
package com.tallario._activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bumptech.glide.Glide;
import com.tallario.R;
import com.tallario._bean.LocationBean;
import com.tallario._bean.PassSourceBeanList;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario.common.BitmapLoader;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.ImagePicker;
import com.tallario.common.Logger2;
import com.tallario.common.LocationHelper;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import cz.msebera.android.httpclient.Header;

public class BaoLiaoActivity extends BaseActionBarActivity {

    /**
     * Set to true only when the source picker returns a non-empty receiver list, and passed to
     * both pickers as the "isSelect" extra; the server reload in loadSelectedReceivers does not
     * change it.
     */
    public boolean hasSelectedSource = false;
    private EditText                            etContent, etActivate, etPhone;
    /**
     * Receivers chosen in the source picker or reloaded from the server. When non-null it is sent
     * as JSON in the final submit, and it is passed as the "bean" extra to both pickers.
     */
    private PassSourceBeanList                  passSourceBeanList;
    /**
     * Clone of the last successful auto-locate result; every location branch uses it only when no
     * picked latitude above zero is held.
     */
    private LocationBean                        location;
    private TextView                            tvSource;
    /**
     * Created on the main thread when the activity is built; a message with what 1, posted by the
     * image loading thread, refreshes the grid, because adapter notifications must run on the UI
     * thread.
     */
    private Handler                             handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                adapter.notifyDataSetChanged();
                break;
            }
            super.handleMessage(msg);
        }
    };
    private UploadResultReceiver                uploadResultReceiver = null;
    /**
     * PNG bytes of the add-picture drawable, built once in onCreate and handed to Glide for the
     * trailing add tile of the grid.
     */
    private byte[]                              btAddPic;
    /**
     * Request codes route results in onActivityResult; the image selector and the gallery share
     * this one, so both results are handled the same way.
     */
    private static final int                    REQUEST_CODE_IMAGES = 256;
    private static final int                    REQUEST_CODE_SOURCE = 258;
    private static final int                    REQUEST_CODE_LOCATION = 259;
    /**
     * True from the moment validation passes until a failure callback or the final submit's
     * onFinish; a send press made while it is true is ignored.
     */
    private boolean                             isSending = false;
    /**
     * The same string registers the receiver in onCreate and tags every broadcast in
     * sendUploadBroadcast, so the two must match.
     */
    private final String                        UPLOAD_PIC_ACTION = "ACTION_BROAD_CAST_BAOLIAO_UP_PIC";
    private ImagePicker activityHelper;
    private ImageGridAdapter                    adapter;
    /**
     * latitude and longitude come from LocationActivity and default to 0 when the result lacks
     * them; each location branch uses them only when latitude > 0, and otherwise falls back to the
     * located bean.
     */
    private double latitude;
    private double longitude;
    private String                              locationName;
    private String province, city;
    /**
     * Cleared by the first compression or upload failure of a send; later compress and upload
     * callbacks check it and stop, so one failure aborts the whole batch. resetState sets it back
     * to true.
     */
    private boolean                             isNoError = true;
    private static final int                    REQUEST_CODE_CAMERA = 1;

    @Override
    int getLayoutId() {
        return R.layout.activity_baoliao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(TAG, "Oncreat()");
        // The drawable is compressed to PNG, which is lossless, so the quality value 100 has no
        // effect on the output bytes.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon114_addpic);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        btAddPic = baos.toByteArray();
        // The receiver is registered before any send can start and is unregistered in onDestroy.
        // On API 33 and above it is flagged not exported, which matches the package that
        // sendUploadBroadcast sets on each intent.
        uploadResultReceiver = new UploadResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_PIC_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadResultReceiver, filter);
        }
        ShareStatistics.recordEvent(context, "BaoLiaoActivity_visit");
    }

    private final String TAG = "BaoLiaoActivity";
    private final int REQUEST_CODE_LOCATION_PERMISSION = 140;
    /**
     * Permissions this instance has already asked for through the system prompt. The set is kept
     * in memory only, so a new activity instance starts empty and shows the system prompt first.
     */
    private final Set<String> requestedPermissions = new HashSet<String>();

    /**
     * @param deniedMessage：若拒绝，拒绝权限时的提示信息
     * @param requestCode：申请权限请求码
     * @param showDialog：权限已被彻底拒绝是否提示用户打开设置
     */
    public boolean requestPermissionIfNeeded(String permission,
                                             final String deniedMessage, int requestCode, final boolean showDialog) {
        // Returns true only when the SDK is below 23 or the permission is already held. In every
        // other case it returns false, and the caller must wait for onRequestPermissionsResult or
        // for the dialog buttons. Example: a first tap without the permission records it and shows
        // the system prompt. A later tap, after a permanent denial, finds it recorded with no
        // rationale to show and opens the settings dialog instead.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 只有在SDK为6.0+时才需要向用户请求权限
            int permissionState = checkSelfPermission(permission);
            Logger2.logInfo(TAG, permission + "权限 state="
                    + permissionState);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // 未被授权
                Logger2.logInfo(TAG, "申请权限:" + permission);

                // The settings dialog is shown only when the permission was asked for before and no
                // rationale is to be shown, that is when it was denied for good. Otherwise the
                // system request is shown.
                if (requestedPermissions.contains(permission) && !shouldShowRequestPermissionRationale(permission)) {
                    // 提示用户前往设置开启权限
                    showPermissionDialog(getResources().getString(R.string.str_permission_msg, deniedMessage),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Logger2.logInfo(TAG, "申请权限B");
                                    // The positive button always shows the toast; the settings
                                    // screen is opened only when showDialog is true.
                                    Toast.makeText(BaoLiaoActivity.this,
                                            getString(R.string.str_permission_can_not_use, deniedMessage),
                                            Toast.LENGTH_LONG).show();
                                    if (showDialog) {
                                        openAppSettings(deniedMessage);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Logger2.logInfo(TAG, "取消权限B");
                                    // Cancelling still reloads receivers, using whatever
                                    // coordinates are already held, which may be none.
                                    loadSelectedReceivers();
                                }
                            });
                    isGranted = false;

                } else {
                    // 直接申请权限
                    requestedPermissions.add(permission);
                    // The requestCode comes back in onRequestPermissionsResult, where only
                    // REQUEST_CODE_LOCATION_PERMISSION is handled.
                    requestPermissions(new String[]{permission}, requestCode);
                    isGranted = false;
                }
            }
        }

        return isGranted;

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array arrives when the permission interaction was interrupted; nothing
        // happens then, and the next tap asks again.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        Logger2.logInfo(TAG, "onRequestPermissionsResult requestCode="
                + requestCode + " grantResults[0]=" + grantResults[0]);

        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // Only grantResults[0] is read, because each request made here asks for a single
                // permission. On a grant, focus is taken off the address field so that taps reach
                // its click listener instead of editing text, and then auto-locating starts.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 申请权限成功
                    etActivate.setFocusable(false);
                    startLocating();
                } else {
                    // On denial the address field is made editable so an address can be typed by
                    // hand, and receivers are loaded without coordinates unless some are already
                    // held.
                    Toast.makeText(this, R.string.str_address_can_not_use, Toast.LENGTH_LONG).show();
                    etActivate.setEnabled(true);
                    etActivate.setFocusable(true);
                    loadSelectedReceivers();
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog(String msg,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
        // The dialog is themed through a ContextThemeWrapper with AlertDialogCustom; the positive
        // and negative listeners come straight from the caller.
        new AlertDialog.Builder(new ContextThemeWrapper(BaoLiaoActivity.this, R.style.AlertDialogCustom))
                .setMessage(msg)
                .setPositiveButton(R.string.string_nd_setting, positiveListener)
                .setNegativeButton(R.string.nd_cancel, negativeListener)
                .create()
                .show();

    }

    /**
     * 打开系统设置
     */
    private void openAppSettings(String deniedMessage) {
        try {
            Toast.makeText(this, getString(R.string.str_permission_msg, deniedMessage), Toast.LENGTH_LONG).show();
            // On API 9 and above this opens the app's details page in system settings through a
            // package URI; the older branch names the settings app's InstalledAppDetails class
            // directly. FLAG_ACTIVITY_NEW_TASK lets the start go through context.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) { // 2.2
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings",
                        "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName",
                        getPackageName());
            }
            // If no activity handles the intent, startActivity throws, and that case shows the
            // str_permission_can_not_go toast instead.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.str_permission_can_not_go, deniedMessage),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startLocating() {
        Logger2.logInfo(TAG, "resetLocate");
        // The value 2 * 1000 = 2000 is passed as LocationHelper's second argument. On success, the
        // callback stores a clone of the result, writes its address name into the address field
        // and reloads the receivers for that place.
        LocationHelper.startLocate(context, 2 * 1000, new LocationHelper.LocateCallback() {
            @Override
            public void onLocateSucceed(LocationBean location) {
                Logger2.logInfo(TAG, "onLocateSucceed:" + location.getLatitude() +" lng="+location.getLongitude());
                BaoLiaoActivity.this.location = (LocationBean) location.clone();
                etActivate.setText(BaoLiaoActivity.this.location.getAddName());
                loadSelectedReceivers();
            }

            @Override
            public void onLocateFailed() {
                Logger2.logInfo(TAG, "onLocateFiled");
                // The count is checked before it is raised, so stopLocate first runs on the
                // seventh failure. Tracing it: failures one to six see counts 0 to 5, which are
                // not above 5. The seventh failure sees 6 and stops, and every later failure stops
                // again.
                if (locateFailCount > 5) {
                    LocationHelper.stopLocate();
                }
                locateFailCount++;
            }

            @Override
            public void onLocating() {
                Logger2.logInfo(TAG, "onLocating");
            }
        });
    }

    /**
     * Counts failed locate callbacks across every call to startLocating. It is never reset, so the
     * stop threshold applies to the running total.
     */
    private int locateFailCount = 0;

    @Override
    protected void initViews() {
        // bindViews runs after the action bar is set up; it creates the adapter that onResume
        // refreshes.
        super.initViews();

        // 设置标题栏
        setupActionBar();

        // 绑定界面元素
        bindViews();
    }

    /**
     * Paths last accepted from the image selector or the gallery. They are passed back to both as
     * the initial selection, used to rebuild SelectedImages on cancel, and replaced by each OK
     * result even when that result is null.
     */
    private ArrayList<String> selectPath = new ArrayList<>();

    public void bindViews() {

        Logger2.logInfo(TAG, "----------Init");

        // 输入框
        etContent = (EditText) findViewById(R.id.etContent);
        etActivate = (EditText) findViewById(R.id.et_activity_address);
        etPhone = (EditText) findViewById(R.id.et_activity_phone);
        RelativeLayout rlClear = (RelativeLayout) findViewById(R.id.rl_activity_address_clear);

        // set address click. start select address activity
        findViewById(R.id.ll_activity_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logInfo(TAG, "ll_activity_address onClick");
                // The address row and the address field each open LocationActivity only when
                // location permission is already held; otherwise requestPermissionIfNeeded starts
                // the permission flow and the tap does nothing more.
                if (requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION,
                        getResources().getString(R.string.str_location_msg), REQUEST_CODE_LOCATION_PERMISSION, true)) {

                    Intent intent = new Intent(BaoLiaoActivity.this, LocationActivity.class);
                    intent.putExtra("bean", passSourceBeanList);
                    intent.putExtra("isSelect", hasSelectedSource);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION);
                }
            }
        });

        tvSource = (TextView) findViewById(R.id.tv_activity_source);
        findViewById(R.id.ll_activity_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaoLiaoActivity.this, SourceWhoActivity.class);
                intent.putExtra("bean", passSourceBeanList);
                intent.putExtra("isSelect", hasSelectedSource);
                // Picked coordinates win over the located bean, and with neither no location
                // extras are sent. Example: a picked latitude of 22.5 sends "22.5," followed by
                // the longitude, plus "province,city" from that pick.
                if (latitude > 0) {
                    intent.putExtra("location", latitude + "," + longitude);
                    intent.putExtra("city_for_receivers", province + "," + city);
                } else if (location != null) {
                    intent.putExtra("location", location.getLatitude() + "," + location.getLongitude());
                    intent.putExtra("city_for_receivers", location.getProvince() + "," + location.getCity());
                }
                startActivityForResult(intent, REQUEST_CODE_SOURCE);
            }
        });

        EditTextUtils.bindClearButton(rlClear, etActivate);

        etActivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Logger2.logInfo(TAG, "etActivate onClick");

                if (requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION,
                        getResources().getString(R.string.str_location_msg), REQUEST_CODE_LOCATION_PERMISSION, true)) {

                    Intent intent = new Intent(BaoLiaoActivity.this, LocationActivity.class);
                    intent.putExtra("bean", passSourceBeanList);
                    intent.putExtra("isSelect", hasSelectedSource);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION);
                } else {
                    // Without the permission the field is made editable, so an address can still
                    // be typed by hand.
                    etActivate.setEnabled(true);
                    etActivate.setFocusable(true);
                }
            }
        });
        etActivate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                Logger2.logInfo(TAG, "etActivate onTouch");
                // Returning false leaves the touch unconsumed, so focus and click handling go on
                // as usual.
                return false;
            }
        });

        // 图片网格列表
        final GridView noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector removes the default press highlight from the grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(this);
        // The loading thread starts before the adapter is attached; its refresh messages arrive
        // later through the handler.
        adapter.loadImages();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Logger2.logInfo(TAG, "----------arg2:" + position + " ImageListContent.SELECTED_IMAGES:" + SelectedImages.SELECTED_IMAGES);

                // 如果点的是最后一项，则进入添加图片界面
                if (position == SelectedImages.SELECTED_IMAGES.size()) {
                    Intent intent = new Intent(BaoLiaoActivity.this,
                            ImagesSelectorActivity.class);
                    // 最大图片选择数量
                    intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
                    // 设置最小的图片size
                    intent.putExtra("selector_min_image_size", 100000);
                    // 是否显示相机
                    intent.putExtra("selector_show_camera", true);

                    intent.putStringArrayListExtra("selector_initial_selected_list", selectPath);
                    startActivityForResult(intent, REQUEST_CODE_IMAGES);
                } else { // 浏览图片
                    Intent intent = new Intent(BaoLiaoActivity.this, GalleryActivity.class);
                    Logger2.logInfo(TAG, "----------GalleryActivity");
                    intent.putExtra("position", "1");
                    // The gallery gets the tapped index as "ID" and returns through the same
                    // request code, so its "selector_results" replace the selection exactly as a
                    // selector result would.
                    intent.putExtra("ID", position);
                    intent.putExtra("type", "1");
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectPath);
                    startActivityForResult(intent, REQUEST_CODE_IMAGES);
                }
            }
        });

        // Once binding is done, auto-locating starts right away if permission is already held.
        // Otherwise the prompt or the settings dialog is shown, and a later grant starts locating
        // from onRequestPermissionsResult.
        if (requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION,
                getResources().getString(R.string.str_location_msg), REQUEST_CODE_LOCATION_PERMISSION, true)) {
            etActivate.setFocusable(false);
            startLocating();
        }
    }

    /**
     * display string, switch null to empty.
     */
    public String nullToEmpty(String _str) {
        if (_str == null)
            return "";
        int len = _str.length() - 1;
        char c;
        for (int i = len; i > 0; i--)
            c = _str.charAt(i);
        return null;
    }

    @Override
    protected void onRestart() {
        Logger2.logInfo(TAG, "onRestart");
        super.onRestart();
    }

    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo(TAG, "onActivityResult requestCode=:" + requestCode);

        switch (requestCode) {
            case REQUEST_CODE_IMAGES:
                if (resultCode == RESULT_OK) {

                    final ArrayList<String> imagePaths = data
                            .getStringArrayListExtra("selector_results");
                    // The returned list replaces selectPath even when it is null; the shared list
                    // and the grid height change only for a non-null list.
                    selectPath = imagePaths;
                    if (selectPath != null) {
                        SelectedImages.SELECTED_IMAGES.clear();
                        SelectedImages.SELECTED_IMAGES.addAll(selectPath);
                        LinearLayout.LayoutParams params;
                        // The grid height steps with the image count: under 4 images it is 75 dp,
                        // under 8 it is 150 dp, and otherwise 225 dp, always with 10 dp margins on
                        // every side. Example: 5 images fail the first test and pass the second,
                        // which gives 150 dp.
                        if (SelectedImages.SELECTED_IMAGES.size() < 4) {
                            params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                    DensityUtil.dip2px(BaoLiaoActivity.this, 75));
                        } else if (SelectedImages.SELECTED_IMAGES.size() < 8) {
                            params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                    DensityUtil.dip2px(BaoLiaoActivity.this, 150));
                        } else {
                            params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                    DensityUtil.dip2px(BaoLiaoActivity.this, 225));
                        }
                        int px10 = DensityUtil.dip2px(BaoLiaoActivity.this, 10.0F);
                        params.setMargins(px10, px10, px10, px10);
                        GridView gridView = (GridView) findViewById(R.id.noScrollgridview);
                        gridView.setLayoutParams(params);
                        Logger2.logInfo(TAG, "onActivityResult:" + selectPath.size());
                    }

                } else if (resultCode == RESULT_CANCELED) {

                    // On cancel, the shared list is rebuilt from selectPath, the paths last
                    // accepted here. When no paths were ever accepted, the list is simply emptied.
                    if (selectPath == null) {
                        SelectedImages.SELECTED_IMAGES.clear();
                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append(
                            String.format("Totally %d images selected:",
                                    selectPath.size())).append("\n");
                    SelectedImages.SELECTED_IMAGES.clear();

                    for (String str : selectPath) {
                        sb.append(str).append("\n");
                        SelectedImages.SELECTED_IMAGES.add(str);
                    }
                }
                break;
            case REQUEST_CODE_SOURCE:

                if (data != null) {
                    // passSourceBeanList is overwritten by whatever comes back, even null or an
                    // empty list; the label and hasSelectedSource change only when the list is
                    // non-empty.
                    passSourceBeanList = (PassSourceBeanList) data.getSerializableExtra("bean");

                    if (passSourceBeanList != null && passSourceBeanList.list != null && passSourceBeanList.list.size() > 0) {
                        Logger2.logInfo(TAG, "onActivityResult List:" + passSourceBeanList.toString());
                        tvSource.setText(passSourceBeanList.toString());

                        hasSelectedSource = true;
                    }

                }
                break;
            case REQUEST_CODE_LOCATION:
                if (data != null) {
                    // A missing "lat" or "lng" becomes 0, which the latitude > 0 tests treat as no
                    // picked point. Receivers are reloaded, and the field text is set, only when a
                    // name came back.
                    locationName = data.getStringExtra("name");
                    city = data.getStringExtra("city");
                    province = data.getStringExtra("province");
                    latitude = data.getDoubleExtra("lat",0);
                    longitude = data.getDoubleExtra("lng",0);
                    if (locationName != null) {
                        loadSelectedReceivers();
                        etActivate.setText(locationName);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        Logger2.logInfo(TAG, "onResume");
        // Every resume starts a new loading thread through refresh, so a loading pass also runs
        // after returning from the selector or the gallery.
        adapter.refresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger2.logInfo(TAG, "onPause");

        super.onPause();
    }

    @Override
    protected void onTitleClick(View v, String event) {
    }

    private void setupActionBar() {
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setLeftText(R.string.str_baoliao, "BaoLiaoActivity");
        setRightText(R.string.string_nd_send);
        rightLayout.setBackgroundResource(R.color.actionbar_bg);
        rightText.setTextColor(getResources().getColor(R.color.white));
    }

    @SuppressLint("HandlerLeak")
    public class ImageGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean selectMode;
        private int selectedPosition = -1;

        public boolean isSelectMode() {
            return selectMode;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        public void refresh() {
            loadImages();
        }

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Nine held images give 9 cells with no add tile; any other count gives size + 1.
            // Example: 4 images give 5 cells, and the last one shows the add icon.
            return SelectedImages.SELECTED_IMAGES.size() == 9 ? 9 : SelectedImages.SELECTED_IMAGES.size() + 1;
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Cell views are recycled, and the holder stored as the view tag avoids a new
            // findViewById on each reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position equal to the list size is the add tile, drawn from the btAddPic bytes
            // through Glide.
            if (position == SelectedImages.SELECTED_IMAGES.size()) {
                Glide.with(BaoLiaoActivity.this)
                        .load(btAddPic)
                        .apply(requestOptions)
                        .into(holder.image);
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Paths ending in ".gif" load through Glide from the path; any other path is
                // decoded by SelectedImages.decodeBitmap and set on the view directly.
                if (SelectedImages.SELECTED_IMAGES.get(position).endsWith(".gif")) {
                    Glide.with(BaoLiaoActivity.this)
                            .load(SelectedImages.SELECTED_IMAGES.get(position))
                            .apply(requestOptions)
                            .into(holder.image);
                } else {
                    holder.image.setImageBitmap(SelectedImages.decodeBitmap(SelectedImages.SELECTED_IMAGES.get(position)));
                }
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        public void loadImages() {
            // Each pass raises the static BitmapLoader.minimumSampleIndex by one and posts a
            // refresh; once the index reaches the list size, the thread posts one last refresh and
            // exits. Example: an index of 0 with 3 images gives passes that raise it to 1, 2 and
            // 3, then a fourth pass that exits, four messages in all. An index already at or past
            // the size exits after a single message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        Logger2.logInfo(TAG, "Thread loading Bimp.max=" + BitmapLoader.minimumSampleIndex
                                + " ImageListContent.SELECTED_IMAGES.size()" + SelectedImages.SELECTED_IMAGES.size());
                        if (BitmapLoader.minimumSampleIndex >= SelectedImages.SELECTED_IMAGES.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            BitmapLoader.minimumSampleIndex++;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * 发送广播
     */
    private void sendUploadBroadcast(String src, String path) {
        // Nothing is sent once the activity is finishing. The intent carries the uploaded URL as
        // "url" and the original selected path as "src", and setPackage keeps delivery inside this
        // app.
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.setAction(UPLOAD_PIC_ACTION);
            intent.setPackage(getPackageName());
            intent.putExtra("url", path);
            intent.putExtra("src", src);
            sendBroadcast(intent);
        }
    }

    /**
     * Snapshot of the selected paths for the current send; its size is the number of accepted
     * uploads the receiver waits for before submitting.
     */
    private final ArrayList<String>         pendingImagePaths = new ArrayList<>();
    /**
     * URLs of the uploads accepted in the current send, added by the receiver in arrival order and
     * submitted as "imglist".
     */
    private final ArrayList<String>         uploadedUrls = new ArrayList<>();


    @Override
    protected void onActionbarRightClick(View v) {
        // A press while a send is still in progress is ignored. Otherwise the pending paths,
        // uploaded URLs and error flag from any previous send are cleared, so each press starts a
        // fresh batch.
        if (isSending) {
            return;
        }
        // Because resetState runs before validation, a press rejected by a check also leaves
        // isSending false.
        resetState();
        hideKeyboard(etPhone);
        hideKeyboard(etContent);
        // The checks run in order: login, a non-empty phone field, then non-empty content. The
        // first one that fails shows its toast and ends the press before any dialog appears.
        if (!getNanduApplication().isLoggedIn()) {
            showToast(R.string.str_not_login);
            return;
        }

        if (StringUtils.isEmpty(etPhone.getText().toString())) {
            showToast(R.string.str_wrong_mobile_or_email);
            return;
        }

        if (StringUtils.isEmpty(etContent.getText().toString())) {
            showToast(R.string.str_content_null);
            return;
        }

        showProgressDialog(R.string.str_feedback_ing);
        isSending = true;


        if (SelectedImages.SELECTED_IMAGES.size() != 0) {
            // The listener is set on the instance returned by getInstance. Each finished
            // compression uploads its own output, so there is one upload per image.
            ImgCompressor imgCompressor = ImgCompressor.getInstance(this)
                    .setCompressListener(new ImgCompressor.CompressListener() {
                        @Override
                        public void onCompressStart() {
                            Logger2.logInfo(TAG, "onActionbarRightClick:"+"onCompressStart");
                        }

                        @Override
                        public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
                            // After a failure in this batch, any remaining compression results are
                            // dropped without being uploaded.
                            if (!isNoError) {
                                isSending = false;
                                return;
                            }
                            // A null result or a status of 1 counts as a compression failure: the
                            // dialog is closed, the batch is marked failed, sending is unlocked
                            // and a toast is shown.
                            if (imageOutPath == null || imageOutPath.getStatus() == 1) {
                                closeProgressDialog();
                                isNoError = false;
                                isSending = false;
                                Logger2.logInfo(TAG, "onActionbarRightClick:"+"onCompressEnd error:" + imageOutPath
                                        + " imageOutPath.getStatus()="
                                        + (imageOutPath == null ? null : imageOutPath.getStatus()));
                                showToast("压缩图片异常");
                                return;
                            }
                            Logger2.logInfo(TAG, "onActionbarRightClick:"+"onCompressEnd");
                            uploadCompressed(imageOutPath);
                        }
                    });
            // pendingImagePaths is filled before any compress call, so the target count is fixed
            // before the receiver compares. Example: 3 selected images set the target to 3, and
            // the third accepted URL makes uploadedUrls.size() equal 3, which triggers
            // submitBaoLiao.
            pendingImagePaths.addAll(SelectedImages.SELECTED_IMAGES);
            for (int i = 0;i < pendingImagePaths.size() ; i++) {
                // isNoError is checked before each compress call, so no new compression starts
                // once a callback has cleared it.
                if (!isNoError) {
                    closeProgressDialog();
                    Logger2.logInfo(TAG, "onActionbarRightClick:"+"Compress ERROR");
                    break ;
                }
                imgCompressor.compress(pendingImagePaths.get(i));
            }
        } else {
            // With no images the post is submitted directly, with an empty imglist.
            submitBaoLiao();
        }
        Logger2.logInfo(TAG, "onActionbarRightClick:");
    }

    private void resetState() {
        // Called at each send press and from submitBaoLiao's onFinish, so a finished or failed
        // submit leaves the screen ready to send again.
        isNoError = true;
        isSending = false;
        if (pendingImagePaths != null) {
            pendingImagePaths.clear();
        }

        if (uploadedUrls != null) {
            uploadedUrls.clear();
        }
    }

    public void uploadCompressed(final ImgCompressor.CompressResult result) {
        // The upload is skipped when an earlier image in the same batch has already failed.
        if (!isNoError) {
            Logger2.logInfo(TAG, "onActionbarRightClick:"+"StartSend ERROR");
            return;
        }
        RequestParams params = new RequestParams();
        NanDuApplication app = (NanDuApplication) getApplication();
        // The compressed file goes in the "name" multipart field, plus the user token when logged
        // in. If putting the file throws FileNotFoundException, the stack trace is printed and the
        // request is still posted without the file.
        try {
            File file = new File(result.getOutputPath());
            if (file.exists()) {
                Logger2.logInfo(TAG, file.getAbsolutePath());
            }
            params.put("name", file);
            if (app.isLoggedIn()) {
                params.put("token", app.getUserToken());
            }
        } catch (FileNotFoundException e4) {
            e4.printStackTrace();
        }

        NanduClient.post("https://api.app.example/msg.php?m=UploadRes&a=pic", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (!isFinishing()) {
                    String content = "";
                    try {
                        content = new String(response, "utf-8");
                        Logger2.logInfo(TAG, "login content = " + content);
                        SendPicBean sendPicBean = SendPicBean.getBean(content);
                        if (sendPicBean != null) {
                            // Success needs errcode 0 and no earlier failure; the returned URL is
                            // then broadcast with the source path, so the receiver can match it to
                            // pendingImagePaths. Any other parsed response marks the batch failed,
                            // unlocks sending, closes the dialog and shows the server's errmsg.
                            if (sendPicBean.errcode == 0 && isNoError) {
                                sendUploadBroadcast(result.getSourcePath(), sendPicBean.data.imgurl);
                            } else {
                                isNoError = false;
                                isSending = false;
                                closeProgressDialog();
                                showToast(sendPicBean.errmsg);
                            }
                        } else {
                            isNoError = false;
                            isSending = false;
                            closeProgressDialog();
                            showToast(R.string.network_error);
                        }

                    } catch (Exception e) {
                        // A decoding or parsing exception fails the batch in the same way, but
                        // with no toast.
                        isNoError = false;
                        isSending = false;
                        closeProgressDialog();
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                                  Throwable error) {
                if (!isFinishing()) {
                    // A network failure makes the same state changes and shows the network error
                    // toast.
                    closeProgressDialog();
                    isNoError = false;
                    isSending = false;
                    showToast(R.string.network_error);
                    Logger2.logInfo(TAG, "onActionbarRightClick:"+"Send ERROR");
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    super.onFinish();
                }
            }
        });
    }



    private void submitBaoLiao() {
        Logger2.logInfo(TAG, "sendBaoLiao："+locationName);
        RequestParams params = new RequestParams();
        // The token comes from getSavedToken, or is empty when no application object is returned;
        // the device id comes from DeviceIdProvider.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
        // Receivers are sent as JSON only when some list has been set, by the picker or by a
        // reload.
        if (passSourceBeanList != null) {
            params.put("receivers", passSourceBeanList.toJson());
        }
        params.put("mobile", etPhone.getText().toString().trim());
        params.put("summary", etContent.getText().toString().trim());
        // imglist holds the URLs gathered by the receiver, empty when no images were chosen.
        params.put("imglist", uploadedUrls);
        params.put("videourl", "");
        // A location is sent only when the address field has text and a coordinate source exists:
        // picked coordinates with latitude > 0, else the located bean. Here "location" is the
        // field text, not coordinates, while city_for_receivers joins province and city with a
        // comma.
        if (etActivate.getText().toString().trim().length() > 0) {
            if (latitude > 0) {
                params.put("location", etActivate.getText().toString().trim());
                params.put("city_for_receivers", province + "," + city);
            } else if (location != null) {
                params.put("location", etActivate.getText().toString().trim());
                params.put("city_for_receivers", location.getProvince() + "," + location.getCity());
            }
        }
        // 参数中含有 token，不写入日志
        Logger2.logInfo(TAG, "sendBaoLiao params");
        NanduClient.post("https://api.app.example/friends.php?m=Witness&a=sendMsg", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                // onFinish runs after onSuccess or onFailure; it resets the state and closes the
                // dialog, so a failed submit can be tried again.
                super.onFinish();
                if (!isFinishing()) {
                    resetState();
                    closeProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                                  Throwable error) {
                if (!isFinishing()) {
                    Logger2.logInfo(TAG, "sendBaoLiao onFailure = " + error.getMessage());
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (!isFinishing()) {
                    String content = "";
                    try {
                        content = new String(response, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo(TAG, "sendBaoLiao content = " + content);
                    RespBean lzResp = RespBean.getBean(content);

                    // errcode 0 shows a success toast and closes the screen. Otherwise the
                    // server's errmsg is shown, or str_feedback_failed when no bean was parsed.
                    if (lzResp != null && lzResp.errcode == 0) {
                        closeProgressDialog();
                        showToast(R.string.str_feedback_success);
                        finish();
                    } else {
                        showToastWithDefault(lzResp != null ? lzResp.errmsg : null, R.string.str_feedback_failed);
                    }
                }

            }
        });
    }

    private void loadSelectedReceivers() {
        Logger2.logInfo(TAG, "getSources");
        // The request sends the token, the device id and, when available, the coordinates as
        // "lat,lng" plus "province,city". Example: a picked point at 22.5, 114.0 in province P and
        // city C sends "22.5,114.0" and "P,C". Unlike submitBaoLiao, "location" here carries
        // coordinates.
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
        if (latitude > 0) {
            params.put("location", latitude + "," + longitude);
            params.put("city_for_receivers", province + "," + city);
        } else if (location != null) {
            params.put("location", location.getLatitude() + "," + location.getLongitude());
            params.put("city_for_receivers", location.getProvince() + "," + location.getCity());
        }

        NanduClient.post("https://api.app.example/friends.php?m=Witness&a=selectedReceivers", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                // onFinish closes any open progress dialog; it does not touch isSending or the
                // lists.
                super.onFinish();
                if (!isFinishing()) {
                    closeProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                                  Throwable error) {
                if (!isFinishing()) {
                    Logger2.logInfo(TAG, "sendBaoLiao onFailure = " + error.getMessage());
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (!isFinishing()) {
                    String content = "";
                    try {
                        content = new String(response, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo(TAG, "sendBaoLiao content = " + content);
                    PassSourceBeanList reloaded = PassSourceBeanList.getBean(content);

                    // An empty or unparsed receiver list shows the server message, or a default
                    // text, and leaves the source text and the chosen receivers unchanged.
                    if (reloaded != null && reloaded.list != null && reloaded.list.size() > 0) {
                        // A non-empty list replaces the chosen receivers and their label but
                        // leaves hasSelectedSource unchanged.
                        passSourceBeanList = reloaded;
                        tvSource.setText(passSourceBeanList.toString());
                    } else {
                        showToastWithDefault(reloaded != null ? reloaded.errmsg : null,
                                R.string.str_feedback_failed);
                    }
                }

            }
        });
    }

    @Override
    protected void onActionbarLeftClick(View v) {
        // Confirmation is asked for when images were accepted or when the content or phone field
        // has text; the address field is not considered. Confirming finishes the screen, and the
        // negative button has no listener.
        if ((selectPath != null && selectPath.size() != 0) || !StringUtils.isEmpty(etContent.getText().toString()) ||
                !StringUtils.isEmpty(etPhone.getText().toString())) {
            showConfirmDialog("是否退出本次编辑？", "退出", "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the same check and returns true, so the key is not passed on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onActionbarLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        Logger2.logInfo(TAG, "onDestroy ");
        // The static image list and the SelectedImages state are cleared here, so a later instance
        // starts with no selection.
        SelectedImages.SELECTED_IMAGES.clear();
        ImageCleaner.clean();
        SelectedImages.reset();
        if (pendingImagePaths != null) {
            pendingImagePaths.clear();
        }
        if (uploadedUrls != null) {
            uploadedUrls.clear();
        }
        super.onDestroy();
        if (handler != null) {
            // Pending messages from the loading thread are dropped, so none reach the adapter
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (uploadResultReceiver != null) {
            // This pairs with the registration in onCreate.
            unregisterReceiver(uploadResultReceiver);
        }
    }

    private class UploadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logInfo(TAG, "onReceive");
            if (intent != null && !isFinishing()) {
                String action = intent.getAction();
                Logger2.logInfo(TAG, "onReceive:" + action);
                if (UPLOAD_PIC_ACTION.equals(action)) {
                    String path = intent.getStringExtra("url");
                    String src = intent.getStringExtra("src");
                    // Only URLs whose source path belongs to the current batch are added, and the
                    // counts are compared on each broadcast. Submission happens on the broadcast
                    // that makes uploadedUrls match pendingImagePaths in size.
                    if (pendingImagePaths.contains(src)) {
                        uploadedUrls.add(path);
                    }
                    // 所有图片上传完成后提交爆料
                    if (uploadedUrls.size() == pendingImagePaths.size()) {
                        submitBaoLiao();
                    }
                }
            }
        }
    }
}
