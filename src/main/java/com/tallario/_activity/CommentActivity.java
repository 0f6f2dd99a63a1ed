/*
 * Hosts a document's comment list (CommentsFragmentNew) under a bottom bar for replying,
 * favoriting and sharing. Intent extras fill the document fields before super.onCreate runs, and a
 * serialized NewsContentBean with a non-empty url then overrides them. A reply tap with flag
 * "livenews2" opens a live-chat dialog. If images are selected there, each is compressed and
 * uploaded, and the text is posted with the joined image URLs once every upload has answered.
 * Other flags open a plain reply dialog that posts one comment. The flags isSending, isSendable,
 * isLiking, isReplying and isFollowing stop overlapping requests, and the favor state lives in
 * likeView's tag ("Y" or "N").
 */
package com.tallario._activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._fragment.CommentsFragmentNew;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.dialogfragment.ReplyDialog;
import com.tallario.dialogfragment.ZhiboDialog;
import com.tallario.event.FavorEvent;
import com.tallario.event.FollowEvent;
import com.tallario.event.NewsContentEvent;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;
import com.tallario.common.NetworkInfo2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;

//评论页面，有回复评论，收藏，分享等
public class CommentActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * Share title for the share board, set to title in both onCreate and initBeanData.
	 */
	private String shareTitleAlt = null; // 分享标题

	public static int initialState = -100;
	boolean isLoading = false;

	private boolean isFirstLoad = true;
	/**
	 * 1 means followed and 0 means not. A successful toggleFollow flips between these two values
	 * and leaves any other value unchanged.
	 */
	private int followed;
	private static final int imageRequestCode = 256; // 选择图片的请求码
	/**
	 * Passed to the image selector as its initial selection and emptied by clearSelection.
	 */
	private ArrayList<String> selectedImagePaths = new ArrayList<String>(); // 暂存点击相册选中的图片
	/** 待压缩上传的图片列表. */
	private final ArrayList<String> pendingImages = new ArrayList<String>();
	/**
	 * Image URLs returned by successful uploads, in arrival order. Once its size equals
	 * pendingImages' size, the live message is sent with these URLs comma-joined.
	 */
	private final ArrayList<String> replyImages = new ArrayList<String>();
	/**
	 * These views are looked up and wired in initBottomLayout.
	 */
	public TextView commentNumView, shareNumView;
	public View bottomDivider, bottomLayout, commentLayout, replyLayout, shareLayout;
	public ImageView likeView;
	/**
	 * Set with replyFragment and replyEditText when a reply is published, so the text and its
	 * dialog stay reachable after a detour to login.
	 */
	public String replyContent;
	/**
	 * Guards toggleFollow against overlapping requests. It is set before posting and cleared in
	 * onFinish.
	 */
	private boolean isFollowing = false; // 正在请求线程中 false 表示没有在请求线程中
	private boolean isSending = false;
	/**
	 * Both dialogs are created on first use and reused afterwards, so each listener is attached
	 * once.
	 */
	private ZhiboDialog liveDialog;
	private ReplyDialog replyDialog;

    /**
     * Broadcast action sent by broadcastImage, with extras "url" (uploaded address) and "src"
     * (local source path).
     */
    public static final String ACTION_COMMENT_IMAGE_BROADCAST = "action_broad_cast_comments_imge";//广播,上传评论图片
	public DialogFragment replyFragment;
	public EditText replyEditText;
	public EditText publishEditText;
	/**
	 * The dialog and edit text from the latest live publish. uploadImage uses them to send the
	 * text after the last upload.
	 */
	public DialogFragment commentDialog;
	/**
	 * Layout handed over by onChoosePic. It is hidden once a live message succeeds.
	 */
	private LinearLayout pendingLayout;
	/**
	 * Assigned only from a NewsContentBean.
	 */
	private String uid;
	
	private String docId, title, flag, flagId, shareIcon, imageUrl, url, downloadUrl, summary, video, commentCount, shareCount, videoDuration, outUrl;
	public String currentUrl;
	private String type; // 是否电子报新闻;1=电子报新闻
	/**
	 * A replyStatus of 0 hides the whole bottom bar in initBottomLayout.
	 */
	private int report, replyNeeded, replyStatus;//replyNeeded是否开放点评，1为开放，0为不开放，默认为1或空=开放
	private int favored;

	private final String TAG = "CommentActivity";

	/**
	 * These defaults remain only when getIntent() returns null. Otherwise onCreate reads both
	 * values with the same default of 1.
	 */
	public CommentActivity() {
		// 默认是开放的...
		replyNeeded = 1;
		replyStatus = 1; 

	}

	/**
	 * Fields are filled before super.onCreate so they already hold values when it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			docId = getIntent().getStringExtra("docid");
			video = getIntent().getStringExtra("video");
			downloadUrl = getIntent().getStringExtra("downLoadUrl");
			report = getIntent().getIntExtra("report", 0);
			flag = getIntent().getStringExtra("flag");
			flagId = getIntent().getStringExtra("flagid");
			imageUrl = getIntent().getStringExtra("image");
			url = getIntent().getStringExtra("url");
			outUrl = getIntent().getStringExtra("outUrl");
			type = getIntent().getStringExtra("type");
			// A missing extra falls back to 1, which leaves replies open.
			replyNeeded = getIntent().getIntExtra("replyneed", 1);
			replyStatus = getIntent().getIntExtra("replystat", 1);
			Logger2.logInfo("NewsActivity", "onCreate MLink dubao="+type+" replyneed="+replyNeeded+" replystat="+replyStatus);
			title = getIntent().getStringExtra("tit");
			fromNotification = getIntent().getBooleanExtra(
					AppConstants.copyrightExtraKey, false);
			favored =  getIntent().getIntExtra("favored", 0);
			followed =  getIntent().getIntExtra("followed", 0);
			
			commentCount = getIntent().getStringExtra("commentnum");
			// currentUrl is the link handed to share(). It starts as outUrl and is reset when a
			// bean supplies a new url.
			currentUrl = outUrl;
			shareTitleAlt = title;
			// Called after the extras are read, so the bean's values take precedence over the
			// intent's.
			initBeanData((NewsContentBean) getIntent().getSerializableExtra(
					"newsContentBean"));
		}
		super.onCreate(savedInstanceState);
	}
	
	boolean fromNotification;
	
	/**
	 * Does nothing unless the bean, its data and data.url are all present. In that case it
	 * overwrites most document fields, including docId, counts and reply flags.
	 */
	private void initBeanData(NewsContentBean newsContentBean) {
		if (newsContentBean == null || newsContentBean.data == null) {
			return;
		}
		Logger2.logInfo("NewsFragment","initBeanData="+newsContentBean.data.url+"  ,docid="+newsContentBean.data.docid);
		if (!StringUtils.isEmpty(newsContentBean.data.url)) {
			isFollowing = false;
			docId = newsContentBean.data.docid;
			url = newsContentBean.data.url;
			outUrl = newsContentBean.data.url;
			uid = newsContentBean.data.uid;
			if (newsContentBean.data.imglist != null && newsContentBean.data.imglist.size() > 0) {
				// Takes the first image from the list's text form. For the text "[a.jpg, b.jpg]",
				// the ends are cut to give "a.jpg, b.jpg", and the split on "," yields "a.jpg".
				// Text of 10 characters or fewer leaves imageUrl unchanged.
				String img = newsContentBean.data.imglist.toString();
				if (img != null && img.length() > 10) {
					img = img.substring(1, img.length() - 1);
					String[] temp = img.split(",");
					imageUrl = temp[0];
				}
			}
			
			flag = newsContentBean.data.flag;
			flagId = newsContentBean.data.flagid;
			shareIcon = newsContentBean.data.shareicon;
			commentCount = newsContentBean.data.replycount;
			summary = newsContentBean.data.summary;
			title = newsContentBean.data.title;
			favored =  newsContentBean.data.favored;
			followed =  newsContentBean.data.followed;
			currentUrl = outUrl;
			// These bean values replace the intent's, so a bean replystat of 0 hides the bottom
			// bar.
			replyStatus = newsContentBean.data.replystat;
			replyNeeded = newsContentBean.data.replyneed;
			shareTitleAlt = title;
			report = newsContentBean.data.report;
			shareCount = newsContentBean.data.sharecount;
			// Video
			videoDuration = newsContentBean.data.video_duration;
			// Posted only in this branch, so a bean without a url triggers no NewsContentEvent.
			EventBus.getDefault().post( new NewsContentEvent(newsContentBean));
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_main_news;
	}

	/**
	 * Order: action bar, then the comment fragment, then the bottom bar, which reads the fields
	 * set in onCreate.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		initActionBar();
		initFragment();
		initBottomLayout();
	}
	
	/**
	 * Reads "docid", "doctype" and "replyneed" straight from the intent, not from the fields, so
	 * bean values do not reach the fragment.
	 */
	private void initFragment(){
		Intent intent = getIntent();
        CommentsFragmentNew commentsFragmentNew = CommentsFragmentNew.newInstance(
                intent.getStringExtra("docid"),
                intent.getStringExtra("doctype"),
                intent.getIntExtra("replyneed", 1));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment, commentsFragmentNew);
        fragmentTransaction.commit();
	}

	private void initBottomLayout() {
        Logger2.logInfo("NewsFragment", "initBottomLayout:" + commentCount+ " docid=" + docId+ " replystat="+replyStatus);
		bottomLayout = findViewById(R.id.bottomLayout);
		bottomDivider = findViewById(R.id.bottom_divider);
		replyLayout = findViewById(R.id.ll_activity_news_pager_reply);
		commentLayout = findViewById(R.id.fl_activity_news_pager_comment);
		commentNumView = (TextView) findViewById(R.id.tv_commend_num);
		likeView = (ImageView) findViewById(R.id.iv_activity_news_pager_like);
		shareLayout = findViewById(R.id.fl_activity_news_pager_share);
		shareNumView = (TextView) findViewById(R.id.tv_share_num);

		likeView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		replyLayout.setOnClickListener(this);

		// A count is hidden when it is null, empty, "0" or the literal text "null". Otherwise its
		// text is shown as is.
		if (commentCount == null || commentCount.length() == 0  || commentCount.equals("0") || commentCount.equals("null")) {
			commentNumView.setVisibility(View.GONE);
		} else {
			commentNumView.setVisibility(View.VISIBLE);
			commentNumView.setText(commentCount);
		}

		if (shareCount == null || shareCount.length() == 0 || shareCount.equals("0") || shareCount.equals("null")) {
			shareNumView.setVisibility(View.GONE);
		} else {
			shareNumView.setVisibility(View.VISIBLE);
			shareNumView.setText(shareCount);
		}

		// livenews2 隐藏评论入口, 爆料隐藏收藏按钮
		if (flag != null && flag.equals("livenews2")) {
			commentLayout.setVisibility(View.GONE);
		} else if (flag != null && flag.equals("livenews")) {
			// 保持显示
		} else if (flag != null && flag.equals("video")) {
			// 保持显示
		} else if (flag != null && flag.equals("baoliao")) {
			likeView.setVisibility(View.GONE);
		}

		// Hidden when replies are closed by status or no document id is known, since reply, favor
		// and share all need docId.
		if (replyStatus == 0 || docId == null || docId.length() < 1) {
			bottomLayout.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}

		// The tag, not the drawable, is what toggleFavor reads to decide between adding and
		// cancelling a favorite.
		if (favored == 1) {
			likeView.setImageResource(R.drawable.icon60_star_on);
			likeView.setTag("Y");
		} else {
			likeView.setImageResource(R.drawable.icon60_star);
			likeView.setTag("N");
		}
	}

	private void initActionBar() {
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitle(R.string.str_fragment_comments_acionbar_title, "");
		setActionbarRightDrawable(-1);
		if (actionbar != null) {
			// The layout params are cast to AppBarLayout.LayoutParams, so the action bar must sit
			// inside an AppBarLayout. Flags of 0 keep it from collapsing on scroll.
			ViewGroup.LayoutParams lp = actionbar.getLayoutParams();
			((AppBarLayout.LayoutParams)lp).setScrollFlags(0);// 不随滚动收起
		}
	}

	/**
	 * 复制评论中的链接到剪贴板
	 * @param cpLink 链接
	 */
	public void openCpLink(String cpLink) {
		Logger2.logInfo("UMUtils", "openCpLink url = " + cpLink);
		if (isFinishing() || StringUtils.isEmpty(cpLink)) {
			return;
		}
		String newLink = cpLink;
		if (!(newLink.startsWith("http://") || newLink.startsWith("https://"))) {
			newLink = "http://" + newLink;
		}
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("text", newLink));  
		showToast("已复制");
	}
	
	/**
	 * Dispatches on the clicked view's id. The login state is read once, but only the favor branch
	 * uses it.
	 */
	@Override
	public void onClick(View clickView) {
		boolean isLogined = getNanduApplication().isLoggedIn();
		switch (clickView.getId()) {
		case R.id.ll_activity_news_pager_reply:
			ShareStatistics.recordEvent(context, "Detail_comment");
			// "livenews2" opens the live-chat dialog without checking replyNeeded. Every other
			// flag, including null, shows the reply dialog only when replyNeeded is non-zero.
			if (flag != null && flag.equals("livenews2")) {
				showZhiboDialog();
			} else if (flag != null && flag.equals("livenews")) {
				if (replyNeeded != 0) {
					showReplyDialog();
				} else {
					showToast(R.string.activity_newspager_close_comments);
				}

			} else if (flag != null && flag.equals("video")) {
				if (replyNeeded != 0) {
					showReplyDialog();
				} else {
					showToast(R.string.activity_newspager_close_comments);
				}
			} else {
				if (replyNeeded != 0) {
					showReplyDialog();
				} else {
					showToast(R.string.activity_newspager_close_comments);
				}
			}
			break;
		// Tapping the comment entry only records a statistics event.
		case R.id.fl_activity_news_pager_comment:
			ShareStatistics.recordEvent(this, "Detail_comment_look");
			break;
		case R.id.iv_activity_news_pager_like:
			ShareStatistics.recordEvent(this, "Detail_collection");
			// 9103 is passed to LoginActivity as "newspager_type".
			if (!isLogined) {
				startLoginActivity(9103);
			} else {
				toggleFavor();
			}
			break;
		case R.id.fl_activity_news_pager_share:
			if (!NetworkInfo2.isConnected(getNanduApplication())) {
				Toast.makeText(getNanduApplication(), R.string.nd_network_error, Toast.LENGTH_SHORT).show();
			} else {
				ShareStatistics.recordEvent(this, "Detail_follow_share");
				// The share image is shareIcon when present, otherwise imageUrl, which may be
				// null.
				if (shareIcon!=null) {
					share(shareTitleAlt, summary, currentUrl, shareIcon, docId);
				}else{
					share(shareTitleAlt, summary, currentUrl, imageUrl!=null?imageUrl:null, docId);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the code under "newspager_type", opens login and shows a not-logged-in toast.
	 */
	private void startLoginActivity(int type) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("newspager_type", type);
		startActivity(intent);
		showToast(R.string.str_not_login);
	}

	/**
	 * When a video was passed in, a fixed query parameter beginning with "&" is appended to the
	 * share URL. The source label is "Epaper" for type "1", "Detail" for null or "0", and null for
	 * any other type.
	 */
	public void share(String shareTitle, String shareInfo, String currentUrl,
			String shareIcon, String docId) {
		Logger2.logInfo("NewsActivity","shareTitle="+shareTitle+"  ,shareInfo="+shareInfo+"  ,currentUrl="+currentUrl+"  ,shareicon="+shareIcon+"  ,docid="+docId);
		ShareHelper shareHelper = new ShareHelper(this);
		if (this.video != null) {
			shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl+"&isndappinstalled=0");
		} else {
			shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl);
		}
		String from = null;
		if (type != null && type.equals("1")) {
			from = "Epaper";
		} else if (type == null || (type != null && type.equals("0"))) {
			from = "Detail";
		}
		shareHelper.openShareBoard(shareIcon, from, docId);
	}
	
	/**
	 * Shown only when the dialog is not already added, visible or being removed, so quick repeated
	 * taps do not show it twice.
	 */
	private void showZhiboDialog() {
		if (liveDialog == null) {
			liveDialog = new ZhiboDialog();
			liveDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {
				
				@Override
				public void onPublished(View clickView, DialogFragment dialogFragment, EditText editText) {
					// The dialog and edit text are saved before the login check, so uploadImage
					// can later call sendLiveChat with them.
					commentDialog = dialogFragment;
					publishEditText = editText;
					if(!getNanduApplication().isLoggedIn()){
						startLoginActivity(9111);
					} else {
						sendLiveMessage(dialogFragment, editText);
					}
				}
				
				
				@Override
				public void onCancle(View clickView, DialogFragment f, LinearLayout layout) {
					layout.setVisibility(View.GONE);
					clearSelection();
				}
				@Override
				public void onChoosePic(View clickView, DialogFragment f, LinearLayout layout) {
					// Remembers the strip so a successful send can hide it. The selector is told
					// the maximum count from SelectorConfig, a minimum size of 100000 and the
					// current selection, with the camera shown.
					pendingLayout = layout;
					Intent intent = new Intent(context, ImagesSelectorActivity.class);
	                // 最大图片选择数
	                intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
	                // 最小图片大小
	                intent.putExtra("selector_min_image_size", 100 * 1000);
	                // 是否显示相机
	                intent.putExtra("selector_show_camera", true);
	                // 默认选择
	                intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
	                startActivityForResult(intent, imageRequestCode);
				}
			});
		}
		if (!liveDialog.isAdded() && !liveDialog.isVisible() && !liveDialog.isRemoving()) {
			liveDialog.show(getSupportFragmentManager(), "NewsFragment");
		}
	}
	
	/**
	 * Text-only sends go straight to sendLiveChat. With selected images, every image is compressed
	 * first, and sendLiveChat runs from uploadImage once the last upload returns.
	 */
	public void sendLiveMessage(final DialogFragment dialogFragment, final EditText editText) {
		// A tap while a send is still in progress is ignored. Otherwise resetSendState clears the
		// lists and flags left by the previous send before a new one starts.
		if (isSending) return; // 请勿重复点击
		resetSendState();
		hideKeyboard(editText);
		showProgressDialog(R.string.str_send_ing);
		isSending = true;
		// SelectedImages.selectedPaths is shared static state. When it is non-empty, each image is
		// compressed and uploaded, and the text is sent with the image URLs once all uploads finish.
		if (SelectedImages.selectedPaths.size() != 0) { // 发图片和文字
			// The compressor is a shared instance whose listener is replaced on each send, so the
			// callbacks refer to this activity's state.
			ImgCompressor imgCompressor = ImgCompressor.getInstance(context)
			        .setCompressListener(new ImgCompressor.CompressListener() {
				
				@Override
				public void onCompressStart() {
				    Logger2.logInfo("NewsFragment", "onActionbarRightClick:onCompressStart");
				}
				
				@Override
				public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
				    // After an earlier failure has set isSendable to false, later compression
				    // results are dropped and only isSending is cleared.
				    if (!isSendable) {
				        isSending = false;
				    } else {
				        // A status of 1 counts as a compression failure; any other status with a
				        // result goes on to upload.
				        if (imageOutPath != null && imageOutPath.getStatus() != 1) {
				            Logger2.logInfo("NewsFragment", "onActionbarRightClick:onCompressEnd");
				            uploadImage(imageOutPath);
				        } else {
				            closeProgressDialog();
				            isSendable = false;
				            isSending = false;
				            Logger2.logInfo("NewsFragment", "onActionbarRightClick:onCompressEnd error:" + imageOutPath + " imageOutPath.getStatus()=" + (imageOutPath == null ? "null" : String.valueOf(imageOutPath.getStatus())));
				            showToast("压缩图片异常");
				        }
				    }
				}
			});
			// Copies the static selection. Its size is the number of uploads uploadImage waits for
			// before sending.
			pendingImages.addAll(SelectedImages.selectedPaths);
			// isSendable is checked on every pass, so the loop stops starting compressions once a
			// failure has been recorded.
			for (int i = 0; i < pendingImages.size(); i++) {
			    if (!isSendable) {
			        closeProgressDialog();
                    Logger2.logInfo("NewsFragment", "onActionbarRightClick:Compress ERROR");
			        return;
			    }
			    imgCompressor.compress(pendingImages.get(i));
			}
			// Returns without sending. The text goes out from uploadImage after all uploads
			// finish.
			return;
		}
		sendLiveChat(dialogFragment, editText); // 只有文字
	}

	/**
	 * Joins the items with "," and no trailing separator, e.g. ["u1","u2","u3"] gives "u1,u2,u3".
	 * An empty list gives "", and a null element throws NullPointerException.
	 */
	public String joinWithComma(List<String> stringArray) {
		StringBuffer sb = new StringBuffer();// 字符串缓冲区
		for (int i = 0; i < stringArray.size(); i++) {// 循环数组长度
			sb.append(stringArray.get(i).toString());// 每次拼接加上分隔符,
			if (i < stringArray.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Sends only when there is at least one uploaded image or non-empty text. When images exist,
	 * they go as one comma-joined string.
	 */
	private void sendLiveChat(final DialogFragment dialog, final EditText editText) {
		String text = editText.getText().toString();
		if ((replyImages != null && replyImages.size() != 0) || !StringUtils.isEmpty(text)) {
			if(replyImages == null) {
				postLiveMessage(dialog, null, text, editText);
			} else {
				postLiveMessage(dialog, joinWithComma(replyImages), text, editText);
			}
		} else {
			// With nothing to send, the progress dialog closes and a new send is allowed again.
			closeProgressDialog();
			isSending = false;
		}
	}
	
	/**
	 * The token falls back to "" without an application object. The live room is identified by
	 * flagId under "zid".
	 */
	private void postLiveMessage(final DialogFragment dialogFragment, String imageurl, String text, final EditText commentsEditText) {
		RequestParams params = new RequestParams();
		if (getNanduApplication() != null) {
			params.put("token", getNanduApplication().getSavedToken());
		} else {
			params.put("token", "");
		}
		params.put("zid", flagId);
		Logger2.logInfo("NewsFragment", "imageUrl:"+ imageurl+ "    text:"+ text);
		// A non-empty image string makes an image message, with the text as the image description.
		if (imageurl != null && !imageurl.equals("")) {
			params.put("msgtype", "image");
			params.put("imgurl", imageurl);
			params.put("imgdesc", text);
		} else {
			// With no image and null text, no message type or content is added, and the request
			// carries only the token and room id.
			if (text != null) {
				params.put("msgtype", "text");
				params.put("text", text);
			}
		}
		String url = "https://api.newsapp.example/msg.php?m=LiveChat&a=send";
		Logger2.logInfo("NewsFragment", "url:"+ url + "&"+ params.toString());
		NanduClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (isFinishing()) return;
				try {
					// The dialog closes on any HTTP success, even when the server then reports an
					// error.
					dialogFragment.dismissAllowingStateLoss();
					String content = new String(responseBody, "utf-8");
					Logger2.logInfo("NewsFragment", "content:" + content);
					MessageBean messageBean = MessageBean.getBean(content);
					if (messageBean != null) {
						// Only errcode 0 clears the input and hides the image strip. The server's
						// errmsg is shown in an alert in every parsed case.
						if(messageBean.errcode == 0) {
							commentsEditText.setText("");
							if(pendingLayout != null)
								pendingLayout.setVisibility(View.GONE);
						}
						showAlert(messageBean.errmsg,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isFinishing()) return;
				showToast(R.string.network_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (isFinishing()) return;
				clearSelection();
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Builds a themed AlertDialog with the message and one OK button bound to okListener.
	 */
	private void showAlert(String msg,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancleListener) {
		new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setMessage(msg)
				.setPositiveButton(R.string.string_nd_ok, okListener)
				.create().show();
	}
	
	/**
	 * 上传图片
	 */
	private void uploadImage(final ImgCompressor.CompressResult outputUrl) {
	    // Skipped once another image has failed, so no further uploads start.
	    if (!isSendable) { 
            Logger2.logInfo("NewsFragment", "onActionbarRightClick:StartSend ERROR");
            return;
        } else {
            RequestParams requestParam = new RequestParams();
            NanDuApplication application = (NanDuApplication) getApplication();
            try {
                // RequestParams.put throws FileNotFoundException for a missing file. The exception
                // is caught and the request is still posted, without the file.
                File file = new File(outputUrl.getOutputPath());
                if (file.exists()) {
                    Logger2.logInfo("NewsFragment", file.getAbsolutePath());
                }
                requestParam.put("name", file);
                // The token is added only for a logged-in user, using getUserToken.
                if (application.isLoggedIn()) {
                    requestParam.put("token", application.getUserToken());
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            NanduClient.post("https://api.newsapp.example/msg.php?m=UploadRes&a=pic", requestParam, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (isFinishing()) return;
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("NewsFragment", "login content = " + content);
                        SendPicBean picBean = SendPicBean.getBean(content);
                        if (picBean != null) {
                            // Counts as success only if the server returns errcode 0 and no other
                            // image has failed meanwhile.
                            if (picBean.errcode == 0 && isSendable) {
                                broadcastImage(outputUrl.getSourcePath(), picBean.data.imgurl);
                                replyImages.add(picBean.data.imgurl);
                                // With three pending images, the third success raises the count to
                                // 3 and triggers the send. The order in which uploads complete
                                // does not matter.
                                if (replyImages.size() == pendingImages.size()) {
                                    sendLiveChat(commentDialog, publishEditText);
                                }
                            } else {
                                // Any failure marks the whole send as failed, so later
                                // compressions and uploads are ignored and the text is not sent.
                                isSendable = false;
                                isSending = false;
                                closeProgressDialog();
                                showToast("上传失败");
                            }
                        } else {
                            isSendable = false;
                            isSending = false;
                            closeProgressDialog();
                            showToast("上传失败");
                        }
                    } catch (Exception e) {
                        // Covers decoding or parsing errors, such as a missing data object. The
                        // send is stopped the same way, but without a toast.
                        isSendable = false;
                        isSending = false;
                        closeProgressDialog();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (isFinishing()) return;
                    closeProgressDialog();
                    isSendable = false;
                    isSending = false;
                    showToast("上传失败");
                    Logger2.logInfo("NewsFragment", "onActionbarRightClick:Send ERROR");
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) return;
                    super.onFinish();
                }
            });
        }
	}
	
	/**
	 * 获取到图片url 广播图片url.
	 * 
	 * @param src 原图路径
	 * @param url 上传后的图片地址
	 */
	private void broadcastImage(final String src, final String url) {
		// Not sent once the activity is finishing.
		if(isFinishing()) return;
		Intent intent = new Intent();
		intent.setAction(ACTION_COMMENT_IMAGE_BROADCAST);
		intent.putExtra("url", url);
		intent.putExtra("src", src);
		sendBroadcast(intent);
	}
	
	/**
	 * Starts true and is reset to true by resetSendState. Any compression or upload failure sets
	 * it to false, which aborts the rest of that send.
	 */
	private boolean isSendable = true;

	/**
	 * Clears both flags and both image lists, so earlier upload counts cannot satisfy the size
	 * check of a new send.
	 */
	private void resetSendState() {
		isSendable = true;
		isSending = false;
		 if (null != pendingImages) {
			 pendingImages.clear();
	     }
		 if (null != replyImages) {
				 replyImages.clear();
		}
	}
	
	/**
	 * Clears the local selection and the shared static one, then the send state.
	 */
	private void clearSelection() {
		selectedImagePaths.clear();
		SelectedImages.selectedPaths.clear();
		resetSendState();
	}

	/**
	 * 收藏 取消收藏
	 */
	private boolean isLiking = false;
	/**
	 * The action is chosen from likeView's tag: a non-null tag other than "N" means already
	 * favored and requests cancellation, while anything else requests adding.
	 */
	public void toggleFavor() {
		Logger2.logInfo("NewPagerActivity", docId + "like" + getNanduApplication().getSavedToken()+" isLikeing="+isLiking);
		// Without a document id there is nothing to favor, so a not-loaded toast is shown instead.
		if (docId == null) {
			showToast(R.string.activity_not_load);
			return;
		}
		// isLiking blocks repeat taps until setLikeState or a failure branch clears it.
		if (!isLiking) {
			try {
				isLiking = true;
				String url = null;
				if (likeView.getTag() != null && !((String) likeView.getTag()).equals("N")) {
					url = "https://api.newsapp.example/friends.php?m=Favor&a=cancel";
				} else {
					url = "https://api.newsapp.example/friends.php?m=Favor&a=post";
				}
	
				RequestParams params = new RequestParams();
				if (getNanduApplication() != null) {
					params.put("token", getNanduApplication().getSavedToken());
				} else {
					params.put("token", "");
				}
				params.put("docid", docId);
				if(imageUrl != null)
					params.put("title_img", imageUrl);
				// The title image is sent only when known, and the document type is always "0".
				params.put("deviceid", DeviceIdProvider.getDeviceId(context));
				params.put("title", title);
				params.put("doctype", "0");
	
				Logger2.logInfo("NewPagerActivity", url + "&" + params.toString());
	
				NanduClient.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (isFinishing()) return ;
						try {
							String content = new String(responseBody, "UTF-8");
							Logger2.logInfo("NewPagerActivity", "content:" + content);
					
							RespBean respBean = RespBean.getBean(content);
							// The tag is read again when the response arrives, and it still
							// reflects the state from before the request, since only setLikeState
							// changes it.
							if (likeView.getTag() != null && !((String) likeView.getTag()).equals("N")) {
								if (respBean != null && respBean.errcode == 0) {
									setLikeState(false);
									showToast(R.string.str_del_fav_success);
									// The same FavorEvent(docId, 2) is posted after both adding
									// and cancelling.
									EventBus.getDefault().post(new FavorEvent(docId, 2));
								} else {
									showToast(R.string.str_del_fav_failure);
									isLiking = false;
								}
							} else {
								if (respBean != null && respBean.errcode == 0) {
									setLikeState(true);
									showToast(R.string.str_fav_success);
									EventBus.getDefault().post(new FavorEvent(docId, 2));
								} else {
									showToast(R.string.str_fav_failure);
									isLiking = false;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
					
							isLiking = false;
						}
				
					}
			
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (isFinishing()) return ;
						showToast(R.string.network_error);
						closeProgressDialog();
						isLiking = false;
					}
			
					@Override
					public void onFinish() {
						super.onFinish();
						 if (isFinishing()) return ;
						closeProgressDialog();
					}
				});
			
			} catch (Exception e) {
				e.printStackTrace();
				closeProgressDialog();
				isLiking = false;
			}
		}
	}
	
	/**
	 * 随着收藏和取消收藏动态的变化
	 * 
	 * @param isLikeStatus 是否已收藏
	 */
	private synchronized void setLikeState(boolean isLikeStatus) {
		// AppConstants.recentSearches holds the document ids treated as favored here. A non-blank
		// id is added only if absent, so it is never duplicated.
		if (isLikeStatus) {
			if (AppConstants.recentSearches != null
					&& !AppConstants.recentSearches.contains(docId)
					&& !isBlank(docId)) {
				AppConstants.recentSearches.add(docId);
			}
			Logger2.logInfo("NewsFragment", "setLikePic isLikeing="+isLiking);
			likeView.setImageResource(R.drawable.icon60_star_on);
			likeView.setTag("Y");
		} else {

			if (AppConstants.recentSearches != null
					&& AppConstants.recentSearches.contains(docId)
					&& !isBlank(docId)) {
				// The iterator removes every matching entry, so duplicates left by other code are
				// cleared too.
				Iterator<String> iterator = AppConstants.recentSearches.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().equals(docId)) {
						iterator.remove();
					}
				}
			}
			Logger2.logInfo("NewsFragment", "setLikePic isLikeing="+isLiking);
			likeView.setTag("N");
			likeView.setImageResource(R.drawable.icon60_star);
			
		}
		// Reset here because successful responses do not clear isLiking anywhere else.
		isLiking = false;
		
	}
	
	

	/**
	 * Opens the large-photo viewer at index start, passing the document id, summary, source "news"
	 * and doctype 1.
	 */
	private void openPhotoPreview(String[] results, int start) {
		Intent intent = new Intent(context, PhotoLargeActivity.class);
		Logger2.logInfo("NewsFragment",  "idx="+start+" docid="+docId+" info="+summary);
		intent.putExtra("list", results);
		intent.putExtra("idx", start);
		intent.putExtra("docid", docId);
		intent.putExtra("info", summary);
		intent.putExtra("src", "news");
		intent.putExtra("doctype", 1);
		startActivity(intent);
	}
	
	/**
	 * An empty comment is ignored silently. Otherwise the dialog, text and edit text are saved,
	 * and the user is sent to login (code 9101) or the comment is posted.
	 */
	private void showReplyDialog() {
		if (replyDialog == null) {
			replyDialog = new ReplyDialog();
			replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {
				
				@Override
				public void onPublished(View clickView, DialogFragment dialogFragment, EditText editText) {
					String comment = editText.getText().toString();
					if (!StringUtils.isEmpty(comment)) {
						replyFragment = dialogFragment;
						replyContent = comment;
						replyEditText = editText;
						if(!getNanduApplication().isLoggedIn()){// 未登录时跳转到登录界面, 已登录则发表评论
							startLoginActivity(9101);
						} else {
							postComment(dialogFragment, comment, editText);
						}
					}
				}
			});
		}
		if (!replyDialog.isAdded() && !replyDialog.isVisible()
				&& !replyDialog.isRemoving()) {
			replyDialog.show(getSupportFragmentManager(), "NewsFragment");
		}
	}
	
	/**
	 * Set while a comment post is running. It is cleared in onSuccess and onFailure unless the
	 * activity is finishing.
	 */
	private boolean isReplying = false; // 防止快速点击

	/**
	 * Rejects a second post while one is running, with a submitting toast, and rejects blank text.
	 */
	public void postComment(final DialogFragment dialogFragment, final String comment, final EditText commentsEditText) {
		if (isReplying) {
			showToast(R.string.str_submiting);
			return;
		}
		if (isBlank(comment)) {
			showToast(R.string.str_reply_null);
			return;
		}
		isReplying = true; 
		RequestParams requestParams = new RequestParams();
		if (getNanduApplication() != null) {
			requestParams.put("token", getNanduApplication().getSavedToken());
		} else {
			requestParams.put("token", "");
		}
		
		requestParams.put("comment", comment);
		requestParams.put("docid", docId);

		Logger2.logInfo("NewsFragment", "params:"+ requestParams.toString());
		NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=post", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				if (isFinishing()) return;
				closeProgressDialog();
				showToast(R.string.network_error);
				isReplying = false; 
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				if (isFinishing()) return;
				// The dialog closes and isReplying clears on any HTTP success, before the body is
				// parsed.
				dialogFragment.dismissAllowingStateLoss();
				closeProgressDialog();
				isReplying = false; 
				// A decoding error leaves content as "", which is then parsed like any other body.
				String content = "";
				try {
					content = new String(responseBody, "utf-8");
				} catch (Exception e) {
				}
				Logger2.logInfo("NewsFragment", "NewsFragment:" + content);
				SimpleRequestStatus reply = SimpleRequestStatus.getBean(content);
				// A response that cannot be parsed shows a network error toast.
				if (reply == null) {
					showToast(R.string.network_error);
					return;
				}
				if(reply.errcode == 0){
					commentsEditText.setText("");
					showToast(reply.errmsg);
					// Only a successful post clears the input and broadcasts the new comment count
					// for this document.
					notifyCommentCount();
				}else{
					showToast(reply.errmsg);
				}
			}
		});
	}
	
	/**
	 * Broadcasts "action_broad_cast_comment_count" with this docid so listeners can refresh their
	 * count. Nothing is sent once the activity is finishing.
	 */
	protected void notifyCommentCount() {
		if (isFinishing()) return;
		Intent intent = new Intent();
		intent.putExtra("docid", docId);
		intent.setAction("action_broad_cast_comment_count");
		sendBroadcast(intent);
	}
	
	/**
	 *  关注,取消关注
	 * @param type '0 关注 1 取消关注
	 * @param uid 用户id
	 */
	private void toggleFollow(final int type, final String uid) {
		// Login is checked first, so a logged-out user is sent to login (code 9102) even when uid
		// is null or a request is running.
		if (!getNanduApplication().isLoggedIn()) {
			startLoginActivity(9102);
			return;
		}
		if(isFollowing || uid==null) {
			return;
		}
		RequestParams params = new RequestParams();
		if (getNanduApplication() != null) {
			params.put("token", getNanduApplication().getSavedToken());
		} else {
			params.put("token", "");
		}
		params.put("uid", uid);
		
		isFollowing = true;
		String url =null;
		// type 0 follows, and any other value unfollows.
		if (type == 0) {
			url = "https://api.newsapp.example/friends.php?m=Zone&a=follow";
		}else{
			url = "https://api.newsapp.example/friends.php?m=Zone&a=unfollow";
		}
		Logger2.logInfo("NewsFragment", url+"&"+params.toString());
		
		NanduClient.post(url, params, new AsyncHttpResponseHandler() {

			// isFollowing is cleared here, after success or failure, unless the activity is
			// finishing.
			@Override
			public void onFinish() {
				super.onFinish();
				if(isFinishing()) return ;
				closeProgressDialog();
				isFollowing = false;
			}
			
			@Override
			public void  onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isFinishing()) return;
				showToast(R.string.network_error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (isFinishing()) return;

				String content = "";
				try {
                    content = new String(responseBody, "UTF-8");
				} catch (Exception e) {
				}
				Logger2.logInfo("NewsFragment", "login content = " + content);
				RespBean respBean = RespBean.getBean(content);
				if (respBean == null) {
					showToast(R.string.str_login_failure);
				} else {
					if (respBean.errcode != 0) {
						showToast(respBean.errmsg);
					} else {

						Logger2.logInfo("NewsFragment", followed+"----"+ respBean.errmsg);
						showToast(respBean.errmsg);
						// Example: followed 1 becomes 0 and 0 becomes 1. The flip ignores type and
						// the server's message.
						if (followed == 1) {
							followed = 0;
						}else if (followed == 0) {
							followed = 1;
						}
						// Both FavorEvent(uid, 1) and a follow-changed FollowEvent are posted for
						// the user.
						EventBus.getDefault().post(new FavorEvent(uid, 1));
						EventBus.getDefault().post(new FollowEvent(FollowEvent.TYPE_FOLLOW_CHANGED, uid));
					}
				}

			}
		});
	}
	
}
