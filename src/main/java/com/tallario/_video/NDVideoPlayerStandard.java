/*
 * A video player widget that adds a scrolling comment overlay, a title label and play-count
 * reporting to the standard player. setUp reads extra objects for the overlay flag, video id,
 * title and host activity before delegating to the superclass, and init finds the overlay views
 * and wires a toggle button. Turning the overlay on fetches the latest comments over HTTP and
 * starts the barrage with them, and entering state 2 posts a play-count update. The overlay flag
 * and the last playback position are written to shared caches keyed by the media player's data
 * source.
 */
package com.tallario._video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario._bean.CommentsBean;
import com.tallario._widget.BarrageView;
import com.tallario.common.AppConstants;
import com.tallario.utils.NanduClient;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class NDVideoPlayerStandard extends JCVideoPlayerStandard {


    public TextView durationView;
    public TextView danmuButton;
    /**
     * Shared by setUp, the toggle button and state updates; it decides whether the overlay is
     * shown when state 2 is reached.
     */
    public boolean danmuEnabled;
    public List<String> danmuList;
    public BarrageView barrageView;
    public String videoId;
    public String videoTitle;
    /**
     * Set only when setUp receives a fifth object; while it is null, status bar tint changes are
     * skipped.
     */
    private BaseActivity activity;

    public NDVideoPlayerStandard(Context context) {
        super(context);
    }

    public NDVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    public void setPlayPosition(int position) {
        // Stores the position in the inherited seekToInAdvance field instead of seeking
        // immediately.
        seekToInAdvance = position;
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        // Expected layout: objects[1] is a Boolean flag, objects[2] a String id, objects[3] a
        // String title and objects[4] a BaseActivity. Other types throw ClassCastException, and a
        // null objects[1] throws NullPointerException on unboxing. With fewer than four objects,
        // the overlay state is left untouched.
        if (objects.length >= 4) {
            danmuEnabled = (Boolean) objects[1];
            videoId = (String) objects[2];
            videoTitle = (String) objects[3];
            if (videoTitle != null) {
                // The title text goes into durationView, which state 5 later shows again.
                durationView.setText(videoTitle);
            }
            if (danmuEnabled) {
                showDanmu();
            } else {
                hideDanmu();
            }
        }
        if (objects.length >= 5) {
            activity = (BaseActivity) objects[4];
        }
        // All objects, including the extras read here, are passed on to the superclass unchanged.
        return super.setUp(url, screen, objects);
    }

    /**
     * hideDanmu and showDanmu only change the views; the caller is responsible for updating
     * danmuEnabled.
     */
    private void hideDanmu() {
        danmuButton.setText("打开弹幕");
        barrageView.setVisibility(View.GONE);
        barrageView.clear();
    }

    private void showDanmu() {
        // Each show requests comments again; without a video id, the overlay is made visible but
        // nothing new is loaded.
        if (videoId != null) {
            loadComments(videoId);
        }
        danmuButton.setText("关闭弹幕");
        barrageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean backToOtherListener() {
        if (activity != null && activity.tintManager != null) {
            activity.tintManager.setStatusBarAlpha(1f);
        }
        // Only when leaving fullscreen or tiny windows is the overlay flag cached, keyed by the
        // current media player's data source.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN || currentScreen == SCREEN_WINDOW_TINY) {
            AppConstants.booleanCache.put(JCMediaManager.instance().mediaPlayer.getDataSource(), danmuEnabled);
        }
        return super.backToOtherListener();
    }

    public void recordPlayPosition() {
        // JCVideoPlayerManager.CURRENT_SCROLL_LISTENER holds a weak reference to the current player; it may be unset or cleared.
        if (JCVideoPlayerManager.CURRENT_SCROLL_LISTENER == null || JCVideoPlayerManager.CURRENT_SCROLL_LISTENER.get() == null) {
            return;
        }
        // Records only for the player registered as current and only while it is playing; the
        // position is cast to int and cached under the data source.
        if (this == JCVideoPlayerManager.CURRENT_SCROLL_LISTENER.get()) {
            if (((JCVideoPlayer) JCVideoPlayerManager.CURRENT_SCROLL_LISTENER.get()).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                AppConstants.integerCache.put(JCMediaManager.instance().mediaPlayer.getDataSource(), (int) JCMediaManager.instance().mediaPlayer.getCurrentPosition());
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        barrageView = (BarrageView) findViewById(R.id.danmuView);
        danmuButton = (TextView) findViewById(R.id.tv_danmu);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        danmuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides based on the old value and then flips it, so a click while
                // enabled hides the overlay and leaves danmuEnabled false.
                if (danmuEnabled) {
                    hideDanmu();
                } else {
                    showDanmu();
                }
                danmuEnabled = !danmuEnabled;
                // Writing the flag back into objects[1] keeps the extras in step, so a later setup with
                // objects reuses the user's choice.
                if (objects.length > 1) {
                    objects[1] = danmuEnabled;
                }
            }
        });
    }

    private void loadComments(String videoId) {
        RequestParams params = new RequestParams();
        params.put("docid", videoId);
        params.put("page", 1);
        NanduClient.post("https://api.videoapp.example/friends.php?m=Comment&a=latest", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String resp = "";
                try {
                    resp = new String(response, "UTF-8");
                } catch (Exception e) {
                }
                CommentsBean bean = CommentsBean.getBean(resp);
                // If decoding fails, an empty string is parsed instead; a null data list leaves
                // the overlay as it was, and so does a failed request.
                if (bean.data != null) {
                    // A fresh list replaces any earlier one, so repeated shows do not accumulate
                    // old comments.
                    danmuList = new ArrayList<>();
                    for (int i = 0; i < bean.data.size(); i++) {
                        danmuList.add(bean.data.get(i).comment);
                    }
                    setDanMu(danmuList);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Replaces the barrage text and starts it; loadComments calls this on success.
     */
    public void setDanMu(List<String> resource) {
        barrageView.setText(resource);
        barrageView.start();
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        // Switches on currentState as left by the superclass call; states other than 2 and 5
        // change nothing here.
        switch (currentState) {
            case 2:
                // Runs on every entry into state 2, so each such transition posts one update.
                updatePlayCount();
                if (danmuEnabled) {
                    barrageView.setVisibility(View.VISIBLE);
                }
                durationView.setVisibility(View.GONE);
                break;
            case 5:
                barrageView.setVisibility(View.GONE);
                // Without a title, the label stays hidden in state 5.
                if (videoTitle != null) {
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    durationView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void updatePlayCount() {
        RequestParams params = new RequestParams();
        // Sends only the video id; no other state changes with the response.
        params.put("id", videoId);
        NanduClient.post("https://api.videoapp.example/friends.php?m=Doc&a=updateVideoplaynum", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String resp = "";
                try {
                    resp = new String(response, "UTF-8");
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    @Override
    public void startWindowFullscreen() {
        // Resets the tint value set to 1 in backToOtherListener().
        if (activity != null && activity.tintManager != null) {
            activity.tintManager.setStatusBarAlpha(0f);
        }
        super.startWindowFullscreen();
    }
}
