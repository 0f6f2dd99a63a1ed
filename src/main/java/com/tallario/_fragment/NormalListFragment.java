/*
 * Shared base for several feed list fragments: it inflates the four row styles (no picture, one
 * picture, three pictures, banner), caches each row's child views in a holder stored as the row's
 * tag, and sizes the pictures from AppConfig.screenWidth. It also sends like and follow requests
 * through HttpUtil2. On success it updates the row's views, flips the flags in the data beans and
 * keeps the static id lists in AppConfig current, then stores history through HistoryStore. The
 * bean types these steps expect are chosen by comparing the concrete fragment class name, so each
 * subclass must pass the bean type its branch casts to. Titles are coloured by whether their doc
 * id appears in AppConfig.readDocIds.
 */
package com.tallario._fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;

import com.a.a.a.AsyncHttpResponseHandler;
import com.a.a.a.RequestParams;
import com.tallario.R;
import com.tallario._bean.AuthorZoneBean;
import com.tallario._bean.CommunitySubBean;
import com.tallario._bean.DiscoveryBean;
import com.tallario._bean.FollowBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._bean.ThemeContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.common.AppConfig;
import com.tallario.common.DeviceUtil;
import com.tallario.common.Logger;
import com.tallario.storage.HistoryStore;
import com.tallario.http.HttpUtil2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 样式提取
 */
public abstract class NormalListFragment extends BaseListFragment {
    protected final int dividerWidth = 4;
    protected final int minPicCount = 1;
    protected final int firstPicIndex = 0;
    protected final int maxPicCount = 3;
    /**
     * Fractions of AppConfig.screenWidth read by the size helpers below: fullWidthRatio sets the
     * banner width and smallPicRatio sets the one-picture thumbnail side.
     */
    protected final double fullWidthRatio = 0.937037037037037;
    protected final double smallPicRatio = 0.28703703703703703;
    protected final double aspectRatio = 0.625; //高/宽
    protected final double thumbRatio = 0.21296296296296297;

    /**
     * Builds a row with no picture and stores a NoPicHolder as its tag, so a recycled row can get
     * its views back through getTag instead of repeated findViewById calls.
     */
    protected View createNoPicItem(ViewGroup parentView) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_nopic, parentView, false);
        try {
            NoPicHolder holder = new NoPicHolder();
            holder.readNumText = (TextView) convertView.findViewById(R.id.tv_read);
            holder.followLayout = (RelativeLayout) convertView.findViewById(R.id.head_rl_follow);
            holder.headClick = (RelativeLayout) convertView.findViewById(R.id.head_click);
            holder.headPic = (CircleImageView) convertView.findViewById(R.id.iv_headpic);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.likeNumText = (TextView) convertView.findViewById(R.id.tv_likeNum);
            holder.underTimeText = (TextView) convertView.findViewById(R.id.tv_under_time);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.likeLayout = convertView.findViewById(R.id.ll_like);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
            holder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_activity);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.noPicContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Unlike the no-picture and banner builders, this one has no try/catch, so a failed cast or
     * lookup propagates to the caller.
     */
    protected View createOnePicItem(ViewGroup parentView) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_onepic, parentView, false);
        OnePicHolder onePicHolder = new OnePicHolder();
        onePicHolder.readNumText = (TextView) convertView.findViewById(R.id.tv_read);
        onePicHolder.followLayout = (RelativeLayout) convertView.findViewById(R.id.head_rl_follow);
        onePicHolder.headClick = (RelativeLayout) convertView.findViewById(R.id.head_click);
        onePicHolder.headPic = (CircleImageView) convertView.findViewById(R.id.iv_headpic);
        onePicHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        onePicHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        onePicHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_likeNum);
        onePicHolder.underTimeText = (TextView) convertView.findViewById(R.id.tv_under_time);
        onePicHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
        onePicHolder.likeLayout = convertView.findViewById(R.id.ll_like);
        onePicHolder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
        onePicHolder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_activity);
        onePicHolder.onePic = (ImageView) convertView.findViewById(R.id.tv_content_pic);
        onePicHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
        onePicHolder.oneContent = (TextView) convertView.findViewById(R.id.tv_content);

        // Resizes the thumbnail in place on its inflated params, which must be LinearLayout
        // params, so the image's parent in the layout has to be a LinearLayout.
        onePicHolder.onePic.setLayoutParams(getSmallPicLayoutParams(onePicHolder.onePic));
        convertView.setTag(onePicHolder);
        return convertView;

    }


    /**
     * All three images get equal square params from getThreePicLayoutParams, each as a separate
     * object so that changing one image's params never affects the others.
     */
    protected View createThreePicItem(ViewGroup parentView) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_threepic, parentView, false);
        ThreePicHolder threePicHolder = new ThreePicHolder();
        threePicHolder.readNumText = (TextView) convertView.findViewById(R.id.tv_read);
        threePicHolder.followLayout = (RelativeLayout) convertView.findViewById(R.id.head_rl_follow);
        threePicHolder.headClick = (RelativeLayout) convertView.findViewById(R.id.head_click);
        threePicHolder.headPic = (CircleImageView) convertView.findViewById(R.id.iv_headpic);
        threePicHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        threePicHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        threePicHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_likeNum);
        threePicHolder.underTimeText = (TextView) convertView.findViewById(R.id.tv_under_time);
        threePicHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
        threePicHolder.likeLayout = convertView.findViewById(R.id.ll_like);
        threePicHolder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
        threePicHolder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_activity);
        threePicHolder.firstPic = (ImageView) convertView.findViewById(R.id.iv_firstpic);
        threePicHolder.secondPic = (ImageView) convertView.findViewById(R.id.iv_secondpic);
        threePicHolder.thirdPic = (ImageView) convertView.findViewById(R.id.iv_thirdpic);
        threePicHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
        threePicHolder.firstPic.setLayoutParams(getThreePicLayoutParams());
        threePicHolder.secondPic.setLayoutParams(getThreePicLayoutParams());
        threePicHolder.thirdPic.setLayoutParams(getThreePicLayoutParams());
        convertView.setTag(threePicHolder);
        return convertView;

    }

    /**
     * Sizes the banner container, the banner picture and its overlaid text to the same full width.
     * It stores a BannerHolder as the tag only if every step succeeds.
     */
    protected View createBannerItem(ViewGroup parentView) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_bannerpic, parentView, false);
        try {
            BannerHolder bannerHolder = new BannerHolder();
            bannerHolder.readNumText = (TextView) convertView.findViewById(R.id.tv_read);
            bannerHolder.followLayout = (RelativeLayout) convertView.findViewById(R.id.head_rl_follow);
            bannerHolder.headClick = (RelativeLayout) convertView.findViewById(R.id.head_click);
            bannerHolder.headPic = (CircleImageView) convertView.findViewById(R.id.iv_headpic);
            bannerHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

            bannerHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            bannerHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_likeNum);
            bannerHolder.underTimeText = (TextView) convertView.findViewById(R.id.tv_under_time);
            bannerHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            bannerHolder.likeLayout = convertView.findViewById(R.id.ll_like);
            bannerHolder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow);
            bannerHolder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_activity);
            bannerHolder.bannerPic = (ImageView) convertView.findViewById(R.id.iv_bannerPic);
            bannerHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            bannerHolder.bannerContent = (TextView) convertView.findViewById(R.id.tv_content);
            bannerHolder.bannerPicLayout = (RelativeLayout) convertView.findViewById(R.id.iv_bannerPic_layout);
            bannerHolder.bannerPicText = (TextView) convertView.findViewById(R.id.iv_bannerPic_text);
            bannerHolder.firstTextPic = (ImageView) convertView.findViewById(R.id.first_text_iv);
            bannerHolder.secondTextPic = (ImageView) convertView.findViewById(R.id.second_text_iv);
            bannerHolder.bannerPic.setLayoutParams(getBannerPicLayoutParams());
            bannerHolder.bannerPicLayout.setLayoutParams(getBannerLayoutParams());
            // The text view's existing params are changed in place and cast to RelativeLayout
            // params. If the layout gives it another params type, the cast throws, the catch below
            // runs and the tag is never set.
            bannerHolder.bannerPicText.setLayoutParams(applyFullWidth(bannerHolder.bannerPicText.getLayoutParams()));
            convertView.setTag(bannerHolder);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;


    }


    /**
     * Same size as getBannerPicLayoutParams; the two differ only in the LayoutParams class, which
     * has to match each view's parent. Example with screenWidth 720: width (int)(720 *
     * fullWidthRatio) = 674, height (int)(674 * 0.625) = 421.
     */
    protected LinearLayout.LayoutParams getBannerLayoutParams() {
        int width = (int) (AppConfig.screenWidth * fullWidthRatio);
        int height = (int) (width * aspectRatio);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        return params;
    }

    protected RelativeLayout.LayoutParams getBannerPicLayoutParams() {
        int width = (int) (AppConfig.screenWidth * fullWidthRatio);
        int height = (int) (width * aspectRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        return params;
    }

    /**
     * Changes only the width and keeps the height and rules already on params. The returned object
     * is the same instance, cast, not a copy.
     */
    protected RelativeLayout.LayoutParams applyFullWidth(ViewGroup.LayoutParams params) {
        params.width = (int) (AppConfig.screenWidth * fullWidthRatio);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        return layoutParams;
    }

    /**
     * Both width and height are set to the same width value, so the thumbnail comes out square.
     * Example: screenWidth 720 gives (int)(720 * smallPicRatio) = 206, so the image is 206 by 206.
     */
    protected LinearLayout.LayoutParams getSmallPicLayoutParams(ImageView img) {
        int width = (int) (AppConfig.screenWidth * smallPicRatio);
        int height = (int) (width * aspectRatio);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        params.width = width;
        params.height = width;
        return params;
    }

    /**
     * Builds fresh square params on each call, with a side length from getPicWidth, so every
     * caller gets its own instance.
     */
    protected LinearLayout.LayoutParams getThreePicLayoutParams() {
        int w = getPicWidth(3, 12, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        return params;
    }


    /**
     * Views shared by every row style: title, author header, follow control, like control and
     * counters. The subclasses add the views specific to each style.
     */
    class BaseHolder {
        TextView titleText;
        RelativeLayout headClick;
        RelativeLayout followLayout;
        View likeLayout;
        CircleImageView headPic;
        TextView nameText;
        TextView timeText;
        TextView likeNumText;
        ImageView likeIcon;
        ImageView followIcon;
        TextView underTimeText;
        ImageView activityIcon;
        TextView readNumText;
    }


    class NoPicHolder extends BaseHolder {
        TextView noPicContent;
    }

    class OnePicHolder extends BaseHolder {

        TextView oneContent;
        ImageView onePic;
    }

    class ThreePicHolder extends BaseHolder {

        ImageView firstPic;
        ImageView secondPic;
        ImageView thirdPic;
    }

    /**
     * The banner row keeps the container and the picture separately because each is sized with its
     * own LayoutParams type.
     */
    class BannerHolder extends BaseHolder {
        TextView bannerContent;
        RelativeLayout bannerPicLayout;
        ImageView bannerPic;
        TextView bannerPicText;
        ImageView firstTextPic;
        ImageView secondTextPic;

    }


    /**
     * 点赞
     */
    protected void toggleFavorite(TextView textView, ImageView iv_like, String docid, Object data, String url) {


        // The token is always sent; it is set to an empty string when getUserInfo() returns null
        // rather than left out.
        RequestParams headerParams = new RequestParams();
        if (getUserInfo() != null) {
            headerParams.a("token", getUserInfo().getToken());
        } else {
            headerParams.a("token", "");
        }
        headerParams.b("deviceid", DeviceUtil.getDeviceId(context));
        headerParams.b("docid", docid);
        Log.d("NormalListFragment", url);
        // The server decides whether this call adds or removes the like. The callback reads the
        // direction from the returned message, not from local state.
        HttpUtil2.post(url, headerParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Assumes the body parses to a SimpleRequestStatus. Any errcode other than 0 only
                // shows the server's message and changes nothing locally.
                SimpleRequestStatus entity = SimpleRequestStatus.getBean(new String(response));
                if (entity.errcode == 0) {
                    Log.d("NormalListFragment", "docid:" + docid);
                    Toast.makeText(context, entity.errmsg, Toast.LENGTH_SHORT).show();

                    // The message is compared with localized strings, so the branch depends on the
                    // server returning exactly the text in those resources. If neither matches, no
                    // view or list is updated, but toggleFavoredFlag below still runs.
                    if (entity.errmsg.equals(getString(R.string.already_collect))) {//点赞成功
                        iv_like.setImageResource(R.drawable.icon40_collection_on);
                        // The count is read back from the TextView, so text that is not a plain
                        // integer makes Integer.valueOf throw. Example: "12" becomes "13" here, or
                        // "11" in the cancel branch.
                        int likeNum = Integer.valueOf(textView.getText().toString());
                        likeNum += 1;
                        textView.setText(String.valueOf(likeNum));
                        saveItemToHistory(data);
                        recordFavoredDoc(docid);
                    } else if (entity.errmsg.equals(getString(R.string.already_cancel))) {//取消点赞
                        iv_like.setImageResource(R.drawable.icon40_collection);
                        int likeNum = Integer.valueOf(textView.getText().toString());
                        likeNum -= 1;
                        textView.setText(String.valueOf(likeNum));
                        saveLikeHistory(docid);
                        removeDocId(docid);
                    }
                    // Runs after either branch, so the bean's favored flag flips even when the
                    // message matched neither known string.
                    toggleFavoredFlag(data);
                } else {
                    Toast.makeText(context, entity.errmsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(context, getString(R.string.nd_fav_false), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds the doc id under the "like_history" key and closes the store straight away; a new
     * HistoryStore is opened on each call.
     */
    private void saveLikeHistory(String docid) {
        HistoryStore his = new HistoryStore(getActivity());
        his.addHistory("like_history", docid);
        his.close();
    }

    /**
     * Reads AppConfig.favoredDocIds without creating it, unlike recordFavoredDoc.
     */
    private void removeDocId(String docid) {
        if (AppConfig.favoredDocIds.contains(docid)) {
            AppConfig.favoredDocIds.remove(docid);
        }
    }

    /**
     * Chooses the bean type by an exact match on the runtime class name. A subclass of one of
     * these fragments, or any other fragment, saves nothing, and data of the wrong type throws
     * ClassCastException.
     */
    private void saveItemToHistory(Object data) {
        String type = getClass().getName();

        if (type.equals(DiscoveryMainFragment.class.getName())) {
            DiscoveryBean.DataEntity.HotdocsEntity bean = (DiscoveryBean.DataEntity.HotdocsEntity) data;
            saveDiscoveryItem(bean);
        } else if (type.equals(HomeFragment.class.getName())) {
            FollowBean.DataEntity bean = (FollowBean.DataEntity) data;
            saveFollowItem(bean);
        } else if (type.equals(AuthorZoneFragment.class.getName())) {
            AuthorZoneBean.DataEntity.DocsEntity bean = (AuthorZoneBean.DataEntity.DocsEntity) data;
            saveAuthorZoneItem(bean);
        } else if (type.equals(ThemeContentFragment.class.getName())) {
            ThemeContentBean.DataEntity.ListEntity bean = (ThemeContentBean.DataEntity.ListEntity) data;
            saveThemeItem(bean);
        }
    }

    /**
     * Copies the theme item into a NewsItem tagged with type "AuthorZone", the same type the
     * author-zone items use, and without a head image URL.
     */
    private void saveThemeItem(ThemeContentBean.DataEntity.ListEntity bean) {
        NewsItem item = new NewsItem();
        item.url = bean.url;
        item.favored = String.valueOf(bean.favored);
        item.followed = String.valueOf(bean.followed);
        item.docid = bean.docid;
        item.ptime = bean.ptime;
        item.nickname = bean.author;
        item.title = bean.title;
        item.type = "AuthorZone";

        // Always a fresh list, so the stored item never holds a null imglist and never shares the
        // bean's list. Null or empty input leaves it empty.
        item.imglist = new ArrayList<>();
        if (bean.imglist != null && bean.imglist.size() > 0) {
            item.imglist.addAll(bean.imglist);
        }
        HistoryStore his = new HistoryStore(getActivity());
        his.saveNewsItem(item);
        his.close();

    }

    private void saveAuthorZoneItem(AuthorZoneBean.DataEntity.DocsEntity bean) {
        NewsItem item = new NewsItem();
        item.url = bean.url;
        item.favored = String.valueOf(bean.favored);
        item.followed = String.valueOf(bean.followed);
        item.docid = bean.docid;
        item.ptime = bean.ptime;
        item.nickname = bean.author;
        item.title = bean.title;
        item.type = "AuthorZone";

        item.imglist = new ArrayList<>();
        if (bean.imglist != null && bean.imglist.size() > 0) {
            item.imglist.addAll(bean.imglist);
        }
        HistoryStore his = new HistoryStore(getActivity());
        his.saveNewsItem(item);
        his.close();

    }

    /**
     * Same mapping as the author-zone save, plus headimgurl, with type "Home".
     */
    private void saveFollowItem(FollowBean.DataEntity bean) {
        NewsItem item = new NewsItem();
        item.url = bean.url;
        item.favored = String.valueOf(bean.favored);
        item.followed = String.valueOf(bean.followed);
        item.docid = bean.docid;
        item.ptime = bean.ptime;
        item.headimgurl = bean.headimgurl;
        item.nickname = bean.author;
        item.title = bean.title;
        item.type = "Home";

        item.imglist = new ArrayList<>();
        if (bean.imglist != null && bean.imglist.size() > 0) {
            item.imglist.addAll(bean.imglist);
        }

        HistoryStore his = new HistoryStore(getActivity());
        his.saveNewsItem(item);
        his.close();

    }

    /**
     * Same fields as saveFollowItem, with type "Discovery".
     */
    private void saveDiscoveryItem(DiscoveryBean.DataEntity.HotdocsEntity bean) {
        NewsItem item = new NewsItem();
        item.url = bean.url;
        item.favored = String.valueOf(bean.favored);
        item.followed = String.valueOf(bean.followed);
        item.docid = bean.docid;
        item.ptime = bean.ptime;
        item.headimgurl = bean.headimgurl;
        item.nickname = bean.author;
        item.title = bean.title;
        item.type = "Discovery";

        item.imglist = new ArrayList<>();
        if (bean.imglist != null && bean.imglist.size() > 0) {
            item.imglist.addAll(bean.imglist);
        }
        HistoryStore his = new HistoryStore(getActivity());
        his.saveNewsItem(item);
        his.close();

    }


    /**
     * Creates the list on first use, then moves docid to index 0, so the list runs most recent
     * first with each id at most once. Example: [a, b, c] with b recorded becomes [b, a, c].
     */
    protected void recordFavoredDoc(String docid) {
        if (AppConfig.favoredDocIds == null) {
            AppConfig.favoredDocIds = new ArrayList<>();
        }
        if (AppConfig.favoredDocIds.contains(docid)) {
            AppConfig.favoredDocIds.remove(docid);
        }
        AppConfig.favoredDocIds.add(0, docid);
    }

    /**
     * Flips 0 to 1 and any other value to 0; for example, 2 becomes 0. The branches mirror
     * saveItemToHistory, so other fragment classes leave the data unchanged.
     */
    private void toggleFavoredFlag(Object data) {
        String type = getClass().getName();

        if (type.equals(DiscoveryMainFragment.class.getName())) {
            DiscoveryBean.DataEntity.HotdocsEntity bean = (DiscoveryBean.DataEntity.HotdocsEntity) data;
            bean.favored = bean.favored != 0 ? 0 : 1;
        } else if (type.equals(HomeFragment.class.getName())) {
            FollowBean.DataEntity bean = (FollowBean.DataEntity) data;
            bean.favored = bean.favored != 0 ? 0 : 1;
        } else if (type.equals(AuthorZoneFragment.class.getName())) {
            AuthorZoneBean.DataEntity.DocsEntity bean = (AuthorZoneBean.DataEntity.DocsEntity) data;
            bean.favored = bean.favored != 0 ? 0 : 1;
        } else if (type.equals(ThemeContentFragment.class.getName())) {
            ThemeContentBean.DataEntity.ListEntity bean = (ThemeContentBean.DataEntity.ListEntity) data;
            bean.favored = bean.favored != 0 ? 0 : 1;
        }
    }

    /**
     * 关注用户
     */
    protected void followUser(boolean isFollowed, String uid, Object object) {
        // The uid goes in through b and the token through a, matching the way toggleFavorite
        // builds its params.
        RequestParams params = new RequestParams();
        params.b("uid", uid);

        if (getUserInfo() != null) {
            params.a("token", getUserInfo().getToken());
        } else {
            params.a("token", "");
        }
        String url;
        // True selects the follow action and false selects the unfollow action.
        if (isFollowed) {
            url = "https://api.newsapp.example/friends.php?m=Zone&a=follow";
        } else {
            url = "https://api.newsapp.example/friends.php?m=Zone&a=unfollow";
        }
        Log.d("NormalListFragment", url);
        HttpUtil2.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                SimpleRequestStatus bean = SimpleRequestStatus.getBean(result);
                Log.e("tag", result);
                if (bean.errcode == 0) {
                    Toast.makeText(context, bean.errmsg, Toast.LENGTH_SHORT).show();
                    // Called only when errcode is 0. The object passed in must be the type
                    // updateFollowState expects for the current fragment class.
                    updateFollowState(object, uid);
                } else {
                    Toast.makeText(context, bean.errmsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, getString(R.string.nd_follow_false), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects a different object per fragment: the whole DiscoveryBean or ThemeContentBean, where
     * every row whose uid matches is flipped because one author can have several rows, or a single
     * CommunitySubBean user. Here followed 1 becomes 0 and any other value becomes 1. For example,
     * 2 becomes 1, unlike toggleFavoredFlag.
     */
    protected void updateFollowState(Object object, String payuid) {
        Object data = object;
        String type = getClass().getName();
        if (type.equals(DiscoveryMainFragment.class.getName())) {
            DiscoveryBean bean1 = (DiscoveryBean) data;
            for (int i = 0; i < bean1.data.hotdocs.size(); i++) {
                if (payuid.equals(bean1.data.hotdocs.get(i).uid)) {
                    if (bean1.data.hotdocs.get(i).followed == 1) {
                        bean1.data.hotdocs.get(i).followed = 0;
                    } else {
                        bean1.data.hotdocs.get(i).followed = 1;
                    }
                }
            }

        } else if (type.equals(CommunitySubFragment.class.getName())) {
            CommunitySubBean.DataEntity.UsersEntity bean = (CommunitySubBean.DataEntity.UsersEntity) data;
            if (bean.followed == 1) {
                bean.followed = 0;
            } else {
                bean.followed = 1;
            }

        } else if (type.equals(ThemeContentFragment.class.getName())) {
            ThemeContentBean bean1 = (ThemeContentBean) data;
            for (int i = 0; i < bean1.data.list.size(); i++) {
                if (payuid.equals(bean1.data.list.get(i).uid)) {
                    if (bean1.data.list.get(i).followed == 1) {
                        bean1.data.list.get(i).followed = 0;
                    } else {
                        bean1.data.list.get(i).followed = 1;
                    }
                }
            }
        }
        // Runs for every fragment class, including those with no branch above, so the list redraws
        // even when no flag changed.
        refreshList();

    }

    /**
     * Only DiscoveryMainFragment is handled. Every hotdoc whose docid equals id has favored
     * switched between 1 and any other value, and refreshList then runs for all fragment classes.
     */
    protected void updateFavoredState(Object object, String id) {
        Object data = object;
        String type = getClass().getName();
        if (type.equals(DiscoveryMainFragment.class.getName())) {
            DiscoveryBean bean = (DiscoveryBean) data;
            for (int i = 0; i < bean.data.hotdocs.size(); i++) {
                if (id.equals(bean.data.hotdocs.get(i).docid)) {
                    if (bean.data.hotdocs.get(i).favored == 1) {
                        bean.data.hotdocs.get(i).favored = 0;
                    } else {
                        bean.data.hotdocs.get(i).favored = 1;
                    }
                }

            }
        }

        refreshList();

    }


    /**
     * A null docId is ignored. Otherwise the id moves to index 0 of AppConfig.readDocIds, which
     * this method expects to exist already, since only setTitleColorByRead creates it.
     */
    protected void recordDocId(String docId) {
        if (docId != null) {
            if (AppConfig.readDocIds.contains(docId)) {
                AppConfig.readDocIds.remove(docId);
            }
            AppConfig.readDocIds.add(0, docId);
        }
    }

    protected void setTitleColorByRead(TextView title, String docid) {

        // With a null docid the colour is left as it was, so a recycled row keeps whatever colour
        // its previous item set.
        if (docid != null) {

            // Creates the shared list lazily, so recordDocId can later run against a non-null
            // list.
            if (AppConfig.readDocIds == null) {
                AppConfig.readDocIds = new ArrayList<>();
            }
            // A doc that has been read gets the sub-title colour; any other doc gets the normal
            // title colour.
            if (AppConfig.readDocIds.contains(docid)) {
                Logger.debug("NormallListFragment", "docids.contains");
                title.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            } else {
                Logger.debug("NormallListFragment", "!docids.contains");
                title.setTextColor(getResources().getColor(R.color.base_item_title_color));
            }
        }
    }
}
