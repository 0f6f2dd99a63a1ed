/*
 * Adds a title bar to the base fragment. When the inflated layout contains a view with id
 * actionbar, initView looks up its left button, icon, title and right item. It routes both side
 * clicks through one listener to the overridable left and right hooks. The setters change the
 * bar's text, images and visibility, and they work only after initView has run; before that the
 * view fields are null and each setter does nothing.
 */
package com.tallario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.StringUtils;

/**
 * 与actionbar相关
 * 
 */
public class BaseActionbarFragment extends BaseFragment {

    /**
     * Stays null when the layout has no actionbar view, and then none of the bar fields below are
     * looked up.
     */
    private View actionbar;

    LinearLayout llActionbarLeft;
    ImageView ivActionbarLeft;
    TextView tvActionbarTitle;
    LinearLayout llActionbarRight;
    TextView tvActionbarRight;

    /** actionbar item点击事件 */
    View.OnClickListener onActionBarItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both sides, so each click is told apart by the clicked view's
            // id; any other id is ignored.
            switch (v.getId()) {
                case R.id.ll_actionbar_left:
                    onAcionbarLeftClick(v);
                    break;

                case R.id.ll_actionbar_right:
                    onAcionbarRightClick(v);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class inflates and caches the root, so initView, and with it the bar lookup,
        // runs only on the first call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        actionbar = rootView.findViewById(R.id.actionbar);
        if (actionbar != null) {
            // 查找actionbar各控件并设置点击事件
            try {
                // These are plain casts of an untyped lookup, so an id bound to another widget
                // type throws ClassCastException; the catch below ends the lookup there and leaves
                // the remaining fields null.
                llActionbarLeft = (LinearLayout) findViewById(rootView, R.id.ll_actionbar_left);
                ivActionbarLeft = (ImageView) findViewById(rootView, R.id.iv_actionbar_left);
                tvActionbarTitle = (TextView) findViewById(rootView, R.id.tv_actionbar_title);
                llActionbarRight = (LinearLayout) findViewById(rootView, R.id.ll_actionbar_right);
                tvActionbarRight = (TextView) findViewById(rootView, R.id.tv_actionbar_right);
                // The left container is used without a null check, so if it is absent the
                // exception jumps to the catch and the right side never gets its listener.
                llActionbarLeft.setOnClickListener(onActionBarItemClickListener);
                if (llActionbarRight != null) {
                    llActionbarRight.setOnClickListener(onActionBarItemClickListener);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * 设置左侧返回键的图片
     * 
     */
    protected void setActionbarLeftDrawable(int res) {
        try {
            // A value of -1 leaves the current image as it is; any other id is applied as the
            // icon's background, not its source image.
            if (res != -1 && ivActionbarLeft != null) {
                ivActionbarLeft.setBackgroundResource(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题，为-1隐藏标题
     * 
     * @param resId
     */
    protected void setActionbarTitle(int resId) {
        if (tvActionbarTitle != null) {
            // A value of -1 hides the title, and any other value shows it again, so one call can
            // undo another.
            if (resId != -1) {
                tvActionbarTitle.setVisibility(View.VISIBLE);
                tvActionbarTitle.setText(resId);
            } else {
                tvActionbarTitle.setVisibility(View.GONE);
            }
        }
    }

    protected void setActionbarTitle(String msg) {
        if (tvActionbarTitle != null) {
            // A null, empty or whitespace-only string hides the title instead of showing blank
            // text.
            if (!StringUtils.isBlank(msg)) {
                tvActionbarTitle.setVisibility(View.VISIBLE);
                tvActionbarTitle.setText(msg);
            } else {
                tvActionbarTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示文本，如果为-1则隐藏
     * 
     * @param resId
     */
    protected void setActionbarRightText(int resId) {
        if (llActionbarRight != null) {
            // Showing the text also makes the text view visible, while -1 hides only the container
            // and leaves the text view's own visibility as it was.
            if (resId != -1) {
                llActionbarRight.setVisibility(View.VISIBLE);
                tvActionbarRight.setVisibility(View.VISIBLE);
                tvActionbarRight.setText(resId);
            } else {
                llActionbarRight.setVisibility(View.GONE);
            }
        }
    }
    
    protected void setActionbarRightClickable(boolean clickable) {
        if (llActionbarRight != null) {
            // Does nothing until initView has found the right container.
            llActionbarRight.setClickable(clickable);
        }
    }

    /**
     * 显示图片
     * 
     * @param resId
     */
    protected void setActionbarRightDrawable(int resId) {
        if (llActionbarRight != null) {
            if (resId != -1) {
                llActionbarRight.setVisibility(View.VISIBLE);
                // The image is set as the right text view's background; unlike the text setter,
                // this one does not change the text view's own visibility.
                tvActionbarRight.setBackgroundResource(resId);
            } else {
                llActionbarRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 左侧点击事件
     * 
     * @param v
     */
    protected void onAcionbarLeftClick(View v) {

    }

    /**
     * 右侧点击事件
     * 
     * @param v
     */
    protected void onAcionbarRightClick(View v) {
    }

}
