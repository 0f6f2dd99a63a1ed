/*
 * Hosts a one-to-one private chat with the user given by the "touid" intent extra. It embeds a
 * MessageFragment for the conversation and wires an input bar whose text, or a picked image,
 * becomes a MsglistEntity handed to that fragment's sendMessage. Block state is read from the
 * fragment's initRecyclerView(), where 1 is treated as blocked. It is toggled by a POST to the
 * block endpoint, after which the fragment, the popup label and the shielding overlay are updated.
 * Leaving by the back key or the left action bar arrow posts a CLOSE_CHAT event on the default
 * EventBus before the base class handles it.
 */
package com.tallario._activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.BlockBean;
import com.tallario._bean.MessageBean;
import com.tallario._bean.SendPicBean;
import com.tallario._fragment.MessageFragment;
import com.tallario.common.ImagePicker;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.event.MessageEvent;
import com.tallario.utils.NanduClient;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;

public class MessageActivity extends BaseActionBarActivity {
    private ImageView picButton;
    private LinearLayout shieldingLayout;
    private LinearLayout dialogLayout;
    private ImageView sendButton;
    public EditText messageInput;
    /**
     * toUid is the peer id from the "touid" extra, passed to the fragment and sent with every
     * block request; author is only used as the action bar title.
     */
    private String toUid, author;

    private ImagePicker picker;
    private MessageFragment messageFragment;

    private TextView blockText;
    /**
     * Built on the first permitted right action bar tap and reused afterwards, so blockText keeps
     * pointing at the label inside it.
     */
    private PopupWindow blockPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getStringExtra returns null for a missing extra, so either field can be null and is
        // passed on as such.
        toUid = getIntent().getStringExtra("touid");
        author = getIntent().getStringExtra("author");

        Logger2.logInfo("MessageActivity", "touid:" + toUid + "   author:" + author);
        picker = new ImagePicker(this);

        // Views must be bound before listeners are attached, because bindListeners dereferences
        // the fields that bindViews sets.
        bindViews();
        bindListeners();
        showMessageFragment(toUid);

        setupActionBar(author);
    }

    private void setupActionBar(String touid) {
        setActionbarBackground(R.color.actionbar_bg3);
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setActionbarRightDrawable(R.drawable.icon50_more_red);
        setTitle(touid, "author");
        setActionbarTitleColor(R.color.actionbar_bg2);
        titleIcon.setTextColor(getResources().getColor(R.color.actionbar_bg2));
    }

    private void showMessageFragment(String toUid) {
        Logger2.logInfo("MessageActivity", "名人堂touid:" + toUid);
        try {
            // The fragment gets the peer id and a null second argument; if newInstance throws, the
            // exception is only printed and messageFragment stays null.
            messageFragment = MessageFragment.newInstance(toUid, null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, messageFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString();
                // Only the send button checks for empty text, as judged by StringUtils, showing a
                // "message cannot be empty" toast; sendMessage itself sends whatever the field
                // holds.
                if (StringUtils.isEmpty(text)) {
                    showToast("信息不能为空");
                } else {
                    sendMessage();
                }
            }
        });

        messageInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger2.logInfo("MessageActivity", "editText onClick");
            }

        });

    }

    public EditText getMessageInput() {
        return messageInput;
    }

    private void sendMessage() {
        // Outgoing text entry with a null msgid and only text filled in; the fragment performs the
        // send, and the field is cleared right after the hand-off.
        MessageBean.DataEntity.MsglistEntity message = new MessageBean.DataEntity.MsglistEntity();
        message.msgid = null;
        message.text = messageInput.getText().toString();
        messageFragment.sendMessage(message);
        messageInput.setText("");
    }

    private void pickImage() {
        picker.pickImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as Android delivers when the request is interrupted, is ignored
        // before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        Logger2.logInfo("MessageActivity", "onRequestPermissionsResult requestCode="
                + requestCode + " grantResults[0]=" + grantResults[0]);
        // Only request code 150 is acted on: a grant calls pickImageDirect, and a denial shows the
        // storage toast.
        if (requestCode == 150) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                picker.pickImageDirect();
            } else {
                Toast.makeText(context, R.string.str_sdcard_can_nonono_use,
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 with RESULT_OK and non-null data is processed; the picked image goes
        // to the picker, whose HTTP response comes back through this handler.
        if (4 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            picker.handlePickedImage(data, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded as UTF-8 and parsed into SendPicBean. A null bean is
                        // dropped silently, errcode 0 sends an image message carrying only imgurl,
                        // and any other code shows errmsg.
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("MessageActivity", "login content = " + content);
                        SendPicBean successBean = SendPicBean.getBean(content);
                        if (successBean != null) {
                            if (successBean.errcode == 0) {
                                MessageBean.DataEntity.MsglistEntity message = new MessageBean.DataEntity.MsglistEntity();
                                message.msgid = null;
                                message.imgurl = successBean.data.imgurl;
                                messageFragment.sendMessage(message);
                            } else {
                                showToast(successBean.errmsg);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showToast(R.string.network_error);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * initialize your UI resources here.
     */
    private void bindViews() {

        messageInput = (EditText) findViewById(R.id.ed_message);
        picButton = (ImageView) findViewById(R.id.iv_message_pic);
        sendButton = (ImageView) findViewById(R.id.iv_message_fly);
        shieldingLayout = (LinearLayout) findViewById(R.id.ll_shielding);
        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog_box);

        // The input bar is forced visible every time views are bound.
        dialogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * No-op if called before bindViews has found the overlay.
     */
    public void setShieldingVisible(boolean isVisible) {
        if (shieldingLayout != null) {
            if (isVisible) {
                shieldingLayout.setVisibility(View.VISIBLE);
            } else {
                shieldingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing true locks the bar: the input is disabled with the blocked hint and the send button
     * made unclickable. Passing false restores the "say something" hint and re-enables both. No-op
     * before bindViews.
     */
    public void setInputEnabled(boolean isEnabled) {
        if (messageInput != null) {
            if (isEnabled) {
                messageInput.setHint("你已经被对方屏蔽，无法发送私信");
                messageInput.setEnabled(false);
                sendButton.setClickable(false);
            } else {
                messageInput.setHint("说点什么");
                messageInput.setEnabled(true);
                sendButton.setClickable(true);
            }
        }
    }

    @Override
    protected void onActionbarLeftClick(View view) {
        Logger2.logInfo("MessageActivity", "onActionbarLeftClick");
        EventBus.getDefault().post(new MessageEvent(MessageEvent.CLOSE_CHAT));
        super.onActionbarLeftClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger2.logInfo("MessageActivity", "onKeyDown");
            // Same CLOSE_CHAT event as the action bar arrow, so both ways out notify subscribers;
            // the key is still passed on to super afterwards.
            EventBus.getDefault().post(new MessageEvent(MessageEvent.CLOSE_CHAT));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActionbarRightClick(View view) {
        // The block menu opens only when the fragment's initErrorView() returns true.
        if (messageFragment.initErrorView() == true)
            showBlockPopup(view);
    }

    private void showBlockPopup(View view) {

        if (blockPopup == null) {
            // The popup and its label are created once, so the text set here is only the initial
            // state; later changes come from setBlocked's success path.
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_poen_with_message, null);
            blockText = (TextView) contentView.findViewById(R.id.tv_popup_block);
            // A value of 1 is read as blocked, so the label offers "unblock"; any other value
            // offers "block".
            if (messageFragment.initRecyclerView() == 1) {
                blockText.setText("解除屏蔽");
            } else {
                blockText.setText("屏蔽");
            }

            blockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current state is read at click time and passed to setBlocked, which
                    // requests the opposite.
                    setBlocked(messageFragment.initRecyclerView());
                    if (blockPopup != null && blockPopup.isShowing())
                        blockPopup.dismiss();
                }
            });

            blockPopup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background together with outside-touchable lets a tap outside the popup dismiss
            // it.
            blockPopup.setBackgroundDrawable(new BitmapDrawable());
            blockPopup.setOutsideTouchable(true);
        }
        blockPopup.showAsDropDown(view, 0, 0);
    }


    /**
     * Example: flag 1 sends isblock=0, and any other flag sends isblock=1. The token falls back to
     * an empty string when no application object is available.
     */
    private void setBlocked(int flag) {
        String url = "https://api.newsapp.example/msg.php?m=SingleChat&a=block";
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        params.put("touid", toUid);
        params.put("isblock", flag == 1 ? 0 : 1);
        // the token stays out of the log
        Logger2.logInfo("MessageActivity", "params: touid=" + toUid + " isblock=" + (flag == 1 ? 0 : 1));
        NanduClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses that arrive after the activity started finishing are ignored.
                if (!isFinishing()) {
                    String content = "";
                    try {
                        // A decoding failure is swallowed and leaves content as the empty string.
                        content = new String(responseBody, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo("MessageActivity", "login content = " + content);
                    BlockBean resultBean = BlockBean.getBean(content);

                    // On errcode 0 with data, the server's isblock is stored in the fragment, and
                    // the label and shielding overlay are then set from initRecyclerView(). A
                    // success without data changes nothing, and any other errcode only shows
                    // errmsg.
                    if (resultBean.errcode == 0) {
                        if (resultBean.data != null) {
                            messageFragment.setMyBlock(resultBean.data.isblock);

                            if (messageFragment.initRecyclerView() == 1) {
                                blockText.setText("解除屏蔽");
                            } else {
                                blockText.setText("屏蔽");
                            }

                            if (messageFragment.initRecyclerView() == 1) {
                                setShieldingVisible(true);
                            } else {
                                setShieldingVisible(false);
                            }

                        }
                    } else {
                        showToast(resultBean.errmsg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isFinishing()) {
                    showToast(R.string.network_error);
                }
            }
        });
    }
}
