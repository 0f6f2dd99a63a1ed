/*
 * Feeds a list view with glasses models and marks the one matching the stored glasses mode. The
 * constructor looks up that selected item once through initData. setGlassesList swaps in the rows
 * and redraws, and getView compares each row with the selection to pick the selected or default
 * icon.
 */
package com.mj.sdk.playsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvarix.sdk.glasses.GlassesItem;
import com.jalvarix.sdk.settings.GlassesLoader;
import com.jalvarix.sdk.settings.GlassesSettings;
import com.mj.sdk.playsdk.helper.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GlassesAdapter extends BaseAdapter {
    /**
     * Starts empty, so the adapter reports zero rows until a list is set; a null list set later
     * also counts as zero.
     */
    private List<GlassesItem> glassesList = new ArrayList<GlassesItem>();
    private Context context;
    private GlassesItem selectedGlasses;

	public GlassesAdapter(Context ctx) {
		context = ctx;
		initData();
	}

	public void setGlassesList(List<GlassesItem> list) {
	    this.glassesList = list;
	    notifyDataSetChanged();
	}
	
	/**
	 * Only updates the field; rows already drawn keep their icons until the adapter redraws them.
	 */
	public void initData() {
        String glassMode = GlassesSettings.getInstance(context).getGlassesMode();
        selectedGlasses = GlassesLoader.getInstance(context).getGlassesByMode(glassMode);
	}
	
	public GlassesItem getSelectedGlasses() {
	    return selectedGlasses;
	}

	@Override
	public int getCount() {
		return glassesList == null ? 0 : glassesList.size();
	}

	@Override
	public Object getItem(int location) {
		return glassesList != null ? glassesList.get(location) : null;
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id.
		return glassesList != null ? location : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// Rows are inflated once and their child views cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "item_view_mjsdk_glass_list"), null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "glasses_item_img"));
			holder.name = (TextView) view.findViewById(ResourceUtils.getViewId(context, "glasses_item_name"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GlassesItem glasses = (GlassesItem) getItem(position);
		if (glasses != null) {
		    holder.name.setText(glasses.getGlassesModel());
		}

		// A row counts as selected only when both glasses id and product id equal those of the
		// stored selection.
		if(selectedGlasses != null && selectedGlasses.getGlassesId().equals(glasses.getGlassesId()) 
		        && selectedGlasses.getProductId().equals(glasses.getProductId())) {
		    holder.image.setImageResource(ResourceUtils.getDrawableId(context, "mjsdk_item_img_selected"));
		} else {
		    holder.image.setImageResource(ResourceUtils.getDrawableId(context, "mjsdk_item_img_default"));
		}
		return view;
	}

	/**
	 * Caches a row's icon and name views so recycled rows skip the lookups.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView name;
	}
}
