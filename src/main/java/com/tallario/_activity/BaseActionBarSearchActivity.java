/*
 * Base activity for screens with a custom action bar and an optional search box. initViews needs
 * the layout in place: it requires R.id.actionbar, looks up the optional left, right, search and
 * top-line views, and puts one shared click listener on the left and right areas. That listener
 * routes clicks by id to onLeftClick, which finishes the activity, or to the empty onRightClick
 * hook. Several setters do nothing when their view is absent.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.Logger2;

import java.math.BigDecimal;

/**
 * activity implement the default actionbar
 */
public abstract  class BaseActionBarSearchActivity extends BaseActivity {

    ImageView leftIcon;
    TextView rightText;

    protected View actionbarView;
    protected View topLine;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    LinearLayout searchLayout;
    EditText searchEdit;
    /**
     * The ll_actionbar_right and bt_actionbar_right ids both reach onRightClick; any other id is
     * ignored.
     */
    View.OnClickListener actionbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_actionbar_left:
                    onLeftClick(view);
                    break;
                case R.id.ll_actionbar_right:
                case R.id.bt_actionbar_right:
                    onRightClick(view);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionbar();
    }

    @Override
    protected void initViews() {
        actionbarView = findViewById(R.id.actionbar);

        // Fails at view lookup when the action bar include is missing, instead of at a later null
        // dereference.
        if (actionbarView == null)
            throw new RuntimeException("if you want to use BaseActionbarActivity,must include layout activity_headview_actionbar and use it after super.onCreate(bundle)");
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        // searchEdit is looked up only when the search layout exists; otherwise it stays null and
        // addSearchTextWatcher does nothing.
        if (searchLayout != null) {
            searchEdit = (EditText) findViewById(R.id.ed_search);
        }
        leftLayout = (LinearLayout) findViewById(R.id.ll_actionbar_left);
        leftIcon = (ImageView) findViewById(R.id.iv_actionbar_left);
        if (leftLayout != null) {
            leftLayout.setOnClickListener(actionbarClickListener);
        }
        rightLayout = (LinearLayout) findViewById(R.id.ll_actionbar_right);
        rightText = (TextView) findViewById(R.id.tv_actionbar_right);
        topLine = findViewById(R.id.view_line_top);
        if (rightLayout != null) {
            rightLayout.setOnClickListener(actionbarClickListener);
        }
    }

    protected void setTopLineVisibility(int visibility) {
        if (topLine != null) {
            topLine.setVisibility(visibility);
        }
    }

    protected void setupActionbar() {

    }


    public void setLeftIcon(int resId) {
        setLeftIconWithTag(resId, "");
    }

    public void setLeftIconWithTag(int resId, String tag) {
        // -1 means no icon: the left area becomes INVISIBLE and keeps its space, whereas the right
        // area becomes GONE.
        if (resId != -1) {
            leftLayout.setTag(tag);
            leftIcon.setImageResource(resId);
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 根据透明度切换返回图标，并设置标题栏背景透明度
    protected void updateActionbarAlpha(double alpha) {
        BigDecimal bigDecimal = new BigDecimal(alpha);
        // Both sides come from the same double, so alpha 0.3 compares equal and takes the else
        // branch. For example, 0.2 shows icon50_back and 0.5 shows ico50_arrow.
        if (bigDecimal.compareTo(new BigDecimal(0.3)) < 0) {
            setLeftIcon(R.drawable.icon50_back);
        } else {
            setLeftIcon(R.drawable.ico50_arrow);
        }
        // mutate keeps this alpha from reaching other users of the drawable; the cast truncates,
        // so 0.5 gives 127 and 1.0 gives 255.
        actionbarView.getBackground().mutate().setAlpha((int) (255 * alpha));
    }

    protected void setRightClickable(boolean rightClickable) {
        rightLayout.setClickable(rightClickable);
    }

    protected void addSearchTextWatcher(TextWatcher textWatcher) {
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(textWatcher);
        }
    }

    protected void showSearchLayout() {
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }

    }

    protected void setRightTextColor(int color) {
        if (rightText != null) {
            // color is a colour resource id, resolved here, not a colour value.
            rightText.setTextColor(getResources().getColor(color));
        }
    }

    protected void setRightText(int resId) {
        setRightTextWithTag(resId, "");
    }

    protected void setRightTextWithTag(int resId, String tag) {
        if (resId == -1) {
            rightLayout.setVisibility(View.GONE);
        } else {
            rightLayout.setTag(tag);
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setText(resId);
        }
    }

    protected void onLeftClick(View v) {
        finish();
    }


    protected void onRightClick(View v) {

    }

    protected void onActionbarTagClick(View v, String tag) {

    }

   /*
    * 设置标题栏的背景资源
    * @param resId 背景资源id
    */
    public void setActionbarBackground(int resId) {
        // actionbarView is set only in initViews, so any call made before then is ignored.
        if (actionbarView != null) {
            Logger2.logInfo("BaseActionBarActivity", "setActionbarBackground");
            actionbarView.setBackgroundResource(resId);
        }
    }

}
