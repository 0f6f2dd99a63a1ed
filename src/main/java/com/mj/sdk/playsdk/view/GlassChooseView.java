/*
 * Shows the glasses list from GlassesLoader in a ListView; tapping a row makes it the one selected
 * entry and saves its id, model and key through GlassesSettings. Both constructors inflate the
 * layout found by name through ResourceUtils and run initViews before attaching the inflated view,
 * because initViews looks up the list inside inflatedView.
 */
package com.mj.sdk.playsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalvarix.sdk.glasses.GlassesItem;
import com.jalvarix.sdk.settings.GlassesLoader;
import com.jalvarix.sdk.settings.GlassesSettings;
import com.mj.sdk.playsdk.adapter.GlassesAdapter;
import com.mj.sdk.playsdk.helper.ResourceUtils;

import java.util.List;

/**
 * 眼镜选择弹框
 */
public class GlassChooseView extends RelativeLayout {

    private Context context;
    private GlassesAdapter adapter;
    private ListView listView;
    private List<GlassesItem> glasses;
    private View inflatedView;

    public GlassChooseView(Context context) {
        super(context);
        this.context = context;
        inflatedView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(this.context, "view_mjsdk_chooseglasses"), null);
        initViews();
        this.addView(inflatedView);
    }

    public GlassChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflatedView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(this.context, "view_mjsdk_chooseglasses"), null);
        initViews();
        this.addView(inflatedView);
    }

    private void initViews() {
        listView = (ListView) inflatedView.findViewById(ResourceUtils.getViewId(context, "glasses_listview"));
        adapter = new GlassesAdapter(getContext());
        glasses = GlassesLoader.getInstance(getContext()).getGlassesList();
        adapter.setGlassesList(glasses);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty list makes the tap do nothing. Otherwise every item is
                // deselected first, so after the tap only the tapped row is marked: tapping row 2
                // while row 0 was selected leaves only row 2 selected.
                if (glasses != null && glasses.size() > 0) {
                    for (int i = 0; i < glasses.size(); i++) {
                        GlassesItem g = glasses.get(i);
                        if (g.isSelected()) {
                            g.setSelected(false);
                        }
                    }
                    GlassesItem glass = glasses.get(position);
                    glass.setSelected(true);
                    String glassName = glass.getGlassesId();
                    // The id is stored as the public glasses id, the model under the GLASSES_NAME
                    // preference and the key as glasses mode, all before the adapter is refreshed.
                    GlassesSettings.getInstance(context).setPublicGlassesIds(glassName);
                    GlassesSettings.getInstance(context).setPreference("GLASSES_NAME", glass.getGlassesModel());
                    GlassesSettings.getInstance(context).setGlassesMode(glass.getGlassesKey());

                    // The adapter is re-initialised and only then told to redraw, so the rows show
                    // the new selected flags.
                    adapter.initData();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
