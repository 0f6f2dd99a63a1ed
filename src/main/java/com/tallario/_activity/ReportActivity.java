/*
 * Lets the user report the page whose address arrives in the "url" extra. They tick one or more
 * reasons in a list. Ticking "其他" adds a footer with an explanation box and an image grid. Tapping
 * the action bar's right button submits the report. Without images, sendReport posts at once. With
 * images, each picture is compressed and uploaded. Every upload result comes back as an app-local
 * broadcast tagged with this instance's random key. ReportReceiver collects the returned URLs and
 * calls sendReport once their count equals the number of pending paths. The uploadOk and
 * isSubmitting flags, the two path lists, and the static SelectedImages.paths list are the state
 * these steps share.
 */
package com.tallario._activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.ReportBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario.adapter.BaseListAdapter;
import com.tallario.adapter.PublishImageAdapter;
import com.tallario.adapter.ReportListAdapter;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cz.msebera.android.httpclient.Header;

public class ReportActivity extends BaseActionBarActivity
{
    private final String TAG = this.getClass().getName();

    /**
     * One bean per entry of reasonNames, in the same order. state 0 means not selected and 1 means
     * selected, and the click listener changes it in place.
     */
    private List<ReportBean> reportBeans;

    private ReportListAdapter reasonAdapter;

    private ListView listView;

    /**
     * Sent unchanged as the "source" parameter of the report. It is null when the starting intent
     * has no "url" extra.
     */
    private String reportUrl;

    /**
     * Inflated once and then added to or removed from the list as "其他" is toggled. explainEditText
     * and the image grid live inside it, so both exist even while the footer is hidden.
     */
    private View footerView;

    private EditText explainEditText;

    private GridView imageGridView;

    private PublishImageAdapter imageGridAdapter;

    private ReportReceiver reportReceiver = null;

    /**
     * Names in the order they were ticked, later comma-joined as "reason". A name is added only on
     * a 0 to 1 change, so it cannot appear twice; for example, ticking "广告" then "疑似抄袭" sends
     * "广告,疑似抄袭".
     */
    private List<String> selectedReasons = new ArrayList<>();

    private String[] reasonNames = { "广告", "重复，旧闻", "与事实不符", "标题夸张、标题党", "疑似抄袭", "内容排版问题", "其他" };

    /**
     * The image selector and the gallery both use this code, so onActivityResult handles their
     * results the same way.
     */
    private final static int REQUEST_CODE_SELECT_IMAGE = 0x100;

    /**
     * The last list returned by a picker, passed back as the initial selection. It is replaced by
     * the result extra, so it can become null.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<String>();

    private final String picUploadAction = "action_broad_cast_report_up_pic";

    /**
     * A fresh random key per activity instance. The receiver only counts broadcasts carrying it,
     * which keeps uploads started by another instance out of this report.
     */
    private final String picUploadKey = UUID.randomUUID().toString();

    /**
     * Filled with every selected path before compression starts. Its size is the target count that
     * triggers sendReport.
     */
    private final ArrayList<String> pendingPicPaths = new ArrayList<String>();//等待图片将被上传的

    private final ArrayList<String> uploadedPicUrls = new ArrayList<String>();//图片上传上来的

    /**
     * Cleared on the first compression or upload failure. Compress and upload callbacks check it
     * and stop instead of continuing a failed submission.
     */
    private boolean uploadOk = true;

    /**
     * Set while a submission is running so a second tap on submit is ignored.
     */
    private boolean isSubmitting = false;

    @Override
    int getLayoutId()
    {
        return R.layout.activity_report;
    }

    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);

        ShareStatistics.recordEvent(context, "ReportActivity_visit");

        reportUrl = getIntent().getStringExtra("url");

        // Registered here and unregistered in onDestroy. Upload results reach the activity only
        // while this receiver is registered.
        reportReceiver = new ReportReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(picUploadAction);
        registerReceiver(reportReceiver, intentFilter);
    }

    @Override
    public void onResume()
    {
        Logger2.logInfo("ReportActivity", "onResume");
        // Reloads the grid so it shows the current contents of SelectedImages.paths after
        // returning from the picker or gallery. It uses the adapter created in initImageGrid.
        imageGridAdapter.reload();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        Logger2.logInfo("ReportActivity", "onPause");

        super.onPause();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        initActionBar();

        // Must run before setListeners, because the listeners are attached to reasonAdapter and
        // imageGridView, which are created here.
        initListView();

        setListeners();
    }

    private void initListView()
    {
        listView = (ListView) findViewById(R.id.listview);

        listView.addHeaderView(createHeaderView());

        // The footer is inflated against the list for its layout params but not attached. It is
        // only attached when "其他" is selected.
        footerView = LayoutInflater.from(context).inflate(R.layout.item_nd_report_foot, listView, false);

        // Has to follow the footer inflation, since the grid and edit text are looked up inside
        // footerView. initReportBeans must run before the adapter is built from reportBeans.
        initImageGrid();

        initReportBeans();

        reasonAdapter = new ReportListAdapter(reportBeans, this);

        listView.setAdapter(reasonAdapter);
    }

    private View createHeaderView()
    {
        TextView headerView = new TextView(context);

        headerView.setText("请选择原因（可多选）");
        headerView.setTextColor(Color.parseColor("#999999"));
        headerView.setTextSize(12);
        // These padding values are raw pixels, not dp.
        headerView.setPadding(30, 30, 30, 30);
        headerView.setClickable(false);

        return headerView;
    }

    private void initImageGrid()
    {
        explainEditText = (EditText) footerView.findViewById(R.id.etContent);
        imageGridView = (GridView) footerView.findViewById(R.id.noScrollgridview);
        //设置GrideView列表项的背景为透明   去掉GrideView单击时的背景颜色
        imageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter is given the static SelectedImages.paths list, so writes to that list in
        // onActivityResult appear after the next reload.
        imageGridAdapter = new PublishImageAdapter(SelectedImages.paths, this);
        imageGridView.setAdapter(imageGridAdapter);
        imageGridAdapter.reload();
    }

    private void setListeners()
    {
        reasonAdapter.setOnItemChildClickListener(new BaseListAdapter.OnItemChildClickListener()
        {

            @Override
            public void onItemChildClick(int pos, View view, ViewGroup parent)
            {
                // 切换前的选中状态
                int state = reportBeans.get(pos).state;
                // Only states 0 and 1 are toggled; any other value leaves the bean and
                // selectedReasons unchanged.
                switch (state)
                {
                case 0:
                    reportBeans.get(pos).state = 1;
                    selectedReasons.add(reportBeans.get(pos).name);
                    break;
                case 1:
                    reportBeans.get(pos).state = 0;
                    selectedReasons.remove(reportBeans.get(pos).name);
                    break;
                }

                // Hands the mutated list back to the adapter so the row shows its new state.
                reasonAdapter.setItems(reportBeans);

                // Uses the state from before the toggle: "其他" going from 0 to 1 shows the footer,
                // and going from 1 to 0 hides it. Text typed into the explanation box stays there
                // after hiding and is still sent by sendReport.
                if (reportBeans.get(pos).name.equals("其他") && state == 0)
                {
                    listView.addFooterView(footerView);
                }
                else if (reportBeans.get(pos).name.equals("其他") && state == 1)
                {
                    listView.removeFooterView(footerView);
                }
            }
        });

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // The cell whose index equals the number of selected images is the add cell and
                // opens the selector. Any other index opens the gallery at that image.
                if (arg2 == SelectedImages.paths.size())
                {//添加
                    Intent intent = new Intent(ReportActivity.this, ImagesSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("selector_show_camera", true);
                    // 最大图片选择数量
                    intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
                    // 100 * 1000 = 100000 bytes.
                    intent.putExtra("selector_min_image_size", 100 * 1000); // 100k
                    // 默认选择
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
                }
                else
                {
                    Intent intent = new Intent(ReportActivity.this, GalleryActivity.class);
                    Logger2.logInfo("ReportActivity", "----------GalleryActivity");
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
                    intent.putExtra("type", "1");
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
                }
            }
        });
    }

    private void initReportBeans()
    {
        reportBeans = new ArrayList<>();
        // Every reason starts unselected, matching the empty selectedReasons list.
        for (int i = 0; i < reasonNames.length; i++)
        {
            ReportBean bean = new ReportBean();
            bean.name = reasonNames[i];
            bean.state = 0;

            reportBeans.add(bean);
        }

    }

    private void initActionBar()
    {
        // Any exception during action bar setup is printed and ignored, so the screen still opens.
        try
        {
            setActionbarBackground(R.color.actionbar_bg3);
            setActionbarLeftDrawable(R.drawable.ico50_arrow);
            setLeftText(R.string.str_report, "ReportActivity");

            setRightText(R.string.str_submit);
            rightLayout.setBackgroundResource(R.color.actionbar_bg);
            rightText.setTextColor(getResources().getColor(R.color.white));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logInfo("ReportActivity", "onActivityResult requestCode=:" + requestCode);
        switch (requestCode)
        {
        case REQUEST_CODE_SELECT_IMAGE:
            if (resultCode == RESULT_OK)
            {
                // Replaces the remembered selection with the picker's result, which may be null.
                selectedImagePaths = data.getStringArrayListExtra("selector_results");

                if (selectedImagePaths != null)
                {
                    //添加了图片
                    SelectedImages.paths.clear();
                    SelectedImages.paths.addAll(selectedImagePaths);
                    LinearLayout.LayoutParams laParams;
                    // Grid height in dp grows with the number of images. Fewer than 4 gives 75, 4
                    // to 7 gives 150, and 8 or more gives 225; for example, 5 images give 75 * 2 =
                    // 150 dp, which dip2px converts to pixels.
                    int n = 75;
                    if (SelectedImages.paths.size() < 4)
                    {
                        n = 75;
                    }
                    else if (SelectedImages.paths.size() < 8)
                    {
                        n = 75 * 2;
                    }
                    else
                    {
                        n = 75 * 3;
                    }
                    laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, n));
                    // 10 dp margin on every side of the grid.
                    int v = DensityUtil.dip2px(this, 10f);
                    laParams.setMargins(v, v, v, v);
                    imageGridView.setLayoutParams(laParams);
                    Logger2.logInfo("ReportActivity", "onActivityResult:" + selectedImagePaths.size());

                }
            }
            else if (resultCode == RESULT_CANCELED)
            { // 用户取消了图片选择
                // On cancel, SelectedImages.paths is rebuilt from the last selection returned, or
                // cleared if no selection was ever returned.
                if (selectedImagePaths == null)
                {
                    SelectedImages.paths.clear();
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("Totally %d images selected:",
                            selectedImagePaths.size())).append("\n");
                    SelectedImages.paths.clear();
                    for (String result : selectedImagePaths)
                    {
                        sb.append(result).append("\n");
                        SelectedImages.paths.add(result);
                    }

                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActionbarRightClick(View view)
    {
        // A tap while a submission is still in progress is ignored. Otherwise resetState clears
        // the lists and flags left by the previous attempt before a new one starts.
        if (isSubmitting)
        {
            return;
        }
        // Clears the lists and flags from any previous attempt before pendingPicPaths is filled
        // again below.
        resetState();
        hideKeyboard(explainEditText);
        showProgressDialog(R.string.str_report_ing);
        isSubmitting = true;
        if (SelectedImages.paths.size() != 0)
        {
            //带图片的举报：先压缩图片，再逐张上传
            ImgCompressor compressor = ImgCompressor.getInstance(this).setCompressListener(new ImgCompressor.CompressListener()
            {
                @Override
                public void onCompressStart()
                {
                    Logger2.logInfo("ReportActivity", "onActionbarRightClick:onCompressStart");
                }

                @Override
                public void onCompressEnd(ImgCompressor.CompressResult imageOutPath)
                {
                    // Once an earlier step has failed, later compression results are dropped.
                    if (!uploadOk)
                    {
                        isSubmitting = false;
                        return;
                    }
                    // A null result or status 1 counts as a compression failure and aborts the
                    // whole submission.
                    if (imageOutPath == null || imageOutPath.getStatus() == 1)
                    {
                        closeProgressDialog();
                        uploadOk = false;
                        isSubmitting = false;
                        Logger2.logInfo("ReportActivity", "onActionbarRightClick:onCompressEnd error:" + imageOutPath
                                + " imageOutPath.getStatus()="
                                + (imageOutPath != null ? String.valueOf(imageOutPath.getStatus()) : "null"));
                        showToast("压缩图片异常");
                        return;
                    }
                    Logger2.logInfo("ReportActivity", "onActionbarRightClick:onCompressEnd");
                    uploadCompressedPic(imageOutPath);
                }
            });
            // The full target list is in place before any upload can finish. The receiver compares
            // against its size, so filling it later could trigger sendReport too early.
            pendingPicPaths.addAll(SelectedImages.paths);
            for (int i = 0; i < pendingPicPaths.size(); i++)
            {
                // Stops starting further compressions once a failure has already cleared uploadOk.
                if (!uploadOk)
                {
                    closeProgressDialog();
                    Logger2.logInfo("ReportActivity", "onActionbarRightClick:Compress ERROR");
                    break;
                }
                compressor.compress(pendingPicPaths.get(i));
            }
        }
        else
        {
            sendReport();
        }
        Logger2.logInfo("ReportActivity", "onActionbarRightClick:");
    }

    private void uploadCompressedPic(final ImgCompressor.CompressResult result)
    {
        if (!uploadOk)
        {
            Logger2.logInfo("ReportActivity", "onActionbarRightClick:StartSend ERROR");
            return;
        }

        RequestParams paramsOne = new RequestParams();

        NanDuApplication application = (NanDuApplication) getApplication();

        try
        {
            // The compressed output is sent as the multipart field "name". The token is only added
            // for a logged-in user.
            File fOroginFile = new File(result.getOutputPath());
            if (fOroginFile.exists())
            {
                Logger2.logInfo("ReportActivity", "" + fOroginFile.getAbsolutePath());
            }
            paramsOne.put("name", fOroginFile);

            if (application.isLoggedIn())
            {
                paramsOne.put("token", application.getUserToken());
            }
        }
        catch (FileNotFoundException e2)
        {
            e2.printStackTrace();
        }
        NanduClient.post("https://api.newsapp.example/msg.php?m=UploadRes&a=pic", paramsOne, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Skips all handling once the activity is finishing, so no dialog or toast is
                // shown on a closing screen.
                if (!isFinishing())
                {
                    String resultValue = null;
                    try
                    {
                        resultValue = new String(responseBody, "utf-8");
                        Logger2.logInfo("ReportActivity", "login content = " + resultValue);
                        SendPicBean bean = SendPicBean.getBean(resultValue);
                        if (bean != null)
                        {
                            // A non-zero errcode, or a failure elsewhere in the meantime, ends the
                            // submission and shows the server's message.
                            if (bean.errcode != 0 || !uploadOk)
                            {
                                uploadOk = false;
                                isSubmitting = false;
                                closeProgressDialog();
                                showToast(bean.errmsg);
                                return;
                            }

                            // Reports success by broadcast rather than by updating the list
                            // directly. The source path lets the receiver match the result against
                            // pendingPicPaths.
                            broadcastPicUploaded(result.getSourcePath(), bean.data.imgurl);
                        }
                        else
                        {
                            uploadOk = false;
                            isSubmitting = false;
                            closeProgressDialog();
                            showToast(R.string.str_report_failed);
                        }
                    }
                    catch (Exception e1)
                    {
                        uploadOk = false;
                        isSubmitting = false;
                        closeProgressDialog();
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (!isFinishing())
                {
                    closeProgressDialog();
                    uploadOk = false;
                    isSubmitting = false;
                    showToast(R.string.network_error);
                    Logger2.logInfo("ReportActivity", "onActionbarRightClick:Send ERROR");
                }
            }

            @Override
            public void onFinish()
            {
                if (!isFinishing())
                {
                    super.onFinish();
                }
            }
        });
    }

    private void broadcastPicUploaded(String source, String targetUrl)
    {
        if (!isFinishing())
        {
            Intent intent = new Intent();
            intent.setAction(picUploadAction);
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("key", picUploadKey);
            intent.putExtra("url", targetUrl);
            intent.putExtra("src", source);
            sendBroadcast(intent);
        }
    }

    /**
     * Joins items with commas and no trailing comma, so ["a","b","c"] gives "a,b,c" and an empty
     * list gives "".
     */
    public String joinStrings(List<String> list)
    {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < list.size(); i++)
        {
            stringBuffer.append(list.get(i).toString());
            if (i < list.size() - 1)
            {
                stringBuffer.append(",");
            }
        }

        return stringBuffer.toString();
    }

    private void sendReport()
    {
        Logger2.logInfo("ReportActivity", "sendReport");
        RequestParams params = new RequestParams();
        // Uses the saved token when the application object is available, otherwise an empty token.
        if (getNanduApplication() != null)
        {
            params.put("token", getNanduApplication().getSavedToken());
        }
        else
        {
            params.put("token", "");
        }
        // Image URLs appear in the order their broadcasts arrived, which need not be the selection
        // order.
        params.put("titleimg", joinStrings(uploadedPicUrls));
        params.put("reason", joinStrings(selectedReasons));
        params.put("explain", explainEditText.getText().toString());
        params.put("source", reportUrl);

        NanduClient.post("https://api.newsapp.example/friends.php?m=Report&a=index", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (!isFinishing())
                {
                    String content = "";
                    try
                    {
                        content = new String(responseBody, "UTF-8");
                    }
                    catch (Exception e)
                    {
                    }

                    Logger2.logInfo("ReportActivity", "sendReport content = " + content);
                    RespBean data = RespBean.getBean(content);
                    // On a server error only a toast is shown here. onFinish then resets the flags
                    // and closes the dialog, so the user can submit again.
                    if (data == null || data.errcode != 0)
                    {
                        showToastWithDefault(data != null ? data.errmsg : null, R.string.str_report_failed);
                        return;
                    }
                    closeProgressDialog();
                    showToast(R.string.str_report_success);
                    // After finish() the onFinish callback sees isFinishing and skips its reset.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (!isFinishing())
                {
                    Logger2.logInfo("ReportActivity", "sendReport onFailure = " + error.getMessage());
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onFinish()
            {
                // Runs after both success and failure. Resetting here clears isSubmitting so a
                // failed report can be retried.
                super.onFinish();
                if (isFinishing())
                {
                    return;
                }

                resetState();
                closeProgressDialog();
            }
        });

    }

    /**
     * Called at the start of each submission and after the report request ends. It brings the
     * flags back to their idle values and empties both upload lists.
     */
    private void resetState()
    {
        uploadOk = true;
        isSubmitting = false;
        if (pendingPicPaths != null)
        {
            pendingPicPaths.clear();
        }
        if (uploadedPicUrls != null)
        {
            uploadedPicUrls.clear();
        }
    }

    @Override
    protected void onDestroy()
    {
        Logger2.logInfo("ReportActivity", "onDestroy ");
        // The selection list is static, so it is cleared here so that the next report screen
        // starts with no images.
        SelectedImages.paths.clear();
        ImageCleaner.clean();
        SelectedImages.reset();

        if (pendingPicPaths != null)
        {
            pendingPicPaths.clear();
        }
        if (uploadedPicUrls != null)
        {
            uploadedPicUrls.clear();
        }

        super.onDestroy();

        // Drops any pending messages on the grid adapter's handler so none run against this
        // destroyed activity.
        if (imageGridAdapter.handler != null)
        {
            imageGridAdapter.handler.removeCallbacksAndMessages(null);
        }

        if (reportReceiver != null)
        {
            unregisterReceiver(reportReceiver);
        }
    }

    private class ReportReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger2.logInfo("ReportActivity", "onReceive");
            // Ignores broadcasts that arrive after the activity has started finishing.
            if (intent == null || isFinishing())
            {
                return;
            }
            String action = intent.getAction();
            Logger2.logInfo("ReportActivity", "onReceive:" + action);
            // Both the action and this instance's key must match before a URL is counted.
            if (picUploadAction.equals(action) && picUploadKey.equals(intent.getStringExtra("key")))
            {
                String targetUrl = intent.getStringExtra("url");
                String srcUrl = intent.getStringExtra("src");
                // Only URLs whose source path is in pendingPicPaths are counted. With 3 pending
                // images, the third matching broadcast makes the sizes 3 and 3, which sends the
                // report.
                if (pendingPicPaths.contains(srcUrl))
                {
                    uploadedPicUrls.add(targetUrl);
                }
                if (uploadedPicUrls.size() == pendingPicPaths.size())
                {
                    sendReport();
                }
            }
        }
    }

}
