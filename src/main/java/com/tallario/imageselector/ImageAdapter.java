/*
 * Binds image entries to grid cells that show a thumbnail and a check icon, and reports taps to an
 * ImageSelectListener. Selection lives in SelectedImages as a shared set of paths, capped by
 * SelectorConfig.maxImageNumber. Binding reads it to pick the icon, and a tap on the icon updates
 * it before the listener hears of the change. A camera entry shows a fixed resource picture and no
 * check icon.
 */
package com.tallario.imageselector;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tallario.R;
import com.tallario.common.Logger2;
import com.tallario.imageselector.model.ImageItem;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.imageselector.util.ImageLoader;
import com.tallario.imageselector.util.UriUtils;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ImageRecyclerViewAdapter";
    /**
     * Not copied; positions index straight into the caller's list.
     */
    private final List<ImageItem> images;
    private final ImageSelectListener listener;
    public ImageAdapter(List<ImageItem> image_list, ImageSelectListener listener) {
        this.images = image_list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createImageHolder(parent, type);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public SimpleDraweeView drawee;
        public ImageView checkedIcon;
        public ImageItem imageItem;

        public ImageViewHolder(View view) {
            super(view);
            rootView = view;
            drawee = (SimpleDraweeView) view.findViewById(R.id.image_drawee);
            assert drawee != null;
            checkedIcon = (ImageView) view.findViewById(R.id.image_checked);
            assert checkedIcon != null;
        }

    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Shared by every GIF load: it crops to fill the cell, shows the same drawable while loading
     * and on failure, and caches the decoded resource on disk rather than the source file.
     */
    RequestOptions glideOptions = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.icon200_nandu).error(R.drawable.icon200_nandu).priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public void bindImage(final ImageViewHolder holder, final int position) {

        final ImageItem item = this.images.get(position);
        holder.imageItem = item;

        // Everything below runs inside one try, so an exception anywhere, such as the Activity
        // cast when the listener is not an Activity, is printed and skips the remaining steps,
        // including attaching this bind's click listeners.
        try {

            if (!item.isCamera()) {
                File f = new File(item.path);
                // A file that no longer exists is not loaded, but the check icon below is still
                // shown and set.
                if(f.exists()) {

                    Uri uri = Uri.fromFile(f);
                    // GIF paths go through Glide, with the listener cast to an Activity; all other
                    // files use ImageLoader.
                    if(item.path.endsWith(".gif"))
                        Glide.with((Activity) listener).load(uri).apply(glideOptions).into(holder.drawee);
                    else
                        ImageLoader.load(uri, holder.drawee);
                }

                // Visibility is reset on each bind because a recycled holder may come from the
                // camera entry, which hides the icon.
                holder.checkedIcon.setVisibility(View.VISIBLE);

                // The icon comes from the shared selection, so a cell rebound after scrolling
                // shows the state left by any earlier tap.
                if (SelectedImages.contains(item.path)) {
                    holder.checkedIcon.setImageResource(R.drawable.icon50_check_on);
                } else {
                    holder.checkedIcon.setImageResource(R.drawable.icon50_check);
                }
            } else {
                // The camera entry shows the same bundled drawable each time; the path check still
                // decides whether Glide or ImageLoader draws it.
                Uri uri = UriUtils.resourceUri(R.drawable.icon_photograph);
                if(item.path.endsWith(".gif"))
                    Glide.with((Activity) listener).load(uri).apply(glideOptions).into(holder.drawee);
                else
                    ImageLoader.load(uri, holder.drawee);

                holder.checkedIcon.setVisibility(View.GONE);
            }

            // A tap on the cell body only forwards the item and never changes the selection.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger2.logInfo(TAG, "mView onClick");
                    if (listener != null) {
                        Logger2.logInfo(TAG, "onClick: Notify the active callbacks interface ");
                        listener.onImageClick(holder.imageItem);
                    }
                }
            });
            // Selecting is allowed only while fewer than maxImageNumber paths are chosen.
            // Example: with 9 as the limit and 9 already chosen, a tap on a tenth sets maxReached
            // and leaves the selection as it is. Deselecting is always allowed.
            holder.checkedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger2.logInfo(TAG, "onClick: " + holder.imageItem.toString());

                    if (holder.imageItem.isCamera()) {
                        Logger2.logInfo(TAG, "onClick: do nothing here ");
                    } else if (!SelectedImages.contains(item.path)) {
                        if (SelectedImages.selectedPaths.size() < SelectorConfig.maxImageNumber) {
                            SelectedImages.toggle(item.path);
                            holder.checkedIcon.setImageResource(R.drawable.icon50_check_on);
                        } else {
                            SelectedImages.maxReached = true;
                        }
                    } else {
                        SelectedImages.toggle(item.path);
                        holder.checkedIcon.setImageResource(R.drawable.icon50_check);
                    }

                    // The listener is told of every icon tap, including a refused one and one on
                    // the camera entry, so it can read SelectedImages.maxReached to react to the
                    // cap.
                    if (listener != null) {
                        Logger2.logInfo(TAG, "onClick: Notify the active callbacks interface ");
                        listener.onImageCheck(holder.imageItem);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
