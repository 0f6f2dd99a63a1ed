/*
 * Shows a paged list of comments for one document and lets the user like a comment, post a reply,
 * or send a live-chat message with optional images. NormalRecyclerviewFragment drives loading, and
 * this subclass supplies the endpoint key, the request parameters, the parse step, how a further
 * page is merged, and how each row is bound, keeping the shown list in commentsBean. Liked comment
 * ids go into the shared AppConstants.followedIds list, which the row binder checks to pick the
 * like icon. A live message with images runs a chain: each path in SelectedImages.selectedPaths is
 * compressed, each compressed file is uploaded, and the returned URL is broadcast; a text-only
 * message goes straight to postLiveMessage. The fragment registers with EventBus in onCreate,
 * unregisters in onDestroyView, and takes newer NewsContentBean objects from NewsContentEvent.
 */
package com.tallario._fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.ImagesSelectorActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario._activity.NewsActivity;
import com.tallario._activity.PostActivity;
import com.tallario._bean.CommentsBean;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.SendPicBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.dialogfragment.ReplyDialog;
import com.tallario.dialogfragment.ZhiboDialog;
import com.tallario.event.NewsContentEvent;
import com.tallario.holder.BaseViewHolder;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;
import com.tallario.common.NetworkInfo2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsFragment extends NormalRecyclerviewFragment {

	/**
	 * Request code used when loadFromInternet opens LoginActivity; onActivityResult matches it and
	 * opens PostActivity when the result code is 6000.
	 */
	public static final int REQUEST_ACTIVITY_LOGIN = 9101;

	/**
	 * 评论图片广播
	 */
	public static final String ACTION_BROADCAST_COMMENTS_IMAGE = "action_broad_cast_comments_imge";
	
	/**
	 * Current list behind the adapter. A refresh replaces it and a load-more sets it to the merged
	 * bean. getItem2 and getDataCount return null and 0 while it or its data is null.
	 */
	private CommentsBean commentsBean = null;


	
	
	/**
	 * Decodes the response as UTF-8 and parses it; any exception is logged with the decoded text
	 * and null is returned, so the base class must cope with a null bean.
	 */
	@Override
	ContentBean parseBean(byte[] content) {
		CommentsBean bean = null;
		String strContent = "";
		try {
			strContent = new String(content, "utf-8");
			bean = CommentsBean.getBean(strContent);
		} catch (Exception e) {
			Logger2.logInfo("CommentsFragment", "content = " + strContent);
		}
		return bean;
	}
	
	/**
	 * Switches the host's pager back to page 0; the cast means the host activity must be a
	 * NewsActivity.
	 */
	protected void initViews4(View view) {
		Logger2.logInfo("CommentsFragment", "onActionbarLeftClick:comment");
		((NewsActivity) getActivity()).viewPager.setCurrentItem(0);
	}

	/**
	 * docid
	 */
	private String docId = "";
	/**
	 * Starts at 1 because buildRequestParams always asks for page 1; only a successful appendPage
	 * increments it.
	 */
	protected int pageIndex = 1;
	/**
	 * The src argument is not stored. Only docid and replyneed go into the arguments, so
	 * newsContent stays null until a NewsContentEvent arrives, and sendComment and postLiveMessage
	 * read newsContent.data.
	 */
	public static CommentsFragment newInstance(String docid, String src,
			int replyneed) {
		CommentsFragment fragment = new CommentsFragment();
		Bundle args = new Bundle();
		args.putString("docid", docid);
		args.putInt("replyneed", replyneed);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the bean under "bean" and stores src, not the bean's own docid, under "docid", which
	 * becomes docId for list requests and likes.
	 */
	public static CommentsFragment newInstance(NewsContentBean newsContent, String src,
			int replyneed) {
		CommentsFragment fragment = new CommentsFragment();
		Bundle args = new Bundle();
		args.putSerializable("bean", newsContent);
		args.putString("docid", src);
		args.putInt("replyneed", replyneed);
		fragment.setArguments(args);
		return fragment;
	}

	private int replyNeed;

	 private NewsContentBean newsContent;
	@Override
	protected void requestInternetData() {
		pageIndex = 1;
		super.requestInternetData();
	}
	

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * followedIds is created here when absent, so bindComment and praiseComment can call contains
	 * and add on it without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			docId = getArguments().getString("docid");
			replyNeed = getArguments().getInt("replyneed");
			newsContent = (NewsContentBean) getArguments().getSerializable("bean");
		}
		if(AppConstants.followedIds ==null){
			AppConstants.followedIds = new ArrayList<String>();
		}
		Logger2.logInfo("CommentsFragment", "onCreate docid=" + docId + " replyneed="
				+ replyNeed);

		EventBus.getDefault().register(this);
	}

	/**
	 * Runs on the main thread, so the replacement cannot interleave with click handlers that read
	 * newsContent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewsContentEvent event) {
		Logger2.logInfo("CommentsFragment", "initBeanData=    CommentsFragmentEvent==================");
		newsContent = event.bean;
	}

	/**
	 * 点赞
	 * @param id
	 * @param pos
	 */
	private void praiseComment(final String id, final int pos){
		// Sends nothing unless isAddActivity() holds. The token is empty when no application
		// object is available. On success the id is added to followedIds and only the row at pos
		// is refreshed, so bindComment redraws it with the liked icon and the count that the click
		// handler already raised; onFailure does nothing, so the id is not recorded.
		if(isAddActivity()){
			RequestParams params = new RequestParams();

			params.put("id", id);
			params.put("docid", docId);
			if(getNanduApplication()!=null)
			{
				params.put("token", getNanduApplication().getSavedToken());
			}
			else
			{
				params.put("token", "");
			}

			params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
			NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=praise",params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] content) {
					String strContent = new String(content);
					Logger2.logInfo("CommentsFragment", "content = "+strContent);

					AppConstants.followedIds.add(id);
					notifyRangeChanged(pos, 1);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] content, Throwable error) {
				}



			});

		}
	}
	/**刷新时，寻找插入的位置**/
	private int findInsertPosition(CommentsBean src, CommentsBean dest){
		// When dest has no comments, the result is the full size of src; for example, a first
		// network refresh bringing 8 comments returns 8. Otherwise it walks src up to its
		// second-to-last entry and stops at the first comment whose text equals dest's first
		// comment; for src texts C, B, A with dest starting at A, it records 0 and then 1, and the
		// loop ends before A, returning 1. If src is null or empty, the result is 0.
		int result = 0;
		if(dest == null || dest.data == null || dest.data.size() == 0 ){
			result = src.data.size();
		}else{
			if(src != null && src.data != null && src.data.size() != 0){
				for ( int i = 0;  i< src.data.size() -1; i++){
					CommentsBean.DataEntity data = src.data.get(i);
					if(data.comment.equals(dest.data.get(0).comment)){
						break;
					}
					result = i ;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
		// start must be computed before commentsBean is overwritten, because findInsertPosition
		// compares the new data with the previous list.
		int start = 0;
		if(fromNetwork){
			CommentsBean newBean = (CommentsBean) contentBean;
			start = findInsertPosition(newBean, commentsBean);
		}
		commentsBean = (CommentsBean) contentBean;
		// A successful reply with zero comments hides both the error and the list layouts and
		// shows followEntryView when it exists; any other reply hides followEntryView.
		if(commentsBean.errmsg.equals("ok") &&commentsBean.data.size() == 0){
			errorRefreshLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			if(followEntryView != null)
				followEntryView.setVisibility(View.VISIBLE);
		}else if(followEntryView != null){
			followEntryView.setVisibility(View.GONE);
		}

		super.onDataRefreshed(contentBean, fromNetwork);
		// Load-more is switched on only when a bean arrived, so a failed parse, which gives null,
		// stops further paging.
		if(contentBean != null){
			setLoadMoreEnabled(true);
		}else{
			setLoadMoreEnabled(false);
		}
		// start is 0 unless this was a network refresh.
		showUpdateTip(start, fromNetwork);
	}


	@Override
	protected void initViews(View view) {
		
		// Starts the first load right after the base class has built its views.
		super.initViews(view);
		autoLoadData();
	}

	@Override
	void bindData(Object obj, int position) {


	}

	/**
	 * True only with more than 5 comments; for example, 5 comments gives false and 6 gives true.
	 */
	@Override
	boolean hasContent() {
		return  commentsBean != null && commentsBean.data !=null && commentsBean.data.size() > 5;
	}


	@Override
	int getPageCount() {
		return 10;
	}

	@Override
	int getItemViewType(int postion) {
		// Every row reports the same type, so bindComment always receives a holder it can cast to
		// ReplyViewHolder.
		return 150; //类型
	}
	

	@Override
	void bindViewHolder(BaseViewHolder holder, int position) {
		Object mItem = getItem2(position);
		int type =  getItemViewType(position);
		bindComment(type, holder, mItem, position);
	}

	private void loadFromInternet() {
		// Opens LoginActivity with REQUEST_ACTIVITY_LOGIN and shows the not-logged-in toast;
		// onActivityResult handles the answer.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, REQUEST_ACTIVITY_LOGIN);
		showToast(R.string.str_not_login);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2213 is tested before the request code, so a 2213 from any launched activity
		// reloads the list, and only when no load is already running.
		if(resultCode == 2213 && !isLoading){
			autoLoadData();
		}else if (requestCode == REQUEST_ACTIVITY_LOGIN) {
			Logger2.logInfo("CommentsFragment", "REQUEST_ACTIVITY_LOGIN");
			if (resultCode == 6000) {
				openPostActivity(null);
			}
		}
	}
	
	@Override
	String getPageName() {
		// The page name and the page key are the same latest-comments endpoint.
		return "https://api.newsapp.example/friends.php?m=Comment&a=latest";
	}
	
	
	@Override
	protected String getPageKey() {
		return "https://api.newsapp.example/friends.php?m=Comment&a=latest";
	}
	
	
	@Override
	RequestParams buildRequestParams(RequestParams params) {
		params.put("docid", docId);
		// The first request always asks for page 1, whatever pageIndex holds.
		params.put("page", 1);
		if(getNanduApplication()!=null)
		{
			params.put("token", getNanduApplication().getSavedToken());
		}
		else
		{
			params.put("token", "");
		}

		return params;
	}

	@Override
	protected RequestParams buildMoreRequestParams(RequestParams params) {
		params.put("docid", docId);
		// Each load-more request asks for the page after pageIndex, which appendPage advances once
		// that page is appended. requestInternetData sets it back to 1, so the next load-more asks
		// for page 2.
		params.put("page", pageIndex + 1);
		if(getNanduApplication()!=null)
		{
			params.put("token", getNanduApplication().getSavedToken());
		}
		else
		{
			params.put("token", "");
		}

		return params;
	}

	@Override
	protected int getRequestType() {
		return 21;
	}
	
	private void bindComment(int type, BaseViewHolder holder, Object item,  final int pos) {
		// The cast needs every item to be a CommentsBean.DataEntity, which holds because getItem2
		// reads from commentsBean.data.
		final CommentsBean.DataEntity data = (CommentsBean.DataEntity) item;
		ReplyViewHolder tmpHolder = (ReplyViewHolder) holder;
		tmpHolder.nameView.setText(data.username);
		String zcount = data.praise_num;
		// The praise count is hidden when it is null, empty, "0" or the literal text "null", and
		// shown otherwise.
		if(zcount == null || zcount.length() ==  0 || zcount.equals("0") || zcount.equals("null")){
			tmpHolder.replyCount.setVisibility(View.GONE);
		}else{
			tmpHolder.replyCount.setVisibility(View.VISIBLE);
			tmpHolder.replyCount.setText(zcount);
		}
		tmpHolder.titleView.setText(data.comment);
		imageLoader.displayImage(data.avatar, tmpHolder.headPic, avatarOptions);
		tmpHolder.timeView.setText(data.ctime);

		// The filled like icon needs a non-empty id that is already in followedIds.
		if (AppConstants.followedIds.contains(data.id) && !isEmpty(data.id)) {
			tmpHolder.dingIcon.setImageResource(R.drawable.dianzan_big_s);
		} else {
			tmpHolder.dingIcon.setImageResource(R.drawable.icon36_like);
		}
		tmpHolder.dingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A comment whose non-empty id is already in followedIds ignores the click. The
				// toast below is shown whether or not the network check passed.
				if (!AppConstants.followedIds.contains(data.id) || isEmpty(data.id)) {

					//如果有网络，点赞，否则提示错误
					if (NetworkInfo2.isConnected(getNanduApplication())) {
						try {
							// The count is raised locally before the request; for example, "4"
							// becomes "5". A praise_num that does not parse, such as null, throws
							// NumberFormatException, which is caught, so the count stays as it was
							// but the like is still sent.
							int digUpNum = Integer.parseInt(data.praise_num);
							digUpNum++;
							data.praise_num = String.valueOf(digUpNum);
							commentsBean.data.set(pos, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						praiseComment(data.id, pos);
					} else {
						showToast(R.string.network_error);
					}
						Toast.makeText(getActivity(), "点赞", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	Object getItem2(int pos) {
		// pos must lie inside the data list; only a null bean or null list is guarded.
		return (commentsBean != null && commentsBean.data != null) ?  commentsBean.data.get(pos) : null;
	}

	@Override
	int getDataCount() {
		return  commentsBean != null && commentsBean.data != null ? commentsBean.data.size() : 0;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comments;
	}

	@Override
	protected boolean isLocalCacheEnabled() {
		return false;
	}

	@Override
	protected String getClassName2() {
		return "fragment_comments";
	}

	@Override
	protected boolean appendPage(ContentBean bean, int downloadType) {
		try {
			CommentsBean oldBean = (CommentsBean) cachedBean;
			CommentsBean tmpBean = (CommentsBean) bean;
			if(oldBean == null || oldBean.data == null || tmpBean == null || StringUtils.sizeOf(tmpBean.data) <= 0 ){
				commentsBean = oldBean;
				notifyDataChanged();
				return false;
			}
			synchronized (this) {
				// The append, page increment and swap happen under the fragment's lock; pageIndex
				// moves only once the page is really in the list.
				oldBean.data.addAll(tmpBean.data);
				pageIndex++;
				commentsBean = oldBean;
				notifyDataChanged();
				return true;
			}
		} catch (Exception e) {
			// Any exception, such as a bean of another type failing the cast, ends with false and
			// leaves the list as it was.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Holds the reply dialog from the last publish so it can be reached after the user logs in.
	 */
	public DialogFragment replyDialogFragment;
	/**
	 * 回复
	**/
	private ReplyDialog replyDialog;
	private void showReplyDialog() {
		// The dialog and its listener are created once and reused. An empty reply is ignored. The
		// text, input and dialog are kept in fields before the login check, so they survive the
		// trip to the login screen.
		if(replyDialog == null){
			replyDialog = new ReplyDialog();
			replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {
				

				@Override
				public void onPublished(View view, DialogFragment dialog,
						EditText editText) {
					String text = editText.getText().toString();
					if (StringUtils.isEmpty(text)) {
						return;
					}
					
					replyDialogFragment = dialog;
					replyText = text;
					replyInput = editText;
					if(!getNanduApplication().isLoggedIn()){
						requireLoginForResult(9202);
					}else{
						sendComment(dialog, text, editText);
					}

				}
			});
		}
		// Showing a fragment that is already added, visible or being removed is skipped, because
		// adding the same fragment twice makes the fragment manager throw.
		if(!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()){
			replyDialog.show(getChildFragmentManager(), "CommentsFragment");
		}
	}
	
	
	public String replyText;
	public EditText replyInput;
	/**
	 * Blocks a second reply while one is in flight; the callbacks clear it only when the activity
	 * is not finishing.
	 */
	private boolean submitting = false;
	
	/**
	 * The docid sent comes from newsContent, not from docId. On errcode 0 the input is cleared and
	 * initRecyclerView sends the comment-count broadcast; the server's errmsg is shown as a toast
	 * in both outcomes.
	 */
	public void sendComment(final DialogFragment dialog, String content, final EditText editText){
		if (submitting) {
			showToast(R.string.str_submiting);
		} else if (isEmpty(content)) {
			showToast(R.string.str_reply_null);
		} else {
			submitting = true;
			RequestParams params = new RequestParams();
			if(getNanduApplication()!=null)
			{
				params.put("token", getNanduApplication().getSavedToken());
			}
			else
			{
				params.put("token", "");
			}

			params.put("comment", content);
			params.put("docid", newsContent.data.docid);
			Logger2.logInfo("CommentsFragment", "params: docid="+newsContent.data.docid);
			NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=post", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
                        byte[] content, Throwable error) {
							if(!getActivity().isFinishing()){
								((NewsActivity) getActivity()).closeProgressDialog();
								showToast(R.string.network_error);
								submitting = false;
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
                        byte[] content) {
							// Every callback checks isFinishing first, so no dialog or toast is
							// touched on an activity that is closing.
							if(!getActivity().isFinishing()) {
								dialog.dismissAllowingStateLoss();
								((NewsActivity) getActivity()).closeProgressDialog();
								submitting = false;
								String strContent = "";
								try {
									strContent = new String(content, "utf-8");
								} catch (Exception e) {

								}
								Logger2.logInfo("CommentsFragment", "CommentsFragment:" + strContent);
								SimpleRequestStatus simpleRequestStatus = SimpleRequestStatus
										.getBean(strContent);
								if (simpleRequestStatus.errcode == 0) {
									editText.setText("");
									showToast(simpleRequestStatus.errmsg);
									initRecyclerView();
								} else {
									showToast(simpleRequestStatus.errmsg);
								}
							}
						}
					});
		}
	}
	protected void initRecyclerView() {
		// Sends the comment-count broadcast carrying the document id; this fragment does not
		// reload its own list here.
		if(!getActivity().isFinishing()) {
			Intent intent = new Intent();
			intent.putExtra("docid", newsContent.data.docid);
			intent.setAction("action_broad_cast_comment_count");
			getActivity().sendBroadcast(intent);
		}
	}



	/**
	 * Hold the live dialog and its input from the last publish so they can be reached after the
	 * user logs in.
	 */
	public EditText pendingLiveInput;
	public DialogFragment pendingLiveDialog;
	private ZhiboDialog zhiboDialog;

	private static final int REQUEST_IMAGE_SELECT = 256;
	/**
	 * Image strip handed over by ZhiboDialog when images are chosen; hidden after a live message
	 * is accepted.
	 */
	private LinearLayout imageLayout;
	/**
	 * Passed to the image selector as its starting selection.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();


	/**
	 * 直播的提示
	 */
	private void retryRefresh() {
		// The live dialog is created once and shown with the same guard as the reply dialog.
		// Choosing pictures opens the selector with the maximum from SelectorConfig, a minimum
		// size of 100000, the camera on and the current selection. Cancel hides the strip and
		// clears all pending image state. Publish asks for login with 9222 or goes straight to
		// sendLiveMessage.
		if(zhiboDialog == null){
			zhiboDialog = new ZhiboDialog();
			zhiboDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {
				@Override
				public void onChoosePic(View view, DialogFragment dialog, LinearLayout linearLayout) {
					imageLayout = linearLayout;
					Intent intent = new Intent(getActivity(),
							ImagesSelectorActivity.class);
					// 最多选择图片的个数
					intent.putExtra("selector_max_image_number",
							SelectorConfig.maxImageNumber);
					// 图片最小size
					intent.putExtra("selector_min_image_size",
							100000);
					// 是否显示拍摄图片
					intent.putExtra(
							"selector_show_camera", true);
					// 传入已经选过的数据
					intent.putStringArrayListExtra("selector_initial_selected_list", selectedImages);
					startActivityForResult(intent, REQUEST_IMAGE_SELECT);
				}

				@Override
				public void onCancle(View view, DialogFragment dialog, LinearLayout linearLayout) {
					linearLayout.setVisibility(View.GONE);
					clearPendingImages();
				}

				@Override
				public void onPublished(View view, DialogFragment dialog,
						EditText editText) {
					pendingLiveDialog = dialog;
					pendingLiveInput = editText;
					if(!getNanduApplication().isLoggedIn()){
						requireLoginForResult(9222);
					}else{
						sendLiveMessage(dialog, editText);
					}
				}
			});
		}
		if(!zhiboDialog.isAdded() && !zhiboDialog.isVisible() && !zhiboDialog.isRemoving()){
			zhiboDialog.show(getChildFragmentManager(), "CommentsFragment");
		}
	}
	
	/**
	 * 清理状态
	 */
	
	private void clearPendingImages(){
			// Empties both this fragment's list and the static SelectedImages.selectedPaths shared
			// with the selector, then resets the send flags; runs on cancel and when a live post
			// finishes.
			selectedImages.clear();
			SelectedImages.selectedPaths.clear();
			resetSendState();

	}
	/**
	 * Cleared by any compress or upload failure, so compress results and uploads still in progress
	 * are dropped; resetSendState sets it back to true.
	 */
	private boolean sendAllowed = true;
	private boolean sending = false;
	private void resetSendState(){
		// Also empties the pending and uploaded lists, so the next send starts with nothing left
		// over from the previous one.
		this.sendAllowed = true;
		this.sending = false;
		if(pendingImages != null){
			pendingImages.clear();
		}
		if(uploadedUrls != null){
			uploadedUrls.clear();
		}
	}


	/**
	 * pendingImages is a snapshot of the selected paths for one send; uploadedUrls is joined with
	 * commas by dispatchLiveMessage into the imgurl parameter.
	 */
	private final ArrayList<String> pendingImages = new ArrayList<String>();
	private final ArrayList<String> uploadedUrls = new ArrayList<String>();

	public void sendLiveMessage(final DialogFragment dialog, final EditText editText) {
		resetSendState();
		if(sending){
			return;
		}
		// With images selected, one listener serves every compress call, and each successful
		// result goes on to uploadImage. A null result or status 1 closes the progress dialog and
		// blocks further uploads. Without images, the message goes straight to
		// dispatchLiveMessage.
		hideKeyboard(editText);
		((NewsActivity) getActivity()).showProgressDialog(R.string.str_send_ing);
		sending = true;
		final int size = SelectedImages.selectedPaths.size();
		if (size != 0) {
			ImgCompressor imageCompress = ImgCompressor.getInstance(getActivity()).setCompressListener(new ImgCompressor.CompressListener() {
				@Override
				public void onCompressStart() {
					Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressStart");
				}

				@Override
				public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
					if(!sendAllowed){
						sending = false;
						return;
					}
					if(imageOutPath == null|| imageOutPath.getStatus() == 1){
						((NewsActivity) getActivity()).closeProgressDialog();
						sendAllowed = false;
						sending = false;
						Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressEnd error:"+imageOutPath+" imageOutPath.getStatus()="+(imageOutPath == null ? "null" : String.valueOf(imageOutPath.getStatus())));
						showToast("压缩图片异常");
						return;
					}
					Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressEnd");
					uploadImage(imageOutPath);

				}
			});
			// The paths are copied first, so the loop runs over a fixed list even if the shared
			// selection changes.
			pendingImages.addAll(SelectedImages.selectedPaths);
			for(int i = 0; i < pendingImages.size(); i++){
				// Checked before each compress call, so once a failure has cleared sendAllowed the
				// remaining images are not compressed.
				if(!sendAllowed){
					((NewsActivity) getActivity()).closeProgressDialog();
					Logger2.logInfo("CommentsFragment", "onActionbarRightClick:Compress ERROR");
					return;
				}
				imageCompress.compress(pendingImages.get(i));
			}
		} else {
			dispatchLiveMessage(dialog, editText);
		}
	}

	private void dispatchLiveMessage(final DialogFragment dialog, EditText editText) {
		String textString = editText.getText().toString();
		// With no uploaded URLs, an empty text sends nothing.
		if (uploadedUrls == null || uploadedUrls.size() == 0) {
			if (StringUtils.isEmpty(textString)) {
				return;
			}
		}
		if(uploadedUrls == null) {
			postLiveMessage(dialog, null, textString, editText);
		}else{
			// An empty URL list joins to "", which postLiveMessage treats as no image, so a plain
			// text message is sent.
			postLiveMessage(dialog, joinUrls(uploadedUrls), textString, editText);
		}
	}


	/**
	 * The live room id comes from newsContent.data.flagid. A non-empty imageUrl gives an image
	 * message with the text as its description; otherwise a non-null text gives a text message,
	 * and a null text sends only the token and the room id.
	 */
	private void postLiveMessage(final DialogFragment dialog, final String imageUrl,
			final String text, final EditText input) {
		RequestParams params = new RequestParams();
		if (getNanduApplication() != null) {
			params.put("token", getNanduApplication().getSavedToken());
		} else {
			params.put("token", "");
		}

		params.put("zid", newsContent.data.flagid);
		Logger2.logInfo("CommentsFragment", "imageUrl:"+imageUrl+"    text:"+text);
		if (null != imageUrl && !imageUrl.equals("")) {
			params.put("msgtype", "image");
			params.put("imgurl", imageUrl);
			params.put("imgdesc", text);
		} else if (null != text) {
			params.put("msgtype", "text");
			params.put("text", text);
		}
		Logger2.logInfo("CommentsFragment", "url:https://api.newsapp.example/msg.php?m=LiveChat&a=send");
		NanduClient.post("https://api.newsapp.example/msg.php?m=LiveChat&a=send", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] content) {
						if(!getActivity().isFinishing() ) {
							try {
								dialog.dismissAllowingStateLoss();
								String c = new String(content, "utf-8");
								Logger2.logInfo("CommentsFragment", "content:" + c);
								MessageBean obj = MessageBean.getBean(c);
								if (obj != null) {
									// Only errcode 0 clears the input and hides the image strip;
									// the server's errmsg is shown in an alert either way, and a
									// null bean shows nothing.
									if (obj.errcode == 0) {
										input.setText("");
										if (imageLayout != null) {
											imageLayout.setVisibility(View.GONE);
										}
									}

									showAlert(obj.errmsg, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									}, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
								byte[] content, Throwable error) {
						if(!getActivity().isFinishing()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

						if(!getActivity().isFinishing() ){
							clearPendingImages();
							((NewsActivity) getActivity()).closeProgressDialog();
						}
					}

				});
	}
	

	private void showAlert(String msg, DialogInterface.OnClickListener okClickListener1,
			DialogInterface.OnClickListener okClickListener2) {
		// Builds a one-button alert themed with AlertDialogCustom through a ContextThemeWrapper
		// around context.
		new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.setMessage(msg)
				.setPositiveButton(R.string.string_nd_ok, okClickListener1)
				.create().show();
	}

	/**
	 * Joins with commas and no trailing comma; for example, three entries x, y and z give "x,y,z",
	 * one entry gives that entry alone, and an empty list gives "".
	 */
	public String joinUrls(List<String> urls) {
		StringBuffer imageBuffers = new StringBuffer();
		for (int i = 0; i < urls.size(); i++) {
			imageBuffers.append(urls.get(i).toString());
			if (i < urls.size() - 1) {
				imageBuffers.append(",");
			}
		}
		return imageBuffers.toString();
	}

	private void uploadImage(final ImgCompressor.CompressResult result) {
		// Uploads are dropped once an earlier compress or upload has failed.
		if(!sendAllowed){
			Logger2.logInfo("CommentsFragment", "onActionbarRightClick:StartSend ERROR");
			return;
		}
		RequestParams params = new RequestParams();
		NanDuApplication zhiboApplication = (NanDuApplication) getActivity().getApplication();
		try {
			File file = new File(result.getOutputPath());
			if (file.exists()) {
				Logger2.logInfo("CommentsFragment", file.getAbsolutePath());
			}
			// The compressed file is sent as "name". The token is added only when the user is
			// logged in and comes from getUserToken, unlike the other requests, which use
			// getSavedToken. A FileNotFoundException from put is caught and the request still goes
			// out.
			params.put("name", file);
			if(zhiboApplication.isLoggedIn()){
				params.put("token", zhiboApplication.getUserToken());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		NanduClient.post("https://api.newsapp.example/msg.php?m=UploadRes&a=pic", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
                    byte[] content, Throwable error) {
						if(!getActivity().isFinishing()) {
							((NewsActivity) getActivity()).closeProgressDialog();
							sendAllowed = false;
							sending = false;
							showToast("上传失败");
							Logger2.logInfo("CommentsFragment", "onActionbarRightClick:Send ERROR");
						}
					}

					@Override
					public void onFinish() {
						if(!getActivity().isFinishing()) {
							super.onFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                    byte[] content) {
						if(!getActivity().isFinishing()) {
							try {
								String c = null;
								c = new String(content, "utf-8");
								Logger2.logInfo("CommentsFragment", "login content = " + c);
								SendPicBean obj = SendPicBean.getBean(c);
								if (obj != null) {
									// A successful reply is broadcast only if no other image
									// failed in the meantime; any other reply, or a parse
									// exception, blocks the remaining uploads and closes the
									// progress dialog.
									if (obj.errcode == 0 && sendAllowed) {
										broadcastImageUrl(result.getSourcePath(), obj.data.imgurl);

									} else {
										sendAllowed = false;
										((NewsActivity) getActivity()).closeProgressDialog();
										showToast("上传失败");
									}
								}
							} catch (Exception e) {
								sendAllowed = false;
								((NewsActivity) getActivity()).closeProgressDialog();
								e.printStackTrace();
							}
						}
					}

				});
	}

	private void broadcastImageUrl(String src,String url){
		// The broadcast carries both the server's image URL and the local source path it was
		// uploaded from.
		if (!getActivity().isFinishing()) {
			Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_COMMENTS_IMAGE);
			intent.putExtra("url", url);
			intent.putExtra("src", src);
			getActivity().sendBroadcast(intent);
		}
	}
	
	private void requireLoginForResult(int requestCode) {
	        // Uses a plain startActivity, so the request code travels only as the "newspager_type"
	        // extra.
	        Intent i =new Intent(getActivity(), LoginActivity.class);
	        i.putExtra("newspager_type",requestCode);
	        startActivity(i);
	        showToast(R.string.str_not_login);
    }
	
	private void openPostActivity(String title){
		// Passes docId and the title, which may be null, and starts PostActivity with request code
		// 0; onActivityResult reloads the list only when it returns result code 2213.
		Intent intent = new Intent(getActivity(), PostActivity.class);
		intent.putExtra("docid", docId);
		intent.putExtra("name", title);
		startActivityForResult(intent, 0);
	}
	

}
