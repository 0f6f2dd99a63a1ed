/*
 * Binds a list of image folders to RecyclerView rows, each showing a cover, name, path, count and
 * a selection mark. The selected folder is tracked in ImageCleaner.currentFolderIndex, static
 * state outside the adapter. Binding reads it to show the mark, and a tap updates it through
 * ImageCleaner.selectFolder, refreshes the affected rows and then tells the listener.
 */
package com.tallario.imageselector;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallario.R;
import com.tallario.imageselector.model.FolderItem;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.util.ImageLoader;

import java.io.File;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    /**
     * The list is stored as given, not copied; positions index straight into it, so a caller that
     * changes it must notify the adapter.
     */
    private final List<FolderItem> folders;
    private final FolderSelectListener listener;
    private final String tag = "FolderAdapter";

    public FolderAdapter(List<FolderItem> folder_list, FolderSelectListener listener) {
        this.folders = folder_list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses one view type and onCreateViewHolder always builds a FolderViewHolder, so
        // this cast holds.
        bindFolder((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createFolderHolder(parent, type);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        SimpleDraweeView coverImage;
        /**
         * Set on each bind, so the click handler reports the folder the row currently shows.
         */
        FolderItem folderItem;
        TextView nameText;
        TextView pathText;
        TextView sizeText;
        ImageView selectedIndicator;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = view;
            coverImage = (SimpleDraweeView) view.findViewById(R.id.folder_cover_image);
            nameText = (TextView) view.findViewById(R.id.folder_name);
            pathText = (TextView) view.findViewById(R.id.folder_path);
            sizeText = (TextView) view.findViewById(R.id.folder_size);
            selectedIndicator = (ImageView) view.findViewById(R.id.folder_selected_indicator);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "folderCover=" + coverImage +
                    ", mView=" + rootView +
                    ", folderName=" + nameText +
                    ", folderPath=" + pathText +
                    ", folderSize=" + sizeText +
                    ", folderIndicator=" + selectedIndicator +
                    '}';
        }
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int type) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Fills a reused holder from folders at position. Every view, the selection mark included, is
     * set both ways on each call, so nothing left over from the row's previous content shows
     * through. A new click listener replaces the old one and captures this position.
     */
    public void bindFolder(final FolderViewHolder holder, final int position) {
        FolderItem folderItem = this.folders.get(position);
        holder.folderItem = folderItem;
        holder.nameText.setText(folderItem.name);
        holder.pathText.setText(folderItem.path);
        holder.sizeText.setText(folderItem.getImageCount());

        //set current indicator on selected folder
        if (position == ImageCleaner.currentFolderIndex)
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        else holder.selectedIndicator.setVisibility(View.GONE);

        //load current cover_drawable
        ImageLoader.load(Uri.fromFile(new File(folderItem.coverPath)), holder.coverImage);

        // The previous index is read before selectFolder, so the old value is kept even if that
        // call changes currentFolderIndex. notifyItemChanged runs for both the old and the new position. When they
        // are equal, it runs twice with the same value.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous_selected_index = ImageCleaner.currentFolderIndex;
                ImageCleaner.selectFolder(holder.folderItem, position);

                notifyItemChanged(previous_selected_index);
                notifyItemChanged(position);

                // The listener is optional; the selection change and the row refreshes still
                // happen when it is null.
                if (listener != null)
                    listener.onFolderSelected(holder.folderItem);
            }
        });

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
