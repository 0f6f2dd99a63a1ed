/*
 * Shows a paged list of user-posted items, either the public feed or the signed-in user's own
 * posts, chosen by the sourceType argument. The base recycler fragment drives loading, and this
 * class supplies its request parameters, parses responses into SourceBean and keeps the current
 * list in sourceBean. Each row shows an avatar, a like count, an image grid, related articles,
 * comments and a collapsible summary. Like, delete and comment actions post to the server and, on
 * success, edit sourceBean before redrawing. The page counter is shared by requestInternetData,
 * buildMoreRequestParams and appendPage, and likedMsgIds is cleared on each refresh.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.CommentActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.PhotoLargeActivity;
import com.tallario._activity.ReportActivity;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._bean.SourceBean;
import com.tallario._bean.SourceBean.DataEntity;
import com.tallario._widget.ImageInfo;
import com.tallario._widget.NineGridlayout;
import com.tallario.bean.ContentBean;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.dialogfragment.DeletePopupWindow;
import com.tallario.dialogfragment.ReplyDialog;
import com.tallario.dialogfragment.ReportPopupWindow;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.SourceViewHolder;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class SourceFragment extends
	BaseRecyclerviewFragmentActionBar {
    /**
     * Feed mode: the action bar has no side icons, and a row's more icon opens the report popup.
     */
    public static final int TYPE_BAOLIAO = 0;
    /**
     * Own-posts mode: the action bar shows a back arrow, and a row's more icon opens the delete
     * popup.
     */
    public static final int TYPE_MY_SOURCE = 1;

    /**
     * ARG_PARAM1 carries sourceType and ARG_PARAM2 carries listKey; onCreate reads them back with
     * the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int sourceType;
    private String listKey;
    private ReportPopupWindow reportPopup;
    private DeletePopupWindow deletePopup;
    private ReplyDialog replyDialog;
    /**
     * Starts empty so the count and item lookups work before any load. onDataRefreshed and
     * onLocalCacheLoaded replace it, and appendPage adds to its data list.
     */
    private SourceBean sourceBean = new SourceBean();
    private final int defaultPageSize = 10;
    /**
     * Summaries laid out with more lines than this are clipped to this many and get the expand
     * label.
     */
    private int summaryMaxLines = 6;
    protected String tag4 = "SourceFragment";
    /**
     * Ids liked during this session. praiseMessage uses it to block a second like, bindItemView
     * uses it to pick the filled icon, and onDataRefreshed empties it.
     */
    private List<String> likedMsgIds = new ArrayList<String>();

    /**
     * Blocks a second comment post while one is pending. Both response callbacks reset it, but
     * only while the activity is still alive.
     */
    private boolean submitting = false;
    /**
     * Number of the last page loaded: 1 after a refresh, raised by appendPage.
     */
    protected int page = 1;
    /**
     * Used as the analytics page name in onResume and onPause.
     */
    private final String pageName;

    public SourceFragment() {
	pageName = getClass().getName();
    }

    /**
     * Use this instead of the constructor so the arguments survive fragment re-creation.
     */
    public static SourceFragment newInstance(String listKey, int sourceType) {
	SourceFragment fragment = new SourceFragment();
	Bundle args = new Bundle();
	args.putString(ARG_PARAM2, listKey);
	args.putInt(ARG_PARAM1, sourceType);
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public boolean useThickDivider() {
	return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without arguments sourceType stays 0, which is TYPE_BAOLIAO, and listKey stays null.
	if (getArguments() != null) {
	    listKey = getArguments().getString(ARG_PARAM2);
	    sourceType = getArguments().getInt(ARG_PARAM1);
	}
    }

    @Override
    protected int getLayoutId() {
	return R.layout.fragment_base_recyclerview_actionbar;
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment elsewhere makes this click throw
     * ClassCastException.
     */
    @Override
    protected void onRightClicked(View v) {
	((MainActivity) getActivity()).openSearch("search_home", null);
    }

    @Override
    protected void initViews(View view) {
	super.initViews(view);
	// Any other sourceType skips both action bar setup and initRecyclerView, yet autoLoadData
	// below still runs.
	if (sourceType == TYPE_MY_SOURCE) {
	    this.setLeftIcon(R.drawable.ico50_arrow);
	    this.setRightIcon(-1);
	    setTitleIcon(R.string.string_nd_my_source, "");
	    this.initRecyclerView();
	} else if (sourceType == TYPE_BAOLIAO) {
	    setActionBarBackground(R.color.actionbar_bg3);
	    this.setTitle(R.string.string_main_baoliao);
	    this.setRightIcon(-1);
	    this.setLeftIcon(-1);
	    this.initRecyclerView();
	}
	this.autoLoadData();
    }

    @Override
    void bindData(Object o, int position) {

    }
    
    @Override
    void bindViewHolder(BaseViewHolder itemHolder, int position) {
        // Binds the row content first, then makes the whole row open the detail page.
        Logger2.logInfo("SourceFragment", "initItemHolder" + position);
        Object item = getItem2(position);
        bindItemView(getItemViewType(position), itemHolder, item);
        bindItemClick(itemHolder.itemView, item);
    }

    @Override
    protected void requestInternetData() {
	// A full refresh starts again from page 1, so the next "load more" asks for page 2.
	page = 1;
	super.requestInternetData();
    }

    @Override
    boolean hasContent() {
	// True only when more than four items are loaded; the size() > 0 check adds nothing beyond
	// size() > 4.
	return sourceBean != null && sourceBean.data != null
		&& sourceBean.data.size() > 0 && sourceBean.data.size() > 4;
    }

    @Override
    int getPageCount() {
	return defaultPageSize;
    }

    @Override
    int getItemViewType(int position) {
	// Every row uses the single view type 120, which is the only case bindItemView handles.
	return 120;
    }

    @Override
    View createItemView(ViewGroup viewgroup, int positon) {
	View view = LayoutInflater.from(context).inflate(
	        R.layout.item_nd_homepage_source, viewgroup, false);
	// Tags the row with its position as a string.
	view.setTag("" + positon);
	return view;
    }

    @Override
    BaseViewHolder createViewHolder(View view, int position, boolean isContent) {
        return new SourceViewHolder(view, isContent);
    }

    /**
     * Only type 120 binds anything; the item is cast to DataEntity before the switch.
     */
    protected void bindItemView(int itemType, final BaseViewHolder itemHolder,
	    Object obj) {
	final DataEntity entity = (DataEntity) obj;
	switch (itemType) {

	case 120:
	    final SourceViewHolder holder = (SourceViewHolder) itemHolder;
	    if (entity.infoEntity.avatar != null) {
		imageLoader.displayImage(entity.infoEntity.avatar,
			holder.headPic, avatarOptions);
	    }
	    holder.nameView.setText(entity.infoEntity.username);
	    holder.timeView.setText(entity.infoEntity.ctime);
	    // A zero count shows no text. Otherwise the icon depends on whether this msgid is in
	    // likedMsgIds, and the text is the count plus a fixed suffix.
	    if (entity.infoEntity.praisecount == 0) {
		holder.zanView.setText("");
	    } else {
		if (likedMsgIds.contains(entity.infoEntity.msgid)) {
		    Drawable drawable= getContext().getResources().getDrawable(R.drawable.icon36_like_on);
		    // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
		    // or the icon gets zero size.
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    holder.zanView.setCompoundDrawables(drawable, null, null, null);
		    holder.zanView.setText(entity.infoEntity.praisecount + "\u4eba\u6491");
		} else {
		    Drawable drawable= getContext().getResources().getDrawable(R.drawable.icon36_like2);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    holder.zanView.setCompoundDrawables(drawable, null, null, null);
		    holder.zanView.setText(entity.infoEntity.praisecount + "\u4eba\u6491");
		}
	    }
	    // The click passes the row's msgid and its own TextView to praiseMessage.
	    holder.zanView
		    .setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    TextView tView = (TextView) v;
			    praiseMessage(
				    entity.infoEntity.msgid,
				    tView);
			}

		    });
	    holder.commentsView
		    .setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A signed-out user is sent to the login screen instead of the reply dialog.
			    if (!getNanduApplication().isLoggedIn()) {
				initErrorView();
			    } else {
				showReplyDialog(v,
					entity.infoEntity.spm);
			    }
			}

		    });
	    // The more icon's action follows the list mode: delete in own-posts mode, report in feed
	    // mode.
	    holder.activityIcon.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (sourceType == TYPE_MY_SOURCE) {
			showDeletePopup(v, entity.infoEntity.msgid);
		    } else if (sourceType == TYPE_BAOLIAO) {
			showReportPopup(v, entity.infoEntity.url);
		    }
		}

	    });
	    holder.activityIcon.setVisibility(View.VISIBLE);
	    // Padding of 20dp left, 8dp right and 5dp top and bottom enlarges the touch area around
	    // the icon.
	    holder.activityIcon.setPadding(DensityUtil.dip2px(this.getContext(), 20),
		    DensityUtil.dip2px(this.getContext(), 5),
		    DensityUtil.dip2px(this.getContext(), 8),
		    DensityUtil.dip2px(this.getContext(), 5));
	    holder.activityIcon.setImageResource(R.drawable.icon40_more);
	    
	    bindImages(entity, holder);

	    bindArticles(entity, holder);
	    bindComments(entity, holder);

	    bindSummary(entity, holder);
	    break;
	}
    }

    /**
     * Opens ReportActivity with the item's url as the "url" extra.
     */
    private void openReport(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReportActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    /**
     * One popup is reused for all rows. Its click listener is replaced on each show so that it
     * captures this row's url.
     */
    private void showReportPopup(View view, final String url) {
	if (reportPopup == null) {
	    reportPopup = new ReportPopupWindow(context);
	}
	reportPopup.setClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_popup_cancle:
		    if (reportPopup != null
			    && reportPopup.isShowing()) {
			reportPopup.dismiss();
		    }
		    break;
		case R.id.tv_popup_report:
		    openReport(url);
		    if (reportPopup != null
			    && reportPopup.isShowing()) {
			reportPopup.dismiss();
		    }
		    break;
		default:
		    break;
		}
	    }
	});
	// The window is dimmed to half before showing, and the dismiss listener restores full alpha on
	// any dismissal.
	DialogUtils.setWindowAlpha(getActivity(), 0.5f);
	reportPopup
		.setOnDismissListener(new OnDismissListener() {
		    @Override
		    public void onDismiss() {
			DialogUtils.setWindowAlpha(
				getActivity(), 1.0f);
		    }
		});
	reportPopup.showAtLocation(
		view,
		Gravity.CENTER,
		0,
		0);
    }

    /**
     * Same reuse pattern as the report popup, with the listener capturing this row's msgId.
     */
    private void showDeletePopup(View view, final String msgId) {
	if (deletePopup == null) {
	    deletePopup = new DeletePopupWindow(context);
	}
	deletePopup.setClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_popup_delete:
		    // Starts the delete request first, then closes the popup; the request shows its own
		    // progress dialog.
		    deleteMessage(msgId);
		    if (deletePopup != null
			    && deletePopup.isShowing()) {
			deletePopup.dismiss();
		    }
		    break;
		case R.id.tv_popup_cancle:
		    if (deletePopup != null
			    && deletePopup.isShowing()) {
			deletePopup.dismiss();
		    }
		    break;
		default:
		    break;
		}
	    }
	});
	DialogUtils.setWindowAlpha(getActivity(), 0.5f);
	deletePopup
		.setOnDismissListener(new OnDismissListener() {
		    @Override
		    public void onDismiss() {
			DialogUtils.setWindowAlpha(
				getActivity(), 1.0f);
		    }
		});
	deletePopup.showAtLocation(
		view,
		Gravity.CENTER,
		0,
		0);
    }

    /**
     * Posts the token and msgid. On errcode 0 it removes the post locally instead of reloading,
     * unless the list becomes empty.
     */
    private void deleteMessage(final String msgId) {
	RequestParams params = new RequestParams();
	// Without an application object an empty token is sent.
	if (getNanduApplication() != null) {
	    params.put("token", getNanduApplication()
		    .getUserToken());
	} else {
	    params.put("token", "");
	}
	params.put("msgid", msgId);
	Logger2.logInfo(tag4, "params: msgid="
		+ msgId);
	((BaseActivity) getActivity())
		.showProgressDialog(R.string.str_submiting);
	NanduClient.post(
		"https://api.newsapp.example/friends.php?m=Witness&a=delMsg",
		params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode,
			    Header[] headers, byte[] responseBody) {
			// The response can arrive after the activity has finished, so all UI work is skipped
			// then.
			if (getActivity() != null && !getActivity().isFinishing()) {
			    ((BaseActivity) getActivity())
				    .closeProgressDialog();
			    String content = "";
			    // A failed decode leaves content as the empty string, which is still passed to
			    // getBean.
			    try {
				content = new String(
					responseBody, "utf-8");
			    } catch (Exception e) {

			    }
			    Logger2.logInfo(tag4,
				    "SourceFragment:" + content);
			    SimpleRequestStatus bean = SimpleRequestStatus
				    .getBean(content);
			    if (bean.errcode == 0) {
				// Removes through the iterator so the list is not changed under a for-each loop,
				// which would throw ConcurrentModificationException. Every entry with this msgid
				// is removed.
				for (Iterator<SourceBean.DataEntity> iterator = sourceBean.data
					.iterator(); iterator
					.hasNext();) {
				    SourceBean.DataEntity student = iterator
					    .next();
				    if (student.infoEntity.msgid
					    .equals(msgId)) {
					iterator.remove();
				    }
				}
				// Deleting the last post resets paging and reloads as a first entry; otherwise the
				// adapter just redraws.
				if (sourceBean.data.size() == 0) {
				    page = 1;
				    isFirstEntry = true;
				    autoLoadData();
				} else {
				    notifyDataChanged();
				}
				showToast(R.string.activity_good_delete1);
			    } else {
				showToast(R.string.activity_bad_delete);
			    }
			}
		    }

		    @Override
		    public void onFailure(int statusCode,
			    Header[] headers, byte[] responseBody,
			    Throwable error) {
			if (getActivity() != null && !getActivity().isFinishing()) {
			    ((BaseActivity) getActivity())
				    .closeProgressDialog();
			    showToast(R.string.network_error);
			}
		    }
		});
    }

    /**
     * Sets the text at once but decides clipping and visibility in a pre-draw pass.
     */
    private void bindSummary(final DataEntity entity,
		final SourceViewHolder holder) {
	holder.contentView.setText(entity.infoEntity.summary);
	// The line count is only known once the TextView has been laid out, so the decision is made
	// just before the first draw, once: each change of visibility asks for another frame. Returning
	// true lets the frame draw.
	holder.contentView.getViewTreeObserver()
		.addOnPreDrawListener(
			new OnPreDrawListener() {

			    @Override
			    public boolean onPreDraw() {
				holder.contentView.getViewTreeObserver().removeOnPreDrawListener(this);

				// No layout yet, or a null or empty summary, hides both the text and the expand
				// label.
				if (holder.contentView.getLayout() != null
				    && (entity.infoEntity.summary != null && !entity.infoEntity.summary
					    .equals(""))) {
				    holder.contentView.setVisibility(View.VISIBLE);
				    holder.fullTextView.setVisibility(View.VISIBLE);
				    if (holder.contentView
					    .getLayout()
					    .getLineCount() > summaryMaxLines) {
					holder.contentView.setMaxLines(summaryMaxLines);
					holder.fullTextView.setText("\u5168\u6587");
					holder.fullTextView.setTag(0);
					holder.fullTextView.setVisibility(View.VISIBLE);
				    } else {
					// The limit is lifted explicitly because a recycled holder may still carry the
					// clipped limit from an earlier row.
					holder.contentView.setMaxLines(Integer.MAX_VALUE);
					holder.fullTextView.setVisibility(View.GONE);
				    }
				} else {
				    holder.contentView.setVisibility(View.GONE);
				    holder.fullTextView.setVisibility(View.GONE);
				}
				return true;
			    }

			});
    }

    /**
     * The grid is hidden when there is no thumbnail list or when its first entry is null or empty.
     */
    private void bindImages(DataEntity entity, final SourceViewHolder holder){
		if (entity.infoEntity.imglist_thumb == null
			|| entity.infoEntity.imglist_thumb.size() == 0
			|| entity.infoEntity.imglist_thumb.get(0) == null
			|| entity.infoEntity.imglist_thumb.get(0).equals("")) {
		    Logger2.logInfo("SourceFragment",
			    "initNinefridlayout GONE");
		    holder.gridLayout.setVisibility(View.GONE);
		} else {
		    holder.gridLayout.setVisibility(View.VISIBLE);
		    List<ImageInfo> imageInfo = new ArrayList<ImageInfo>();
		    // The grid shows the thumbnails, while this array holds the entries of imglist at the
		    // same indices for the photo viewer. imglist must therefore be at least as long as
		    // imglist_thumb.
		    final String[] imageUrls = new String[entity.infoEntity.imglist_thumb
			    .size()];
		    Logger2.logInfo(
			    "SourceFragment",
			    "initNinefridlayout:"
				    + entity.infoEntity.imglist_thumb
					    .size() + ":"
				    + entity.infoEntity.imglist_thumb
					    .get(0));
		    for (int i = 0; i < entity.infoEntity.imglist_thumb
			    .size(); i++) {
			final String imageUrl = entity.infoEntity.imglist_thumb
				.get(i);
			// Example: a thumbnail ending in "/120x80_pic.jpg" gives the last segment
			// "120x80_pic.jpg", then "120x80", then ["120", "80"], so the ImageInfo is 120 by 80.
			String[] imageWidthHeight = imageUrl
				.split("/");
			// file names start with "<width>x<height>_"
			String[] imageWidthHeight2 = imageWidthHeight[imageWidthHeight.length -1].split("_")[0]
				.split("x");
			// Each part must be 1 to 5 digits, which keeps Integer.valueOf in int range. A
			// single bad entry hides the whole grid and skips all later images.
			if (imageWidthHeight2.length<2||!imageWidthHeight2[0].matches("\\d{1,5}")||!imageWidthHeight2[1].matches("\\d{1,5}"))
			{
			    holder.gridLayout.setVisibility(View.GONE);
			    return;
			}
			ImageInfo info = new ImageInfo(imageUrl, Integer.valueOf(imageWidthHeight2[0]),Integer.valueOf(imageWidthHeight2[1]));
			imageInfo
			.add(info);
			imageUrls[i] = entity.infoEntity.imglist
				.get(i);
		    }
		    // Outer edge 15dp and gap between cells 4dp, converted to pixels.
		    holder.gridLayout.setEdge(DensityUtil.dip2px(context,
			    15));
		    holder.gridLayout.setGap(DensityUtil.dip2px(context,
			    4));
		    holder.gridLayout.setImagesData(imageInfo);
		    // A tap opens the viewer at the tapped index, using the imglist URLs rather than the
		    // thumbnails.
		    holder.gridLayout
			    .setOnItemClickListener(new NineGridlayout.OnItemClickListener() {
				@Override
				public void onItemClick(View v,
					int position) {

				    openPhotoViewer(
					    imageUrls,
					    position);

				}
			    });
		}
    }

    /**
     * Opens PhotoLargeActivity with the URL array, the start index, a "news" source and doctype 1.
     */
    private void openPhotoViewer(String[] imageUrls,
	    int position) {
	Intent intent = new Intent(context,
		PhotoLargeActivity.class);
	intent.putExtra("list", imageUrls);
	intent.putExtra("idx", position);
	intent.putExtra("src", "news");
	intent.putExtra("doctype", 1);
	startActivity(intent);
    }

    /**
     * A msgid already in likedMsgIds only gets a toast and no request. Otherwise the server is
     * asked to record the like.
     */
    private void praiseMessage(final String msgId,
	    final TextView tView) {
	if (likedMsgIds.contains(msgId)) {
	    // Fixed message shown for a repeat like.
	    showToast("\u5df2\u7ecf\u6491\u8fc7\u4e86");
	} else {
	    RequestParams params = new RequestParams();
	    if (getNanduApplication() != null) {
		params.put("token", getNanduApplication()
			.getUserToken());
	    } else {
		params.put("token", "");
	    }
	    params.put("msgid", msgId);
	    Logger2.logInfo(tag4, "params: msgid="
		    + msgId);
	    ((BaseActivity) getActivity())
		    .showProgressDialog(R.string.str_submiting);

	    NanduClient
		    .post("https://api.newsapp.example/friends.php?m=Witness&a=praiseMsg",
			    params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(
					int statusCode,
					Header[] headers,
					byte[] responseBody) {
				    if (getActivity() != null && !getActivity().isFinishing()) {
					((BaseActivity) getActivity())
						.closeProgressDialog();
					String content = "";
					try {
					    content = new String(
						    responseBody,
						    "utf-8");
					} catch (Exception e) {

					}
					Logger2.logInfo(tag4,
						"SourceFragment:"
							+ content);
					SimpleRequestStatus bean = SimpleRequestStatus
						.getBean(content);
					// On errcode 0 each entry with this msgid gets its count raised by one and the
					// id recorded, then the redraw shows the filled icon. A non-zero errcode
					// closes the dialog with no message.
					if (bean.errcode == 0) {
					    for (int i = 0; i < sourceBean.data
						    .size(); i++) {
						if (sourceBean.data
							.get(i).infoEntity.msgid
							.equals(msgId)) {
						    sourceBean.data
							    .get(i).infoEntity.praisecount++;
						    likedMsgIds.add(msgId);
						}
					    }
					    notifyDataChanged();
					}
				    }
				}

				@Override
				public void onFailure(
					int statusCode,
					Header[] headers,
					byte[] responseBody,
					Throwable error) {
				    if (getActivity() != null && !getActivity().isFinishing()) {
					((BaseActivity) getActivity())
						.closeProgressDialog();
					showToast(R.string.network_error);
				    }
				}
			    });
	}
    }

    /**
     * Opens the login screen for a result with request code 9001 and shows a not-signed-in toast.
     */
    private void initErrorView() {
	Intent intent = new Intent(getActivity(),
		LoginActivity.class);
	this.startActivityForResult(intent,
		9001);
	showToast(R.string.str_not_login);
    }

    /**
     * A single ReplyDialog is created lazily and kept for later shows.
     */
    private void showReplyDialog(View v, final String docId) {
	if (replyDialog == null) {
	    replyDialog = new ReplyDialog();
	}
	    // This listener is set on every show so that it captures this item's docId.
	    replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {
		@Override
		public void onPublished(View button,
			DialogFragment dialogFragment,
			EditText editText) {
		    String comment = editText.getText()
			    .toString();
		    // Empty input is ignored here, and submitComment checks for emptiness again.
		    if (!StringUtils.isEmpty(comment)) {
			submitComment(dialogFragment,
				comment, editText,
				docId);
		    }
		}
	    });
	// Shows the dialog only if it is not already added, visible or being removed, so a quick
	// second tap does not add it twice.
	if (!replyDialog.isAdded()
		&& !replyDialog.isVisible()
		&& !replyDialog.isRemoving()) {
	    replyDialog.show(
		    this.getChildFragmentManager(),
		    "SourceFragment");
	}
    }

    /**
     * Posts the comment with the token and docid. While submitting is set, any further call only
     * shows a toast.
     */
    private void submitComment(
	    final DialogFragment dialog, String comment,
	    final EditText editText, final String docId) {
	if (submitting) {
	    showToast(R.string.str_submiting);
	    return;
	}
	if (isEmpty(comment)) {
	    showToast(R.string.str_reply_null);
	    return;
	}
	// Set before the request and cleared in either callback.
	submitting = true;
	RequestParams params = new RequestParams();
	if (getNanduApplication() != null) {
	    params.put("token", getNanduApplication()
		    .getUserToken());
	} else {
	    params.put("token", "");
	}
	params.put("comment", comment);
	params.put("docid", docId);
	Logger2.logInfo(tag4, "params: docid="
		+ docId);
	((BaseActivity) getActivity())
		.showProgressDialog(R.string.str_submiting);
	NanduClient
		.post("https://api.newsapp.example/friends.php?m=Comment&a=post",
			params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(
				    int statusCode,
				    Header[] headers,
				    byte[] responseBody) {
				// On success the dialog closes and the server's errmsg is shown whatever the
				// errcode; the input is cleared only on errcode 0.
				if (getActivity() != null && !getActivity().isFinishing()) {
				    dialog.dismiss();
				    ((BaseActivity) getActivity())
					    .closeProgressDialog();
				    submitting = false;
				    String content = "";
				    try {
					content = new String(
						responseBody,
						"utf-8");
				    } catch (Exception e) {

				    }
				    Logger2.logInfo(
					    tag4,
					    "SourceFragment:"
						    + content);
				    SimpleRequestStatus bean = SimpleRequestStatus
					    .getBean(content);
				    if (bean.errcode == 0) {
					editText.setText("");
					showToast(bean.errmsg);
				    } else {
					showToast(bean.errmsg);
				    }
				}
			    }

			    @Override
			    public void onFailure(
				    int statusCode,
				    Header[] headers,
				    byte[] responseBody,
				    Throwable error) {
				// On failure the dialog stays open with the text kept, so the user can retry.
				if (getActivity() != null && !getActivity().isFinishing()) {
				    ((BaseActivity) getActivity())
					    .closeProgressDialog();
				    showToast(R.string.network_error);
				    submitting = false;
				}
			    }
			});
    }

    /**
     * Clears earlier child views first, because holders are recycled and rows are added below.
     */
    private void bindComments(final DataEntity entity,
	    final SourceViewHolder holder) {
	holder.commentsLayout.removeAllViews();
	if (entity.commentsEntity == null
		|| entity.commentsEntity.contentEntities == null
		|| entity.commentsEntity.contentEntities.size() <= 0) {
	    holder.commentsIcon.setVisibility(View.GONE);
	    holder.commentsLayout.setVisibility(View.GONE);
	} else {
	    holder.commentsLayout.setVisibility(View.VISIBLE);
	    holder.commentsIcon.setVisibility(View.VISIBLE);
	    for (int i = 0; i < entity.commentsEntity.contentEntities
		    .size(); i++) {
		DataEntity.CommentsEntity.ContentEntity options = entity.commentsEntity.contentEntities
			.get(i);
		// One TextView per comment, with text "username:comment". The span end username.length() +
		// 1 takes in the colon; for "ab:hi" it covers characters 0 to 3.
		TextView view = new TextView(context);
		StringBuilder sb = new StringBuilder();
		sb.append(options.username).append(":")
			.append(options.comment);
		SpannableStringBuilder style = new SpannableStringBuilder(
			sb);
		// highlight the user name and the colon
		style.setSpan(
			new ForegroundColorSpan(
				getResources().getColor(
					R.color.change_text)),
			0,
			options.username.length() + 1,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(style);

		holder.commentsLayout.addView(view);
	    }
	    // More than two comments in total adds a link row showing the total, which opens the
	    // detail page with position 1.
	    if (entity.commentsEntity.comments_total > 2) {
		TextView view = new TextView(context);
		view.setTextColor(getResources().getColor(
			R.color.change_text));
		view.setText("\u5171"
			+ entity.commentsEntity.comments_total
			+ "\u6761\u8bc4\u8bba>>");
		holder.commentsLayout.addView(view);
		view.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
			openNewsDetail(entity.infoEntity.spm,
			        "https://api.newsapp.example/friends.php?m=Witness&a=h5Content",
			        entity.infoEntity.url,
				entity.infoEntity.replystat, 1);
		    }
		});
	    }
	}
    }

    /**
     * Opens CommentActivity with the docid, doctype "0" and replyneed, for a result with request
     * code 0.
     */
    private void openCommentPage(int replyneed, String docId) {
	Intent intent = new Intent(getContext(),
		CommentActivity.class);
	intent.putExtra("docid", docId);
	intent.putExtra("doctype", "0");
	intent.putExtra("replyneed", replyneed);
	startActivityForResult(intent, 0);
    }

    /**
     * Rebuilds the related-article rows from scratch each bind, for the same reason as
     * bindComments.
     */
    private void bindArticles(final DataEntity entity,
	    final SourceViewHolder holder) {
	holder.recommendedLayout.removeAllViews();
	if (entity.articlesEntities == null
		|| entity.articlesEntities.size() <= 0) {
	    holder.recommendedLayout.setVisibility(View.GONE);
	} else {
	    holder.recommendedLayout.setVisibility(View.VISIBLE);
	    for (int i = 0; i < entity.articlesEntities.size(); i++) {
		// spacer before the first media article
		if (entity.media_start_index > 0
			&& entity.media_start_index == i) {
		    View itemView = new View(context);
		    int height = DensityUtil.dip2px(context,
			    10);
		    itemView.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT, height));
		    holder.recommendedLayout.addView(itemView);
		}
		final DataEntity.ArticlesEntity articlesEntity = entity.articlesEntities
			.get(i);
		View itemView = LayoutInflater
			.from(context)
			.inflate(
				R.layout.view_list_source_recommended_item,
				holder.recommendedLayout, false);
		ImageView image = (ImageView) itemView
			.findViewById(R.id.iv_recommended);
		TextView text = (TextView) itemView
			.findViewById(R.id.tv_recommended_text);
		TextView tag = (TextView) itemView
			.findViewById(R.id.tv_recommended_tag);

		if (articlesEntity.titleimg != null) {
		    imageLoader.displayImage(
			    articlesEntity.titleimg, image,
			    avatarOptions);
		}
		text.setText(articlesEntity.title);
		// related_type only picks the label text; the should_show check after it sets the label's
		// final visibility.
		if (articlesEntity.related_type == 1) {
		    tag.setText("\u5b98\u65b9\u56de\u5e94");
		    tag.setVisibility(View.VISIBLE);
		} else if (articlesEntity.related_type == 2) {
		    tag.setText("\u5a92\u4f53\u8ddf\u8e2a");
		    tag.setVisibility(View.VISIBLE);
		} else {
		    tag.setVisibility(View.INVISIBLE);
		}
		if (articlesEntity.should_show) {
		    tag.setVisibility(View.VISIBLE);
		} else {
		    tag.setVisibility(View.INVISIBLE);
		}
		// The color is sent as hex without '#', so "ff6600" becomes "#ff6600". A bad value is
		// caught, and the label gets an uncoloured background.
		GradientDrawable drawable = new GradientDrawable();
		try {
		    int mColor = Color
			    .parseColor("#" + articlesEntity.color);
		    drawable.setColor(mColor);
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		}
		tag.setBackground(drawable);
		// Tapping an article opens it by its article_spm and url, with null as the third argument.
		itemView.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			startNewsActivity(
				articlesEntity.article_spm,
				articlesEntity.url, null);
		    }
		});
		holder.recommendedLayout.addView(itemView);
	    }
	}
    }

    /**
     * Makes the whole row open the detail page with position 0, unlike the comment-total link,
     * which passes 1.
     */
    private void bindItemClick(View convertView, final Object obj) {
	convertView.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		DataEntity entity = (DataEntity) obj;
		openNewsDetail(entity.infoEntity.spm,
			"https://api.newsapp.example/friends.php?m=Witness&a=h5Content",
			entity.infoEntity.url,
			entity.infoEntity.replystat, 0);
	    }
	});
    }

    /**
     * The same url goes in both the "url" and "outUrl" extras, and the type argument is sent as
     * the "position" extra, while "type" is always "4".
     */
    protected void openNewsDetail(String docId, String downLoadUrl,
	    String url, int replyNeeded, int type) {
	Logger2.logDebug(tag4, "getNewsDesc_Source=="
		+ docId + " downLoadUrl=" + downLoadUrl
		+ " url:" + url);
	Intent intent = new Intent(getActivity(),
		NewsActivityNew.class);
	intent.putExtra("url", url);
	intent.putExtra("outUrl", url);
	intent.putExtra("docid", docId);
	intent.putExtra("downLoadUrl", downLoadUrl);
	intent.putExtra("report", 1);
	intent.putExtra("type", "4");
	intent.putExtra("position", type);
	intent.putExtra("replyneed", replyNeeded);
	startActivity(intent);
    }

    /**
     * Returns null when the list is empty; otherwise realPosition must lie within the list's size.
     */
    @Override
    Object getItem2(int realPosition) {
	return sourceBean != null
		&& sourceBean.data != null
		&& sourceBean.data.size() > 0 ? sourceBean.data
		.get(realPosition) : null;
    }

    /**
     * Zero for a missing or empty list, else the list size.
     */
    @Override
    int getDataCount() {
	return (sourceBean != null) && (sourceBean.data != null)
		&& sourceBean.data.size() > 0 ? sourceBean.data.size()
		: 0;
    }

    /**
     * The listKey argument serves as the page name.
     */
    @Override
    String getPageName() {
	return listKey;
    }

    /**
     * The first request always asks for page 1, whatever page currently holds.
     */
    @Override
    RequestParams buildRequestParams(RequestParams params) {
	if (getNanduApplication() != null) {
	    params.put("token", getNanduApplication().getUserToken());
	} else {
	    params.put("token", "");
	}
	params.put("page", 1);
	return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
	// The first "load more" asks for page 2; appendPage advances page once that page is appended.
	// requestInternetData sets page back to 1 on refresh.
	params.put("page", page + 1);
	if (getNanduApplication() != null) {
	    params.put("token", getNanduApplication().getUserToken());
	} else {
	    params.put("token", "");
	}
	return params;
    }

    /**
     * Any failure while decoding or parsing is caught and yields null; otherwise it returns what
     * SourceBean.getBean gives.
     */
    @Override
    ContentBean parseBean(byte[] responseByte) {
	SourceBean sourceBean = null;
	try {
	    String content = null;
	    content = new String(responseByte, "utf-8");
	    Logger2.logInfo(tag4, "content:" + content);
	    sourceBean = SourceBean.getBean(content);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return sourceBean;
    }

    /**
     * Counts new items at the head of a fresh list compared with the previous one, for the update
     * tip.
     */
    private int countNewItems(SourceBean bean,
	    SourceBean previousList) {
	int count = 0;
	if (previousList == null
		|| previousList.data == null
		|| previousList.data.size() == 0) {
	    // With no earlier list, every item of the fresh list counts as new.
	    count = bean.data.size();
	} else if (bean == null || bean.data == null
		|| bean.data.size() == 0) {

	} else {
	    // The loop stops at the first item whose msgid matches the old first item and returns the
	    // last index checked before that. Example: new ids [a, b, c, d] with old first id c gives
	    // 0, then 1, then a break at c, so the result is 1. The last item is never examined.
	    for (int i = 0; i < bean.data.size() - 1; i++) {
		if (bean.data
			.get(i).infoEntity.msgid
			.equals(previousList.data.get(0).infoEntity.msgid)) {
		    break;
		}
		count = i;
	    }
	}
	return count;
    }

    /**
     * The new-item count must be taken before sourceBean is replaced, because it compares against
     * the old list. Exceptions are printed and dropped.
     */
    @Override
    protected void onDataRefreshed(ContentBean bean,
	    boolean fromNetwork) {
	try {
	    // Like marks are cleared on each refresh, so the fresh counts from the server stand alone.
	    likedMsgIds.clear();
	    int count = (fromNetwork) ? countNewItems(
		    (SourceBean) bean, sourceBean)
		    : 0;
	    sourceBean = (SourceBean) bean;
	    super.onDataRefreshed(bean, fromNetwork);
	    showUpdateTip(count, fromNetwork);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * An empty or missing page returns false and leaves page unchanged. A non-empty page is
     * appended and advances page, which the next buildMoreRequestParams adds 1 to.
     */
    @Override
    protected boolean appendPage(ContentBean bean, int tabPosition) {
	boolean appended = false;
	final SourceBean currentList = (SourceBean) bean;
	if (currentList.data != null
		&& currentList.data.size() > 0) {
	    // Appending and raising page happen together under the fragment's lock.
	    synchronized (this) {
		sourceBean.data
			.addAll(currentList.data);
		appended = true;
		page++;
	    }
	}
	return appended;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean bean) {
	// sourceBean is set before the base call, so any count or item lookup during that call reads
	// the cached list.
	sourceBean = (SourceBean) bean;
	super.onLocalCacheLoaded(bean);
    }

    @Override
    protected String getClassName2() {
	// The name includes sourceType, so the feed and the own-posts list get separate names.
	return "base_fragment_source_list" + sourceType;
    }

    @Override
    public void onResume() {
	super.onResume();
	// Page timing for analytics: started here and ended in onPause under the same pageName.
	MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(pageName);
    }
}
