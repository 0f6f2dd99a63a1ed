/*
 * Base screen for activities whose layout includes the shared action bar. initViews finds the
 * bar's views once and routes clicks on the left area, right area and title through one listener.
 * The setters switch each area between icon, text and hidden, and -1 means hide. Any setter that
 * shows content also hides the search row, while showSearchBar does the reverse. The translucent
 * status flag set in onCreate lets content extend under the status bar; notifyBar is sized to fill
 * that strip, and updateAlpha fades it together with the bar and its top line. Subclasses override
 * initData and the click hooks.
 */
package com.tallario._activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

import java.math.BigDecimal;

public abstract class BaseActionBarActivity extends BaseActivity {
    public View actionbar;
    protected View topLine;
    /**
     * Status-bar-height strip at the top of the bar; initViews sets its height and updateAlpha
     * fades its background.
     */
    TextView notifyBar;
    protected TextView titleText;

    LinearLayout leftLayout;
    ImageView leftIcon;
    TextView leftText;
    LinearLayout rightLayout;
    ImageView rightIcon;
    TextView rightText;
    TextView titleIcon;

    LinearLayout searchLayout;
    TextView cancelText;
    EditText searchEdit;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already on the window when the layout is built;
        // content then extends under the status bar, and notifyBar fills that strip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        // initData runs only after super.onCreate has returned, so subclass overrides can use
        // whatever the base onCreate set up.
        initData();
    }

    /**
     * 初始化数据，在子类重写时一定要在super.onCreate()之后
     */
    protected void initData() {

    }

    @Override
    protected void initViews() {
        actionbar = findViewById(R.id.actionbar);
        // A null here means the layout lacks the shared bar or the views were looked up too early;
        // failing at once gives a clear message instead of null-pointer errors later in every
        // setter.
        if (actionbar == null) {
            throw new RuntimeException("if you want to use BaseActionBarActivity,must include layout activity_headview_actionbar and use it after super.onCreate(bundle)");
        }
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        searchEdit = (EditText) findViewById(R.id.ed_search);

        //一次性初始化所有variable
        leftLayout = (LinearLayout) findViewById(R.id.ll_actionbar_left);
        leftIcon = (ImageView) findViewById(R.id.iv_actionbar_left);
        leftText = (TextView) findViewById(R.id.tv_actionbar_left);
        // Bar clicks all go through the single clickListener, which dispatches on the view id.
        leftLayout.setOnClickListener(clickListener);

        rightLayout = (LinearLayout) findViewById(R.id.ll_actionbar_right);
        rightText = (TextView) findViewById(R.id.tv_actionbar_right);
        titleText = (TextView) findViewById(R.id.tv_actionbar_title);
        titleIcon = (TextView) findViewById(R.id.iv_actionbar_title);
        topLine = findViewById(R.id.view_line_top);
        if (rightLayout != null)
            rightLayout.setOnClickListener(clickListener);
        rightIcon = (ImageView) findViewById(R.id.iv_actionbar_right);
        // Title text and title icon share the listener, but onTitleClick fires for them only after
        // a tag has been set through a tagged setTitle or setTitleIcon.
        titleText.setOnClickListener(clickListener);
        titleIcon.setOnClickListener(clickListener);
        notifyBar = (TextView) findViewById(R.id.tongzhi);

        int statusBarHeight = DensityUtil.getStatusBarHeight((Context) this);
        // The cast requires notifyBar's parent in the layout to be a RelativeLayout; the height is
        // then the exact status bar height, so the bar's own content starts just below it.
        android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notifyBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        notifyBar.setLayoutParams(layoutParams);

        // Starts with the old selector, the one updateAlpha keeps while the bar is below its
        // near-opaque threshold.
        leftLayout.setBackgroundResource(R.drawable.actionbar_item_selector_old);
        rightLayout.setBackgroundResource(R.drawable.actionbar_item_selector_old);
        // The right area shows once a screen sets its icon or text.
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * 设置左边图标
     *
     * @param icon 图标资源id，传入-1则隐藏
     */
    protected void setActionbarLeftDrawable(int icon) {
        this.setActionbarLeftDrawable(icon, "");
    }

    /**
     * The tag is stored on leftLayout, but the click dispatch does not read it for the left side.
     * Hiding with -1 uses INVISIBLE, so the left slot keeps its space in the layout, unlike
     * setLeftText(-1), which uses GONE.
     */
    protected void setActionbarLeftDrawable(int icon, String tag) {
        if (icon != -1) {
            leftLayout.setTag(tag);
            leftIcon.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.GONE);
            leftIcon.setImageResource(icon);
            leftLayout.setVisibility(View.VISIBLE);
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }
        } else {
            leftLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void setLeftText(int text) {
        this.setLeftText(text, "");
    }

    /**
     * Text mode: the icon is GONE so only the string resource shows; -1 removes the whole left
     * area with GONE.
     */
    protected void setLeftText(int text, String tag) {
        if (text != -1) {
            leftLayout.setTag(tag);
            leftIcon.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
            searchLayout.setVisibility(View.GONE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tags both title views, so a later click on either one reaches onTitleClick with this tag.
     */
    protected void setTitle(int text, String tag) {
        titleIcon.setTag(tag);
        titleText.setTag(tag);
        setTitleText(text);
    }

    /**
     * Clearing titleIcon's background with 0 returns the title to text only; -1 hides the text but
     * leaves any icon as it was.
     */
    protected void setTitleText(int text) {
        if (titleText != null) {
            if (text != -1) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(text);
                searchLayout.setVisibility(View.GONE);
                if (titleIcon != null)
                    titleIcon.setBackgroundResource(0);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /** A colour resource for the title; -1 (the value of Color.WHITE too) restores the bar's own title colour. */
    protected void setActionbarTitleColor(int resId) {
        if (titleText != null) {
            titleText.setTextColor(getResources().getColor(resId == -1 ? R.color.action_bar_title_color_black : resId));
        }
    }

    /**
     * Sets the tag on both title views, then delegates to the private single-argument version
     * below.
     */
    protected void setTitleIcon(int titleIcon, String tag) {
        this.titleIcon.setTag(tag);
        titleText.setTag(tag);
        setTitleIcon(titleIcon);
    }

    /**
     * Shows the icon as titleIcon's background and empties titleText while keeping it VISIBLE; -1
     * hides titleText only.
     */
    private void setTitleIcon(int res) {
        if (titleText != null) {
            if (res != -1) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("");
                searchLayout.setVisibility(View.GONE);
                if (titleIcon != null) {
                    this.titleIcon.setBackgroundResource(res);
                }
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * String counterpart of setTitle(int, String): it tags both title views the same way before
     * setting the text.
     */
    public void setTitle(String text, String tag) {
        titleIcon.setTag(tag);
        titleText.setTag(tag);
        setTitleText(text);
    }

    /**
     * A null or empty string hides the title. Unlike the int version, this does not clear
     * titleIcon's background, so a title icon set earlier stays.
     */
    protected void setTitleText(String text) {
        if (!StringUtils.isEmpty(text)) {
            searchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(text);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    protected void updateAlpha(double alpha) {
        // BigDecimal compares the exact binary values, so alpha 0.3 itself counts as not below and
        // picks ico50_arrow, while 0.2 gives icon50_back.
        if (new BigDecimal(alpha).compareTo(new BigDecimal(0.3)) < 0) {
            this.setActionbarLeftDrawable(R.drawable.icon50_back);
        } else {
            this.setActionbarLeftDrawable(R.drawable.ico50_arrow);
        }
        // Maps 0..1 to a 0..255 drawable alpha by truncation: 0.5 gives 127 and 1.0 gives 255.
        // Values outside 0..1 are not clamped here.
        int nAlpha = (int) (255 * alpha);
        Logger2.logInfo("BaseTransparentActionBarActivity", "tran=" + alpha + " alpha=" + nAlpha);

        // mutate() gives each view its own drawable state, so the alpha change does not reach
        // other views that share the same background resource.
        notifyBar.getBackground().mutate().setAlpha(nAlpha);
        actionbar.getBackground().mutate().setAlpha(nAlpha);
        topLine.getBackground().mutate().setAlpha(nAlpha);

        // 236 is reached from an alpha of about 0.926 (236/255). For example, 0.95 gives 242 and
        // switches both side areas to the newer selector, while 0.9 gives 229 and keeps the old
        // one.
        if (nAlpha >= 236) {
            leftLayout.setBackgroundResource(R.drawable.actionbar_item_selector);
            rightLayout.setBackgroundResource(R.drawable.actionbar_item_selector);
        } else {
            leftLayout.setBackgroundResource(R.drawable.actionbar_item_selector_old);
            rightLayout.setBackgroundResource(R.drawable.actionbar_item_selector_old);
        }
    }

    public void setActionbarBackground(int resId) {
        actionbar.setBackgroundResource(resId);
    }

    protected void setRightClickable(boolean clickable) {
        rightLayout.setClickable(clickable);
    }

    protected void addSearchWatcher(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /**
     * searchLayout is shown first; the -1 calls that follow hide only their own areas and never
     * touch searchLayout, so they do not undo it.
     */
    protected void showSearchBar() {
        searchLayout.setVisibility(View.VISIBLE);
        setActionbarLeftDrawable(-1);
        setActionbarRightDrawable(-1);
        setTitleText(-1);
    }

    protected void hideSearchBar() {
        // INVISIBLE, not GONE, so the search row keeps its space; the bar's other areas are not
        // restored here and must be set again by the caller.
        searchLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置右边文字
     *
     * @param text -1表示隐藏
     */
    protected void setRightText(int text) {
        this.setRightText(text, "");
    }

    /**
     * Same pattern as setLeftText, and hiding with -1 here also uses GONE.
     */
    protected void setRightText(int text, String tag) {
        if (text != -1) {
            rightLayout.setTag(tag);
            rightIcon.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
            searchLayout.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边图标
     *
     * @param icon 图标资源id，传入-1则隐藏
     */
    protected void setActionbarRightDrawable(int icon) {
        this.setActionbarRightDrawable(icon, "");
    }

    /**
     * Like setActionbarLeftDrawable, this makes rightIcon visible and hides the text, for example
     * after setRightText.
     */
    public void setActionbarRightDrawable(int icon, String tag) {
        if (icon != -1) {
            rightLayout.setTag(tag);
            rightText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(icon);
            searchLayout.setVisibility(View.GONE);
        } else {
            // -1 hides the whole right area, text and icon alike.
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attached to leftLayout, rightLayout, titleText and titleIcon; any other id falls to the
     * default branch and is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_actionbar_left:
                    onActionbarLeftClick(v);
                    break;
                case R.id.ll_actionbar_right:
                    onActionbarRightClick(v);
                    break;
                case R.id.tv_actionbar_title:
                    // The tag must be a String or the cast throws. A null tag, the state before
                    // any tagged title setter, means the click is dropped.
                    String tag = (String) v.getTag();
                    if (tag != null) {
                        onTitleClick(v, tag);
                    }
                    break;
                case R.id.iv_actionbar_title:
                    tag = (String) v.getTag();
                    if (tag != null) {
                        onTitleClick(v, tag);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 左侧点击事件,默认行为finish（）,如果重写了自行编写逻辑，不再调用finish()
     */
    protected void onActionbarLeftClick(View view) {
        Logger2.logInfo("BaseTransparentActionBarActivity", "onActionbarLeftClick()");
        // The default left action closes the screen; an override that does not call super keeps it
        // open.
        finish();
    }

    /**
     * 右侧点击事件
     */
    protected void onActionbarRightClick(View view) {

    }

    /**
     * 标题点击事件
     *
     * @param view
     * @param tag  标题的tag
     */
    protected void onTitleClick(View view, String tag) {

    }

    /**
     * 设置StatusBar颜色
     *
     * @param colorRes
     */
    protected void setStatusBarColor2(int colorRes) {
        // Tinting needs API 19 or later and a non-null tintManager from the parent class;
        // otherwise the call only logs and the colour stays unchanged.
        if (Build.VERSION.SDK_INT >= 19 && tintManager != null) {
            Logger2.logInfo("BaseTransparentActionBarActivity", "通知栏所需颜色A");
            tintManager.setStatusBarTintResource(colorRes); // 自己指定任意颜色
        } else {
            Logger2.logInfo("BaseTransparentActionBarActivity", "通知栏所需颜色B");
        }
    }
}
