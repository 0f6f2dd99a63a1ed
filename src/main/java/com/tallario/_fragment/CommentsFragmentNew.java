/*
 * Shows one document's comments as a paged list with likes, and hosts two dialogs: one posts a
 * reply comment, the other sends text or image messages to a live chat. buildRequestParams and
 * buildMoreRequestParams supply the first-page and next-page parameters; onDataRefreshed replaces
 * the list, appendPage extends it, and bindCommentItem binds each row. A chat send runs sendChat,
 * then compression and uploadImage for each selected image, then dispatchChat and sendLiveMessage.
 * These steps share sendActive, sending, pendingImages and imageUrls, which resetSendState clears.
 * Both send paths read newsContent, which comes from the arguments or a NewsContentEvent, and cast
 * the host activity to NewsActivityNew.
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
import com.tallario._activity.NewsActivityNew;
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

public class CommentsFragmentNew extends NormalRecyclerviewFragment {

    /**
     * Action of the broadcast sent once per uploaded chat image, carrying the local source path as
     * "src" and the server URL as "url".
     */
    public static final String ACTION_COMMENTS_IMAGE = "action_broad_cast_comments_imge";

    /**
     * Request code for the login screen opened by loadFromInternet; onActivityResult opens
     * PostActivity when that login returns result 6000.
     */
    public static final int REQUEST_LOGIN = 9101;

    /**
     * Request code used when launching ImagesSelectorActivity from the chat dialog.
     */
    private static final int REQUEST_SELECT_IMAGE = 0x0100;

    /**
     * Comment list currently shown; replaced on refresh, grown by appendPage, and read by
     * getItem2, getDataCount and the like handler.
     */
    private CommentsBean comments = null;
    private String docId = "";
    protected int page = 1;
    private ZhiboDialog zhiboDialog;
    /**
     * Supplies the docid for replies and the flagid sent as zid for chat messages; set from the
     * "bean" argument and replaced by every NewsContentEvent. Both send paths dereference it, so
     * it must be set before a send.
     */
    private NewsContentBean newsContent;
    /**
     * Dialog and input of the last chat publish, kept so uploadImage can hand them to dispatchChat
     * once every image URL has arrived.
     */
    public DialogFragment zhiboFragment;
    public EditText zhiboInput;
    private int replyNeed;
    private ReplyDialog replyDialog;
    /**
     * Reply dialog, text and input kept from the last non-empty publish, including when the user
     * was sent to log in first.
     */
    public DialogFragment replyFragment;
    public String replyText;
    public EditText replyInput;

    @Override
    ContentBean parseBean(byte[] responseBody) {
        String content = "";
        CommentsBean commentsBean = null;
        try {
            content = new String(responseBody, "utf-8");
            commentsBean = CommentsBean.getBean(content);
        } catch (Exception e) {
            // Reached when decoding or parsing throws; content is still empty if the UTF-8 decode
            // itself failed, and the method then returns null.
            Logger2.logInfo("CommentsFragment", "content = " + content);
        }
        return commentsBean;
    }

    /**
     * Stores docid and replyneed for onCreate; no "bean" argument is set here, so newsContent
     * stays null until a NewsContentEvent arrives.
     */
    public static CommentsFragmentNew newInstance(String docid, String topicid, int replyneed) {
        CommentsFragmentNew f = new CommentsFragmentNew();
        Bundle args = new Bundle();

        args.putString("docid", docid);
        args.putInt("replyneed", replyneed);
        f.setArguments(args);
        return f;
    }

    /**
     * Set while a reply post is in flight so a second publish only shows a toast; cleared in both
     * response callbacks when the activity is not finishing.
     */
    private boolean submitting = false;
    private LinearLayout selectedPicLayout;
    /**
     * Local paths of the images in the chat message being sent; the message goes out only when
     * imageUrls holds as many entries.
     */
    private final ArrayList<String> pendingImages = new ArrayList<String>();
    /**
     * Server URLs returned by successful uploads, in the order the uploads complete.
     */
    private final ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Turned false by the first failed compression or upload, after which later compression and
     * upload callbacks stop instead of sending; resetSendState turns it back on.
     */
    private boolean sendActive = true;
    private boolean sending = false;

    /**
     * Passed to the image selector as its initial selection.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();

    protected void initViews4(View view) {
        Logger2.logInfo("CommentsFragment", "onActionbarLeftClick:comment");

    }

    public static CommentsFragmentNew newInstance(NewsContentBean newsContent, String docid, int replyneed) {
        CommentsFragmentNew f = new CommentsFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("bean", newsContent);
        args.putString("docid", docid);
        args.putInt("replyneed", replyneed);
        f.setArguments(args);
        return f;
    }



    @Override
    protected void requestInternetData() {
        // Reset before the base request so a refresh starts the page count over.
        page = 1;
        super.requestInternetData();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers this on the main thread, so the swap of newsContent happens on the same
     * thread as the UI callbacks that read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsContentEvent event) {
        Logger2.logInfo("CommentsFragment", "initBeanData=    CommentsFragmentEvent==================");
        newsContent = event.bean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            docId = getArguments().getString("docid");
            replyNeed = getArguments().getInt("replyneed");
            newsContent = (NewsContentBean) getArguments().getSerializable("bean");
        }
        // followedIds is read by bindCommentItem and written by praiseComment, so it must exist
        // before any row binds or any like succeeds.
        if (AppConstants.followedIds == null) {
            AppConstants.followedIds = new ArrayList<String>();
        }
        Logger2.logInfo("CommentsFragment", "onCreate docid=" + docId + " replyneed=" + replyNeed);
        // Lets onEventMainThread receive NewsContentEvent; unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Sends a like for the comment whose id arrives as position, while mPosition is the adapter
     * row. On success the id joins AppConstants.followedIds and only that row is redrawn, which
     * switches its icon to the liked image. Failures are ignored, so the icon stays unliked.
     * Nothing is sent when isAddActivity() is false.
     */
    private void praiseComment(String position, final int mPosition) {

        if (isAddActivity()) {
            final RequestParams params = new RequestParams();
            params.put("id", position);
            params.put("docid", docId);
            // Without the application object an empty token is sent rather than skipping the
            // request; the other requests here follow the same pattern.
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getSavedToken());
            } else {
                params.put("token", "");
            }
            params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
            NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=praise", params,
                    new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    Logger2.logInfo("CommentsFragment", "content = " + content);
                    AppConstants.followedIds.add(position);

                    notifyRangeChanged(mPosition, 1);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Counts the entries of oldBeans (the freshly loaded list, as onDataRefreshed calls it) that
     * come before the first entry whose comment equals the first comment of beins (the list shown
     * before). Example: fresh comments [C, B, A] with previous first A give 2, and with no match
     * the whole fresh size comes back. An empty or missing previous list yields the fresh size; an
     * empty or missing fresh list yields 0.
     */
    private int findInsertPosition(CommentsBean oldBeans, CommentsBean beins) {

        int position = 0;
        if (beins == null || beins.data == null || beins.data.size() == 0) {
            position = oldBeans == null || oldBeans.data == null ? 0 : oldBeans.data.size();
            return position;
        }

        if (oldBeans == null || oldBeans.data == null || oldBeans.data.size() == 0) {
            return position;
        }

        // Stops before the first comment that matches the newest known one
        for (int i = 0; i < oldBeans.data.size()
                && !oldBeans.data.get(i).comment.equals(beins.data.get(0).comment); i++) {
            position = i + 1;
        }

        return position;

    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        int insertindex = 0;
        // Must run before comments is replaced, because comments still holds the previous list
        // here; cache loads skip it and pass 0 to showUpdateTip.
        if (fromNetwork)
            insertindex = findInsertPosition((CommentsBean) bean, comments);
        comments = (CommentsBean) bean;
        // A successful response with no comments hides both list layouts and shows followEntryView
        // instead; any other result hides followEntryView.
        if (comments != null && "ok".equals(comments.errmsg) && comments.data.size() == 0) {
            errorRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            if (followEntryView != null) {
                followEntryView.setVisibility(View.VISIBLE);
            }
        } else {
            if (followEntryView != null) {
                followEntryView.setVisibility(View.GONE);
            }
        }
        super.onDataRefreshed(bean, fromNetwork);
        // A null bean, as parseBean returns on failure, disables load-more.
        if (bean != null) {
            setLoadMoreEnabled(true);
        } else {
            setLoadMoreEnabled(false);
        }
        showUpdateTip(insertindex, fromNetwork);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Starts the first load right after the base views exist.
        autoLoadData();
    }

    @Override
    void bindData(Object item, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        // Every row has view type 150, so each one goes through bindCommentItem.
        Object item = getItem2(position);
        bindCommentItem(getItemViewType(position), holder, item, position);
    }

    /**
     * Opens login for a result under REQUEST_LOGIN; onActivityResult follows a 6000 result by
     * opening PostActivity.
     */
    private void loadFromInternet() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }

    /**
     * Creates the chat dialog once and reuses it. Its listener keeps the dialog, input and picture
     * layout in fields, because the upload callbacks finish the send later without them.
     */
    private void retryRefresh() {
        if (zhiboDialog == null) {
            zhiboDialog = new ZhiboDialog();
            zhiboDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {

                @Override
                public void onPublished(View rootView, final DialogFragment zhiboDialog, final EditText zhiboText) {
                    zhiboFragment = zhiboDialog;
                    zhiboInput = zhiboText;

                    // Type 9222 marks a chat publish for the login screen; the dialog and input
                    // stay stored in the fields.
                    if (!getNanduApplication().isLoggedIn()) {
                        startLoginWithType(9222);
                    } else {
                        sendChat(zhiboDialog, zhiboText);
                    }

                }

                @Override
                public void onChoosePic(View v, DialogFragment zhiboDialog, LinearLayout selectPicLayout) {
                    selectedPicLayout = selectPicLayout;

                    // sendChat takes the images to send from SelectedImages.paths.
                    Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                    // max number of images to be selected
                    intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
                    // min size of image which will be shown;to filter tiny
                    // images
                    intent.putExtra("selector_min_image_size", 100000);
                    // show camera or not
                    intent.putExtra("selector_show_camera", true);
                    // pass current selected images as the initial value
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectedImages);
                    // start the selector
                    startActivityForResult(intent, REQUEST_SELECT_IMAGE);

                }

                @Override
                public void onCancle(View v, DialogFragment zhiboDialog, LinearLayout selectPicLayout) {
                    // Cancelling hides the picture strip and drops every selection, both the local
                    // list and SelectedImages.paths.
                    selectPicLayout.setVisibility(View.GONE);
                    clearSelectedImages();

                }
            });
        }

        // Show only when the dialog is not attached yet
        if (!zhiboDialog.isAdded() && !zhiboDialog.isVisible() && !zhiboDialog.isRemoving()) {
            zhiboDialog.show(getChildFragmentManager(), "CommentsFragment");
        }
    }

    /**
     * Creates the reply dialog once. A publish with empty text is ignored; otherwise the text goes
     * out through sendReply, or stays in replyText while login with type 9202 runs.
     */
    private void showReplyDialog() {
        if (replyDialog == null) {
            replyDialog = new ReplyDialog();

            replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {

                @Override
                public void onPublished(View v, DialogFragment replyDialog, EditText replay) {
                    String replyContent = replay.getText().toString();
                    if (!StringUtils.isEmpty(replyContent)) {
                        replyFragment = replyDialog;
                        replyText = replyContent;
                        replyInput = replay;
                        if (!getNanduApplication().isLoggedIn()) {
                            startLoginWithType(9202);
                        } else {
                            sendReply(replyDialog, replyContent, replay);
                        }

                    }
                }
            });
        }
        // Show only when the dialog is not attached yet
        if (!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()) {
            replyDialog.show(getChildFragmentManager(), "CommentsFragment");
        }
    }

    /**
     * Posts a reply comment for newsContent.data.docid. The submitting flag blocks a second post
     * until a response arrives, and empty text only shows a toast. Both callbacks cast the host to
     * NewsActivityNew, so that is the required host.
     */
    public void sendReply(final DialogFragment replyDialog, final String txt, final EditText replay) {

        if (submitting) {
            showToast(R.string.str_submiting);
        } else {
            if (!isEmpty(txt)) {
                submitting = true;
                final RequestParams params = new RequestParams();
                if (getNanduApplication() != null) {
                    params.put("token", getNanduApplication().getSavedToken());
                } else {
                    params.put("token", "");
                }
                params.put("comment", txt);
                params.put("docid", newsContent.data.docid);
                Logger2.logInfo("CommentsFragment", "params: docid=" + newsContent.data.docid);
                NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=post", params,
                        new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!getActivity().isFinishing()) {

                            replyDialog.dismissAllowingStateLoss();
                            ((NewsActivityNew) getActivity()).closeProgressDialog();
                            submitting = false;
                            String content = "";
                            try {
                                content = new String(responseBody, "utf-8");
                            } catch (Exception e) {
                            }
                            Logger2.logInfo("CommentsFragment", "CommentsFragment:" + content);

                            // A body that does not parse yields null and is treated like a network
                            // error.
                            SimpleRequestStatus request_status = SimpleRequestStatus.getBean(content);
                            if (request_status == null) {
                                showToast(R.string.network_error);
                                return;
                            }

                            // errcode 0 clears the input and broadcasts the new comment count; the
                            // server's errmsg is shown in either case.
                            if (request_status.errcode == 0) { // 上传成功
                                replay.setText("");
                                showToast(request_status.errmsg);
                                initRecyclerView();
                            } else {
                                showToast(request_status.errmsg);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        if (!getActivity().isFinishing()) {
                            ((NewsActivityNew) getActivity()).closeProgressDialog();
                            showToast(R.string.network_error);
                            submitting = false;
                        }

                    }
                });
            } else {
                showToast(R.string.str_reply_null);
            }
        }
    }

    /**
     * Broadcasts action_broad_cast_comment_count with the current docid; the list itself is not
     * reloaded here.
     */
    protected void initRecyclerView() {

        if (!getActivity().isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("docid", this.newsContent.data.docid);
            intent.setAction("action_broad_cast_comment_count");
            getActivity().sendBroadcast(intent);
        }

    }



    /**
     * Drops the selection both here and in the shared SelectedImages.paths, then resets the send
     * state, so the next sendChat starts with no images.
     */
    private void clearSelectedImages() {
        selectedImages.clear();
        SelectedImages.paths.clear();
        resetSendState();
    }

    /**
     * Puts every flag and list of a chat send back to its start: active, not sending, no pending
     * images, no uploaded URLs.
     */
    private void resetSendState() {
        sendActive = true;
        sending = false;
        if (pendingImages != null) {
            pendingImages.clear();
        }
        if (imageUrls != null) {
            imageUrls.clear();
        }

    }

    /**
     * Sends a chat message made of the text and any images in SelectedImages.paths. With images,
     * each one is compressed, each compressed result goes to uploadImage, and dispatchChat runs
     * only after all uploads succeed. Without images, dispatchChat runs at once. The progress
     * dialog opened here is closed by the first failure or by sendLiveMessage's onFinish.
     */
    public void sendChat(final DialogFragment zhiboDialog, final EditText zhiboEditText) {
        // Clears the flags and lists of any earlier send, so URLs left from a failed send cannot
        // count toward this one.
        resetSendState();
        if (!sending) {
            hideKeyboard(zhiboEditText);
            ((NewsActivityNew) getActivity()).showProgressDialog(R.string.str_send_ing);
            sending = true;
            if (SelectedImages.paths.size() != 0) {

                ImgCompressor compressor = ImgCompressor.getInstance(getActivity())
                        .setCompressListener(new ImgCompressor.CompressListener() {
                    @Override
                    public void onCompressStart() {
                        Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressStart");
                    }

                    @Override
                    public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
                        if (!sendActive) {
                            sending = false;
                            return;
                        }
                        // A null result or status 1 counts as a failed compression; sendActive
                        // goes false so the remaining callbacks and uploads stop.
                        if (imageOutPath == null || imageOutPath.getStatus() == 1) {
                            ((NewsActivityNew) getActivity()).closeProgressDialog();
                            sendActive = false;
                            sending = false;
                            Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressEnd error:"
                                    + imageOutPath + " imageOutPath.getStatus()="
                                    + (imageOutPath == null ? null : imageOutPath.getStatus()));
                            showToast("压缩图片异常");
                        } else {
                            Logger2.logInfo("CommentsFragment", "onActionbarRightClick:onCompressEnd");
                            uploadImage(imageOutPath);
                        }
                    }
                });
                // Copy of the selection whose size is the target uploadImage compares imageUrls
                // against.
                pendingImages.addAll(SelectedImages.paths);
                for (int index = 0; index < pendingImages.size(); index++) {
                    // Checked before each compress, so a failure already reported stops the
                    // remaining images.
                    if (!sendActive) {
                        ((NewsActivityNew) getActivity()).closeProgressDialog();
                        Logger2.logInfo("CommentsFragment", "onActionbarRightClick:Compress ERROR");
                        return;
                    }
                    compressor.compress(pendingImages.get(index));
                }

            } else {
                dispatchChat(zhiboDialog, zhiboEditText);
            }

        }
    }

    /**
     * Returns without sending when there is neither an uploaded image nor text. imageUrls is
     * joined into one comma-separated string; with no uploads that string is empty, which
     * sendLiveMessage treats as a text-only message.
     */
    private void dispatchChat(final DialogFragment zhiboDialog, final EditText zhiboEditText) {

        String chatContent = zhiboEditText.getText().toString();
        if ((imageUrls == null || imageUrls.size() == 0) && StringUtils.isEmpty(chatContent)) {
            return;
        }
        if (imageUrls == null) {
            sendLiveMessage(zhiboDialog, null, chatContent, zhiboEditText);
        } else {
            sendLiveMessage(zhiboDialog, joinImagePaths(imageUrls), chatContent, zhiboEditText);
        }
    }

    /**
     * Posts to the live chat given by newsContent.data.flagid. A non-empty imageUrl makes an image
     * message with the text as its description; otherwise the message is text only. On errcode 0
     * the input is cleared and the picture strip hidden, and any parsed response shows its errmsg
     * in an alert.
     */
    private void sendLiveMessage(final DialogFragment zhiboDialog, final String imageUrl, final String chatContent,
                                 final EditText zhiboEditText) {

        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        params.put("zid", newsContent.data.flagid);

        Logger2.logInfo("CommentsFragment", "imageUrl:" + imageUrl + "    text:" + chatContent);

        if (imageUrl != null && !imageUrl.equals("")) {
            params.put("msgtype", "image");
            params.put("imgurl", imageUrl);
            params.put("imgdesc", chatContent);
        } else if (chatContent != null) {
            params.put("msgtype", "text");
            params.put("text", chatContent);
        }
        Logger2.logInfo("CommentsFragment", "url:https://api.newsapp.example/msg.php?m=LiveChat&a=send");
        NanduClient.post("https://api.newsapp.example/msg.php?m=LiveChat&a=send", params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!getActivity().isFinishing()) {
                    try {

                        zhiboDialog.dismissAllowingStateLoss();
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("CommentsFragment", "content:" + content);
                        MessageBean request_status = MessageBean.getBean(content);
                        if (request_status != null) {
                            if (request_status.errcode == 0) { // 上传成功
                                zhiboEditText.setText("");
                                if (selectedPicLayout != null) {
                                    selectedPicLayout.setVisibility(View.GONE);
                                }
                            }
                            showAlert(request_status.errmsg, new DialogInterface.OnClickListener() {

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

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!getActivity().isFinishing()) {
                    showToast(R.string.network_error);
                }

            }

            // onFinish follows both success and failure, so the selection and send state are reset
            // and the progress dialog closed in either case.
            @Override
            public void onFinish() {
                super.onFinish();
                if (!getActivity().isFinishing()) {
                    clearSelectedImages();
                    ((NewsActivityNew) getActivity()).closeProgressDialog();
                }
            }
        });
    }

    /**
     * Shows msg with a single OK button bound to okClickLisener, themed with AlertDialogCustom
     * over the fragment's context.
     */
    private void showAlert(String msg, DialogInterface.OnClickListener okClickLisener,
                           DialogInterface.OnClickListener cancelClickLisener) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setMessage(msg)
                .setPositiveButton(R.string.string_nd_ok, okClickLisener).create().show();
    }

    /**
     * Joins with commas and no trailing separator: ["u1", "u2", "u3"] gives "u1,u2,u3", a single
     * entry gives itself, and an empty list gives an empty string.
     */
    public String joinImagePaths(List<String> paths) {
        StringBuffer noImg = new StringBuffer();
        for (int i = 0; i < paths.size(); i++) {
            noImg.append(paths.get(i).toString());
            if (i < paths.size() - 1) {
                noImg.append(",");
            }
        }
        return noImg.toString();
    }

    /**
     * Uploads one compressed image as the multipart field "name". Each success adds the returned
     * URL to imageUrls; when the count equals pendingImages, the stored chat dialog and input go
     * to dispatchChat. A rejected upload, an exception while handling the response, or a network
     * failure sets sendActive false and closes the progress dialog, so the message is not sent.
     */
    private void uploadImage(final ImgCompressor.CompressResult imageOut) {
        if (!sendActive) {
            Logger2.logInfo("CommentsFragment", "onActionbarRightClick:StartSend ERROR");
            return;
        }

        RequestParams params = new RequestParams();
        NanDuApplication app = (NanDuApplication) getActivity().getApplication();

        File image_path = null;
        try {
            image_path = new File(imageOut.getOutputPath());
            if (image_path.exists()) {
                Logger2.logInfo("CommentsFragment", image_path.getAbsolutePath());
            }
            // RequestParams.put with a File throws FileNotFoundException for a missing file; that
            // is caught, and the post still goes out without the image and without the token.
            params.put("name", image_path); // 请求的名字都是name
            // Only a logged-in user adds a token here, and it comes from getUserToken rather than
            // the getSavedToken used by the other requests.
            if (app.isLoggedIn()) {
                params.put("token", app.getUserToken());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        NanduClient.post("https://api.newsapp.example/msg.php?m=UploadRes&a=pic", params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!getActivity().isFinishing()) {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("CommentsFragment", "login content = " + content);
                        SendPicBean avatar = SendPicBean.getBean(content);
                        if (avatar != null) {
                            if (avatar.errcode == 0 && sendActive) {
                                broadcastImage(imageOut.getSourcePath(), avatar.data.imgurl);
                                imageUrls.add(avatar.data.imgurl);
                                // With three pending images, the third URL to arrive triggers the
                                // send.
                                if (imageUrls.size() == pendingImages.size()) {
                                    dispatchChat(zhiboFragment, zhiboInput);
                                }

                            } else {
                                sendActive = false;
                                ((NewsActivityNew) getActivity()).closeProgressDialog();
                                showToast("上传失败");
                            }
                        }
                    } catch (Exception e) {
                        sendActive = false;
                        ((NewsActivityNew) getActivity()).closeProgressDialog();
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!getActivity().isFinishing()) {
                    ((NewsActivityNew) getActivity()).closeProgressDialog();
                    sendActive = false;
                    sending = false;
                    showToast("上传失败");
                    Logger2.logInfo("CommentsFragment", "onActionbarRightClick:Send ERROR");
                }
            }

            @Override
            public void onFinish() {
                if (!getActivity().isFinishing()) {
                    super.onFinish();
                }
            }
        });
    }

    /**
     * Announces the mapping from a local image to its uploaded URL through ACTION_COMMENTS_IMAGE;
     * nothing is sent once the activity is finishing.
     */
    private void broadcastImage(String originalImage, String netWorkImage) {
        if (!getActivity().isFinishing()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_COMMENTS_IMAGE);
            intent.putExtra("url", netWorkImage);
            intent.putExtra("src", originalImage);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    boolean hasContent() {
        // True only with more than five comments: five gives false, six gives true.
        return this.comments != null && this.comments.data != null && this.comments.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return 10;
    }

    @Override
    int getItemViewType(int position) {
        // A single view type for every row; bindCommentItem relies on this when it casts each
        // holder to ReplyViewHolder.
        return 150;
    }

    /**
     * Unlike loadFromInternet, this starts login without a request code and passes the caller's
     * type (9222 for chat, 9202 for reply) as newspager_type.
     */
    private void startLoginWithType(int type) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("newspager_type", type);
        startActivity(intent);
        showToast(R.string.str_not_login);
    }

    private static final int REQUEST_POST = 0;

    /**
     * topicId travels as the "name" extra; the only caller here passes null.
     */
    private void openPostActivity(String topicId) {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("name", topicId);
        startActivityForResult(intent, REQUEST_POST);
    }
    
    




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result 2213 reloads the list whatever the request code, unless a load is already
        // running; the login request is checked only when that branch is not taken.
        if ((resultCode == 2213) && !isLoading) {
            autoLoadData();
        } else if (requestCode == REQUEST_LOGIN) {

            Logger2.logInfo("CommentsFragment", "REQUEST_ACTIVITY_LOGIN");

            if (resultCode == 6000) {
                openPostActivity(null);
            }
        }

    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Comment&a=latest";
    }

    @Override
    protected String getPageKey() {
        // Same URL as getPageName.
        return "https://api.newsapp.example/friends.php?m=Comment&a=latest";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        params.put("docid", docId);
        // The first page is always 1; later pages come from buildMoreRequestParams.
        params.put("page", 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }

        return params;
    }

    /**
     * The next page is asked for, so the first load-more requests page 2; appendPage advances page
     * once that page is appended. requestInternetData puts page back to 1, so a refresh restarts
     * the count.
     */
    @Override
    protected RequestParams buildMoreRequestParams(RequestParams params) {
        params.put("docid", docId);
        params.put("page", CommentsFragmentNew.this.page + 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }

        return params;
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
    protected int getRequestType() {
        return 21;
    }

    /**
     * Binds one comment row: name, text, avatar, time, like count and like icon. The count is
     * hidden when praise_num is null, empty, "0" or the string "null". The icon shows liked when
     * the id is non-empty and already in AppConstants.followedIds. viewType is not read.
     */
    private void bindCommentItem(int viewType, final BaseViewHolder holder, Object item, final int position) {
        final CommentsBean.DataEntity entry = (CommentsBean.DataEntity) item;
        ReplyViewHolder replyview = (ReplyViewHolder) holder;

        replyview.nameView.setText(entry.username);

        String good = entry.praise_num;

        if (good == null || good.length() == 0 || good.equals("0") || good.equals("null")) {
            replyview.replyCount.setVisibility(View.GONE);
        } else {
            replyview.replyCount.setVisibility(View.VISIBLE);
            replyview.replyCount.setText(good);
        }

        replyview.titleView.setText(entry.comment);
        imageLoader.displayImage(entry.avatar, replyview.headPic, avatarOptions);
        replyview.timeView.setText(entry.ctime);

        if (AppConstants.followedIds.contains(entry.id) && !isEmpty(entry.id)) {
            replyview.dingIcon.setImageResource(R.drawable.dianzan_big_s);
        } else {
            replyview.dingIcon.setImageResource(R.drawable.icon36_like);
        }

        replyview.dingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { // 这里只有点赞没有取消点赞

                // An empty id always allows a like, while an id already liked blocks repeats.
                if (!AppConstants.followedIds.contains(entry.id) || isEmpty(entry.id)) {

                    if (NetworkInfo2.isConnected(getNanduApplication())) {

                        // The count is raised locally before the request is sent; a non-numeric
                        // praise_num such as "null" is left unchanged, and the request still goes
                        // out.
                        try {
                            int g = Integer.parseInt(entry.praise_num);
                            g = g + 1;
                            entry.praise_num = String.valueOf(g);
                            comments.data.set(position, entry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        praiseComment(entry.id, position);
                    } else {
                        showToast(R.string.network_error);
                    }

                    // This toast appears whether or not the network was available.
                    Toast.makeText(getActivity(), "点赞", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    Object getItem2(int position) {
        // position must be below getDataCount(); with no data, null is returned.
        return this.comments != null && comments.data != null ? comments.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        return this.comments != null && comments.data != null ? comments.data.size() : 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comments_new;
    }

    @Override
    protected boolean appendPage(ContentBean incomingData, int bannerindex) {
        try {

            CommentsBean oldData = (CommentsBean) cachedBean;
            // This local shadows the field, which is why the assignments below use this.comments.
            CommentsBean comments = (CommentsBean) incomingData;
            if (oldData != null && oldData.data != null && comments != null
                    && StringUtils.sizeOf(comments.data) > 0) {
                synchronized (this) {
                    oldData.data.addAll(comments.data);
                    page++;
                    this.comments = oldData;
                    notifyDataChanged();
                    return true;
                }
            } else {
                this.comments = oldData;
                notifyDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
