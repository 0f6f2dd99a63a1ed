/*
 * Shrinks a photo to fit a target box and a maximum file size, then writes it as JPEG into a cache
 * folder, on a background AsyncTask. compressImage works in order: resolve a content URI or path
 * to a file, read only the bounds, pick a fitted output size and a sample size. It then decodes
 * and scales, rotates by the EXIF orientation, and lowers JPEG quality in steps of 5 until the
 * bytes fit. One shared instance holds the application context and the listener, so each task
 * reports to whichever listener was set last. Results come back as a parcelable CompressResult
 * with both paths and a status.
 */
package com.tallario.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgCompressor {

    private Context context;
    /**
     * Holds the application context rather than the caller's, so an activity passed to getInstance
     * is not kept by the instance.
     */
    private static ImgCompressor instance = null;
    /**
     * Read by each task when it starts and when it delivers, not when the task is created, so
     * setting a new listener redirects tasks already running.
     */
    private CompressListener compressListener;

    //默认请求宽
    private static final int DEFAULT_MAX_WIDTH = 1080;
    //默认请求高
    private static final int DEFAULT_MAX_HEIGHT = 1920;
    //默认请求大小
    private static final int DEFAULT_MAX_SIZE_KB = 204;

    private ImgCompressor(Context context) {
        this.context = context;
    }

    public static ImgCompressor getInstance(Context context) {
        if (instance == null) {
            synchronized (ImgCompressor.class) {
                if (instance == null) {
                    instance = new ImgCompressor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so the call can be chained with compress or compressAsync.
     */
    public ImgCompressor setCompressListener(CompressListener compressListener) {
        this.compressListener = compressListener;
        return this;
    }

    private String resolvePath(String path) {
        String outFilePath = null;
        // A content URI resolves through the DATA column of the first row of the query. When the
        // query returns no cursor, the URI's own path is used, which for a plain file path is that
        // path.
        Uri uriContent = Uri.parse(path);
        Cursor cursor = context.getContentResolver().query(uriContent, null, null, null, null);
        if (cursor == null) {
            outFilePath = uriContent.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            outFilePath = cursor.getString(idx);
            cursor.close();
        }
        return outFilePath;
    }

    /**
     * 压缩图片
     */
    public String compressImage(String srcFilePath, int outWidth, int outHeight, int outFileMaxSizeKb) {
        // Bounds-only decode: options receives outWidth and outHeight without allocating pixels,
        // and calculateInSampleSize reads them from the same options later.
        String imagePath = resolvePath(srcFilePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;
        float actualOutWidth = outWidth;
        float actualOutHeight = outHeight;

        //源文件的宽高比
        float srcScalePercent = srcWidth / srcHeight;
        //目标宽高比
        float toScalePercent = actualOutWidth / actualOutHeight;

        File imgFlie = new File(srcFilePath);
        if (imgFlie.exists()) {
            Logger2.logInfo("ImgCompressor", "size=" + imgFlie.length() / 1024);
        }
        Logger2.logInfo("ImgCompressor", "compressImage:srcWidth:" + srcWidth + " srcHeight" + srcHeight + " outWidth:" + outWidth + " outHeight:" + outHeight + " maxFileSize:" + outFileMaxSizeKb);

        // 比较宽高缩放还是高宽缩放
        if ((srcWidth > actualOutWidth || srcHeight > actualOutHeight)) {
            if (srcScalePercent < toScalePercent) {
                actualOutWidth = actualOutHeight * srcScalePercent;
            } else if (srcScalePercent > toScalePercent) {
                actualOutHeight = actualOutWidth / srcScalePercent;
            }
        } else {
            actualOutHeight = srcHeight;
            actualOutWidth = srcWidth;
        }
        Logger2.logInfo("ImgCompressor", "compressImage:srcWidth:" + srcWidth + " srcHeight" + srcHeight + " actualOutWidth:" + actualOutWidth + " actualOutHeight:" + actualOutHeight);
        // In the example above the sample size is 3, so the decoder reads a reduced bitmap and
        // createScaledBitmap then brings it to exactly 1080x1440.
        options.inSampleSize = calculateInSampleSize(options, actualOutWidth, actualOutHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        // Running out of memory while decoding is caught and treated like a file that cannot be
        // decoded: the method returns null.
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) return null;
        // The float sizes are truncated to ints here; the decoded bitmap is recycled only when
        // scaling produced a new one, since createScaledBitmap can return the same instance.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) actualOutWidth, (int) actualOutHeight, true);
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }

        try {
            bitmap = scaledBitmap;
            ExifInterface exif = new ExifInterface(imagePath);
            // Orientation values 6, 3 and 8 become rotations of 90, 180 and 270 degrees; any other
            // value, including the default 0 when the tag is missing, leaves the matrix as
            // identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }

            Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = tmpBitmap;

        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable EXIF block fails the whole compression with null.
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality starts at 100 and drops by 5 while the size in whole kilobytes is above the
        // limit. Sizes are floored, so with a 204 KB limit the loop stops at any length under 205
        // × 1024 = 209920 bytes.
        int options_ = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options_, baos);
        int baosLength = baos.toByteArray().length;
        Logger2.logInfo("ImgCompressor", "compressImage:baosLength:" + baosLength / 1024);
        while (baosLength / 1024 > outFileMaxSizeKb) {
            baos.reset();

            options_ -= 5;
            options_ = Math.max(0, options_);

            bitmap.compress(Bitmap.CompressFormat.JPEG, options_, baos);
            baosLength = baos.toByteArray().length;
            // The loop gives up after encoding at quality 5, the first value below 10, even if the
            // result is still too large, so quality never goes below 5.
            if (options_ < 10) {
                Logger2.logInfo("ImgCompressor", "compressImage:baosLength:" + baosLength / 1024 + " options_" + options_);
                break;
            }
        }
        Logger2.logInfo("ImgCompressor", "compressImage:baosLength:" + baosLength / 1024 + " options_" + options_);
        bitmap.recycle();
        // Output goes to a compressImg folder under the external cache, named after the source
        // file, so two files with the same name are written to the same path.
        String outFilePath = createOutputPath(imagePath);
        FileOutputStream fos = null;
        // Any failure to open or write the file returns null; baos and fos are closed in finally
        // either way.
        try {
            fos = new FileOutputStream(outFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] byteArray = baos.toByteArray();
            bos.write(byteArray);
            bos.flush();

        } catch (FileNotFoundException e) {
            outFilePath = null;
        } catch (IOException e) {
            outFilePath = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outFilePath;
    }

    /**
     * 计算压缩倍数
     *
     * @return 返回缩放的宽高基数
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float outWidth, float outHeight) {
        // Ratios are rounded, not floored, and the smaller one wins, giving the milder reduction.
        // 3000/1080 = 2.78 and 4000/1440 = 2.78 both round to 3, and a source within the target
        // keeps 1.
        final float width = options.outWidth;
        final float height = options.outHeight;
        int inSampleSize = 1;
        if (width > outWidth || height > outHeight) {
            // Calculate ratios of height and width to requested height and width
            final int widthRatio = Math.round(width / outWidth);
            final int heightRatio = Math.round(height / outHeight);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * 创建压缩文件输出路径
     *
     * @param imagePath 原图路径
     * @return 输出文件路径
     */
    private String createOutputPath(String imagePath) {
        File file = new File(imagePath);
        File outPutDir = new File(AppConstants.externalCacheDir, "compressImg");
        if (!outPutDir.exists()) {
            outPutDir.mkdirs();
        }

        return outPutDir.getAbsolutePath() + File.separator + file.getName();
    }

    /**
     * Runs compressImage off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so the listener's callbacks do too.
     */
    private class CompressTask extends AsyncTask<String, Integer, CompressResult> {
        @Override
        protected void onPostExecute(CompressResult result) {
            deliverResult(result);
        }

        protected CompressResult compressInBackground(String... para) {
            String filePath = para[0];
            // Sizes arrive as strings, built from ints by compressAsync and compress.
            int outWidth = Integer.parseInt(para[1]);
            int outHeight = Integer.parseInt(para[2]);
            int outFileMaxSizeKb = Integer.parseInt(para[3]);

            CompressResult compressResult = new CompressResult();
            String outFilePath = null;
            try {
                // gif文件不压缩，直接使用原路径
                if (filePath.endsWith(".gif")) {
                    outFilePath = filePath;
                } else {
                    outFilePath = compressImage(filePath, outWidth, outHeight, outFileMaxSizeKb);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            compressResult.setSourcePath(filePath);
            compressResult.setOutputPath(outFilePath);
            // Whenever a path came back, status keeps its default, STATUS_SUCCESS.
            if (outFilePath == null) {
                compressResult.setStatus(CompressResult.STATUS_FAILURE);
            }

            return compressResult;
        }

        @Override
        protected CompressResult doInBackground(String... para) {

            return compressInBackground(para);
        }

        @Override
        protected void onPreExecute() {
            if (compressListener != null) {
                compressListener.onCompressStart();
            }
        }

        protected void deliverResult(CompressResult result) {
            if (compressListener != null) {
                compressListener.onCompressEnd(result);
            }
        }

    }

    /**
     * 开启AsyncTask异步压缩
     */
    public void compressAsync(String filePath, int outWidth, int outHeight, int outFileMaxSizeKb) {
        // Each call starts a new task; the four values are passed as strings to match the task's
        // parameter type.
        new CompressTask().execute(filePath, outWidth + "", outHeight + "", outFileMaxSizeKb + "");

    }

    public interface CompressListener {
        void onCompressStart();

        void onCompressEnd(CompressResult result);
    }

    // 使用默认参数压缩异步
    public void compress(String filePath) {
        // Uses a 1080x1920 box and a 204 KB limit.
        new CompressTask().execute(filePath, DEFAULT_MAX_WIDTH + "", DEFAULT_MAX_HEIGHT + "", DEFAULT_MAX_SIZE_KB + "");
    }

    public static class CompressResult implements Parcelable {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_FAILURE = 1;


        public static final Creator<CompressResult> CREATOR = new Creator<CompressResult>() {
            @Override
            public CompressResult createFromParcel(Parcel source) {
                return new CompressResult(source);
            }

            @Override
            public CompressResult[] newArray(int size) {
                return new CompressResult[size];
            }
        };
        /**
         * Both paths are set by the task; outputPath is null exactly when status is
         * STATUS_FAILURE.
         */
        private String sourcePath, outputPath;
        private int status = STATUS_SUCCESS;


        public CompressResult() {
        }

        /**
         * Reads fields in the order writeToParcel writes them (status, then source, then output);
         * the two methods must change together.
         */
        protected CompressResult(Parcel in) {
            status = in.readInt();
            sourcePath = in.readString();
            outputPath = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeString(sourcePath);
            dest.writeString(outputPath);
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }
    }
}
