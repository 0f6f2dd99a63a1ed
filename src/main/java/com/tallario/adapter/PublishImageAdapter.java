/*
 * Shows local image paths as 70 dp square, centre-cropped thumbnails, followed by one add-picture
 * tile while fewer than MAX_IMAGES are picked. The caller owns and changes the stored path list.
 * reload posts a message to a main-looper handler, which calls notifyDataSetChanged, so reload can
 * be called from any thread after the list changes.
 */
package com.tallario.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tallario.R;

import java.io.File;
import java.util.List;

/**
 * Shows the pictures picked for a post, with a tile to add more, up to nine.
 */
public class PublishImageAdapter extends BaseAdapter {
    private static final int MAX_IMAGES = 9;
    private final List<String> paths;
    private final Context context;

    /**
     * Any message refreshes; the what value is ignored, and the refresh always runs on the main
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    public PublishImageAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void reload() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public int getCount() {
        // For example, 4 paths give 5 cells (four photos plus the add tile), while 9 or more give
        // exactly 9 cells and no add tile, so paths past the ninth are never shown.
        return paths.size() >= MAX_IMAGES ? MAX_IMAGES : paths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add tile, whose position equals paths.size().
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                    context.getResources().getDisplayMetrics());
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Positions below the list size are photos; the single cell after them is the add tile.
        if (position < paths.size()) {
            Glide.with(context).load(new File(paths.get(position))).into(image);
        } else {
            // Clearing first cancels any Glide load still pending on a recycled view, so a late
            // photo cannot replace the add icon.
            Glide.with(context).clear(image);
            image.setImageResource(R.drawable.icon114_addpic);
        }
        return image;
    }
}
