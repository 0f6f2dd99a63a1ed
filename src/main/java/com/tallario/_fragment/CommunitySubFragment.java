/*
 * Shows the users of one community, identified by cid, in the base class's recycler list, and lets
 * a logged-in user follow or unfollow each of them. The base class drives loading: refresh and
 * load-more requests are built by buildRequestParams and buildMoreRequestParams, responses go
 * through parseBean, and then onDataRefreshed or appendPage runs. When the list comes back empty
 * for cid "0", a grid of recommended users is loaded in pages of six. pageIndex is shared by list
 * paging and recommendation paging. A successful follow change posts a BackPressEvent, which this
 * fragment receives while its view exists and uses to re-filter the cid "0" list.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._bean.CommunityRecommendedBean;
import com.tallario._bean.CommunitySubBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._widget.FullGridView;
import com.tallario.bean.ContentBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.ViewCache;
import com.tallario.event.BackPressEvent;
import com.tallario.holder.BaseViewHolder;
import com.tallario.listener.CancelAttentionListener;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunitySubFragment extends NormalRecyclerviewFragment implements View.OnClickListener {
    /**
     * Argument keys: param1 carries the display name and param2 carries the community id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String name;
    //社区编号
    private String cid;
    /**
     * Created lazily the first time a non-"0" community comes back empty, then reused by later
     * refreshes.
     */
    private TextView emptyView;


    /**
     * Holds the recommendation area; setupMoreLayout expects the grid at child index 1 and the
     * change button at index 2.
     */
    protected LinearLayout moreLayout;
    private RecommendedUserAdapter recommendedAdapter;
    /**
     * Stays null until the first recommendation response arrives, so the grid adapter reports zero
     * items before then.
     */
    private CommunityRecommendedBean recommendedBean = null;
    /**
     * Shared counter: requestInternetData resets it to 1, and both buildMoreRequestParams and the
     * change button increment it. After a refresh and one load-more it is 2, so tapping change
     * then asks for recommendation page 3.
     */
    private int pageIndex = 1;
    /**
     * Set before a follow or unfollow post and cleared in onFinish, so taps made while a request
     * is pending are ignored.
     */
    private boolean followInProgress = false;
    private final String logTag = "CommunitySubFragment";

    /**
     * Starts as an empty bean, so the null checks fall through to "no data" until the first load.
     */
    private CommunitySubBean communityBean = new CommunitySubBean();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CommunitySubFragment.
     */
    public static CommunitySubFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which onCreate reads back.
        CommunitySubFragment fragment = new CommunitySubFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunitySubFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so name and cid are already set when the
        // base class's onCreate runs.
        if (getArguments() != null) {
            name = getArguments().getString(ARG_PARAM1);
            cid = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
        Logger2.logInfo(logTag, "onCreate:" + cid + " name=" + name);
    }

    @Override
    protected void initViews(View view){
        // The lookup uses rootView rather than the view parameter, and moreLayout is assigned
        // before the base views are set up and autoLoadData starts loading.
        moreLayout = (LinearLayout)rootView.findViewById(com.tallario.R.id.srl_more);
        super.initViews(rootView);
        autoLoadData();
        Logger2.logInfo(logTag, "initView:" + cid);
    }

    @Override
    boolean hasContent(){
        // Reports content only when there are more than six users, so a list of six or fewer
        // counts as no content to the base class.
        return communityBean != null && communityBean.data != null && communityBean.data.users != null && communityBean.data.users.size() > 6;
    }

    @Override
    int getPageCount(){
        return 1;
    }

    @Override
    int getItemViewType(int position) {
        // Every row uses view type 140, which is the one case bindViewHolder handles.
        return 140;
    }

    @Override
    protected void bindViewHolder(final int itemtype, BaseViewHolder baseViewHolder, Object dataobj){
        try {
            // A wrong item or holder type throws here and is caught below, which leaves that row
            // unbound.
            final CommunitySubBean.DataEntity.UsersEntity user = (CommunitySubBean.DataEntity.UsersEntity) dataobj;
            final OrderViewHolder holder = (OrderViewHolder)baseViewHolder;
            switch(itemtype) {
                case 140:
                    holder.subTitle.setText(user.profile);
                    holder.titleView.setText(user.nickname);
                    // The icon follows the followed flag: 0 shows the plain add image, and any
                    // other value shows the "on" image.
                    updateFollowIcon(user.followed, holder.orderIcon);
                    holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users are sent to the login screen instead of changing
                            // the follow state.
                            if (getNanduApplication().isLoggedIn()) {
                                toggleFollow(user, holder.orderIcon);
                            } else {
                                navigateToLogin();
                            }
                        }
                    });

                    //Human head image
                    imageLoader.displayImage(user.headimgurl, holder.headPic, avatarOptions);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null user does nothing. With followed == 0 the follow request is sent at once. Otherwise a
     * confirmation popup appears and only Confirm sends the request. In both cases user.followed
     * is passed as catindex, and that value picks the endpoint.
     */
    private void toggleFollow(final CommunitySubBean.DataEntity.UsersEntity user, final ImageView followIcon){
        if (user != null) {
            if (user.followed == 0) {
                sendFollowRequest(user.followed, user.uid,followIcon,user);
            } else {
                DialogUtils.showCancelAttention(getActivity().getWindow().getDecorView(), getActivity(), getString(R.string.nd_follow_alertdialog, user.nickname), new CancelAttentionListener() {
                    @Override
                    public void onCancel(View v, PopupWindow popupWindow) {
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm(View v, PopupWindow popupWindow) {
                        sendFollowRequest(user.followed, user.uid,followIcon,user);
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }

    private void navigateToLogin(){
        // Opens the login screen and also shows a not-logged-in toast.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        showToast(R.string.str_not_login);
    }



    /**
     * catindex is the user's followed flag, not a list index.
     */
    private void updateFollowIcon(int catindex, ImageView followIcon){
        if (catindex == 0) {
            followIcon.setImageResource(R.drawable.btn130_add);
        } else {
            followIcon.setImageResource(R.drawable.btn130_add_on);
        }
    }

    /**
     * 关注或取消关注
     */
    private void sendFollowRequest(final int catindex, String uid, final ImageView followIcon, final CommunitySubBean.DataEntity.UsersEntity user){
        // Requests are dropped while one is pending or when uid is null.
        if (!followInProgress) {
            if (uid != null){
                RequestParams params = new RequestParams();
                // An empty token is sent when the application object is unavailable.
                if (getNanduApplication() != null) {
                    params.put("token", getNanduApplication().getUserToken());
                } else {
                    params.put("token", "");
                }
                params.put("uid", uid);
                final String url;
                ((CommunityActivity)getActivity()).showProgressDialog(R.string.str_dialog_loading);
                // The flag is raised after the progress dialog is shown. The cast requires the
                // host activity to be a CommunityActivity.
                followInProgress = true;
                // catindex 0 (not followed) selects the follow endpoint, and any other value
                // selects unfollow.
                if (catindex == 0) {
                    url = "https://api.community.example/friends.php?m=Zone&a=follow";
                } else {
                    url = "https://api.community.example/friends.php?m=Zone&a=unfollow";
                }
                Logger2.logInfo(logTag, url + "&" + params.toString());
                NanduClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFinish(){
                        super.onFinish();
                        // onFinish runs after either success or failure, so the dialog and the
                        // in-progress flag are cleared here for both, but only while the activity
                        // is still alive.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((CommunityActivity)getActivity()).closeProgressDialog();
                            followInProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            String content = "";
                            try {
                                // If decoding throws, content stays as the empty string set above.
                                content = new String(responseBody, "UTF-8");
                            } catch (Exception ex) {
                            }
                            Logger2.logInfo("LoginActivity", "login content = " + content);
                            SimpleRequestStatus bean = SimpleRequestStatus.getBean(content);
                            // An unparsable reply shows a generic failure toast. A nonzero errcode
                            // shows the server's errmsg, falling back to the given string
                            // resource.
                            if (bean == null) {
                                showToast(R.string.str_login_failure);
                            } else {
                                if (bean.errcode != 0) {
                                    ((CommunityActivity)getActivity()).showToastWithDefault(bean.errmsg, R.string.str_login_failure);
                                } else {
                                    Logger2.logInfo("ConnunitySubFragment",catindex+"----"+bean.errmsg);
                                    ((CommunityActivity)getActivity()).showToastWithDefault(bean.errmsg, R.string.action_login_success);
                                    toggleFollow(user,user.uid);
                                    // Type 2 makes onEventMainThread call refreshFollowedUsers in
                                    // every registered instance of this fragment.
                                    EventBus.getDefault().post(new BackPressEvent(2));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    Object getItem2(int position) {
        // Returns null when nothing is loaded. A position outside the list throws from get.
        if (communityBean != null && communityBean.data != null && communityBean.data.users != null ) {
            return communityBean.data.users.get(position);
        } else {
            return null;
        }
    }

    @Override
    String getPageName() {
        // Logs the cid and returns the group-listing endpoint. getPageKey returns the same
        // address.
        Logger2.logInfo(logTag, "getRefreshUrl:"+ cid);
        return "https://api.community.example/friends.php?m=Zone&a=group";
    }

    @Override
    protected String getPageKey() {
        return "https://api.community.example/friends.php?m=Zone&a=group";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params){
        // A refresh always asks for page 1 with 20 rows, the community id, the token (or an empty
        // one) and the device id.
        params.put("page", "1");
        params.put("row", String.valueOf(20));
        params.put("cid", cid);
        if(getNanduApplication() != null){
            params.put("token", getNanduApplication().getUserToken());
        } else{
            params.put("token", "");
        }
        params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    int getDataCount() {
        // Returns the user count, or 0 while the bean or its data is null.
        if (communityBean != null && communityBean.data != null ) {
            return communityBean.data.users.size();
        } else {
            return 0;
        }
    }

    @Override
    protected void onDataRefreshed(ContentBean baseBean, boolean fromNetwork) {
        // The new bean is stored before super runs, so any getDataCount or getItem2 call made
        // inside super already sees it.
        communityBean = (CommunitySubBean)baseBean;
        super.onDataRefreshed(baseBean,fromNetwork);
        try {
            // The empty-state text is hidden on every refresh and shown again only in the empty,
            // non-"0" case below.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (getDataCount() == 0) {
                Logger2.logInfo(logTag, "onRefreshComplete:getContentCount()==0)");
                // Empty result: the list and both error views are hidden and the recommendation
                // area is shown first. The branches below then adjust this per community.
                refreshLayout.setVisibility(View.GONE);
                errorRefreshLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                // With cid "0" and nothing loaded, the recommendation grid is shown in place of
                // the list; it is filled only when fromNetwork is true.
                if (cid.equals("0")) {
                    if (fromNetwork) {
                        setupMoreLayout(moreLayout);
                    }
                }else{
                    // For any other community, the list stays visible, the recommendation area is
                    // hidden, and a centered text view shows a fixed empty message.
                    refreshLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    if(emptyView == null){
                        // The text view fills its parent and is added to rootView, which must be a
                        // ViewGroup for the cast to work.
                        emptyView = new TextView(context);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        emptyView.setGravity(Gravity.CENTER);
                        emptyView.setLayoutParams(params);
                        ((ViewGroup)rootView).addView(emptyView);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("没有找到任何社区号");
                }
            } else {
                Logger2.logInfo(logTag, "onRefreshComplete:getContentCount()!=0)");
                // Once any users are present, the recommendation area is hidden.
                moreLayout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean appendPage(ContentBean baseBean, int dataId) {
        // Adds the next page's users to the current list. It returns false when that page has no
        // users, which tells the caller nothing was added. For example, 20 loaded users plus a
        // 20-user page gives 40 users and returns true.
        boolean appended = false;
        CommunitySubBean subBean = (CommunitySubBean)baseBean;
        // This logs the new page size, or 0 when the page has no user list.
        Logger2.logInfo("HomeFragment",""+(subBean.data.users == null ? 0 : subBean.data.users.size()));
        if (subBean.data.users != null && subBean.data.users.size() > 0) {
            // The append is done while holding the fragment's monitor.
            synchronized (this) {
                Logger2.logDebug("homePageBean old size", String.valueOf(communityBean.data.users.size()));
                boolean bResult = communityBean.data.users.addAll(subBean.data.users);
                Logger2.logDebug("homePageBean new size", String.valueOf(communityBean.data.users.size()));
                Logger2.logDebug("add All flag", String.valueOf(bResult));
                appended = true;
            }
        }
        return appended;
    }

    private void setupMoreLayout(LinearLayout moreLayout) {
        // The children are taken by position, so the layout order of moreLayout must stay grid at
        // index 1 and button at index 2.
        FullGridView gridView = (FullGridView) moreLayout.getChildAt(1);
        ImageView changeLayout = (ImageView) moreLayout.getChildAt(2);
        setupGrid(gridView);
        changeLayout.setOnClickListener(this);
    }

    private void setupGrid(FullGridView grid) {
        // The post returns before the response arrives, and the adapter is created right after, so
        // the response handler can notify it.
        loadRecommendUsers(pageIndex);
        recommendedAdapter = new RecommendedUserAdapter();
        grid.setAdapter(recommendedAdapter);
        recommendedAdapter.notifyDataSetChanged();

    }

    private void loadRecommendUsers(int page) {
        RequestParams params = new RequestParams();
        // Recommendations are asked for in pages of 6, using the key "rows", while the user list
        // uses "row".
        params.put("page", page);
        params.put("rows", 6);
        Logger2.logInfo(logTag, "getData:https://api.community.example/friends.php?m=Zone&a=recommendUser&" + params.toString());
        NanduClient.post("https://api.community.example/friends.php?m=Zone&a=recommendUser", params, new AsyncHttpResponseHandler() {
            // Failures are ignored, so the grid keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                if(responseBody == null || responseBody.length == 0){
                    // An empty body goes to onEmptyResponse instead of being parsed.
                    onEmptyResponse();
                } else {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(logTag, "推荐" + content);
                        // Each response replaces the whole bean rather than appending, so every
                        // "change" tap shows only the newly fetched page.
                        recommendedBean = CommunityRecommendedBean.getBean(content);
                        recommendedAdapter.notifyDataSetChanged();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    ContentBean parseBean(byte[] value) {
        // Returns null when decoding or parsing throws, since both exceptions are caught and
        // printed here.
        CommunitySubBean rootBean = null;
        try {
            String content = new String(value, "utf-8");
            Logger2.logInfo(logTag, "getRefreshBean:" + content);
            rootBean = CommunitySubBean.getBean(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return rootBean;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // The counter is incremented before it is sent, so the first load-more after a refresh
        // asks for page 2.
        pageIndex += 1;
        params.put("page", pageIndex);
        params.put("row", String.valueOf(20));
        params.put("cid", cid);
        if(getNanduApplication() != null){
            params.put("token", getNanduApplication().getUserToken());
        } else{
            params.put("token", "");
        }
        params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.change_alot:

                // Pre-increment asks for the next page. Because the counter is shared, any list
                // paging done before this shifts which page comes back.
                loadRecommendUsers(++pageIndex);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.logInfo(logTag, "onItemClick()" + position);
        // Opens the tapped user's zone using that user's uid and nickname.
        CommunitySubBean.DataEntity.UsersEntity info = (CommunitySubBean.DataEntity.UsersEntity) getItem2(position);
        startAuthorZone(info.uid, info.nickname);
    }

    @Override
    void bindData(Object dataObj, int dataId) {

    }

    /**
     * Reads recommendedBean on every call, so notifyDataSetChanged is enough to show a newly
     * fetched page.
     */
    class RecommendedUserAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            try {
                // If getData throws, the exception is caught and the count falls back to 0.
                return recommendedBean != null ? recommendedBean.getData().size() : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            Object result = null;
            try {
                result = recommendedBean.getData().get(position);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final CommunityRecommendedBean.DataEntity entity = (CommunityRecommendedBean.DataEntity) getItem(position);
                if (convertView == null) {
                    LayoutInflater li = LayoutInflater.from(context);
                    convertView = li.inflate(R.layout.item_nd_homepage_halloffame_item, parent, false);
                }
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // The cell width comes from calcItemWidth(3, 10, 15), and the avatar is a square
                // at 80% of it. For example, a width of 300 gives a 240 by 240 image.
                int cellWidth = calcItemWidth(3, 10, 15);
                params.width = cellWidth;
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
                convertView.setLayoutParams(params);
                CircleImageView iconIv = (CircleImageView) ViewCache.findCachedView(convertView, R.id.iv_pic);
                TextView titleTv = (TextView) ViewCache.findCachedView(convertView, R.id.tv_title);
                TextView categoryTv = (TextView) ViewCache.findCachedView(convertView, R.id.tv_like);
                int picSize = (int) (cellWidth * 0.8d);
                iconIv.setLayoutParams(new LinearLayout.LayoutParams(picSize, picSize));
                // The second text line is filled in but kept hidden.
                categoryTv.setVisibility(View.GONE);
                categoryTv.setText("uid:" + entity.getUid() + "人关注");
                imageLoader.displayImage(entity.getHeadimgurl(), iconIv, imgNoOptions);
                titleTv.setText(entity.getNickname());
                // Tapping a cell opens that recommended user's zone.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startAuthorZone(entity.getUid(), entity.getNickname());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

    }

    @Override
    void bindViewHolder(BaseViewHolder viewHolder, int position){
        // Looks up the item for the position and binds it using the fixed view type 140.
        Object dataobj = getItem2(position);
        bindViewHolder(getItemViewType(position), viewHolder, dataobj);
    }

    @Override
    protected String getClassName2() {

        // The cid is appended so each community gets its own name. For example, cid "5" gives
        // "fragment_data_communitysub5".
        return "fragment_data_communitysub" + cid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_community;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Registration is paired with unregister in onDestroyView, so events arrive only while the
        // view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void requestInternetData() {
        // Every full reload restarts paging from page 1 before the base class sends the request.
        pageIndex = 1;
        super.requestInternetData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackPressEvent event) {
        // Type 1 reloads the list, type 2 re-filters followed users, and type 3 does nothing.
        if (event.type == 1) {
            requestInternetData();
            notifyDataChanged();
        } else if (event.type == 2) {
            refreshFollowedUsers();
        } else if (event.type == 3) {

        }
    }

    private void refreshFollowedUsers() {
        // Only the cid "0" instance reacts. Other communities return at once.
        if (!cid.equals("0")){
            return;
        }
        // A reload is started, but the list held now is filtered at once, without waiting for its
        // response.
        requestInternetData();
        notifyDataChanged();
        if (communityBean != null && communityBean.data != null && communityBean.data.users != null){
            if (moreLayout.getVisibility() == View.GONE){
                // Only when the list is showing, users with followed == 0 are removed in place.
                // For example, flags [1, 0, 0, 1] leave two users.
                for(int i = 0 ; i<communityBean.data.users.size();i++){
                    if(communityBean.data.users.get(i).followed==0){
                        communityBean.data.users.remove(communityBean.data.users.get(i));
                        // 删除后下一个元素移到当前位置
                        i--;
                    }
                }
                notifyDataChanged();
            }
            // An empty list brings the recommendation area back. A non-empty list hides it and
            // scrolls the list to the top.
            if(communityBean.data.users == null || communityBean.data.users.size() == 0){
                moreLayout.setVisibility(View.VISIBLE);
            }else{
                moreLayout.setVisibility(View.GONE);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics are paired across onResume and onPause under the same
        // page name.
        MobclickAgent.onPageStart("CommunitySubFragment"); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommunitySubFragment");
    }

}
