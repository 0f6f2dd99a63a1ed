/*
 * Lets the user pick one of two article list styles, 0 or 1, by tapping one of two images. At
 * start the application's stored style decides which image shows its "on" drawable. A tap swaps
 * the drawables, saves the style on the application and sets AppConstants.sessionCounter to the
 * same value. It also logs an analytics event through MobclickAgent.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallario.R;
import com.tallario.common.AppConstants;
import com.umeng.analytics.MobclickAgent;

public class StyleActivity extends BaseActionBarActivity implements View.OnClickListener {

    private final String TAG = "StyleActivity";
    private ImageView style1View, style2View;
    private boolean isCardMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_style;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        initStyleViews();
    }

    /**
     * 设置标题栏
     */
    private void setupActionBar() {
        setLeftText(R.string.string_nd_style, "");
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setTitleText(-1);
    }

    /**
     * 初始化 style views
     */
    private void initStyleViews() {
        style1View = (ImageView) findViewById(R.id.iv_style1);
        style2View = (ImageView) findViewById(R.id.iv_style2);
        style1View.setOnClickListener(this);
        style2View.setOnClickListener(this);
        // Only 0 marks the first image; any other stored value shows the second as selected.
        if (getNanduApplication().getArticleStyle() == 0) {
            // 默认显示1布局
            style1View.setImageResource(R.drawable.danlie_on);
            style2View.setImageResource(R.drawable.shuanglie);
        } else {
            style2View.setImageResource(R.drawable.shuanglie_on);
            style1View.setImageResource(R.drawable.danlie);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_style1:
            // Each tap redraws both images, so exactly one shows its "on" drawable.
            style1View.setImageResource(R.drawable.danlie_on);
            style2View.setImageResource(R.drawable.shuanglie);
            getNanduApplication().setArticleStyle(0);
            // sessionCounter mirrors the chosen style, 0 here and 1 for the second style.
            AppConstants.sessionCounter = 0;
            // The event name records which mode was picked; the two cases send different names.
            MobclickAgent.onEvent(this, "Theme_listmode");
            break;
        case R.id.iv_style2:
            style2View.setImageResource(R.drawable.shuanglie_on);
            style1View.setImageResource(R.drawable.danlie);
            getNanduApplication().setArticleStyle(1);
            AppConstants.sessionCounter = 1;
            MobclickAgent.onEvent(this, "Theme_cardmode");
            break;
        default:
            break;
        }
    }
}
