/*
 * Lets the user write a comment on one document and post it to the comment endpoint, with the user
 * token and the document id taken from the launching intent. onCreate reads the intent extras.
 * initViews may pre-fill a reply prefix. The right action-bar button calls submitComment. The
 * submitting flag blocks repeat sends until one of the response callbacks clears it. When the
 * server accepts the comment, the activity sets RESULT_COMMENT_POSTED, broadcasts the document id
 * for comment-count listeners and finishes. Analytics page tracking starts in onResume and ends in
 * onPause.
 */
package com.tallario._activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

public class PostActivity extends BaseActionBarActivity {
    /**
     * Passed to setResult only after the server reports errcode 0, so the calling screen can tell
     * a posted comment from a plain back press.
     */
    public static final int RESULT_COMMENT_POSTED = 2213;
    private EditText commentInput;
    private String docId;
    private String docType;
    private String userToken;
    /**
     * Set just before the request is sent and reset in both onSuccess and onFailure, so at most
     * one post is in flight at a time.
     */
    private boolean submitting = false;
    private Context context;
    /**
     * Taken from the "name" extra. When it is non-empty, the input box starts with a reply prefix
     * built from it.
     */
    private String initialContent;
    private final String TAG = "PostActivity";

    @Override
    int getLayoutId() {
        return R.layout.activity_reply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MobclickAgent.openActivityDurationTrack(true);
        docId = getIntent().getStringExtra("docid");
        docType = getIntent().getStringExtra("doctype");
        // A missing "doctype" extra falls back to "0", so docType is never null after onCreate.
        if (docType == null) {
            docType = "0";
        }
        // Cached at creation. submitComment reads the token from the application again at send
        // time, so a token refreshed in between is still used.
        userToken = getNanduApplication().getUserToken();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initialContent = getIntent().getStringExtra("name");
        setTitleText(R.string.activity_reply_actionbar_title);
        setRightText(R.string.str_submit);
        setActionbarLeftDrawable(R.drawable.icon50_back);
        commentInput = (EditText) findViewById(R.id.et_activity_reply_submit);

        // Only a non-empty name produces a prefix, and it is trimmed first. For example " Ann "
        // gives the prefix text followed by "@Ann:", with the cursor ready for the reply body.
        if (initialContent != null && initialContent.length() > 0) {
            Logger2.logInfo(TAG, "content = " + initialContent);
            commentInput.setText("回复@" + initialContent.trim() + ":");
        }
        // Focus goes to the input right away so the user can type without tapping it first.
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(context);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onActionbarLeftClick(View v) {
        super.onActionbarLeftClick(v);
        finish();
    }

    @Override
    protected void onActionbarRightClick(View v) {
        super.onActionbarRightClick(v);
        submitComment();
    }

    private void submitComment() {
        // A second tap while a request is pending only shows the "submitting" toast and sends
        // nothing.
        if (submitting) {
            showToast(R.string.str_submiting);
            return;
        }
        String content = commentInput.getText().toString();
        // Blank input is rejected before any state changes, so the flag and keyboard stay
        // untouched.
        if (isBlank(content)) {
            showToast(R.string.str_reply_null);
            return;
        }
        // Set before the asynchronous post so taps made during the request hit the guard above.
        submitting = true;
        hideKeyboard(commentInput);
        RequestParams params = new RequestParams();
        // If the application object is missing, an empty token is sent and the server decides how
        // to answer.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("comment", content);
        params.put("docid", docId);
        Log.d("postactivity", "params: docid=" + docId);
        showProgressDialog(R.string.str_submiting);
        NanduClient.post("https://api.news.example/friends.php?m=Comment&a=post", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Once the activity is finishing, the response is dropped without touching the
                // dialog or the flag.
                if (isFinishing()) {
                    return;
                }
                closeProgressDialog();
                submitting = false;
                // If decoding fails, the string stays empty and is still handed to
                // SimpleRequestStatus.getBean.
                String responseString = "";
                try {
                    responseString = new String(responseBody, "utf-8");
                } catch (Exception e) {
                }

                Log.d("postactivity", "postactivity:" + responseString);
                SimpleRequestStatus bean = SimpleRequestStatus
                        .getBean(responseString);
                // errcode 0 means the post succeeded. The server's errmsg is shown in both
                // branches.
                if (bean.errcode == 0) {
                    showToast(bean.errmsg);
                    setResult(RESULT_COMMENT_POSTED);
                    // The broadcast must go out before finish(), because sendCommentCountBroadcast
                    // returns early once isFinishing() is true.
                    sendCommentCountBroadcast();
                    finish();
                } else {
                    showToast(bean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isFinishing()) {
                    return;
                }
                closeProgressDialog();
                // A network failure shows no message. It only closes the dialog and re-arms
                // submission so the user can tap again.
                submitting = false;
            }
        });
    }

    /**
     * Tells listeners that a comment was added to docId, using a custom action string that
     * receivers must filter on exactly.
     */
    protected void sendCommentCountBroadcast() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("docid", docId);
        intent.setAction("action_broad_cast_comment_count");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
