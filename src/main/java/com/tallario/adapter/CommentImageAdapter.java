/*
 * Supplies square thumbnails for a list of local image file paths. Each row is an ImageView 28dp
 * on a side, filled by Glide from the file at that path with center crop and a placeholder. The
 * adapter reads the caller's list directly, so after changing that list the caller calls refresh.
 */
package com.tallario.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.R;

import java.io.File;
import java.util.List;

/**
 * 评论框里已选图片的缩略图
 */
public class CommentImageAdapter extends BaseAdapter {
    private final List<String> paths;
    private final Context context;
    /**
     * Bound to the main looper, so refresh can be called from any thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private final RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.drawable.icon200_nandu).error(R.drawable.icon200_nandu);

    public CommentImageAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    /**
     * Posts the update to the main thread, where adapter changes must be announced.
     */
    public void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter returns is an ImageView made below, so a recycled convertView
        // always casts.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            // 28dp in pixels: on a screen of density 3 that is 84 pixels.
            int size = (int) (28 * context.getResources().getDisplayMetrics().density);
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Each bind starts a new Glide load into the view, replacing the request of any earlier
        // row that used it.
        Glide.with(context).load(new File(paths.get(position))).apply(options).into(image);
        return image;
    }
}
