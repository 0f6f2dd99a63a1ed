/*
 * Shows a PDF report whose address comes in the "url" extra, using the barteksc PDFView. onCreate
 * takes the last path segment of the url as the file name and loads an existing copy from
 * AppConstants.downloadDir. If there is none, onResume queues a DownloadManager download and keeps
 * its id in the default SharedPreferences under that file name. A completion receiver re-checks
 * the status and then loads the file from the public download folder. While "replystate" is 0 the
 * action bar offers a reply screen, and page-change callbacks keep the current page and the title
 * up to date.
 */
package com.tallario._activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFViewActivity extends BaseActionBarActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener{

    /**
     * Request code used when starting the file picker.
     */
    private static final int REQUEST_PICK_PDF = 42;
    public static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String TAG = PDFViewActivity.class.getSimpleName();
    public static final int REQUEST_PERMISSION_STORAGE = 42042;
    /**
     * Static, and replaced by the "src" extra in initViews. loadPdf opens it as an asset name.
     */
    public static String pdfName = "sample.pdf";
    PDFView pdfView;
    Uri pdfUri;
    /**
     * Zero-based current page, kept by onPageChanged and passed as the default page of every load,
     * so a reload opens at the same page.
     */
    Integer pageNumber = 0;
    String pdfUrl;
    String fileName;
    String reportId;
    int replyState;
    private double lastOffset;
    /**
     * Set by onCreate when no local copy exists. onResume then starts or checks the download.
     */
    private boolean needDownload = false;

    @Override
    protected void onActionbarRightClick(View v) {
        Logger2.logInfo("PDFViewActivity", "onActionbarRightClick()");
        // Acts only while replyState is 0, the state in which initViews shows the write-reply
        // label.
        if (replyState == 0) {
            startComment(reportId);
        }
    }

    void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");

        try {
            startActivityForResult(intent, REQUEST_PICK_PDF);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }

    }

    void showPdf() {
        pdfView.setBackgroundColor(Color.LTGRAY);
        // A file uri, when known, wins over the asset name. The title is set from fileName
        // afterwards.
        if (pdfUri != null) {
            loadPdfFromUri(pdfUri);
        } else {
            loadPdf(pdfName);
        }
        setTitle(fileName);
    }

    /**
     * 方式一：读取pdfName指定的pdf
     */
    private void loadPdf(String n) {
        // fileName takes the given name for the title, while the asset that gets opened is the
        // static pdfName.
        fileName = n;
        pdfView.fromAsset(pdfName)
                .defaultPage(pageNumber.intValue())
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy.BOTH)
                .load();
    }

    /**
     * 方式二：读取具体路径的pdf
     */
    private void loadPdfFromUri(Uri uri) {
        fileName = getFileName(uri);
        // The same builder settings as the asset path: start page, annotations, scroll handle, 10
        // spacing and fit to both width and height.
        pdfView.fromUri(uri)
                .defaultPage(pageNumber.intValue())
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy.BOTH)
                .load();
    }

    public void onFilePicked(int resultCode, Intent data) {
        // Only RESULT_OK replaces pdfUri, so a cancelled pick keeps the document already shown.
        if (resultCode == RESULT_OK) {
            pdfUri = data.getData();
            loadPdfFromUri(pdfUri);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // The title shows a one-based page number, so page 0 of 12 reads "r1.pdf 1 / 12".
        setTitle(String.format("%s %s / %s", fileName, page + 1, pageCount));
    }

    /**
     * Retrieve filename from Uri
     *
     * @return Filename
     */
    public String getFileName(Uri uri) {
        String result = null;
        // Content uris are asked for their display name, and the cursor is closed in finally. Any
        // other scheme, or a missing name, falls back to the last path segment, so ".../r1.pdf"
        // gives "r1.pdf".
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void loadComplete(int page) {
        // Logs the document title, then walks the table of contents.
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Logger2.logDebug(TAG, "title = " + meta.getTitle());

        List<PdfDocument.Bookmark> tableOfContents = pdfView.getTableOfContents();
        printBookmarks(tableOfContents, "-");

    }

    public void printBookmarks(List<PdfDocument.Bookmark> tree, String sep) {
        // Depth first: each nested level gets one more dash in sep, and only bookmarks with
        // children lead deeper.
        for (PdfDocument.Bookmark b : tree) {

            if (b.hasChildren()) {
                printBookmarks(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked before the picker opens.
        if (requestCode == REQUEST_PERMISSION_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        }
    }

    /**
     * Static preference key, replaced by the file name in onResume, so each report file keeps its
     * own stored download id.
     */
    private static String downloadKey = "downloadId";
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 and is only logged. The status query uses the id kept in preferences,
            // not this one.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Logger2.logInfo("PDFViewActivity", downloadId + "");
            queryDownloadStatus();
        }
    };
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are set before the base setup runs.
        Intent intent = getIntent();
        pdfUrl = intent.getStringExtra("url");
        reportId = intent.getStringExtra("reportid");
        replyState = intent.getIntExtra("replystate", 0);
        super.onCreate(savedInstanceState);
        Logger2.logInfo("PDFViewActivity", "onCreate");
        Logger2.logDebug("PDFViewActivity", "接收url:" + pdfUrl);
        // The file name is the last url segment, so ".../reports/r1.pdf" gives "r1.pdf". Split
        // drops trailing empty parts, so "a/b/" gives "b".
        String[] strings = pdfUrl.split("/");
        fileName = strings[strings.length - 1];
        Logger2.logDebug("PDFViewActivity", "pdf文件名：" + fileName);
        File file = new File(AppConstants.downloadDir, fileName);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // A local copy is shown at once. Without one, the download is left to onResume.
        if (file.exists()) {
            Logger2.logDebug("PDFViewActivity", "报告已经存在！" + file.getPath());
            pdfUri = Uri.fromFile(file);
            loadPdfFromUri(pdfUri);
            pdfView.setVisibility(View.VISIBLE);
        } else {
            needDownload = true;
        }
    }

    protected void startComment(String replyReportId) {
        Logger2.logDebug("PDFViewActivity", "startComment==" + replyReportId);
        Intent intent = new Intent(this, ZhiKuReplyActivity.class);
        intent.putExtra("reportid", replyReportId);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        if (replyState == 0) {
            setRightText(R.string.str_zhiku_writereply);
            rightText.setTextColor(getResources().getColor(R.color.actionbar_bg));
        } else {
            rightText.setText("已评价");
            rightText.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
        }

        // Looked up here and again in onCreate after super returns.
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfName = getIntent().getStringExtra("src");
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Logger2.logDebug(TAG, "Cannot load page " + page);
    }


    @Override
    int getLayoutId() {
        return R.layout.activity_pdfview;
    }

    protected void startDownload() {
        // A stored id means this file was already queued, so only its status is checked instead of
        // queueing it again.
        if (!prefs.contains(downloadKey)) {
            Logger2.logDebug("PDFViewActivity", "开始下载url：" + pdfUrl);
            Uri uri = Uri.parse(pdfUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the url's extension, so ".pdf" maps to "application/pdf".
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(pdfUrl));
            request.setMimeType(mimeType);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDescription("报告正在下载");
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir("/download/", fileName);
            request.setTitle("报告");
            long downloadId = downloadManager.enqueue(request);
            // commit writes the id before returning, so a later status query in this activity can
            // find it.
            prefs.edit().putLong(downloadKey, downloadId).commit();
        } else {
            Logger2.logDebug("PDFViewActivity", "下载已经开始，检查状态");
            queryDownloadStatus();
        }
        // Registered on both paths. onPause unregisters it, and the next resume registers it
        // again.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void queryDownloadStatus() {

        DownloadManager.Query query = new DownloadManager.Query();
        // Filters by the stored id, or by 0 when none is stored.
        query.setFilterById(prefs.getLong(downloadKey, 0));
        Cursor c = downloadManager.query(query);
        // An empty cursor, such as for an unknown id, leaves everything unchanged.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Logger2.logInfo("PDFViewActivity", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Logger2.logInfo("PDFViewActivity", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Logger2.logInfo("PDFViewActivity", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger2.logInfo("PDFViewActivity", "下载完成");
                    // Rebuilds the path in the same "/download" folder the request named as its
                    // destination.
                    String folder = Environment.getExternalStorageDirectory() + "/download";
                    pdfUri = Uri.fromFile(new File(folder, fileName));
                    Logger2.logDebug("PDFViewActivity", pdfUri.toString());
                    loadPdfFromUri(pdfUri);
                    pdfView.setVisibility(View.VISIBLE);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Logger2.logInfo("PDFViewActivity", "STATUS_FAILED");
                    downloadManager.remove(prefs.getLong(downloadKey, 0));
                    // Only this download id is removed, so a retry starts a fresh download.
                    prefs.edit().remove(downloadKey).commit();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when no local copy existed at onCreate. Every resume repeats startDownload, which
        // either queues the download or re-checks it.
        if (needDownload) {
            try {
                Logger2.logDebug("PDFViewActivity", "报告不存在,需要下载！");

                downloadKey = fileName;

                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                startDownload();


            } catch (Exception e) {
                e.printStackTrace();
                // Any setup failure is shown to the user as a long toast with the exception
                // message.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is registered only when a download was started or checked, so this call
            // can fail.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            // an unregistered receiver is expected here, anything else is rethrown
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

}
