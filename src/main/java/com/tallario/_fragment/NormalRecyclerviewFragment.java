/*
 * Turns HomeItem rows into RecyclerView cells for the feed fragments built on it. typeForItem maps
 * a row's flag, image style and extra type to an integer view type. createItemView inflates the
 * layout for that type, createViewHolder wraps it in a holder whose constructor sizes pictures
 * from AppConstants.screenWidth, and bindViewHolder and bindItemClick fill the holder and route
 * taps to news, video, author, web, city and theme screens. Each bind branch casts the holder to
 * the class chosen for its type, so constants, layouts, holders and branches must stay in step.
 * Read articles go into AppConstants.searchHistory through recordHistory, and setTitleColor reads
 * that list to recolour titles.
 */
package com.tallario._fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.CityActivity;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.ThemeContentActivity;
import com.tallario._activity.ThemePageActivity;
import com.tallario._activity.WebActivity;
import com.tallario._bean.CommunitySubBean;
import com.tallario._bean.DiscoveryBean;
import com.tallario._bean.HomeItem;
import com.tallario._bean.ThemeContentBean;
import com.tallario._mj.VideoPlayActivity;
import com.tallario._video.NDVideoPlayerStandard;
import com.tallario._widget.HScrollerView;
import com.tallario._widget.TextSwitchView;
import com.tallario.base.RollNewsDataAdapter;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.CommentViewHolder;
import com.tallario.holder.NoticeViewHolder;
import com.tallario.holder.SourceViewHolder;
import com.tallario.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The same int view type passes through typeForItem, createItemView, createViewHolder,
 * bindViewHolder and bindItemClick. Adding a type therefore needs a case in each, or the row falls
 * back to the plain nopic layout and a bare BaseViewHolder with nothing bound.
 */
public abstract class NormalRecyclerviewFragment extends BaseRecyclerviewFragment {
    /**
     * Some ids are picked so typeForItem can reach them by arithmetic. A doc row yields its
     * imgstyle itself (0, 1, 3 or 4), a seguser row yields 10 + imgstyle, and an act row yields 20
     * + imgstyle. So imgstyle 4 on an act row lands on typeBannerAct (24), and imgstyle 0 on a
     * seguser row lands on typeHallOfFame (10).
     */
    protected static final int TYPE_NOPIC = 0;
    protected static final int TYPE_174 = 174;

    /**
     * These two types get their holders from the shared SourceViewHolder and NoticeViewHolder
     * classes rather than from an inner class here.
     */
    protected static final int TYPE_SOURCE = 120;
    protected static final int TYPE_NOTICE = 130;
    protected final int typeBannerPic = 4;//横幅item
    protected final int typeBannerVr = 49;
    protected final int typeOnePic = 1;//列表item-带右侧图片
    protected final int typeThreePic = 3;//列表item--横向三个图片
    protected final int typeHallOfFame = 10;//名人堂icon图
    protected final int typeBannerAct = 24;
    protected final int typeBigBanner = 30;//大banner item
    protected final int typeTheme = 40;
    protected final int typeSegRollNews = 50;
    protected final int typeTheme2 = 60;
    protected final int typeVideo = 70;//视频列表item
    protected final int typeVideoBig = 71;//视频列表item大图
    protected final int typeVideoSmall = 72;//视频列表item小图
    protected final int typeCircular = 91;
    protected final int typeSquare = 100;
    protected final int typeRectangle = 110;
    protected final int typeCommunity = 140;
    protected final int typeReply = 150;
    protected final int typeTwoPic = 160;
    protected final int typeZhikuBase = 170;
    protected final int typeZhikuBanner = 171;
    protected final int typeZhikuReply = 172;
    protected final int type173 = 173;
    protected final int typeCityBanner = 180;
    protected final int typeRefresh = 185;
    protected final int typeSubBanner = 190;
    protected final int typeEmptyBanner = 191;
    protected final int typeMiniCard = 200;
    protected final int typeMiniCardScroll = 201;
    protected final int typeReport = 210;
    protected final int typeRollinews = 220;
    protected final int typeListNews = 230;
    /**
     * typeForItem returns this for any flag it does not recognise. createItemView gives such a row
     * a bare View, and bindViewHolder sets it to GONE, so the row takes no space.
     */
    protected final int typeUnknown = -9;
    /**
     * fullWidthRatio scales the non-full width in relativeBannerParams, where 1 leaves it
     * unchanged. itemWidthRatio gives the 0.4 width fraction used by scaledParamsForView, and
     * iconWidthRatio gives the 0.16 side used by squareParamsForImage.
     */
    protected final double fullWidthRatio = 1;
    protected final double itemWidthRatio = 0.4;
    protected final double iconWidthRatio = 0.16;
    /**
     * Every imageLoader.displayImage call here passes this as its loading-listener argument. It
     * stays null until onCreate assigns a fresh SimpleImageLoadingListener.
     */
    protected com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener imageOptions;
    public int selectedIndex = 0;
    public int sessionCounter;
    /**
     * Border width and corner radius, in pixels, for the GradientDrawable that outlines each flag
     * badge built during binding.
     */
    int strokeWidth = 1;
    int cornerRadius = 4;
    /**
     * Every badge bind overwrites this with the colour it parsed. After any bind it holds the last
     * parsed value, not this starting one.
     */
    int flagColor = Color.parseColor("#9DA2A6");//flag边框颜色
    protected int defaultSize = 200;

    /**
     * Holder for a row with one picture. scaledParamsForView sizes the picture once, at
     * construction, so a recycled holder keeps that size and binding only swaps the bitmap.
     */
    class OnePicViewHolder extends BaseViewHolder {
        public OnePicViewHolder(View rootView, boolean full) {
            super(rootView, full);
            pic = (ImageView) rootView.findViewById(R.id.tv_content_pic);
            pic.setLayoutParams(scaledParamsForView(pic));
        }

        ImageView pic;

    }

    /**
     * Holder with a square picture sized by squareParamsForImage to 16% of the screen width. Only
     * the picture is resolved beyond the shared BaseViewHolder views.
     */
    class ContentPicViewHolder extends BaseViewHolder {
        public ContentPicViewHolder(View rootView, boolean full) {
            super(rootView, full);
            pic = (ImageView) rootView.findViewById(R.id.iv_content_pic);
            pic.setLayoutParams(squareParamsForImage(pic));
        }

        ImageView pic;

    }

    /**
     * Small-video holder. Its picture uses the same 40% width, 16:10 sizing as OnePicViewHolder,
     * and durationText receives the row's video_duration during binding.
     */
    class VideoSmallViewHolder extends BaseViewHolder {
        public VideoSmallViewHolder(View rootView, boolean full) {
            super(rootView, full);
            pic = (ImageView) rootView.findViewById(R.id.tv_content_pic);
            durationText = (TextView) rootView.findViewById(R.id.tv_duration);
            pic.setLayoutParams(scaledParamsForView(pic));
        }

        ImageView pic;
        TextView durationText;

    }

    /**
     * Holder for a pair of cards side by side. The first card uses BaseViewHolder's shared title,
     * name, read and bottom-right views, and the second has its own fields ending in 2. layout1
     * and layout2 are the tap targets that bindItemClick wires.
     */
    class TwoPicViewHolder extends BaseViewHolder {
        public TwoPicViewHolder(View rootView, boolean full) {
            super(rootView, full);
            layout1 = rootView.findViewById(R.id.nd_theme_layout1);
            layout2 = rootView.findViewById(R.id.nd_theme_layout2);
            pic1 = (RoundedImageView) rootView.findViewById(R.id.iv_pic1);
            // Both pictures get half the screen width less 12dp at 16:9. At 1080px and density 3
            // that is 504 × 283.
            pic1.setLayoutParams(linearParamsForImage(pic1));
            pic2 = (RoundedImageView) rootView.findViewById(R.id.iv_pic2);
            pic2.setLayoutParams(linearParamsForImage(pic2));
            read2 = (TextView) rootView.findViewById(R.id.tv_read2);
            name2 = (TextView) rootView.findViewById(R.id.tv_name2);
            bottomRight2 = (TextView) rootView.findViewById(R.id.tv_bottom_right2);
            title2 = (TextView) rootView.findViewById(R.id.tv_title2);
        }

        public View layout1;
        public View layout2;
        public RoundedImageView pic1;
        public RoundedImageView pic2;
        public TextView read2;
        public TextView name2;
        public TextView bottomRight2;
        public TextView title2;
    }

    /**
     * Holder for typeReply rows. It only resolves the head picture, reply count and ding views.
     * bindViewHolder has no branch for this type.
     */
    class ReplyViewHolder extends BaseViewHolder {
        public ReplyViewHolder(View rootView, boolean full) {
            super(rootView, full);
            headPic = (CircleImageView) rootView.findViewById(R.id.iv_headpic);
            replyCount = (TextView) rootView.findViewById(R.id.tv_item_reply_count);
            dingIcon = (ImageView) rootView.findViewById(R.id.tv_item_reply_ding);
            dingLayout = (LinearLayout) rootView.findViewById(R.id.ll_item_reply_ding);
        }

        public CircleImageView headPic;
        public TextView replyCount;
        public ImageView dingIcon;
        public LinearLayout dingLayout;
    }

    /**
     * createViewHolder builds this holder for typeCommunity rows. It resolves the head picture,
     * the order area with its icon, and the subtitle.
     */
    class OrderViewHolder extends BaseViewHolder {
        public OrderViewHolder(View rootView, boolean full) {
            super(rootView, full);
            headPic = (CircleImageView) rootView.findViewById(R.id.iv_headpic);
            orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_base_item_order);
            orderIcon = (ImageView) rootView.findViewById(R.id.iv_base_item_order);
            subTitle = (TextView) rootView.findViewById(R.id.tv_base_item_sub_title);
        }

        CircleImageView headPic;
        LinearLayout orderLayout;
        ImageView orderIcon;
        TextView subTitle;
    }

    /**
     * Holder for three pictures in a row. gridItemParams builds a separate params object per
     * index, so only the first two pictures get a 10dp right margin and the last sits flush.
     */
    class ThreePicViewHolder extends BaseViewHolder {
        public ThreePicViewHolder(View rootView, boolean full) {
            super(rootView, full);
            pic1 = (ImageView) rootView.findViewById(R.id.iv_firstpic);
            pic2 = (ImageView) rootView.findViewById(R.id.iv_secondpic);
            pic3 = (ImageView) rootView.findViewById(R.id.iv_thirdpic);
            pic1.setLayoutParams(gridItemParams(0));
            pic2.setLayoutParams(gridItemParams(1));
            pic3.setLayoutParams(gridItemParams(2));
        }

        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
    }

    /**
     * Holder for typeListNews rows. It has up to three entries, each with a tap area, a picture
     * and a title, plus a more button. bindViewHolder fills only as many slots as the row has
     * entries.
     */
    class HotViewHolder extends BaseViewHolder {
        public HotViewHolder(View rootView, boolean full) {
            super(rootView, full);
            hScroller = (HScrollerView) rootView.findViewById(R.id.hScroll);
            hotMore = rootView.findViewById(R.id.rl_hotmore);
            llOne = rootView.findViewById(R.id.ll_one);
            llTwo = rootView.findViewById(R.id.ll_two);
            llThree = rootView.findViewById(R.id.ll_three);
            pic1 = (ImageView) rootView.findViewById(R.id.iv_pic1);
            pic2 = (ImageView) rootView.findViewById(R.id.iv_pic2);
            pic3 = (ImageView) rootView.findViewById(R.id.iv_pic3);
            title1 = (TextView) rootView.findViewById(R.id.tv_title1);
            title2 = (TextView) rootView.findViewById(R.id.tv_title2);
            title3 = (TextView) rootView.findViewById(R.id.tv_title3);
            // All three pictures share one params object, 23/150 of screenWidth wide with a 23:14
            // aspect. With 1080 that is 165 × 100.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic1.getLayoutParams();
            layoutParams.width = AppConstants.screenWidth * 23 / 150;
            layoutParams.height = layoutParams.width * 14 / 23;
            pic1.setLayoutParams(layoutParams);
            pic2.setLayoutParams(layoutParams);
            pic3.setLayoutParams(layoutParams);
        }

        View llOne, llTwo, llThree, hotMore;
        HScrollerView hScroller;
        ImageView pic1, pic2, pic3;
        TextView title1, title2, title3;
    }

    /**
     * Feeds an HScrollerView with one inflated view per entry of item.rollinewsList. item is null
     * until bindData runs, and getCount guards that, so the adapter reports zero entries before
     * then.
     */
    class RollNewsAdapter implements RollNewsDataAdapter {
        private HScrollerView scroller;
        private HomeItem item;

        /**
         * bindHScroller installs this adapter on the scroller before calling here. That way the
         * adapter is already attached when startScroll begins the scrolling.
         */
        public void bindData(HScrollerView hScrollerView, final HomeItem item) {
            this.item = item;
            scroller = hScrollerView;
            scroller.startScroll();
        }

        @Override
        public int getCount() {
            // Returns 0 when either the row or its rollinewsList is null, so an empty or missing
            // list produces no sub views rather than an exception.
            return item != null && item.rollinewsList != null ? item.rollinewsList.size() : 0;
        }

        @Override
        public View getView(int position) {
            // Inflates a fresh sub view with a null parent on every call. Nothing is reused
            // between positions, so no visibility state needs resetting.
            View subView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_nd_homepage_rollinews_sub, null, false);
            TextView title1 = (TextView) subView.findViewById(R.id.tv_title1);
            TextView title2 = (TextView) subView.findViewById(R.id.tv_title2);
            // position must be below getCount(). The list is not checked again here.
            final HomeItem.StringEntity listEntity = item.rollinewsList.get(position);
            title1.setText(listEntity.name1);
            // A blank name2 makes the second title INVISIBLE rather than GONE, so the sub view
            // keeps the same height as one that has two lines.
            if (StringUtils.isEmpty(listEntity.name2)) {
                title2.setVisibility(View.INVISIBLE);
            } else {
                title2.setText(listEntity.name2);
            }
            return subView;
        }
    }

    /**
     * Holder for typeRollinews rows. It has a tappable header area, a square icon and the
     * HScrollerView that bindHScroller feeds with RollNewsAdapter.
     */
    class RollinewsViewHolder extends BaseViewHolder {
        public RollinewsViewHolder(View rootView, boolean full) {
            super(rootView, full);
            rollinewsLayout = rootView.findViewById(R.id.ll_rollinews);
            hScroller = (HScrollerView) rootView.findViewById(R.id.hScroll);
            pic = (ImageView) rootView.findViewById(R.id.tv_content_pic);
            // A square icon, 2/15 of screenWidth on a side, which is 144px for 1080.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
            layoutParams.height = AppConstants.screenWidth * 2 / 15;
            layoutParams.width = layoutParams.height;
            pic.setLayoutParams(layoutParams);
        }

        View rollinewsLayout;
        HScrollerView hScroller;
        ImageView pic;
    }

    /**
     * Here the full flag means video-big. createViewHolder passes true only for typeVideoBig and
     * false for typeVideo, ignoring hasImage. The flag decides the player height computed below.
     */
    class VideoViewHolder extends BaseViewHolder {
        public VideoViewHolder(View rootView, boolean full) {
            super(rootView, full);
            player = (NDVideoPlayerStandard) rootView.findViewById(R.id.custom_videoplayer_standard);
            likeLayout = rootView.findViewById(R.id.item_nd_homepage_like);
            shareIcon = (ImageView) rootView.findViewById(R.id.iv_share);
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
            readText = (TextView) rootView.findViewById(R.id.tv_read);
            // The full variant subtracts 16dp of margin before applying 16:9. With a screenWidth of
            // 1080 at density 3: (1080 - 48) * 9 / 16 = 580px, versus 1080 * 9 / 16 = 607px
            // otherwise.
            if (full) {
                player.getLayoutParams().height = (AppConstants.screenWidth - DensityUtil.dip2px(getNanduApplication(), 16)) * 9 / 16;
            } else {
                player.getLayoutParams().height = AppConstants.screenWidth * 9 / 16;
            }
        }

        NDVideoPlayerStandard player;
        View likeLayout;
        ImageView shareIcon;
        TextView contentText;
        TextView readText;
    }

    /**
     * Resolves views only when full is true. Otherwise every field stays null. Both pictures are
     * sized by relativeParamsForImage.
     */
    class Theme2ViewHolder extends BaseViewHolder {
        public Theme2ViewHolder(View rootView, boolean full) {
            super(rootView, full);
            if (full) {
                themeMore = (RelativeLayout) rootView.findViewById(R.id.rl_thememore);
                layout1 = (RelativeLayout) rootView.findViewById(R.id.rl_one);
                layout2 = (RelativeLayout) rootView.findViewById(R.id.rl_two);
                pic1 = (ImageView) rootView.findViewById(R.id.iv_pic_one);
                pic2 = (ImageView) rootView.findViewById(R.id.iv_pic_two);
                headPic1 = (CircleImageView) rootView.findViewById(R.id.iv_headpic_one);
                headPic2 = (CircleImageView) rootView.findViewById(R.id.iv_headpic_two);
                num = (TextView) rootView.findViewById(R.id.tv_num);
                name1 = (TextView) rootView.findViewById(R.id.tv_name_one);
                title1 = (TextView) rootView.findViewById(R.id.tv_title_one);
                name2 = (TextView) rootView.findViewById(R.id.tv_name_two);
                title2 = (TextView) rootView.findViewById(R.id.tv_title_two);
                watchAll = (LinearLayout) rootView.findViewById(R.id.ll_watch_all);
                pic1.setLayoutParams(relativeParamsForImage(pic1));
                pic2.setLayoutParams(relativeParamsForImage(pic2));
            }
        }

        RelativeLayout themeMore;
        RelativeLayout layout1;
        RelativeLayout layout2;
        ImageView pic1;
        ImageView pic2;
        CircleImageView headPic1;
        CircleImageView headPic2;
        TextView num;
        TextView name1;
        TextView title1;
        TextView name2;
        TextView title2;
        LinearLayout watchAll;
    }

    /**
     * createViewHolder builds this for typeZhikuBase. As with Theme2ViewHolder, the views are
     * looked up only when full is true. The three pictures are sized by frameParamsForImage.
     */
    class ThemeBigViewHolder extends BaseViewHolder {
        public ThemeBigViewHolder(View rootView, boolean full) {
            super(rootView, full);
            if (full) {
                titleMore = rootView.findViewById(R.id.rl_title_more);
                themeMore = (RelativeLayout) rootView.findViewById(R.id.rl_thememore);
                layout1 = (RelativeLayout) rootView.findViewById(R.id.rl_one);
                layout2 = (RelativeLayout) rootView.findViewById(R.id.rl_two);
                layout3 = (RelativeLayout) rootView.findViewById(R.id.rl_three);
                pic1 = (ImageView) rootView.findViewById(R.id.iv_pic_one);
                rating1 = (RatingBar) rootView.findViewById(R.id.rating_bar1);
                rating2 = (RatingBar) rootView.findViewById(R.id.rating_bar2);
                rating3 = (RatingBar) rootView.findViewById(R.id.rating_bar3);
                pic2 = (ImageView) rootView.findViewById(R.id.iv_pic_two);
                pic3 = (ImageView) rootView.findViewById(R.id.iv_pic_three);
                num = (TextView) rootView.findViewById(R.id.tv_num);
                title1 = (TextView) rootView.findViewById(R.id.tv_title_one);
                title2 = (TextView) rootView.findViewById(R.id.tv_title_two);
                title3 = (TextView) rootView.findViewById(R.id.tv_title_three);
                price1 = (TextView) rootView.findViewById(R.id.tv_whole_price_one);
                price2 = (TextView) rootView.findViewById(R.id.tv_whole_price_two);
                price3 = (TextView) rootView.findViewById(R.id.tv_whole_price_three);
                watchAll = (LinearLayout) rootView.findViewById(R.id.ll_watch_all);
                pic1.setLayoutParams(frameParamsForImage(pic1));
                pic2.setLayoutParams(frameParamsForImage(pic2));
                pic3.setLayoutParams(frameParamsForImage(pic3));
            }
        }

        View titleMore;
        RelativeLayout themeMore;
        RelativeLayout layout1;
        RelativeLayout layout2;
        RelativeLayout layout3;
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        TextView num;
        TextView title1;
        TextView title2;
        TextView title3;
        TextView price1;
        TextView price2;
        TextView price3;
        RatingBar rating1;
        RatingBar rating2;
        RatingBar rating3;
        LinearLayout watchAll;
    }

    /**
     * Shared by typeTheme, typeReport and typeHallOfFame. themeGallery is the LinearLayout whose
     * children bindThemeItems and bindHallOfFame add, remove and rebind.
     */
    class ThemeViewHolder extends BaseViewHolder {
        public ThemeViewHolder(View rootView, boolean full) {
            super(rootView, full);
            themeMore = (RelativeLayout) rootView.findViewById(R.id.rl_thememore);
            themeGallery = (LinearLayout) rootView.findViewById(R.id.id_gallery_theme);
        }

        RelativeLayout themeMore;
        LinearLayout themeGallery;
    }

    /**
     * Shared by typeCircular, typeSquare, typeRectangle and typeRefresh. container holds the
     * per-entry child views that the bind helpers reconcile against the row's entity list, or, for
     * typeRefresh, the tap target.
     */
    class RectangleViewHolder extends BaseViewHolder {
        public RectangleViewHolder(View rootView, boolean full) {
            super(rootView, full);
            container = (LinearLayout) rootView.findViewById(R.id.id_gallery_rectangle);
        }

        LinearLayout container;
    }

    /**
     * switchView is looked up only when full is true. A non-full holder leaves it null, and
     * binding a typeSegRollNews row needs it.
     */
    class SegRollNewsViewHolder extends BaseViewHolder {
        public SegRollNewsViewHolder(View rootView, boolean full) {
            super(rootView, full);

            if (full) {
                switchView = (TextSwitchView) rootView.findViewById(R.id.tsv);
                // The factory lets the ViewSwitcher build its child text views from item_textview.
                // It must be installed before the switcher shows any text.
                switchView.setFactory(new ViewSwitcher.ViewFactory() {

                    @Override
                    public View makeView() {
                        return LayoutInflater.from(getContext()).inflate(R.layout.item_textview, null);
                    }
                });
            }
        }

        TextSwitchView switchView;
    }

    /**
     * The picture is sized by initErrorView to the screen width less 24dp at 16:9, which is 1008 ×
     * 567 for 1080 at density 3. likeLayout is re-padded during binding to match the divider
     * style.
     */
    class BannerPicViewHolder extends BaseViewHolder {
        public BannerPicViewHolder(View rootView, boolean full) {
            super(rootView, full);
            likeLayout = (LinearLayout) rootView.findViewById(R.id.item_nd_homepage_like);
            pic = (ImageView) rootView.findViewById(R.id.iv_bannerPic);
            pic.setLayoutParams(initErrorView());
        }

        LinearLayout likeLayout;
        ImageView pic;
    }

    /**
     * Holder built for typeZhikuBanner. It logs its creation and resolves the banner, the page-dot
     * group and the outer layout. No bind branch here fills it.
     */
    class ZhiKuBannerViewHolder extends BaseViewHolder {
        public ZhiKuBannerViewHolder(View rootView, boolean full) {
            super(rootView, full);
            Logger2.logInfo("NormalRecyclerviewFragment", "new ViewHolder_ZhiKuBanner");
            banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
            pageDots = (RadioGroup) rootView.findViewById(R.id.RadioGroup);
            bigLayout = (RelativeLayout) rootView.findViewById(R.id.rl_big_layout);
            // The banner is half of screenWidth tall, which is 540px for 1080.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.height = AppConstants.screenWidth / 2;
            banner.setLayoutParams(layoutParams);
        }

        ConvenientBanner banner;
        RadioGroup pageDots;
        RelativeLayout bigLayout;
    }

    /**
     * Holder for typeBigBanner rows. The banner is half the screen width tall, and pageDots is
     * emptied and refilled with one dot per entry on every bind.
     */
    class BigBannerViewHolder extends BaseViewHolder {
        public BigBannerViewHolder(View rootView, boolean full) {
            super(rootView, full);
            Logger2.logInfo("NormalRecyclerviewFragment", "new ViewHolder_BigBannerPic");
            banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
            pageDots = (RadioGroup) rootView.findViewById(R.id.RadioGroup);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.height = AppConstants.screenWidth / 2;
            banner.setLayoutParams(layoutParams);
        }

        ConvenientBanner banner;
        RadioGroup pageDots;
    }

    /**
     * The picture height is (screenWidth − 16dp) / 2.5, truncated by the int cast. For 1080 at
     * density 3 that gives (1080 − 48) / 2.5 = 412.8, so 412px. The width is left as the layout
     * sets it.
     */
    class MiniCardViewHolder extends BaseViewHolder {
        public MiniCardViewHolder(View rootView, boolean full) {
            super(rootView, full);
            pic = (ImageView) rootView.findViewById(R.id.convenientBanner);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
            layoutParams.height = (int) ((AppConstants.screenWidth - DensityUtil.dip2px(getNanduApplication(), 16)) / 2.5);
            pic.setLayoutParams(layoutParams);
        }

        ImageView pic;
    }

    /**
     * Uses the same 2.5 height divisor as MiniCardViewHolder, but applied to a ConvenientBanner
     * that pages through the row's entries.
     */
    class MiniCardScrollViewHolder extends BaseViewHolder {
        public MiniCardScrollViewHolder(View rootView, boolean full) {
            super(rootView, full);
            banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.height = (int) ((AppConstants.screenWidth - DensityUtil.dip2px(getNanduApplication(), 16)) / 2.5);
            banner.setLayoutParams(layoutParams);
        }

        ConvenientBanner banner;
    }

    /**
     * The picture uses relativeBannerParams(false), which is 1008 × 504 for 1080 at density 3. Its
     * surrounding picLayout uses initErrorView, which is 1008 × 567, so the picture sits inside a
     * taller frame.
     */
    class BannerActViewHolder extends BaseViewHolder {

        public BannerActViewHolder(View rootView, boolean full) {
            super(rootView, full);
            twoLayout = (LinearLayout) rootView.findViewById(R.id.ll_two_layout);
            likeLayout = (LinearLayout) rootView.findViewById(R.id.item_nd_homepage_like);
            pic = (ImageView) rootView.findViewById(R.id.iv_bannerPic);
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
            picLayout = (RelativeLayout) rootView.findViewById(R.id.iv_bannerPic_layout);
            picText = (TextView) rootView.findViewById(R.id.iv_bannerPic_text);
            firstTextIcon = (ImageView) rootView.findViewById(R.id.first_text_iv);
            secondTextIcon = (ImageView) rootView.findViewById(R.id.second_text_iv);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
            pic.setLayoutParams(relativeBannerParams(false));
            picLayout.setLayoutParams(initErrorView());
        }

        LinearLayout twoLayout;
        LinearLayout likeLayout;
        ImageView pic;
        TextView contentText;
        RelativeLayout picLayout;
        TextView picText;
        ImageView firstTextIcon;
        ImageView secondTextIcon;
        LinearLayout contentLayout;
    }

    /**
     * The picture takes the full width at half height (1080 × 540). The whole item is resized to a
     * 16:9 block (1080 × 607). RecyclerView params are needed because itemView is the list's
     * direct child.
     */
    class BannerVrViewHolder extends BaseViewHolder {
        ImageView startIcon;
        ImageView shareIcon;
        ImageView pic;
        TextView picText;

        public BannerVrViewHolder(View rootView, boolean full) {
            super(rootView, full);
            startIcon = (ImageView) rootView.findViewById(R.id.iv_bannerPic_start);
            shareIcon = (ImageView) rootView.findViewById(R.id.iv_share);
            pic = (ImageView) rootView.findViewById(R.id.iv_bannerPic);
            picText = (TextView) rootView.findViewById(R.id.iv_bannerPic_text);
            pic.setLayoutParams(relativeBannerParams(true));
            itemView.setLayoutParams(tryAutoLoad());
        }

    }

    /**
     * Maps a row to its view type by testing flag against each known string in turn. Only the doc,
     * seguser and act flags fold imgstyle into the result. Every other known flag maps to one
     * fixed constant.
     */
    protected int typeForItem(HomeItem listEntity) {
        // Stays 0 (TYPE_NOPIC) if the chain throws, for example on a null flag. The empty catch
        // then lets such a row render as a plain text row.
        int result = 0;
        try {
            // Worked values: doc with imgstyle 3 gives 1 + 3 − 1 = 3 (typeThreePic), and seguser
            // with imgstyle 0 gives 10. A video row gives 71 for extratype imgstyleBig, 72 for
            // imgstyleOne, and 70 otherwise, including a null extratype. A value with no matching
            // constant, such as doc imgstyle 2, still reaches createItemView's default nopic
            // layout.
            result = listEntity.flag.equals("doc") ? typeOnePic + listEntity.imgstyle - 1
                    : listEntity.flag.equals("seguser") ? typeHallOfFame + listEntity.imgstyle
                    : listEntity.flag.equals("act") ? listEntity.imgstyle + 20
                    : listEntity.flag.equals("segbanner") ? typeBigBanner
                    : listEntity.flag.equals("segtag") ? typeTheme
                    : listEntity.flag.equals("segrollnews") ? typeSegRollNews
                    : listEntity.flag.equals("video") ? (listEntity.extratype != null && listEntity.extratype.equals("imgstyleBig")) ? typeVideoBig :
                    (listEntity.extratype != null && listEntity.extratype.equals("imgstyleOne")) ? typeVideoSmall
                            : typeVideo
                    : listEntity.flag.equals("circularcard") ? typeCircular
                    : listEntity.flag.equals("squarelist") ? typeSquare
                    : listEntity.flag.equals("rectanglelist") ? typeRectangle
                    : listEntity.flag.equals("vr") ? typeBannerVr
                    : listEntity.flag.equals("flowlist") ? typeTwoPic
                    : listEntity.flag.equals("citybanner") ? typeCityBanner
                    : listEntity.flag.equals("subbanner") ? typeSubBanner
                    : listEntity.flag.equals("emptybanner") ? typeEmptyBanner
                    : listEntity.flag.equals("minicard") ? typeMiniCard
                    : listEntity.flag.equals("mcardscroll") ? typeMiniCardScroll
                    : listEntity.flag.equals("reportlist") ? typeReport
                    : listEntity.flag.equals("rollinews") ? typeRollinews
                    : listEntity.flag.equals("listnews") ? typeListNews
                    : listEntity.flag.equals("refreshcard") ? typeRefresh
                    : typeUnknown;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Installs tap handlers for one bound row. typeTwoPic wires its two card areas separately,
     * typeEmptyBanner wires only its title, and every other type gets one itemView listener that
     * branches on type when tapped. Types without a branch inside it do nothing on tap.
     */
    protected void bindItemClick(BaseViewHolder viewHolder, Object data, final int type) {
        final HomeItem listEntity = (HomeItem) data;
        final BaseViewHolder holder = viewHolder;
        // The && short-circuits, so seguserEntityList is only touched for typeTwoPic rows. A
        // two-pic row with an empty list falls through to the generic itemView listener.
        if (type == typeTwoPic && listEntity.seguserEntityList.size() > 0) {
            // docid and url are copied into finals at bind time. A tap uses the values from this
            // bind even if the row object changes later.
            final String docid = listEntity.seguserEntityList.get(0).docid;
            final String url = listEntity.seguserEntityList.get(0).url;
            ((TwoPicViewHolder) holder).layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNewsActivity(docid, url, null);
                    // recordHistory runs before setTitleColor, so the tapped title switches to the
                    // read colour at once. recordHistory also relies on searchHistory already
                    // existing, which setTitleColor guarantees during bind.
                    recordHistory(docid);
                    setTitleColor(holder.titleView, docid);
                }
            });
            // The second card's listener is installed only when a second entry exists. With one
            // entry, layout2 is hidden during binding and keeps any earlier listener.
            if (listEntity.seguserEntityList.size() > 1) {
                final String docid1 = listEntity.seguserEntityList.get(1).docid;
                final String url1 = listEntity.seguserEntityList.get(1).url;
                ((TwoPicViewHolder) holder).layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startNewsActivity(docid1, url1, null);
                        recordHistory(docid1);
                        setTitleColor(((TwoPicViewHolder) holder).title2, docid1);
                    }
                });
            }
        } else if (type == typeEmptyBanner) {
            // For the empty-follow banner only the title opens CommunityActivity. The rest of the
            // card is not made clickable here.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent localIntent = new Intent(context, CommunityActivity.class);
                    startActivity(localIntent);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The plain article types open the news screen by docid and url, then record
                    // the read and recolour the title, in the same order as the two-pic handler.
                    if (type == TYPE_NOPIC || type == typeOnePic || type == typeThreePic || type == typeBannerPic || type == typeBannerAct) {
                        startNewsActivity(listEntity.docid, listEntity.url, null);
                        recordHistory(listEntity.docid);
                        setTitleColor(holder.titleView, listEntity.docid);
                    } else if (type == typeBannerVr) {
                        Logger2.logInfo(tag, "convertViewListener listEntity.vurl=" + listEntity.video + " listEntity.title=" + listEntity.title);
                        // The gyroscope check runs on each tap, not at bind time. Without the
                        // feature, a toast is shown and the VR player is never started.
                        if (DeviceIdProvider.hasSystemFeature2(context, PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            // VideoPlayActivity reads the video path and a resource name from
                            // these two extras.
                            intent.putExtra("intent_video_path", listEntity.video);
                            intent.putExtra("intent_res_name", "ttt");
                            startActivity(intent);
                        } else {
                            showToast("该设备没有陀螺仪，不能正常播放VR视频");
                        }
                    } else if (type == typeVideoSmall) {
                        // The small-video tap uses the first image as the cover, so imglist must
                        // be non-empty when tapped.
                        startVideoActivity(listEntity.docid, listEntity.url, listEntity.video, listEntity.imglist.get(0));
                    }
                }
            });
        }

    }

    /**
     * Opens WebActivity with the address in the url extra. bindScrollItems uses it for entries
     * that have a linkurl but no docid.
     */
    protected void openWeb(String url) {
        Intent localIntent = new Intent(context, WebActivity.class);
        localIntent.putExtra("url", url);
        startActivity(localIntent);
    }

    /**
     * Fills one holder for the given type. It first applies a shared header to the article-style
     * types, then a per-type switch casts the holder and binds data, images and listeners. Any
     * exception is caught at the end, logged with the type and leaves the row partly bound rather
     * than crashing the list.
     */
    protected void bindViewHolder(final int type, BaseViewHolder viewHolder, final Object rowData) {
        final HomeItem listEntity = (HomeItem) rowData;
        // Holds the image urls passed to a ConvenientBanner. Only the typeBigBanner and
        // typeMiniCardScroll branches fill it.
        List<String> listGallery = null;
        try {
            if (type == typeUnknown) {
                // Unknown types got an empty View from createItemView. GONE makes it take no space
                // at all.
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                // These types share the author, indicator, flag and title-colour header. The
                // branch always hides timeView.
                if (type == TYPE_NOPIC || type == typeOnePic || type == typeThreePic || type == typeBannerPic || type == typeBannerAct || type == typeVideoSmall || type == typeVideoBig) {
                    // timeView is always hidden and readView always shown with the indicator. Both
                    // are set explicitly so a recycled holder cannot keep another row's
                    // visibility.
                    viewHolder.nameView.setText(listEntity.author);
                    viewHolder.timeView.setVisibility(View.GONE);
                    viewHolder.readView.setVisibility(View.VISIBLE);
                    viewHolder.readView.setText(listEntity.indicator);
                    setTitleColor(viewHolder.titleView, listEntity.docid);
                    // The badge shows only when flagtext is non-empty. Otherwise it is set to
                    // GONE, which also clears any badge a recycled holder carried.
                    if (!StringUtils.isEmpty(listEntity.flagtext)) {
                        viewHolder.bottomRightView.setVisibility(View.VISIBLE);
                        viewHolder.bottomRightView.setText(listEntity.flagtext);
                        // A new drawable is built on every bind, so badges never share stroke
                        // colours between rows.
                        final GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(cornerRadius);
                        // An empty colour falls back to the same hex as flagColor's initial value.
                        // The fallback is written back into the row, so later binds of that row
                        // see it already set.
                        if (StringUtils.isEmpty(listEntity.flagtext_color)) {
                            listEntity.flagtext_color = "9DA2A6";
                        }
                        // Color.parseColor throws IllegalArgumentException on a bad hex string.
                        // The catch then hides the badge and logs the raw value instead of failing
                        // the whole bind.
                        try {
                            flagColor = Color.parseColor("#" + listEntity.flagtext_color);
                            drawable.setStroke(strokeWidth, flagColor);
                            viewHolder.bottomRightView.setBackground(drawable);
                            viewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.flagtext_color));
                        } catch (Exception e) {
                            viewHolder.bottomRightView.setVisibility(View.GONE);
                            Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.flagtext_color);
                        }
                    } else {
                        viewHolder.bottomRightView.setVisibility(View.GONE);
                    }
                    // Tapping the author name opens that author's zone using the row's uid and
                    // author.
                    viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAuthorZone(listEntity.uid, listEntity.author);
                        }
                    });
                }
                switch (type) {
                    case TYPE_NOPIC:
                        viewHolder.titleView.setText(listEntity.title);
                        break;
                    case typeOnePic:
                        final OnePicViewHolder onePicViewHolder = (OnePicViewHolder) viewHolder;
                        onePicViewHolder.titleView.setText(listEntity.title);
                        // Only the first image is loaded. A row with no images leaves the picture
                        // unchanged.
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            imageLoader.displayImage(listEntity.imglist.get(0), onePicViewHolder.pic, icon200Options, imageOptions);
                        }
                        break;
                    case typeThreePic:
                        final ThreePicViewHolder threePicViewHolder = (ThreePicViewHolder) viewHolder;
                        threePicViewHolder.titleView.setText(listEntity.title);
                        // Three-pic rows need at least three urls. With fewer, none of the three
                        // pictures are loaded.
                        if (listEntity.imglist != null && listEntity.imglist.size() >= 3) {
                            imageLoader.displayImage(listEntity.imglist.get(0), threePicViewHolder.pic1, icon200Options, imageOptions);
                            imageLoader.displayImage(listEntity.imglist.get(1), threePicViewHolder.pic2, icon200Options, imageOptions);
                            imageLoader.displayImage(listEntity.imglist.get(2), threePicViewHolder.pic3, icon200Options, imageOptions);
                        }
                        break;
                    case typeBannerAct:
                        final NormalRecyclerviewFragment.BannerActViewHolder actViewHolder = (NormalRecyclerviewFragment.BannerActViewHolder) viewHolder;
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            imageLoader.displayImage(listEntity.imglist.get(0), actViewHolder.pic, icon670Options, imageOptions);
                        }
                        // All three views are made visible on every bind so a recycled holder
                        // starts from a known state.
                        actViewHolder.firstTextIcon.setVisibility(View.VISIBLE);
                        actViewHolder.secondTextIcon.setVisibility(View.VISIBLE);
                        actViewHolder.picText.setVisibility(View.VISIBLE);
                        // The title shows the start and end times joined by the separator in this
                        // literal.
                        actViewHolder.titleView.setText(listEntity.startime + " 至 " + listEntity.endime);
                        actViewHolder.contentText.setText(listEntity.position);
                        // setTextSize without a unit takes sp, so the pixel dimension is converted
                        // with px2sp first.
                        actViewHolder.contentText.setTextSize(DensityUtil.px2sp(getActivity(), getResources().getDimension(R.dimen.default_item_title_as)));
                        actViewHolder.contentText.setTextColor(getResources().getColor(R.color.base_item_title_color));
                        actViewHolder.picText.setText(listEntity.title);
                        // Runs after the explicit setTextColor above, so a read docid overrides
                        // that colour with the sub-title colour.
                        setTitleColor(actViewHolder.contentText, listEntity.docid);
                        break;
                    case typeBannerPic:
                        final NormalRecyclerviewFragment.BannerPicViewHolder bannerViewHolder = (NormalRecyclerviewFragment.BannerPicViewHolder) viewHolder;
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            // GIF urls load through Glide with the base fragment's requestOptions.
                            // The margin and padding changes below happen only in the non-GIF
                            // path.
                            if (listEntity.imglist.get(0).endsWith(".gif")) {
                                Logger2.logInfo("NormalRecyclerviewFragmentNew", "gif:" + listEntity.imglist.get(0));
                                com.bumptech.glide.Glide.with(this)
                                        .load(listEntity.imglist.get(0))
                                        .apply(requestOptions)
                                        .into(bannerViewHolder.pic);
                            } else {
                                // The cast holds because itemView is a direct child of the
                                // RecyclerView.
                                final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                                // With a thick divider, the card is inset by 8dp on both sides and
                                // the title and like row get 6dp side padding. Otherwise margins
                                // are cleared and the item gets 12dp side and 8dp top and bottom
                                // padding. Both paths set every value, so recycling cannot mix
                                // them.
                                if (useThickDivider()) {
                                    layoutParams.setMargins(DensityUtil.dip2px(context, 8), 0,
                                            DensityUtil.dip2px(context, 8), 0);
                                    bannerViewHolder.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 8));
                                    bannerViewHolder.titleView.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 6), 0);
                                    bannerViewHolder.likeLayout.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 6), 0);
                                } else {
                                    layoutParams.setMargins(0, 0, 0, 0);
                                    viewHolder.itemView.setPadding(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 8),
                                            DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 8));
                                    bannerViewHolder.titleView.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);
                                    bannerViewHolder.likeLayout.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);
                                }
                                imageLoader.displayImage(listEntity.imglist.get(0), bannerViewHolder.pic, icon670Options, imageOptions);
                            }
                        }
                        bannerViewHolder.titleView.setText(listEntity.title);
                        break;
                    case typeBannerVr:
                        Logger2.logInfo("NormalRecyclerviewFragment", "Type_BannerPic_VR");
                        final NormalRecyclerviewFragment.BannerVrViewHolder vrViewHolder = (NormalRecyclerviewFragment.BannerVrViewHolder) viewHolder;
                        // The start icon, caption and share icon are forced visible each bind, and
                        // the caption shows the row title.
                        vrViewHolder.startIcon.setVisibility(View.VISIBLE);
                        vrViewHolder.picText.setVisibility(View.VISIBLE);
                        vrViewHolder.picText.setText(listEntity.title);
                        vrViewHolder.shareIcon.setVisibility(View.VISIBLE);
                        vrViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final ShareHelper helper = new ShareHelper((BaseActivity) getActivity());
                                helper.setShareTexts("样例传媒出品",
                                        listEntity.title + "-样例传媒VR",
                                        listEntity.shareurl);
                                // The share board uses the first image, so a VR row needs a
                                // non-empty imglist when share is tapped.
                                helper.openShareBoard(listEntity.imglist.get(0), null, null);
                            }
                        });
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            imageLoader.displayImage(listEntity.imglist.get(0), vrViewHolder.pic, icon670Options, imageOptions);
                        }
                        break;
                    case typeBigBanner:
                        final NormalRecyclerviewFragment.BigBannerViewHolder bigViewHolder = (NormalRecyclerviewFragment.BigBannerViewHolder) viewHolder;
                        // The title starts as the first entry's title. onPageSelected replaces it
                        // as pages turn.
                        bigViewHolder.titleView.setText(listEntity.seguserEntityList.get(0).title);
                        if (listEntity.seguserEntityList != null) {
                            listGallery = new ArrayList<String>();
                            // The holder may be recycled, so old dots are removed before one dot
                            // is added per entry. The dot count then always equals the page count.
                            bigViewHolder.pageDots.removeAllViews();
                            for (int i = 0; i < listEntity.seguserEntityList.size(); i++) {
                                listGallery.add(listEntity.seguserEntityList.get(i).cover);
                                // Dots are disabled so taps cannot check them. Their 8 × 8 size
                                // and the 5 and 3 margins are raw pixels, not dp.
                                RadioButton button = new RadioButton(context);
                                button.setEnabled(false);
                                Drawable drawable = new ColorDrawable();
                                button.setButtonDrawable(drawable);
                                button.setBackgroundResource(R.drawable.point_radio);
                                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(8, 8);
                                params.setMargins(5, 3, 5, 3);
                                button.setLayoutParams(params);
                                bigViewHolder.pageDots.addView(button);
                            }
                            // The title's tag carries the entry currently shown. The title click
                            // handler below reads it, so a title tap follows the visible page.
                            bigViewHolder.titleView.setTag(listEntity.seguserEntityList.get(0));
                        }
                        // Each page gets an ImageBannerHolder that shows its cover url.
                        bigViewHolder.banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return new ImageBannerHolder();
                            }
                        }, listGallery);
                        // With one page, the dots are hidden, manual swiping is turned off and a
                        // plain banner click opens that single entry.
                        if (listGallery.size() == 1) {
                            bigViewHolder.pageDots.setVisibility(View.GONE);
                            bigViewHolder.banner.setManualPageable(false);
                            bigViewHolder.titleView.setTag(listEntity.seguserEntityList.get(0));
                            bigViewHolder.banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Entries with an empty video open as news, and the others
                                    // open the video screen with their cover. The single-page and
                                    // multi-page handlers use the same rule.
                                    if (StringUtils.isEmpty(listEntity.seguserEntityList.get(0).video)) {
                                        startNewsActivity(listEntity.seguserEntityList.get(0).docid,
                                                listEntity.seguserEntityList.get(0).url, null);
                                    } else {
                                        startVideoActivity(listEntity.seguserEntityList.get(0).docid,
                                                listEntity.seguserEntityList.get(0).url,
                                                listEntity.seguserEntityList.get(0).video,
                                                listEntity.seguserEntityList.get(0).cover);
                                    }
                                }
                            });
                        } else {
                            bigViewHolder.pageDots.setVisibility(View.VISIBLE);
                            // Page 0 is highlighted before turning starts so the first dot matches
                            // the first page.
                            selectPageDot(bigViewHolder.pageDots, 0);
                            bigViewHolder.banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    if (StringUtils.isEmpty(listEntity.seguserEntityList.get(index).video)) {
                                        startNewsActivity(listEntity.seguserEntityList.get(index).docid,
                                                listEntity.seguserEntityList.get(index).url, null);
                                    } else {
                                        startVideoActivity(listEntity.seguserEntityList.get(index).docid,
                                                listEntity.seguserEntityList.get(index).url,
                                                listEntity.seguserEntityList.get(index).video,
                                                listEntity.seguserEntityList.get(index).cover);
                                    }
                                }
                            });
                            // Each selected page updates the title text, the title tag and the
                            // highlighted dot together, keeping all three on the same entry.
                            bigViewHolder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int i) {
                                    bigViewHolder.titleView.setText(listEntity.seguserEntityList.get(i).title);
                                    bigViewHolder.titleView.setTag(listEntity.seguserEntityList.get(i));
                                    selectPageDot(bigViewHolder.pageDots, i);
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {
                                }
                            });
                            // interval is in seconds and startTurning takes milliseconds. An
                            // interval of 5 turns a page every 5000ms. The library's own point
                            // view is hidden because pageDots is used instead.
                            bigViewHolder.banner.setPointViewVisible(false).startTurning(listEntity.interval * 1000);
                            bigViewHolder.banner.setManualPageable(true);
                        }
                        // Reads the entry from the tag instead of capturing one, so the handler
                        // opens whichever page is showing. A null tag does nothing.
                        bigViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeItem.SeguserEntity seguserEntity = (HomeItem.SeguserEntity) view.getTag();
                                if (seguserEntity != null) {
                                    Logger2.logInfo("NormalRecyclerviewFragment", "rootView setOnClickListener A");
                                    if (StringUtils.isEmpty(seguserEntity.video)) {
                                        startNewsActivity(seguserEntity.docid, seguserEntity.url, null);
                                    } else {
                                        startVideoActivity(seguserEntity.docid, seguserEntity.url, seguserEntity.video, seguserEntity.cover);
                                    }
                                }
                            }
                        });
                        break;
                    case typeHallOfFame:
                        // Hall-of-fame rows reuse ThemeViewHolder. The more button opens
                        // CommunityActivity and the gallery is filled by bindHallOfFame.
                        final NormalRecyclerviewFragment.ThemeViewHolder themeViewHolder = (NormalRecyclerviewFragment.ThemeViewHolder) viewHolder;
                        themeViewHolder.themeMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent localIntent = new Intent(context, CommunityActivity.class);
                                startActivity(localIntent);
                            }
                        });
                        bindHallOfFame(themeViewHolder.themeGallery, listEntity);
                        break;
                    case typeTheme:
                        // Theme rows open ThemePageActivity from the more button. The gallery is
                        // filled by bindThemeItems in its theme mode.
                        final NormalRecyclerviewFragment.ThemeViewHolder themeViewHolder2 = (NormalRecyclerviewFragment.ThemeViewHolder) viewHolder;
                        themeViewHolder2.themeMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent localIntent = new Intent(context, ThemePageActivity.class);
                                startActivity(localIntent);
                            }
                        });
                        bindThemeItems(listEntity.seguserEntityList, themeViewHolder2.themeGallery, typeTheme);
                        break;
                    case typeSegRollNews:
                        final NormalRecyclerviewFragment.SegRollNewsViewHolder rollViewHolder = (NormalRecyclerviewFragment.SegRollNewsViewHolder) viewHolder;
                        // Collects one title per entry for the text switcher. A null entity list
                        // passes null to setResources.
                        List<String> mStringList = null;
                        if (listEntity.seguserEntityList != null) {
                            mStringList = new ArrayList<String>();
                            for (int i = 0; i < listEntity.seguserEntityList.size(); i++) {
                                mStringList.add(listEntity.seguserEntityList.get(i).title);
                            }
                        }
                        rollViewHolder.switchView.setResources(mStringList);
                        // A single title gets a still time of 0. Otherwise titles change every
                        // interval seconds, converted to milliseconds.
                        if (listEntity.seguserEntityList != null && listEntity.seguserEntityList.size() == 1) {
                            rollViewHolder.switchView.setTextStillTime(0);
                        } else {
                            rollViewHolder.switchView.setTextStillTime(listEntity.interval * 1000);
                        }
                        // The switcher's current index picks the entry to open, so a tap opens the
                        // title being shown.
                        rollViewHolder.switchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextSwitchView switchView = (TextSwitchView) view;
                                startNewsActivity(listEntity.seguserEntityList.get(switchView.getIndex()).docid,
                                        listEntity.seguserEntityList.get(switchView.getIndex()).url,
                                        null);
                            }
                        });
                        break;
                    case typeCircular:
                        // Circular rows share RectangleViewHolder. bindCircularLayout reconciles
                        // the container's children with the entry list before binding.
                        RectangleViewHolder circularView = (RectangleViewHolder) viewHolder;
                        bindCircularLayout(circularView.container, listEntity);
                        break;
                    case typeSquare:
                        NormalRecyclerviewFragment.RectangleViewHolder squareView = (NormalRecyclerviewFragment.RectangleViewHolder) viewHolder;
                        bindSquareItems(listEntity.seguserEntityList, squareView.container);
                        break;
                    case typeRectangle:
                        final NormalRecyclerviewFragment.RectangleViewHolder rectViewHolder = (NormalRecyclerviewFragment.RectangleViewHolder) viewHolder;
                        bindRectangleItems(listEntity.seguserEntityList, rectViewHolder.container);
                        break;
                    case typeVideo:
                    case typeVideoBig:
                        final NormalRecyclerviewFragment.VideoViewHolder videoViewHolder = (NormalRecyclerviewFragment.VideoViewHolder) viewHolder;
                        videoViewHolder.nameView.setText(listEntity.author);
                        videoViewHolder.readText.setText(listEntity.indicator);
                        // These are static fields on JCVideoPlayer, so setting them here changes
                        // the orientation used by every player, not just this one.
                        JCVideoPlayer.FULLSCREEN_ORIENTATION = 0;
                        JCVideoPlayer.NORMAL_ORIENTATION = 1;
                        // Barrages start from barrages_state == 1. A cached per-video value in
                        // booleanCache, keyed by the video url, overrides it when present.
                        boolean isBarrage = listEntity.barrages_state == 1 ? true : false;
                        if (AppConstants.booleanCache != null && AppConstants.booleanCache.get(listEntity.video) != null) {
                            isBarrage = AppConstants.booleanCache.get(listEntity.video);
                        }
                        videoViewHolder.player.setPlayPosition(((BaseActivity) getActivity()).systemUiFlagState);
                        videoViewHolder.player.recordPlayPosition();
                        videoViewHolder.player.resetProgressAndTime();
                        // Tapping the title records the play position, then opens the video screen
                        // with the first image as its cover.
                        videoViewHolder.titleView.setText(listEntity.title);
                        videoViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                videoViewHolder.player.recordPlayPosition();
                                startVideoActivity(listEntity.docid, listEntity.url, listEntity.video, listEntity.imglist.get(0));
                            }
                        });
                        // Both variants call setUp with the same arguments. The normal variant
                        // also shows the summary and wires the summary, like area and share icon.
                        // The big variant leaves those views untouched.
                        if (type == typeVideoBig) {
                            videoViewHolder.player.setUp(listEntity.video, JCVideoPlayer.SCREEN_LAYOUT_LIST, new Object[]{"", isBarrage, listEntity.docid, listEntity.video_duration, (BaseActivity) getActivity()});
                        } else {
                            videoViewHolder.contentText.setText(listEntity.summary);
                            videoViewHolder.player.setUp(listEntity.video, JCVideoPlayer.SCREEN_LAYOUT_LIST, new Object[]{"", isBarrage, listEntity.docid, listEntity.video_duration, (BaseActivity) getActivity()});
                            videoViewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    videoViewHolder.player.recordPlayPosition();
                                    startVideoActivity(listEntity.docid, listEntity.url, listEntity.video, listEntity.imglist.get(0));
                                }
                            });
                            videoViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    videoViewHolder.player.recordPlayPosition();
                                    startVideoActivity(listEntity.docid, listEntity.url, listEntity.video, listEntity.imglist.get(0));
                                }
                            });
                            videoViewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final ShareHelper helper = new ShareHelper((BaseActivity) getActivity());
                                    helper.setShareTexts(listEntity.summary, listEntity.title,
                                            listEntity.url + "&isndappinstalled=0");
                                    helper.openShareBoard(listEntity.shareicon, null, listEntity.docid);
                                }
                            });
                        }
                        // A position cached in integerCache for this video url is handed to the
                        // player as seekToInAdvance, so playback resumes there.
                        if (AppConstants.integerCache != null && AppConstants.integerCache.get(listEntity.video) != null) {
                            videoViewHolder.player.seekToInAdvance = AppConstants.integerCache.get(listEntity.video);
                        }
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            // The first image becomes the player's thumbnail, loaded through the
                            // image loader rather than by the player.
                            imageLoader.displayImage(listEntity.imglist.get(0), videoViewHolder.player.thumbImageView, icon670Options, imageOptions);
                        }
                        videoViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startAuthorZone(listEntity.uid, listEntity.author);
                            }
                        });
                        break;
                    case typeVideoSmall:
                        // Small video rows only set the title, duration text and first image. Taps
                        // are handled by bindItemClick's typeVideoSmall branch.
                        NormalRecyclerviewFragment.VideoSmallViewHolder videoSmallViewHolder = (NormalRecyclerviewFragment.VideoSmallViewHolder) viewHolder;
                        videoSmallViewHolder.titleView.setText(listEntity.title);
                        videoSmallViewHolder.durationText.setText(listEntity.video_duration);
                        if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                            imageLoader.displayImage(listEntity.imglist.get(0), videoSmallViewHolder.pic, icon200Options, imageOptions);
                        }
                        break;
                    case typeTwoPic:
                        final NormalRecyclerviewFragment.TwoPicViewHolder twoPicViewHolder = (NormalRecyclerviewFragment.TwoPicViewHolder) viewHolder;
                        // Two-pic rows read their header from the first entry rather than the row
                        // itself, so they are bound here and not by the shared header block above.
                        twoPicViewHolder.nameView.setText(listEntity.seguserEntityList.get(0).author);
                        twoPicViewHolder.readView.setText(listEntity.seguserEntityList.get(0).indicator);
                        setTitleColor(twoPicViewHolder.titleView, listEntity.seguserEntityList.get(0).docid);
                        twoPicViewHolder.titleView.setText(listEntity.seguserEntityList.get(0).title);
                        if (!StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext)) {
                            twoPicViewHolder.bottomRightView.setVisibility(View.VISIBLE);
                            twoPicViewHolder.bottomRightView.setText(listEntity.seguserEntityList.get(0).flagtext);
                            final GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(cornerRadius);
                            if (StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext_color)) {
                                listEntity.seguserEntityList.get(0).flagtext_color = "9DA2A6";
                            }
                            try {
                                flagColor = Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color);
                                drawable.setStroke(strokeWidth, flagColor);
                                twoPicViewHolder.bottomRightView.setBackground(drawable);
                                twoPicViewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color));
                            } catch (Exception e) {
                                twoPicViewHolder.bottomRightView.setVisibility(View.GONE);
                                Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.seguserEntityList.get(0).flagtext_color);
                            }
                        } else {
                            twoPicViewHolder.bottomRightView.setVisibility(View.GONE);
                        }
                        twoPicViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startAuthorZone(listEntity.seguserEntityList.get(0).uid,
                                        listEntity.seguserEntityList.get(0).author);
                            }
                        });
                        // With a second entry, layout2 is shown and filled with the same title,
                        // author, read count, title colour and badge logic as the first card.
                        if (listEntity.seguserEntityList.size() > 1) {
                            twoPicViewHolder.layout2.setVisibility(View.VISIBLE);
                            twoPicViewHolder.title2.setText(listEntity.seguserEntityList.get(1).title);
                            twoPicViewHolder.name2.setText(listEntity.seguserEntityList.get(1).author);
                            twoPicViewHolder.read2.setText(listEntity.seguserEntityList.get(1).indicator);
                            setTitleColor(twoPicViewHolder.title2, listEntity.seguserEntityList.get(1).docid);
                            if (!StringUtils.isEmpty(listEntity.seguserEntityList.get(1).flagtext)) {
                                twoPicViewHolder.bottomRight2.setVisibility(View.VISIBLE);
                                twoPicViewHolder.bottomRight2.setText(listEntity.seguserEntityList.get(1).flagtext);
                                final GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(cornerRadius);
                                if (StringUtils.isEmpty(listEntity.seguserEntityList.get(1).flagtext_color)) {
                                    listEntity.seguserEntityList.get(1).flagtext_color = "9DA2A6";
                                }
                                try {
                                    flagColor = Color.parseColor("#" + listEntity.seguserEntityList.get(1).flagtext_color);
                                    drawable.setStroke(strokeWidth, flagColor);
                                    twoPicViewHolder.bottomRight2.setBackground(drawable);
                                    twoPicViewHolder.bottomRight2.setTextColor(Color.parseColor("#" + listEntity.seguserEntityList.get(1).flagtext_color));
                                } catch (Exception e) {
                                    twoPicViewHolder.bottomRight2.setVisibility(View.GONE);
                                    Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.seguserEntityList.get(1).flagtext_color);
                                }
                            } else {
                                twoPicViewHolder.bottomRight2.setVisibility(View.GONE);
                            }
                            twoPicViewHolder.name2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startAuthorZone(listEntity.seguserEntityList.get(1).uid,
                                            listEntity.seguserEntityList.get(1).author);
                                }
                            });
                        } else {
                            // INVISIBLE rather than GONE keeps the second slot's width, so a lone
                            // first card keeps its half-screen size.
                            twoPicViewHolder.layout2.setVisibility(View.INVISIBLE);
                        }
                        if (listEntity.seguserEntityList != null && listEntity.seguserEntityList.size() > 0) {
                            // These RoundedImageView setters take per-corner radii in the order
                            // top-left, top-right, bottom-left, bottom-right. Only the top corners
                            // get 3dp, so the pictures stay square along the bottom.
                            twoPicViewHolder.pic1.setCornerRadius(DensityUtil.dip2px(getNanduApplication(), 3),
                                    DensityUtil.dip2px(getNanduApplication(), 3), 0.0f, 0.0f);
                            twoPicViewHolder.pic2.setCornerRadius(DensityUtil.dip2px(getNanduApplication(), 3),
                                    DensityUtil.dip2px(getNanduApplication(), 3), 0.0f, 0.0f);
                            // Each entry's imglist must be non-null. An empty list skips that
                            // picture.
                            if (listEntity.seguserEntityList.get(0).imglist.size() > 0) {
                                imageLoader.displayImage(listEntity.seguserEntityList.get(0).imglist.get(0),
                                        twoPicViewHolder.pic1, icon200Options, imageOptions);
                            }
                            if (listEntity.seguserEntityList.size() > 1 && listEntity.seguserEntityList.get(1).imglist.size() > 0) {
                                imageLoader.displayImage(listEntity.seguserEntityList.get(1).imglist.get(0),
                                        twoPicViewHolder.pic2, icon200Options, imageOptions);
                            }
                        }
                        break;
                    case typeMiniCard:
                        NormalRecyclerviewFragment.MiniCardViewHolder miniCardViewHolder = (NormalRecyclerviewFragment.MiniCardViewHolder) viewHolder;
                        if (listEntity.seguserEntityList != null && listEntity.seguserEntityList.size() > 0) {
                            // For a GIF, a bundled placeholder bitmap is set first so the slot is
                            // not blank while Glide loads and then replaces it.
                            if (listEntity.seguserEntityList.get(0).imgurl.endsWith(".gif")) {
                                miniCardViewHolder.pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon670_nandu));
                                com.bumptech.glide.Glide.with(this)
                                        .load(listEntity.seguserEntityList.get(0).imgurl)
                                        .apply(requestOptions)
                                        .into(miniCardViewHolder.pic);
                            } else {
                                imageLoader.displayImage(listEntity.seguserEntityList.get(0).imgurl, miniCardViewHolder.pic, icon670Options, imageOptions);
                            }
                            // A tap goes through onEntityClick, which picks the screen from the
                            // entry's type.
                            miniCardViewHolder.pic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onEntityClick(listEntity.seguserEntityList.get(0));
                                }
                            });
                            if (!StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext)) {
                                miniCardViewHolder.bottomRightView.setVisibility(View.VISIBLE);
                                miniCardViewHolder.bottomRightView.setText(listEntity.seguserEntityList.get(0).flagtext);
                                final GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(cornerRadius);
                                if (StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext_color)) {
                                    listEntity.seguserEntityList.get(0).flagtext_color = "9DA2A6";
                                }
                                try {
                                    flagColor = Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color);
                                    drawable.setStroke(strokeWidth, flagColor);
                                    miniCardViewHolder.bottomRightView.setBackground(drawable);
                                    miniCardViewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color));
                                } catch (Exception e) {
                                    miniCardViewHolder.bottomRightView.setVisibility(View.GONE);
                                    Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.seguserEntityList.get(0).flagtext_color);
                                }
                            } else {
                                // Without flagtext, the badge and the whole ll_bottom bar are
                                // hidden.
                                miniCardViewHolder.bottomRightView.setVisibility(View.GONE);
                                miniCardViewHolder.itemView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                            }
                        }
                        break;
                    case typeMiniCardScroll:
                        final NormalRecyclerviewFragment.MiniCardScrollViewHolder miniCardScrollViewHolder = (NormalRecyclerviewFragment.MiniCardScrollViewHolder) viewHolder;
                        // One image url per entry feeds the banner.
                        if (listEntity.seguserEntityList != null) {
                            listGallery = new ArrayList<String>();
                            for (int i = 0; i < listEntity.seguserEntityList.size(); i++) {
                                listGallery.add(listEntity.seguserEntityList.get(i).imgurl);
                            }
                        }
                        miniCardScrollViewHolder.banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return new ImageBannerHolder();
                            }
                        }, listGallery);

                        // A single entry disables swiping and uses a plain click plus a one-time
                        // badge set. Several entries use per-item clicks, automatic turning every
                        // interval seconds and manual swiping.
                        if (listGallery.size() == 1) {
                            miniCardScrollViewHolder.banner.setManualPageable(false);
                            miniCardScrollViewHolder.banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onEntityClick(listEntity.seguserEntityList.get(0));
                                }
                            });
                            if (!StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext)) {
                                miniCardScrollViewHolder.bottomRightView.setVisibility(View.VISIBLE);
                                miniCardScrollViewHolder.bottomRightView.setText(listEntity.seguserEntityList.get(0).flagtext);
                                final GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(cornerRadius);
                                if (StringUtils.isEmpty(listEntity.seguserEntityList.get(0).flagtext_color)) {
                                    listEntity.seguserEntityList.get(0).flagtext_color = "9DA2A6";
                                }
                                try {
                                    flagColor = Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color);
                                    drawable.setStroke(strokeWidth, flagColor);
                                    miniCardScrollViewHolder.bottomRightView.setBackground(drawable);
                                    miniCardScrollViewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.seguserEntityList.get(0).flagtext_color));
                                } catch (Exception e) {
                                    miniCardScrollViewHolder.bottomRightView.setVisibility(View.GONE);
                                    Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.seguserEntityList.get(0).flagtext_color);
                                }
                            } else {
                                miniCardScrollViewHolder.bottomRightView.setVisibility(View.GONE);
                                miniCardScrollViewHolder.itemView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                            }
                        } else {
                            Logger2.logInfo("NormalRecyclerviewFragment", "Type_Banner list.size()>1:");
                            miniCardScrollViewHolder.banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    onEntityClick(listEntity.seguserEntityList.get(index));
                                }
                            });
                            miniCardScrollViewHolder.banner.setPointViewVisible(false).startTurning(listEntity.interval * 1000);
                            Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.interval:" + listEntity.interval);
                            miniCardScrollViewHolder.banner.setManualPageable(true);
                        }
                        // On every page change, the badge is rebuilt from the newly selected entry
                        // using the same empty-colour fallback and parse-failure hiding as the
                        // other badges.
                        miniCardScrollViewHolder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageSelected(int index) {
                                if (!StringUtils.isEmpty(listEntity.seguserEntityList.get(index).flagtext)) {
                                    miniCardScrollViewHolder.bottomRightView.setVisibility(View.VISIBLE);
                                    miniCardScrollViewHolder.bottomRightView.setText(listEntity.seguserEntityList.get(index).flagtext);
                                    final GradientDrawable drawable = new GradientDrawable();
                                    drawable.setCornerRadius(cornerRadius);
                                    if (StringUtils.isEmpty(listEntity.seguserEntityList.get(index).flagtext_color)) {
                                        listEntity.seguserEntityList.get(index).flagtext_color = "9DA2A6";
                                    }
                                    try {
                                        flagColor = Color.parseColor("#" + listEntity.seguserEntityList.get(index).flagtext_color);
                                        drawable.setStroke(strokeWidth, flagColor);
                                        miniCardScrollViewHolder.bottomRightView.setBackground(drawable);
                                        miniCardScrollViewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.seguserEntityList.get(index).flagtext_color));
                                    } catch (Exception e) {
                                        miniCardScrollViewHolder.bottomRightView.setVisibility(View.GONE);
                                        Logger2.logInfo("NormalRecyclerviewFragment", "listEntity.flagtext_color:" + listEntity.seguserEntityList.get(index).flagtext_color);
                                    }
                                } else {
                                    miniCardScrollViewHolder.bottomRightView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int index) {
                            }
                        });
                        break;
                    case typeRollinews:
                        final NormalRecyclerviewFragment.RollinewsViewHolder rollinewsViewHolder = (NormalRecyclerviewFragment.RollinewsViewHolder) viewHolder;
                        // The header opens CityActivity with the row's url as the api extra and
                        // its title as the name.
                        rollinewsViewHolder.rollinewsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCity(listEntity.url, listEntity.title);
                            }
                        });
                        // The icon loads from the row's headimgurl, then a new RollNewsAdapter is
                        // attached to the scroller for this bind.
                        imageLoader.displayImage(listEntity.headimgurl, rollinewsViewHolder.pic, icon670Options, imageOptions);
                        bindHScroller(rollinewsViewHolder.hScroller, listEntity);
                        break;
                    case typeRefresh:
                        final RectangleViewHolder refreshViewHolder = (RectangleViewHolder) viewHolder;
                        // The refresh card's container calls the fragment's onRefresh on tap.
                        refreshViewHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onRefresh();
                            }
                        });
                        break;
                    case typeReport:
                        // Report rows reuse the theme layout. The more text is hidden, the heading
                        // takes the row title and its compound drawables and the more area's
                        // background are cleared.
                        final NormalRecyclerviewFragment.ThemeViewHolder topicHolder = (NormalRecyclerviewFragment.ThemeViewHolder) viewHolder;
                        topicHolder.itemView.findViewById(R.id.tv_more)
                                .setVisibility(View.GONE);
                        TextView textView = (TextView) topicHolder.itemView.findViewById(R.id.tv_theme);
                        textView.setText(listEntity.title);
                        textView.setCompoundDrawables(null, null, null, null);
                        topicHolder.themeMore.setBackground(null);
                        // In report mode, bindThemeItems gives taller pictures and titles of up to
                        // two lines.
                        bindThemeItems(listEntity.seguserEntityList, topicHolder.themeGallery, typeReport);
                        break;
                    case typeListNews:
                        HotViewHolder listNewsViewHolder = (HotViewHolder) viewHolder;
                        // The header name shows flagtext. The more button opens a city list using
                        // the row url with flagtext as its name.
                        listNewsViewHolder.nameView.setText(listEntity.flagtext);
                        listNewsViewHolder.hotMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCity(listEntity.url, listEntity.flagtext);
                            }
                        });
                        // Fills up to three slots, each from its entry's first image and title.
                        // Each entry's imglist must hold at least one url. Slots beyond the entry
                        // count keep whatever a recycled holder showed.
                        if (listEntity.seguserEntityList != null && listEntity.seguserEntityList.size() > 0) {
                            imageLoader.displayImage(listEntity.seguserEntityList.get(0).imglist.get(0), listNewsViewHolder.pic1, icon200Options, imageOptions);
                            listNewsViewHolder.title1.setText(listEntity.seguserEntityList.get(0).title);
                            listNewsViewHolder.llOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onEntityClick(listEntity.seguserEntityList.get(0));
                                }
                            });
                            if (listEntity.seguserEntityList.size() > 1) {
                                listNewsViewHolder.title2.setText(listEntity.seguserEntityList.get(1).title);
                                imageLoader.displayImage(listEntity.seguserEntityList.get(1).imglist.get(0), listNewsViewHolder.pic2, icon200Options, imageOptions);
                                listNewsViewHolder.llTwo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onEntityClick(listEntity.seguserEntityList.get(1));
                                    }
                                });
                            }
                            if (listEntity.seguserEntityList.size() > 2) {
                                listNewsViewHolder.title3.setText(listEntity.seguserEntityList.get(2).title);
                                imageLoader.displayImage(listEntity.seguserEntityList.get(2).imglist.get(0), listNewsViewHolder.pic3, icon200Options, imageOptions);
                                listNewsViewHolder.llThree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onEntityClick(listEntity.seguserEntityList.get(2));
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception in binding lands here and is logged with the type. The row stays as
            // far as binding got.
            Logger2.logInfo("NormalRecyclerviewFragment", "Err:itemType:" + type);
            e.printStackTrace();
        }
    }

    /**
     * Chooses a destination from the entry's type string. cate opens theme content, video the
     * video player, outlink a web page, zone an author zone and api4list a city list, each only
     * when its key field is non-null. Any exception, such as from a null type, is caught and
     * printed and nothing opens.
     */
    private void onEntityClick(HomeItem.SeguserEntity seguserEntity) {
        try {
            if (seguserEntity.type.equals("cate") && seguserEntity.docid != null) {
                openThemeContent(seguserEntity.docid, seguserEntity.name);
            } else if (seguserEntity.type.equals("video") && seguserEntity.video != null) {
                startVideoActivity(seguserEntity.docid, seguserEntity.url, seguserEntity.video, seguserEntity.imgurl);
            } else if (seguserEntity.type.equals("outlink") && seguserEntity.url != null) {
                startWebActivity(seguserEntity.url, seguserEntity.title);
            } else if (seguserEntity.type.equals("zone") && seguserEntity.docid != null) {
                startAuthorZone(seguserEntity.docid, seguserEntity.name);
            } else if (seguserEntity.type.equals("api4list") && seguserEntity.url != null) {
                openCity(seguserEntity.url, seguserEntity.title);
            } else if (seguserEntity.docid != null&& seguserEntity.docid.length() > 6 ||seguserEntity.url!=null) {
                startNewsActivity(seguserEntity.docid, seguserEntity.url, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page holder for ConvenientBanner. createView makes one ImageView per holder, and UpdateUI
     * loads each page's url into it.
     */
    class ImageBannerHolder implements com.bigkoo.convenientbanner.holder.Holder<String> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // CENTER_CROP fills the page and crops the overflow, so covers of any aspect fill the
            // banner without letterboxing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The gif check is null-safe. A null url goes to the image loader branch.
            if (data != null && data.endsWith(".gif")) {
                Logger2.logInfo("NormalRecyclerviewFragmentNew UpdateUI", "gif:" + data);
                com.bumptech.glide.Glide.with(getContext())
                        .load(data)
                        .apply(requestOptions)
                        .into(imageView);
            } else
                imageLoader.displayImage(data, imageView, icon670Options, imageOptions);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases every JCVideoPlayer, so no list video keeps playing once the fragment
        // is off screen.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming invisible, for example when swiped away in a pager, releases all videos as
        // onPause does. Becoming visible does nothing here.
        if (!isVisibleToUser) {
            Logger2.logInfo("NormalRecyclerviewFragment", "setUserVisibleHint:" + isVisibleToUser);
            JCVideoPlayer.releaseAllVideos();
        }
    }

    protected RelativeLayout.LayoutParams relativeParamsForImage(ImageView imageView) {
        // Mutates and returns the view's own params, so the cast requires the picture to sit in a
        // RelativeLayout. If the dimension resolved to 10px, 1080 gives 540 − 30 = 510 wide and
        // 510 × 6 / 11 = 278 high.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int mScreenWidth = AppConstants.screenWidth / 2 - (int) getResources().getDimension(R.dimen.theme_fragment_list_pic2) * 3;
        int realHeight = mScreenWidth * 6 / 11;
        layoutParams.width = mScreenWidth;
        layoutParams.height = realHeight;
        return layoutParams;
    }

    protected FrameLayout.LayoutParams frameParamsForImage(ImageView imageView) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Same pattern for a FrameLayout parent, with a third of the screen. With a 10px dimension
        // and 1080, the width is 360 − 30 = 330 and the height 330 × 288 / 199 = 477, truncated.
        int mScreenWidth = AppConstants.screenWidth / 3 - (int) getResources().getDimension(R.dimen.theme_fragment_list_pic2) * 3;
        int realHeight = mScreenWidth * 288 / 199;
        layoutParams.width = mScreenWidth;
        layoutParams.height = realHeight;
        return layoutParams;
    }

    protected LinearLayout.LayoutParams initErrorView() {
        // Builds new LinearLayout params: the screen width less 24dp at 16:9, which is 1008 × 567
        // for 1080 at density 3. The caller's parent must accept LinearLayout params.
        int realWidth = AppConstants.screenWidth - DensityUtil.dip2px(getNanduApplication(), 24);
        int realHeight = realWidth * 9 / 16;
        LinearLayout.LayoutParams
                params = new LinearLayout.LayoutParams(realWidth, realHeight);
        return params;
    }

    /**
     * Full screenWidth at 16:9, which is 1080 × 607 for 1080.
     */
    protected RecyclerView.LayoutParams tryAutoLoad() {
        // Returns RecyclerView params because BannerVrViewHolder applies them to its itemView, the
        // list's direct child.
        int realWidth = AppConstants.screenWidth;
        int realHeight = realWidth * 9 / 16;
        RecyclerView.LayoutParams
                params = new RecyclerView.LayoutParams(realWidth, realHeight);
        return params;
    }

    /**
     * Height is always half the width. The full variant uses the whole screenWidth; the other takes
     * 24dp off first.
     */
    protected RelativeLayout.LayoutParams relativeBannerParams(boolean full) {
        // Worked non-full case: (1080 − 72) × 1 = 1008 wide and 504 high at density 3. The full
        // case gives 1080 × 540.
        int realWidth = 0;
        if (full) {
            realWidth = AppConstants.screenWidth;
        } else {
            realWidth = (int) ((AppConstants.screenWidth - DensityUtil.dip2px(getNanduApplication(), 24)) * fullWidthRatio);
        }
        int realHeight = realWidth / 2;
        RelativeLayout.LayoutParams
                params = new RelativeLayout.LayoutParams(realWidth, realHeight);
        return params;
    }

    /**
     * 40% of screenWidth at 16:10, which is 432 × 270 for 1080.
     */
    protected ViewGroup.LayoutParams scaledParamsForView(View view) {
        // Mutates and returns the view's existing params, so whatever layout type they have is
        // kept and only the size changes.
        int mScreenWidth = (int) (AppConstants.screenWidth * itemWidthRatio);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mScreenWidth;
        layoutParams.height = mScreenWidth * 10 / 16;
        return layoutParams;
    }

    /**
     * A square of 16% of screenWidth, which is 172px for 1080.
     */
    protected ViewGroup.LayoutParams squareParamsForImage(ImageView imageView) {
        // Like scaledParamsForView, this mutates the picture's own params. Width and height both
        // come from the one truncated product.
        int mScreenWidth = (int) (AppConstants.screenWidth * iconWidthRatio);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = mScreenWidth;
        layoutParams.height = mScreenWidth;

        return layoutParams;
    }

    protected LinearLayout.LayoutParams linearParamsForImage(ImageView imageView) {
        // Half the screen less 12dp, at 16:9. For 1080 at density 3 that is 540 − 36 = 504 wide
        // and 504 × 9 / 16 = 283 high. The params must be LinearLayout ones.
        int mScreenWidth = (AppConstants.screenWidth / 2) - DensityUtil.dip2px(getNanduApplication(), 12);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = mScreenWidth;
        layoutParams.height = mScreenWidth * 9 / 16;
        return layoutParams;
    }

    protected LinearLayout.LayoutParams gridItemParams(int index) {
        // calcItemWidth(3, 12, 10) for a 360dp screen is (360 − 24 − 20) / 3 = 105dp. The height
        // is 7/11 of the pixel width, so a 315px cell is 200px high.
        int mImageWidth = calcItemWidth(3, 12, 10);
        int realHeight = mImageWidth * 7 / 11;
        LinearLayout.LayoutParams
                mImageLayoutParams = new LinearLayout.LayoutParams(mImageWidth, realHeight);
        // Only the first two cells get the 10dp right margin, matching the 10 spacing passed to
        // calcItemWidth. Weight 1 lets LinearLayout share any leftover width evenly.
        if (index == 0) mImageLayoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 10);
        if (index == 1) mImageLayoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 10);
        mImageLayoutParams.weight = 1;
        return mImageLayoutParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because every displayImage call in the bind methods passes it as the
        // listener.
        imageOptions = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener();
    }

    /**
     * Makes the container's child count equal the entry count before binding. Extra children are
     * removed from the front. Missing ones are inflated, sized and appended.
     */
    private void bindCircularLayout(final LinearLayout container, HomeItem listEntity) {
        if (container.getChildCount() > listEntity.seguserEntityList.size()) {
            int mDiffer = container.getChildCount() - listEntity.seguserEntityList.size();
            for (int i = 0; i < mDiffer; i++) {
                container.removeViewAt(0);
            }
        } else if (container.getChildCount() < listEntity.seguserEntityList.size()) {
            int mDiffer = listEntity.seguserEntityList.size() - container.getChildCount();
            // The icon is half of a four-column cell. On a 360dp screen, calcItemSpacing(4, 0) is
            // (360 − 16) / 4 = 86dp, so the icon is half of that in pixels.
            int mIconWidth = (int) (calcItemSpacing(4, 0) * 0.5);
            // Widths depend on how many children are being added, not on the total. Up to 4 new
            // items use four columns. More use five, with padding −5 when over five, which widens
            // them. For 6 on 360dp: (360 + 30 − 16) / 5 = 74dp.
            int mImageWidth = calcItemSpacing(mDiffer <= 4 ? 4 : 5, mDiffer > 5 ? -5 : 0);
            LinearLayout.LayoutParams
                    mItemLayoutParams;
            LinearLayout.LayoutParams
                    mIconLayoutParams;
            LinearLayout.LayoutParams
                    mTextLayoutParams;
            for (int i = 0; i < mDiffer; i++) {
                View mItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_nd_homepage_circular_item, container, false);
                CircleImageView iconView = (CircleImageView) mItemView.findViewById(R.id.iv_pic);
                TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);
                mItemLayoutParams = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
                // Weight is given only when four or fewer are added, letting them spread across
                // the row. Wider sets keep the fixed width, which can overflow the screen.
                if (mDiffer <= 4) mItemLayoutParams.weight = 1;
                mItemLayoutParams.width = mImageWidth;
                mItemLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mItemView.setLayoutParams(mItemLayoutParams);
                mIconLayoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                mIconLayoutParams.width = mIconWidth;
                mIconLayoutParams.height = mIconWidth;
                iconView.setLayoutParams(mIconLayoutParams);
                mTextLayoutParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                mTextLayoutParams.width = mImageWidth;
                mTextLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                nameTextView.setLayoutParams(mTextLayoutParams);
                container.addView(mItemView);
            }
        }
        // Binding runs for every path, including when the count already matched and nothing was
        // added or removed.
        bindCircularItems(container, listEntity); //绑定gallery数据
    }

    private void bindCircularItems(final LinearLayout container, HomeItem listEntity) {
        // Walks the children and binds child i to entry i. This relies on the list being at least
        // as long as the container, which the reconciliation above ensures.
        for (int i = 0; i < container.getChildCount(); i++) {
            final HomeItem.SeguserEntity entity = listEntity.seguserEntityList.get(i);
            View mItemView = container.getChildAt(i);
            TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title); // 加载名称
            CircleImageView iconImageView = (CircleImageView) mItemView.findViewById(R.id.iv_pic);// 加载logo
            if (entity.imgurl != null) {
                imageLoader.displayImage(entity.imgurl, iconImageView, icon200Options, imageOptions);
            }
            nameTextView.setText(entity.title);
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEntityClick(entity);
                }
            });
        }
    }

    private void bindHScroller(View convertView, HomeItem listEntity) {
        // A new adapter is created on each bind. It is attached before bindData so the scroller
        // already has it when scrolling starts.
        HScrollerView buttonsScrollerView = (HScrollerView) convertView;
        NormalRecyclerviewFragment.RollNewsAdapter adapter = new NormalRecyclerviewFragment.RollNewsAdapter();
        buttonsScrollerView.setDataAdapter(adapter);
        adapter.bindData(buttonsScrollerView, listEntity);
    }

    /**
     * Same reconciliation as bindCircularLayout, but each new icon gets fresh square params
     * instead of mutating the inflated ones, and no weight is set.
     */
    private void bindHallOfFame(final LinearLayout container, HomeItem listEntity) {
        if (container.getChildCount() > listEntity.seguserEntityList.size()) {
            int mDiffer = container.getChildCount() - listEntity.seguserEntityList.size();
            for (int i = 0; i < mDiffer; i++) {
                container.removeViewAt(0);
            }
        } else if (container.getChildCount() < listEntity.seguserEntityList.size()) {
            int mDiffer = listEntity.seguserEntityList.size() - container.getChildCount();
            int mImageWidth = calcItemSpacing(mDiffer <= 4 ? 4 : 5, mDiffer > 5 ? -5 : 0);
            int mIconWidth = (int) (calcItemSpacing(4, 0) * 0.5);
            LinearLayout.LayoutParams
                    mItemLayoutParams;
            LinearLayout.LayoutParams
                    mIconLayoutParams;
            for (int i = 0; i < mDiffer; i++) {
                View mItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_nd_homepage_halloffame_item, container, false);
                CircleImageView iconView = (CircleImageView) mItemView.findViewById(R.id.iv_pic);
                mItemLayoutParams = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
                mItemLayoutParams.width = mImageWidth;
                mItemLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mItemView.setLayoutParams(mItemLayoutParams);
                mIconLayoutParams = new LinearLayout.LayoutParams(mIconWidth, mIconWidth);
                iconView.setLayoutParams(mIconLayoutParams);
                container.addView(mItemView);
            }
        }
        bindHotItems(container, listEntity); //绑定gallery数据
    }

    /**
     * Binds child i to entry i: hotlevel as the like text, name as the title and headimgurl as the
     * icon. A tap opens that entry's author zone.
     */
    public void bindHotItems(final LinearLayout container, HomeItem listEntity) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final HomeItem.SeguserEntity entity = listEntity.seguserEntityList.get(i);
            View mItemView = container.getChildAt(i);
            TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);// 加载名称
            TextView likeTextView = (TextView) mItemView.findViewById(R.id.tv_like);
            CircleImageView iconImageView = (CircleImageView) mItemView.findViewById(R.id.iv_pic);// 加载logo
            likeTextView.setText(entity.hotlevel);
            if (entity.headimgurl != null) {
                imageLoader.displayImage(entity.headimgurl, iconImageView, icon200Options, imageOptions);
            }

            nameTextView.setText(entity.name);
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAuthorZone(entity.uid, entity.name);
                }
            });
        }
    }

    /**
     * Binds each child to the entry at the same index. Report mode shows the title on up to two
     * lines, hides the detail text and opens the detail screen. Theme mode shows the name and
     * docnum and opens theme content.
     */
    private void bindListItems(final LinearLayout container, final List<HomeItem.SeguserEntity> listGallery, final int type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final HomeItem.SeguserEntity entity = listGallery.get(i);
            View mItemView = container.getChildAt(i);
            ImageView iconImageView = (ImageView) mItemView.findViewById(R.id.iv_pic);// 加载logo
            TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);// 加载名称
            TextView detailTextView = (TextView) mItemView.findViewById(R.id.tv_article);// 加载符标签
            if (type == typeReport) {
                if (entity.imgurl != null) {
                    imageLoader.displayImage(entity.imgurl, iconImageView, icon200Options, imageOptions);
                }
                nameTextView.setSingleLine(false);
                nameTextView.setMaxLines(2);
                nameTextView.setText(entity.title);
                detailTextView.setVisibility(View.GONE);
                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startZhiKuDetail(entity.docid);
                    }
                });

            } else {
                if (entity.imgurl != null) {
                    imageLoader.displayImage(entity.imgurl, iconImageView, icon200Options, imageOptions);
                }
                nameTextView.setText(entity.name);
                detailTextView.setText(entity.docnum);
                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openThemeContent(entity.docid, entity.name);
                    }
                });
            }
        }
    }

    /**
     * Reconciles the container's children with the entry list like the other gallery helpers,
     * using the theme item layout. bindListItems then fills them in the report or theme style
     * chosen by type.
     */
    private void bindThemeItems(final List<HomeItem.SeguserEntity> seguserList, final LinearLayout container, final int type) {
        if (container.getChildCount() > seguserList.size()) {
            int mDiffer = container.getChildCount() - seguserList.size();
            for (int i = 0; i < mDiffer; i++) {
                container.removeViewAt(0);
            }
            bindListItems(container, seguserList, type);
        } else if (container.getChildCount() < seguserList.size()) {
            int mDiffer = seguserList.size() - container.getChildCount();
            // Three columns with 8dp padding. On a 360dp screen, (360 − 32 − 16) / 3 = 104dp per
            // item, and the picture takes 80% of that width.
            int mImageWidth = calcItemSpacing(3, 8);
            int mIconWidth = (int) (mImageWidth * 0.8);
            LinearLayout.LayoutParams
                    mItemLayoutParams;
            LinearLayout.LayoutParams
                    mIconLayoutParams;
            for (int i = 0; i < mDiffer; i++) {
                View mItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_nd_homepage_theme_content2_item, container, false);
                ImageView iconView = (ImageView) mItemView.findViewById(R.id.iv_pic);
                mItemLayoutParams = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
                mItemLayoutParams.width = mImageWidth;
                mItemLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mItemView.setLayoutParams(mItemLayoutParams);
                mIconLayoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                mIconLayoutParams.width = mIconWidth;
                // Report pictures are taller than wide, at width × 288 / 199. Theme pictures stay
                // square.
                if (type == typeReport)
                    mIconLayoutParams.height = mIconWidth * 288 / 199;
                else
                    mIconLayoutParams.height = mIconWidth;
                iconView.setLayoutParams(mIconLayoutParams);
                container.addView(mItemView);
            }
        }
        bindListItems(container, seguserList, type);
    }

    protected void openCity(String api, String title) {
        // CityActivity receives the list endpoint as the api extra and the heading as the name
        // extra.
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra("api", api);
        intent.putExtra("name", title);
        startActivity(intent);
    }

    protected void openThemeContent(String docId, String name) {
        // A null docId opens nothing. Otherwise ThemeContentActivity gets it as ThemeId along with
        // the name.
        if (docId != null) {
            Intent intent = new Intent(context, ThemeContentActivity.class);
            intent.putExtra("ThemeId", docId);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }

    /**
     * Same child reconciliation, with an explicit branch for equal counts, which only rebinds.
     * Newly added items are sized from a two-column width.
     */
    private void bindRectangleItems(final List<HomeItem.SeguserEntity> seguserList, final LinearLayout container) {
        if (container.getChildCount() == seguserList.size()) {
            bindScrollItems(container, seguserList, typeRectangle);
        } else if (container.getChildCount() > seguserList.size()) {
            int mDiffer = container.getChildCount() - seguserList.size();
            for (int i = 0; i < mDiffer; i++) {
                container.removeViewAt(0);
            }
            bindScrollItems(container, seguserList, typeRectangle);
        } else if (container.getChildCount() < seguserList.size()) {
            int mDiffer = seguserList.size() - container.getChildCount();
            // calcItemWidth(2, 15, 0) on a 360dp screen is (360 − 30) / 2 = 165dp. The picture is
            // then 50px narrower and the text 100px narrower again, subtracted in pixels, not dp.
            int mImageWidth = calcItemWidth(2, 15, 0);
            int mIconWidth = mImageWidth - 50;
            int mTextWidth = mIconWidth - 100;
            LinearLayout.LayoutParams
                    mItemLayoutParams;
            RelativeLayout.LayoutParams
                    mIconLayoutParams;
            RelativeLayout.LayoutParams
                    mTextLayoutParams;
            for (int i = 0; i < mDiffer; i++) {
                View mItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_nd_homepage_rectangle_item, container, false);
                ImageView iconView = (ImageView) mItemView.findViewById(R.id.iv_pic);
                TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);
                ImageView iconBg = (ImageView) mItemView.findViewById(R.id.iv_bg);
                mItemLayoutParams = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
                mItemLayoutParams.width = mImageWidth;
                mItemLayoutParams.height = mImageWidth / 2;
                mItemView.setLayoutParams(mItemLayoutParams);
                mIconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                mIconLayoutParams.width = mIconWidth;
                mIconLayoutParams.height = mIconWidth / 2;
                iconView.setLayoutParams(mIconLayoutParams);
                // The picture and its background share one params object, so both get the same
                // size and layout rules.
                iconBg.setLayoutParams(mIconLayoutParams);
                mTextLayoutParams = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                mTextLayoutParams.width = mTextWidth;
                mTextLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                nameTextView.setLayoutParams(mTextLayoutParams);
                container.addView(mItemView);
            }
            bindScrollItems(container, seguserList, typeRectangle);
        }
    }

    /**
     * Same reconciliation for square items. Each item is a three-column width, and its picture is
     * square and slightly smaller.
     */
    private void bindSquareItems(final List<HomeItem.SeguserEntity> seguserList, final LinearLayout container) {
        if (container.getChildCount() == seguserList.size()) {
            bindScrollItems(container, seguserList, typeSquare);
        } else if (container.getChildCount() > seguserList.size()) {
            int mDiffer = container.getChildCount() - seguserList.size();
            for (int i = 0; i < mDiffer; i++) {
                container.removeViewAt(0);
            }
            bindScrollItems(container, seguserList, typeSquare);
        } else if (container.getChildCount() < seguserList.size()) {
            int mDiffer = seguserList.size() - container.getChildCount();
            int mImageWidth = calcItemWidth(3, 15, 0);
            // On a 360dp screen the item is (360 − 30) / 3 = 110dp. The picture uses spacing 16,
            // giving (360 − 30 − 32) / 3 = 99dp.
            int mIconWidth = calcItemWidth(3, 15, 16);
            LinearLayout.LayoutParams
                    mItemLayoutParams;
            LinearLayout.LayoutParams
                    mIconLayoutParams;
            LinearLayout.LayoutParams
                    mTextLayoutParams;
            for (int i = 0; i < mDiffer; i++) {
                View mItemView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_square_item, container, false);
                ImageView iconView = (ImageView) mItemView.findViewById(R.id.iv_pic);
                TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);
                mTextLayoutParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                mTextLayoutParams.setMargins(0, DensityUtil.dip2px(context, 3), 0, DensityUtil.dip2px(context, 3));
                nameTextView.setLayoutParams(mTextLayoutParams);
                mItemLayoutParams = (LinearLayout.LayoutParams) mItemView.getLayoutParams();
                mItemLayoutParams.width = mImageWidth;
                mItemLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mItemView.setLayoutParams(mItemLayoutParams);
                mIconLayoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                mIconLayoutParams.width = mIconWidth;
                mIconLayoutParams.height = mIconWidth;
                iconView.setLayoutParams(mIconLayoutParams);
                container.addView(mItemView);
            }
            bindScrollItems(container, seguserList, typeSquare);
        }
    }

    /**
     * Binds child i to entry i with the image url and title. Both branches of the title check set
     * the same text.
     */
    private void bindScrollItems(final LinearLayout container, final List<HomeItem.SeguserEntity> listGallery, final int type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final HomeItem.SeguserEntity entity = listGallery.get(i);
            View mItemView = container.getChildAt(i);
            ImageView iconImageView = (ImageView) mItemView.findViewById(R.id.iv_pic);// 加载logo
            TextView nameTextView = (TextView) mItemView.findViewById(R.id.tv_title);// 加载名称
            if (entity.imgurl != null) {
                imageLoader.displayImage(entity.imgurl, iconImageView, icon200Options, imageOptions);
            }
            if (type == typeRectangle || type == typeSquare) {
                nameTextView.setText(entity.title);
            } else {
                nameTextView.setText(entity.title);
            }
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rectangle and square taps open news when docid is non-empty, else a web page
                    // when linkurl is non-empty. An entry with neither does nothing.
                    if (type == typeRectangle || type == typeSquare) {
                        if (entity.docid != null && !entity.docid.equals("")) {
                            startNewsActivity(entity.docid, entity.url, null);
                        } else if (entity.linkurl != null && !entity.linkurl.equals("")) {
                            openWeb(entity.linkurl);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets every dot to 8 × 8 pixels, then enlarges the dot at index to 10 × 10 and checks it.
     * The index must be below the dot count or getChildAt returns null.
     */
    protected void selectPageDot(RadioGroup radioGroup, int index) {
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(j);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) button.getLayoutParams();
            params.width = 8;
            params.height = 8;
            button.setLayoutParams(params);
        }
        RadioButton button = (RadioButton) radioGroup.getChildAt(index);
        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) button.getLayoutParams();
        params.width = 10;
        params.height = 10;
        button.setLayoutParams(params);
        button.setChecked(true);
    }

    protected void toggleFollow(Object data, String uid) {
        // The match is on the exact runtime class name, so a subclass of one of these fragments
        // matches none of them and only notifyDataChanged runs.
        String name = getClass().getName();
        if (name.equals(DiscoveryMainFragmentNew.class.getName())) {
            DiscoveryBean bean = (DiscoveryBean) data;
            // Every hot doc whose uid matches flips followed. 1 becomes 0 and any other value
            // becomes 1, so an author listed twice flips in both places.
            for (int i = 0; i < bean.data.hotdocs.size(); i++) {
                if (uid.equals(bean.data.hotdocs.get(i).uid)) {
                    if (bean.data.hotdocs.get(i).followed == 1) {
                        bean.data.hotdocs.get(i).followed = 0;
                    } else {
                        bean.data.hotdocs.get(i).followed = 1;
                    }
                }
            }
        } else if (name.equals(CommunitySubFragment.class.getName())) {
            // Here data is the single user entity, so only that one is flipped and uid is not
            // consulted.
            CommunitySubBean.DataEntity.UsersEntity bean = (CommunitySubBean.DataEntity.UsersEntity) data;
            if (bean.followed == 1) {
                bean.followed = 0;
            } else {
                bean.followed = 1;
            }
        } else if (name.equals(ThemeContentFragment.class.getName())) {
            ThemeContentBean bean = (ThemeContentBean) data;
            for (int i = 0; i < bean.data.list.size(); i++) {
                if (uid.equals(bean.data.list.get(i).uid)) {
                    if (bean.data.list.get(i).followed == 1) {
                        bean.data.list.get(i).followed = 0;
                    } else {
                        bean.data.list.get(i).followed = 1;
                    }
                }
            }
        }
        // Runs after any flip, or none, so the list redraws with the new follow state.
        notifyDataChanged();
    }

    protected void toggleFavor(Object data, String docId) {
        // Only the discovery fragment's hot docs are handled. Every entry with a matching docid
        // flips favored between 1 and anything else, then the list is refreshed.
        if (getClass().getName().equals(DiscoveryMainFragmentNew.class.getName())) {
            DiscoveryBean bean = (DiscoveryBean) data;
            for (int i = 0; i < bean.data.hotdocs.size(); i++) {
                if (docId.equals(bean.data.hotdocs.get(i).docid)) {
                    if (bean.data.hotdocs.get(i).favored == 1) {
                        bean.data.hotdocs.get(i).favored = 0;
                    } else {
                        bean.data.hotdocs.get(i).favored = 1;
                    }
                }
            }
        }

        notifyDataChanged();
    }

    /**
     * Moves docId to the front, keeping the history free of duplicates. Recording b in [a, b, c]
     * gives [b, a, c]. A null docId is ignored. searchHistory must already exist, and
     * setTitleColor creates it.
     */
    protected void recordHistory(String docId) {
        if (docId != null) {
            if (AppConstants.searchHistory.contains(docId))
                AppConstants.searchHistory.remove(docId);
            AppConstants.searchHistory.add(0, docId);
        }
    }

    /**
     * Inflates the layout for a view type, with the parent passed but not attached. Several types
     * share a layout, and the holder chosen in createViewHolder must match whatever views that
     * layout contains.
     */
    @Override
    View createItemView(ViewGroup parent, final int viewType) {
        View rootView = null;
        try {
            switch (viewType) {
                case TYPE_NOPIC:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_nopic, parent, false);
                    break;
                case typeOnePic:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_onepic, parent, false);
                    break;
                case typeThreePic:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_threepic, parent, false);
                    break;
                case typeBannerPic:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_bannerpic, parent, false);
                    break;
                case typeBannerVr:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_bannerpic_vr, parent, false);
                    break;
                case typeTheme:
                case typeReport:
                    // Report rows reuse the theme layout, which bindViewHolder then trims by
                    // hiding the more text and clearing drawables.
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_theme, parent, false);
                    break;
                case typeHallOfFame:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_halloffame, parent, false);
                    break;
                case typeBannerAct:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_bannerpic_act, parent, false);
                    break;
                case typeSegRollNews:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_segrollnews, parent, false);
                    break;
                case typeTheme2:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_theme2, parent, false);
                    break;
                case typeBigBanner:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_big_bannerpic, parent, false);
                    break;
                case typeVideo:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_video, parent, false);
                    break;
                case typeVideoBig:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_video_big, parent, false);
                    break;
                case typeVideoSmall:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_video_small, parent, false);
                    break;
                case typeCircular:
                    // Circular, square and rectangle rows share the scroll layout. Their container
                    // children are built at bind time by the gallery helpers.
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_scrollview, parent, false);
                    break;
                case typeSquare:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_scrollview, parent, false);
                    break;
                case typeRectangle:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_scrollview, parent, false);
                    break;
                case TYPE_NOTICE:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_notice, parent, false);
                    break;
                case TYPE_SOURCE:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_source, parent, false);
                    break;
                case typeCommunity:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_community_base, parent, false);
                    break;
                case typeReply:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_reply2, parent, false);
                    break;
                case typeTwoPic:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_twopic, parent, false);
                    break;
                case typeZhikuBanner:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_zhiku_banner, parent, false);
                    break;
                case typeZhikuBase:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_zhiku_base, parent, false);
                    break;
                case typeZhikuReply:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_zhiku_reply, parent, false);
                    break;
                case typeRollinews:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_rollinews_root, parent, false);
                    break;
                case typeMiniCard:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_minicard, parent, false);
                    break;
                case typeMiniCardScroll:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_minicard_scroll, parent, false);
                    break;
                case typeRefresh:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_refresh, parent, false);
                    break;
                case typeEmptyBanner:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_guanzhu_null, parent, false);
                    break;
                case typeListNews:
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_hot, parent, false);
                    break;
                case typeUnknown:
                    // An unknown type gets an empty View instead of a layout. bindViewHolder hides
                    // it.
                    rootView = new View(context);
                    break;
                default:
                    // Any type with no case, for example a doc row with imgstyle 2, falls back to
                    // the nopic layout and logs.
                    Logger2.logInfo("NormalRecyclerviewFragment", "generateItemView item_nd_homepage_nopic:default");
                    rootView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_nopic, parent, false);
                    break;
            }
            // The root view is tagged with its view type as a string, for example "30" for a big
            // banner.
            rootView.setTag("" + viewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if inflation threw, since the catch only prints the stack trace.
        return rootView;
    }

    @Override
    BaseViewHolder createViewHolder(View rootView, int itemType, boolean hasImage) {
        BaseViewHolder viewHolder = null;
        switch (itemType) {
            case typeUnknown:
            case TYPE_NOPIC:
                // Unknown and nopic rows use a plain BaseViewHolder. The unknown case still works
                // with the bare View from createItemView.
                viewHolder = new BaseViewHolder(rootView, hasImage);
                break;
            case typeOnePic:
                viewHolder = new NormalRecyclerviewFragment.OnePicViewHolder(rootView, hasImage);
                break;
            case typeThreePic:
                viewHolder = new NormalRecyclerviewFragment.ThreePicViewHolder(rootView, hasImage);
                break;
            case typeBannerPic:
                viewHolder = new NormalRecyclerviewFragment.BannerPicViewHolder(rootView, hasImage);
                break;
            case typeBannerVr:
                viewHolder = new NormalRecyclerviewFragment.BannerVrViewHolder(rootView, hasImage);
                break;
            case typeBannerAct:
                viewHolder = new NormalRecyclerviewFragment.BannerActViewHolder(rootView, hasImage);
                break;
            case typeTheme:
            case typeReport:
                viewHolder = new NormalRecyclerviewFragment.ThemeViewHolder(rootView, hasImage);
                break;
            case typeHallOfFame:
                viewHolder = new NormalRecyclerviewFragment.ThemeViewHolder(rootView, hasImage);
                break;
            case typeTheme2:
                viewHolder = new NormalRecyclerviewFragment.Theme2ViewHolder(rootView, hasImage);
                break;
            case typeBigBanner:
                viewHolder = new NormalRecyclerviewFragment.BigBannerViewHolder(rootView, hasImage);
                break;
            case typeSegRollNews:
                viewHolder = new NormalRecyclerviewFragment.SegRollNewsViewHolder(rootView, hasImage);
                break;
            case typeVideo:
                // The video types ignore hasImage and pass a fixed flag, which picks the player
                // height. typeVideo uses the screen-wide 16:9 height and typeVideoBig the
                // margin-reduced one.
                viewHolder = new NormalRecyclerviewFragment.VideoViewHolder(rootView, false);
                break;
            case typeVideoBig:
                viewHolder = new NormalRecyclerviewFragment.VideoViewHolder(rootView, true);
                break;
            case typeVideoSmall:
                viewHolder = new NormalRecyclerviewFragment.VideoSmallViewHolder(rootView, hasImage);
                break;
            case typeCircular:
                viewHolder = new NormalRecyclerviewFragment.RectangleViewHolder(rootView, hasImage);
                break;
            case typeSquare:
                viewHolder = new NormalRecyclerviewFragment.RectangleViewHolder(rootView, hasImage);
                break;
            case typeRectangle:
            case typeRefresh:
                viewHolder = new NormalRecyclerviewFragment.RectangleViewHolder(rootView, hasImage);
                break;
            case typeCommunity:
                viewHolder = new NormalRecyclerviewFragment.OrderViewHolder(rootView, hasImage);
                break;
            case TYPE_NOTICE:
                viewHolder = new NoticeViewHolder(rootView, hasImage);
                break;
            case TYPE_SOURCE:
                viewHolder = new SourceViewHolder(rootView, hasImage);
                break;
            case typeReply:
                viewHolder = new NormalRecyclerviewFragment.ReplyViewHolder(rootView, hasImage);
                break;
            case typeTwoPic:
                viewHolder = new NormalRecyclerviewFragment.TwoPicViewHolder(rootView, hasImage);
                break;
            case typeZhikuBanner:
                viewHolder = new NormalRecyclerviewFragment.ZhiKuBannerViewHolder(rootView, hasImage);
                break;
            case typeZhikuBase:
                viewHolder =  new ThemeBigViewHolder(rootView, hasImage);
                break;
            case typeZhikuReply:
                viewHolder = new CommentViewHolder(rootView, hasImage);
                break;
            case typeEmptyBanner:
                viewHolder = new BaseViewHolder(rootView, hasImage);
                break;
            case typeMiniCard:
                viewHolder = new NormalRecyclerviewFragment.MiniCardViewHolder(rootView, hasImage);
                break;
            case typeMiniCardScroll:
                viewHolder = new MiniCardScrollViewHolder(rootView, hasImage);
                break;
            case typeRollinews:
                viewHolder = new RollinewsViewHolder(rootView, hasImage);
                break;
            case typeListNews:
                viewHolder = new HotViewHolder(rootView, hasImage);
                break;
            default:
                viewHolder = new BaseViewHolder(rootView, hasImage);
                break;
        }
        return viewHolder;
    }

    protected void setTitleColor(TextView textView, String docId) {
        // Creates the shared history list on first use. recordHistory depends on this having run.
        if (AppConstants.searchHistory == null) {
            AppConstants.searchHistory = new ArrayList<String>();
        }
        // Only docIds longer than 5 characters are looked up. A 5-character id such as 12345
        // always gets the normal title colour. A longer id found in the history gets the sub-title
        // colour.
        if (docId != null && docId.length() > 5) {

            if (AppConstants.searchHistory.contains(docId))
                textView.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            else
                textView.setTextColor(getResources().getColor(R.color.base_item_title_color));
        } else {
            textView.setTextColor(getResources().getColor(R.color.base_item_title_color));
        }
    }

    protected int calcItemWidth(int count, int padding, int spacing) {
        // Converts the screen width to dp, removes padding on both sides and the gaps between
        // count items, divides evenly, then converts back to pixels. For count 3, padding 12 and
        // spacing 10 on 360dp: (360 − 24 − 20) / 3 = 105dp, with integer division truncating.
        int width = (DensityUtil.px2dip(getActivity(), DensityUtil.getScreenWidth(getActivity())) - 2 * padding - (count - 1) * spacing) / count;
        return DensityUtil.dip2px(getActivity(), width);
    }

    protected int calcItemSpacing(int count, int padding) {
        // Subtracts count + 1 paddings and a fixed 16dp before dividing by count. For count 3 and
        // padding 8 on 360dp: (360 − 32 − 16) / 3 = 104dp. A negative padding widens each item.
        int width = (DensityUtil.px2dip(getActivity(), DensityUtil.getScreenWidth(getActivity())) - (count + 1) * padding - 16) / count;
        return DensityUtil.dip2px(getActivity(), width);
    }
}
