/*
 * Lets the user pick up to a set number of images from the media store, grouped by folder, and
 * returns the chosen paths as the activity result. initViews copies limits and the starting
 * selection from the intent into SelectorConfig and SelectedImages, which are static and shared
 * with the adapters, then asks for the read permission and loads. Loading queries the media store
 * on a background thread and publishes the folders into ImageCleaner on the UI thread. Clicks
 * toggle paths in SelectedImages; Done, or a successful camera shot, returns the list.
 */
package com.tallario._activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.imageselector.DividerDecoration;
import com.tallario.imageselector.FolderAdapter;
import com.tallario.imageselector.FolderSelectListener;
import com.tallario.imageselector.ImageAdapter;
import com.tallario.imageselector.ImageSelectListener;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.imageselector.model.FolderItem;
import com.tallario.imageselector.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片：按文件夹列出手机里的图片，多选后把路径放在 selector_results 里返回
 */
public class ImagesSelectorActivity extends BaseActivity implements ImageSelectListener, FolderSelectListener {
    private static final String TAG = "ImagesSelectorActivity";
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private RecyclerView folderList;
    private TextView folderText;
    private TextView doneText;
    private String cameraPath;

    @Override
    int getLayoutId() {
        return R.layout.activity_images_selector;
    }

    @Override
    void initViews() {
        Intent intent = getIntent();
        // Each extra falls back to the current static value, so a setting from an earlier launch
        // carries over when an extra is absent.
        SelectorConfig.maxImageNumber = intent.getIntExtra(SelectorConfig.MAX_NUMBER_KEY, SelectorConfig.maxImageNumber);
        SelectorConfig.MIN_IMAGE_SIZE = intent.getIntExtra(SelectorConfig.MIN_IMAGE_SIZE_KEY, SelectorConfig.MIN_IMAGE_SIZE);
        SelectorConfig.SHOW_CAMERA = intent.getBooleanExtra(SelectorConfig.SHOW_CAMERA_KEY, SelectorConfig.SHOW_CAMERA);
        ArrayList<String> initial = intent.getStringArrayListExtra(SelectorConfig.INITIAL_SELECTED_KEY);
        // Both selection stores are static and outlive the activity, so they are cleared before
        // the new starting list goes in.
        SelectorConfig.SELECTED_LIST.clear();
        SelectedImages.paths.clear();
        if (initial != null) {
            SelectorConfig.SELECTED_LIST.addAll(initial);
            for (String path : initial) {
                // Skips duplicates: a starting list [a, a, b] gives paths [a, b], while
                // SELECTED_LIST keeps all three.
                if (!SelectedImages.contains(path)) {
                    SelectedImages.paths.add(path);
                }
            }
        }

        RecyclerView imageList = (RecyclerView) findViewById(R.id.selector_image_list);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapters hold ImageCleaner's shared lists, which loadImages fills in place, so a
        // notify is all they need afterwards.
        imageAdapter = new ImageAdapter(ImageCleaner.images, this);
        imageList.setAdapter(imageAdapter);

        folderList = (RecyclerView) findViewById(R.id.selector_folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL, R.drawable.activity_shape_line_gray));
        folderAdapter = new FolderAdapter(ImageCleaner.folders, this);
        folderList.setAdapter(folderAdapter);

        folderText = (TextView) findViewById(R.id.selector_folder);
        folderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the folder name opens or shuts the folder list.
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        doneText = (TextView) findViewById(R.id.selector_done);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResults();
            }
        });
        findViewById(R.id.selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateDoneText();

        // Android 13 and later use the image-only media permission; older versions need read
        // external storage.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            showToast(R.string.selector_no_permission);
            finish();
        }
    }

    private void loadImages() {
        // The query runs off the UI thread; only the hand-off below touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FolderItem> folders = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the query ran; the results are then
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        ImageCleaner.folders.clear();
                        ImageCleaner.folders.addAll(folders);
                        // Index 0 always exists, since queryFolders adds the All images entry
                        // first even when nothing is found.
                        ImageCleaner.selectFolder(folders.get(0), 0);
                        folderText.setText(folders.get(0).name);
                        folderAdapter.notifyDataSetChanged();
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * 第一个是“所有图片”，其后每个目录一个，图片按添加时间从新到旧，小于 MIN_IMAGE_SIZE 的不要
     */
    private List<FolderItem> queryFolders() {
        List<FolderItem> folders = new ArrayList<FolderItem>();
        // Path and cover stay empty until the first image is found.
        FolderItem all = new FolderItem(getString(R.string.selector_all_images), "", "");
        folders.add(all);
        Map<String, FolderItem> folderMap = new HashMap<String, FolderItem>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + " > ?", new String[]{String.valueOf(SelectorConfig.MIN_IMAGE_SIZE)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return folders;
        }
        try {
            // The query asks for one column, the file path, hence index 0.
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                ImageItem item = new ImageItem(path);
                // Rows come newest first, so the newest image becomes the All images cover.
                if (all.images.isEmpty()) {
                    all.coverPath = path;
                }
                all.images.add(item);
                File dir = new File(path).getParentFile();
                // A path with no parent folder is grouped under "/".
                String dirPath = dir == null ? "/" : dir.getAbsolutePath();
                // Folders are keyed by absolute parent path, so two folders with the same name in
                // different places stay apart; each joins the list when first seen, in order of
                // its newest image.
                FolderItem folder = folderMap.get(dirPath);
                if (folder == null) {
                    folder = new FolderItem(dir == null ? "/" : dir.getName(), dirPath, path);
                    folderMap.put(dirPath, folder);
                    folders.add(folder);
                }
                folder.images.add(item);
            }
        } finally {
            // Closed in finally so an exception while reading does not leave the cursor open.
            cursor.close();
        }
        // folders.size() - 1 leaves out the All images entry.
        Logger2.logInfo(TAG, "queryFolders: " + all.images.size() + " images in " + (folders.size() - 1) + " folders");
        return folders;
    }

    @Override
    public void onFolderSelected(FolderItem folder) {
        folderText.setText(folder.name);
        // Hides the folder list after a choice and redraws the grid.
        folderList.setVisibility(View.GONE);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageClick(ImageItem imageItem) {
        if (imageItem.isCamera()) {
            openCamera();
            return;
        }
        // A selected image can always be unselected; a new one is added only under the limit. With
        // a limit of 9 and 9 chosen, a tenth sets maxReached instead.
        if (SelectedImages.contains(imageItem.path) || SelectedImages.paths.size() < SelectorConfig.maxImageNumber) {
            SelectedImages.toggle(imageItem.path);
        } else {
            SelectedImages.maxReached = true;
        }
        imageAdapter.notifyDataSetChanged();
        // Called directly so the limit message and Done text update after every click.
        onImageCheck(imageItem);
    }

    @Override
    public void onImageCheck(ImageItem imageItem) {
        if (SelectedImages.maxReached) {
            // Cleared before the message so it shows once per refused click.
            SelectedImages.maxReached = false;
            showToast(getString(R.string.selector_max_reached, SelectorConfig.maxImageNumber));
        }
        updateDoneText();
    }

    private void updateDoneText() {
        // Fills the selected count and the limit into the selector_done text, such as 3 and 9.
        doneText.setText(getString(R.string.selector_done, SelectedImages.paths.size(), SelectorConfig.maxImageNumber));
    }

    private void returnResults() {
        Intent data = new Intent();
        // A copy of the static list, so later changes to SelectedImages do not touch the result.
        data.putStringArrayListExtra(SelectorConfig.RESULTS_KEY, new ArrayList<String>(SelectedImages.paths));
        setResult(RESULT_OK, data);
        finish();
    }

    private void openCamera() {
        // Checked before launching, since the new photo is later added without the limit check in
        // onImageClick.
        if (SelectedImages.paths.size() >= SelectorConfig.maxImageNumber) {
            showToast(getString(R.string.selector_max_reached, SelectorConfig.maxImageNumber));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond time in the name gives each shot its own file.
        File file = new File(AppConstants.cameraDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // Kept so onActivityResult can find the file the camera wrote.
        cameraPath = file.getAbsolutePath();
        // Above API 23 a FileProvider content URI is passed with read and write grants; up to 23 a
        // file URI is used.
        if (Build.VERSION.SDK_INT > 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, AppConstants.fileProviderAuthority, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.str_not_support);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK
                && cameraPath != null && new File(cameraPath).exists()) {
            SelectedImages.paths.add(cameraPath);
            returnResults();
        }
    }
}
