/*
 * Downloads a URL over OkHttp on its background thread into the app's download directory, naming
 * the file after the URL's last path segment. One shared instance holds the client and a cancelled
 * flag. cancel sets the flag, the copy loop checks it after each read, and cleanup deletes the
 * partial file and resets the flag. Progress, success, failure and cancel are reported through
 * DownloadListener2 on OkHttp's callback thread.
 */
package com.tallario.download;

import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.tallario.common.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {
    private static FileDownloader instance;
    private final OkHttpClient client;
    /**
     * Shared by every download on this instance; download resets it to false when a new transfer
     * starts.
     */
    private boolean cancelled = false;

    private FileDownloader() {
        client = new OkHttpClient();
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void cancel() {
        cancelled = true;
    }

    public void download(final String url, String fileName, final DownloadListener2 listener) {
        cancelled = false;
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Failure is reported first, then any file left at the target path is deleted;
                // errors during that cleanup are swallowed.
                listener.onFailure2();  //请求网络或者连接失败时执行该方法
                try {
                    String downlaodDir = getDownloadDir();
                    File file = new File(downlaodDir, fileNameFromUrl(url));
                    if (file != null && file.exists()) {
                        file.delete();  //删除请求异常文件
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buff = new byte[2048];
                FileOutputStream fos = null;
                String downloadDir = getDownloadDir();
                File outputFile = null;
                // A non-successful response has its body closed and is reported as failure before
                // any output file is opened.
                if (!response.isSuccessful()) {
                    response.body().close();
                    listener.onFailure2();
                    return;
                }
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    // An existing file with the same name is overwritten.
                    outputFile = new File(downloadDir, fileNameFromUrl(url));
                    fos = new FileOutputStream(outputFile);
                    long read = 0;
                    while (true) {
                        int len = is.read(buff);
                        if (len == -1) break;
                        // The flag is checked after a read but before the write, so the chunk just
                        // read is dropped and onCancel fires once.
                        if (cancelled) {
                            listener.onCancel();
                            break;
                        }
                        fos.write(buff, 0, len);
                        read += len;
                        // Percent of contentLength, truncated: 1024 of 4096 bytes gives 25.
                        listener.onProgress((int) (read * 1f / total * 100));  //强转 进度%
                    }
                    if (!cancelled) {   //下载完成未取消
                        fos.flush();
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    // Any exception during the copy, including a write error, is reported as
                    // failure; the partial file is kept unless the cancelled flag is set.
                    listener.onFailure2();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignore) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    // Both streams are closed first, then a cancelled download's partial file is
                    // deleted and the flag cleared for the next call.
                    if (cancelled) {  // 若取消以下载部分文件，则删除
                        cancelled = false;
                        if (outputFile != null && outputFile.exists()) {
                            outputFile.delete();
                        }
                    }
                }
            }
        });
    }

    //    内部类接口
    public interface DownloadListener2 {
        public void onSuccess();

        public void onProgress(int progress);

        public void onFailure2();

        public void onCancel();
    }

    @NonNull
    private String fileNameFromUrl(String url) {
        // Takes the text after the last slash, e.g. ".../files/app.apk" gives "app.apk"; a URL
        // ending in "/" gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    //定义 下载 文件夹
    private String getDownloadDir() throws IOException {
        // mkdirs also returns false when the directory already exists; either way the absolute
        // form of AppConstants.downloadDir is returned.
        File downloadDir = new File(AppConstants.downloadDir);
        if (!downloadDir.mkdirs()) {        //创建目录失败则创建新文件
            downloadDir.createNewFile();
        }
        return downloadDir.getAbsolutePath();   //返回绝对路径
    }


}
