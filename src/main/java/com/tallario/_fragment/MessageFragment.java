/*
 * Shows a one-to-one chat with the user whose id arrives as the first fragment argument, in a list
 * laid out in reverse where position 0 holds the newest message. A single MessageBean holds the
 * shared state. The first network load replaces it in onDataRefreshed, each later page of older
 * messages is appended to the end of its list in appendPage, and the adapter reads rows back
 * through getItem2, getDataCount and getItemViewType. The page counter ties these together:
 * requestInternetData resets it to 1, a network refresh with a list raises it to 2, and each
 * appended page raises it again, so onRefresh picks between reloading and loading older messages
 * by its value. sendMessage posts a text or image message and, on success, inserts it at position
 * 0. The hosting activity must be a MessageActivity, since its keyboard, block flags and input are
 * driven from here.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.APhotoActivity;
import com.tallario._activity.MessageActivity;
import com.tallario._bean.MessageBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.utils.NanduClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class MessageFragment extends BaseRecyclerviewFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Returned by getPageCount as the page size, 10 messages.
     */
    private final int pageSize8 = 10;
    private final String TAG = "MessageFragment";
    /**
     * Id of the other chat party, read from ARG_PARAM1 in onCreate and sent as touid with every
     * list and send request; it also makes getClassName2 differ per conversation.
     */
    private String toUid;
    private int lastCount = 0;
    /**
     * Starts empty so that bindData and the null checks elsewhere have an object before the first
     * load; onDataRefreshed replaces it with the parsed response.
     */
    private MessageBean messageBean = new MessageBean();

    /**
     * These values match the fromme field of a message: 0 for the other party, drawn with the left
     * layout, 1 for the current user, drawn with the right one.
     */
    protected final int TYPE_LEFT = 0;
    protected final int TYPE_RIGHT = 1;
    /**
     * Avatar of the current user, taken from the first right-side row bound with an avatar longer
     * than ten characters, and reused for messages sent later.
     */
    private String ownAvatar;
    /**
     * Set while a send request is in flight; a sendMessage call during that time only shows a
     * toast, and both response callbacks clear it.
     */
    boolean sending = false;
    /**
     * Page of older messages that the next load-more asks for; requestInternetData,
     * onDataRefreshed and appendPage are where it changes.
     */
    protected int page = 1;


    public MessageFragment() {
    }


    /**
     * Both strings go into the argument bundle; onCreate reads only the first one, as the id of
     * the chat partner.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            toUid = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Requests a reversed layout; position 0 holds the newest message, since sendMessage inserts
     * there and appendPage adds older ones at the end.
     */
    @Override
    protected boolean isReverseLayout() {
        return true;
    }

    @Override
    protected void initViews(View mView) {
        super.initViews(mView);

        getRecyclerView().setBackgroundResource(R.color.fragment_background);
        // Any touch on the list hides the keyboard of the activity's message input; returning
        // false lets the list still scroll and handle the touch.
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MessageActivity activity = (MessageActivity) getActivity();
                hideKeyboard(activity.getMessageInput());
                return false;
            }
        });
        // Starts the first load once the list is set up.
        autoLoadData();
    }

    /**
     * Builds the bean, its data and its list on demand so a row can be inserted before any load
     * has finished.
     */
    @Override
    void bindData(Object object, int position) {
        Logger2.logInfo(TAG, "position=" + position);
        if (messageBean == null) {
            messageBean = new MessageBean();
        }
        if (messageBean.data == null) {
            messageBean.data = new MessageBean.DataEntity();
        }
        if (messageBean.data.msglist == null) {
            messageBean.data.msglist = new ArrayList<MessageBean.DataEntity.MsglistEntity>();
        }
        // Insertion happens only for positions from 0 to the list size inclusive, the range add
        // accepts. With 3 messages, position 3 appends and position 4 is skipped.
        if (position <= messageBean.data.msglist.size()) {
            messageBean.data.msglist.add(position, (MessageBean.DataEntity.MsglistEntity) object);
            cachedBean = messageBean;
        }
    }

    /**
     * Row data and view type both come from messageBean at the same index, so the holder is filled
     * to match the layout it was built from.
     */
    @Override
    void bindViewHolder(BaseViewHolder holder, final int position) {
        Object object = getItem2(position);
        bindMessage(getItemViewType(position), holder, object, position);
    }

    @Override
    BaseViewHolder createViewHolder(View view, int viewType, boolean isContent) {
        return new MessageHolder(view, isContent);
    }

    /**
     * Picks the left or right bubble layout from the type getItemViewType returned; any other type
     * leaves the view null.
     */
    @Override
    View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_LEFT:
                view = LayoutInflater.from(context).inflate(
                        R.layout.view_get_message_left, parent, false);
                break;
            case TYPE_RIGHT:
                view = LayoutInflater.from(context).inflate(
                        R.layout.view_get_message_right, parent, false);
                break;
        }
        return view;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    /**
     * Holds the views of one message bubble; the title and time views used in bindMessage come
     * from BaseViewHolder.
     */
    class MessageHolder extends BaseViewHolder {

        CircleImageView avatarView;
        ImageView sendFailure;
        LinearLayout talkLayout;
        RelativeLayout sendLayout;
        ProgressBar sendProgress;
        ImageView picView;

        public MessageHolder(View itemView, boolean isContent) {
            super(itemView, isContent);
            // Views are looked up only for content rows; for the header and footer views these
            // fields stay null.
            if (isContent) {
                avatarView = (CircleImageView) itemView.findViewById(R.id.iv_headpic);
                talkLayout = (LinearLayout) itemView.findViewById(R.id.ll_talk);
                sendProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
                sendFailure = (ImageView) itemView.findViewById(R.id.iv_send_failure);
                sendLayout = (RelativeLayout) itemView.findViewById(R.id.layout_send);
                picView = (ImageView) itemView.findViewById(R.id.tv_pic);
            }
        }

    }

    private void tryAutoLoad() {
    }

    /**
     * Runs its work 50 ms later through a new Handler. With page at 1 it reloads the first page;
     * otherwise it asks for the next older page.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.logInfo(TAG, "onRefresh page  ");
                // shouldShowRefresh returns false in this class, so the spinner is not turned on
                // from here.
                if (shouldShowRefresh() && refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                // A pending load-more state is reset before a new request starts.
                if (recyclerView.loadingMore && recyclerView != null) {
                    recyclerView.resetLoadMore();
                }

                Logger2.logInfo(TAG, "onRefresh page = " + page);
                if (page == 1) {
                    requestInternetData();
                } else {
                    loadMoreInternet();
                }
            }
        }, 50);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    /**
     * True only when the list holds more than six messages; 7 messages gives true, 6 gives false.
     */
    @Override
    boolean hasContent() {
        return messageBean != null && messageBean.data != null && messageBean.data.msglist.size() > 0 && messageBean.data.msglist.size() > 6;
    }

    @Override
    int getPageCount() {
        return pageSize8;
    }

    /**
     * Reads the fromme value of the message at index i as the view type; any exception, such as an
     * index beyond the list, leaves TYPE_LEFT.
     */
    @Override
    int getItemViewType(int i) {
        int fromMe = TYPE_LEFT;
        try {
            if (messageBean != null && messageBean.data != null && messageBean.data.msglist != null) {
                fromMe = Integer.valueOf(messageBean.data.msglist.get(i).fromme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fromMe;
    }

    /**
     * Fills one bubble: avatar, text or image body, time label and, for own messages, the resend
     * handler. Any exception, such as a view lookup that returned null or an image url without the
     * expected size prefix, is caught and logged so that row is left partly filled.
     */
    private void bindMessage(final int viewType, BaseViewHolder viewHolder, Object object, final int position) {
        final MessageBean.DataEntity.MsglistEntity msg = (MessageBean.DataEntity.MsglistEntity) object;
        try {
            MessageHolder newHolder = (MessageHolder) viewHolder;
            final MessageBean.DataEntity.MsglistEntity lastData;
            // With position 0 as the newest, position + 1 is the next older message; the oldest
            // row has none and always shows its time.
            if (position < getDataCount() - 1) {
                lastData = (MessageBean.DataEntity.MsglistEntity) getItem2(position + 1);
                Logger2.logInfo("MessageFragment", "lastData position < getContentCount()-1");
            } else {
                lastData = null;
            }

            if (msg.avatar != null
                    && !msg.avatar.equals("")) {
                imageLoader.displayImage(msg.avatar, newHolder.avatarView, icon200Options);
            }

            // msgtype decides which of the text and picture views is visible; other types leave
            // both as they were.
            if (msg.msgtype.equals("text")) {
                newHolder.titleView.setText(msg.text);
                newHolder.titleView.setVisibility(View.VISIBLE);
                newHolder.picView.setVisibility(View.GONE);
            } else if (msg.msgtype.equals("image")) {
                newHolder.titleView.setVisibility(View.GONE);
                newHolder.picView.setVisibility(View.VISIBLE);
                if (msg.imgurl != null) {
                    // Tapping the picture opens APhotoActivity with the full image url.
                    newHolder.picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, APhotoActivity.class);
                            intent.putExtra("imgurl", msg.imgurl);
                            startActivity(intent);
                        }
                    });
                    // the file name starts with "<width>x<height>_"
                    String[] imageUrlSplit2 = msg.imgurl.split("/");
                    String imagesize = imageUrlSplit2[imageUrlSplit2.length - 1];
                    String[] imageUrlSplit = imagesize.split("_");
                    int imageSize = DensityUtil.dip2px(context, 200.0F);
                    String[] imageSizeSplit = imageUrlSplit[0].split("x");
                    // Example: a url ending in "640x480_photo.jpg" gives width 640 and height 480.
                    // If imageSize comes to 400 px, the view becomes 400 wide and 400 * 480 / 640
                    // = 300 high; a width of 400 or less keeps the image at its own size.
                    int width = Integer.valueOf(imageSizeSplit[0]);
                    int height = Integer.valueOf(imageSizeSplit[1]);
                    if (width > imageSize) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newHolder.picView.getLayoutParams();
                        params.width = imageSize;
                        params.height = imageSize * height / width;
                        newHolder.picView.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newHolder.picView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        newHolder.picView.setLayoutParams(params);
                    }
                    imageLoader.displayImage(msg.imgurl, newHolder.picView, icon670Options);
                }
            }
            // the time is only shown when more than ten minutes lie between this and the next item
            if (lastData != null && msg.ctime - lastData.ctime <= 10 * 60) {
                // ctime is in seconds, as sendMessage sets it from currentTimeMillis / 1000. Times
                // 1000 and 500 differ by 500, at most 600, so the label is hidden; 1000 and 300
                // differ by 700 and it shows.
                newHolder.timeView.setVisibility(View.GONE);
            } else {
                newHolder.timeView.setVisibility(View.VISIBLE);
                newHolder.timeView.setText(StringUtils.formatTime(String.valueOf(msg.ctime)));
            }

            switch (viewType) {
                case TYPE_LEFT:
                    break;
                case TYPE_RIGHT:
                    // Only the first fitting avatar is kept; later right-side rows do not change
                    // it.
                    if (ownAvatar == null
                            && msg.avatar != null && msg.avatar.length() > 10) {
                        ownAvatar = msg.avatar;
                    }
                    // The sending indicator stays hidden until the failure icon is tapped.
                    newHolder.sendLayout.setVisibility(View.INVISIBLE);
                    // Tapping the failure icon shows the progress indicator and sends the same
                    // message object again through sendMessage.
                    newHolder.sendFailure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger2.logInfo(TAG, "点击state");
                            newHolder.sendLayout.setVisibility(View.VISIBLE);
                            newHolder.sendFailure.setVisibility(View.INVISIBLE);
                            newHolder.sendProgress.setVisibility(View.VISIBLE);
                            sendMessage(msg);
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resetting page to 1 before the base request is what lets the next network onDataRefreshed
     * raise it to 2.
     */
    @Override
    protected void requestInternetData() {
        page = 1;
        super.requestInternetData();
    }

    /**
     * Posts one message to the current partner. imgurl wins over text: a message with both is sent
     * as an image, and one with neither sends no msgtype. The message object is changed in place
     * and, on success, added at the top of the list.
     */
    public void sendMessage(final MessageBean.DataEntity.MsglistEntity msg) {
        if (sending) {
            showToast("您发送得实在是太快了!");
        } else {
            sending = true;
            String url = "https://api.messaging.example/msg.php?m=SingleChat&a=send";
            RequestParams params = new RequestParams();
            // Without the application object an empty token is sent.
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }
            params.put("touid", toUid);

            if (msg.imgurl != null) {
                msg.msgtype = "image";
                params.put("msgtype", "image");
                params.put("imgurl", msg.imgurl);
            } else
            if (msg.text != null) {
                msg.msgtype = "text";
                params.put("msgtype", "text");
                params.put("text", msg.text);
            }

            Logger2.logInfo(TAG, "url:" + url);
            NanduClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Responses that arrive after the activity is gone or finishing are dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    String content = null;
                    try {
                        content = new String(responseBody, "utf-8");
                        Logger2.logInfo(TAG, "content:" + content);
                        MessageBean bean = MessageBean.getBean(content);
                        if (bean != null) {
                            // errcode 0 means the server accepted the message; any other value
                            // shows errmsg as a toast.
                            if (bean.errcode == 0) {
                                // The sent message is marked as the user's own and stamped with
                                // the current time in seconds, so the time gap rule in bindMessage
                                // applies to it.
                                msg.fromme=1;
                                msg.ctime=(System.currentTimeMillis()/1000);
                                // The avatar is chosen in order: the cached ownAvatar, the user's
                                // avatar, the third-party avatar, else empty; the literal string
                                // "null" counts as missing.
                                if (ownAvatar != null) {
                                    msg.avatar = ownAvatar;
                                } else if (getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")) {
                                    msg.avatar = getNanduApplication().getUserAvatar();
                                } else if (getNanduApplication().getThirdUserAvatar() != null && !getNanduApplication().getThirdUserAvatar().equals("null")) {
                                    msg.avatar = getNanduApplication().getThirdUserAvatar();
                                } else {
                                    msg.avatar = "";
                                }
                                // Position 0 is where new messages go, so scrolling there brings
                                // the sent one into view.
                                adapter.addItem(msg, 0);
                                recyclerView.smoothScrollToPosition(0);
                            } else {
                                showToast(bean.errmsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after parsing, whether it succeeded or threw, so the next send is
                    // allowed.
                    sending = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showToast(R.string.network_error);
                    sending = false;
                }
            });
        }
    }

    /**
     * Returns null when nothing has been loaded; an index beyond the list throws from get.
     */
    @Override
    Object getItem2(int position) {
        return messageBean != null && messageBean.data != null && messageBean.data.msglist != null ? messageBean.data.msglist.get(position) : null;
    }

    @Override
    int getDataCount() {
        return messageBean != null && messageBean.data != null && messageBean.data.msglist != null ? messageBean.data.msglist.size() : 0;
    }

    /**
     * The message list endpoint serves both as the page name here and as the page key below.
     */
    @Override
    String getPageName() {
        return "https://api.messaging.example/msg.php?m=SingleChat&a=msgList";
    }

    @Override
    protected String getPageKey() {
        return "https://api.messaging.example/msg.php?m=SingleChat&a=msgList";
    }

    /**
     * The first page is always requested as page 1, whatever the page field holds.
     */
    @Override
    RequestParams buildRequestParams(RequestParams params) {
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("page", 1);
        params.put("touid", toUid);
        return params;
    }

    /**
     * Load-more requests send the current page plus the last_id of the last page loaded;
     * messageBean.data must not be null here, or this throws.
     */
    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("page", page);
        params.put("touid", toUid);
        params.put("last_id", messageBean.data.last_id);

        return params;
    }

    /**
     * Decodes the body as UTF-8 and parses it; any failure, including a parsed bean or data that
     * is null, returns null. lastCount records how many messages the page had.
     */
    @Override
    ContentBean parseBean(byte[] responseBody) {
        MessageBean bean = null;
        try {
            String content = new String(responseBody, "utf-8");
            Logger2.logInfo(TAG, "content:" + content);
            bean = MessageBean.getBean(content);
            if (bean.data.msglist != null)
                lastCount = bean.data.msglist.size();
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Replaces the whole bean with the first page, then updates the activity from its block flags
     * before handing the bean to the base class.
     */
    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        try {

            messageBean = (MessageBean) bean;
            MessageActivity activity = (MessageActivity) getActivity();
            Logger2.logInfo(TAG, "onRefreshComplete myblock:" + messageBean.data.myblock + "  ,hisblock:" + messageBean.data.hisblock);
            // myblock 1 shows the activity's shielding view; any other value hides it.
            if (messageBean.data.myblock == 1) {
                activity.setShieldingVisible(true);
            } else {
                activity.setShieldingVisible(false);
            }

            // hisblock 1 enables the message input; any other value disables it.
            if (messageBean.data.hisblock == 1) {
                activity.setInputEnabled(true);
            } else {
                activity.setInputEnabled(false);
            }

            // page is advanced here after a network refresh that has a list, so that refresh leaves
            // page at 2 and the next pull loads the older page. A load-more advances it in appendPage.
            if (messageBean.data.msglist != null && fromNetwork) {
                page++;
            }
            super.onDataRefreshed(bean, fromNetwork);
            // Posted so the scroll runs after the list has laid out the new rows; either branch
            // moves to position 0, the newest message, and the input gets focus.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (getDataCount() == 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                    Logger2.logInfo(TAG, "onRefreshComplete scrollToPositionWithOffset:" + 0);
                    activity.messageInput.requestFocus();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        return false;
    }

    /**
     * Returns the current myblock value, or -1 when no data is loaded.
     */
    public
    int initRecyclerView() {
        int myBlock = -1;
        try {
            if (messageBean != null && messageBean.data != null)
                myBlock = messageBean.data.myblock;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBlock;
    }

    /**
     * True once a bean with data is present.
     */
    public
    boolean initErrorView() {
        return messageBean != null && messageBean.data != null;
    }

    @Override
    protected boolean shouldShowRefresh() {
        return false;
    }

    /**
     * Changes myblock locally only; returns false and changes nothing before data is present.
     */
    public boolean setMyBlock(int block) {
        boolean result=false;
        if (messageBean != null && messageBean.data != null) {
            messageBean.data.myblock = block;
            result=true;
        }
        return result;
    }

    /**
     * Appends an older page after the current rows. An empty or missing page returns false and
     * leaves page unchanged.
     */
    @Override
    protected boolean appendPage(ContentBean contentBean, int pageIndex) {
        boolean result = false;
        MessageBean bean = (MessageBean) contentBean;
        Logger2.logInfo(TAG, "page = " + page);
        if (bean.data.msglist != null && bean.data.msglist != null && bean.data.msglist.size() > 0) {
            synchronized (this) {
                // last_id is taken from the new page so the following load-more continues after
                // it, and page moves on by one, all under the fragment's lock.
                messageBean.data.last_id = bean.data.last_id;
                messageBean.data.msglist.addAll(messageBean.data.msglist.size(), bean.data.msglist);
                page++;
            }
            // The result reports hasContent, so it is true only when the list now holds more than
            // six messages.
            result=hasContent();
        }
        return result;
    }

    /**
     * Appending toUid gives each conversation its own name.
     */
    @Override
    protected String getClassName2() {
        return getClass().getName()+toUid;
    }
}
