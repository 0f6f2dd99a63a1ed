/*
 * Shows one of three lists (history, favorites or activity), chosen by the int extra EXTRA_TYPE,
 * which defaults to history. initViews reads the type, adds the matching list fragment into
 * R.id.fragment, and then sets the title. Only history gets a right-side "clear" action, which
 * asks for confirmation and posts the user token to the clear endpoint. When the response has
 * errcode 0, the list fragment is marked as a first entry and reloaded.
 */
package com.tallario._activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.BlockBean;
import com.tallario._fragment.ActivityFragment;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.FavoritesFragment;
import com.tallario._fragment.HistroyFragment;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

public class FavOrHisOrActActivity extends BaseActionBarActivity {
    public final static int TYPE_HISTORY = 0;
    public final static int TYPE_FAVORITE = 1;
    public final static int TYPE_ACTIVITY = 2;
    public final static String EXTRA_TYPE = "Type_Name";
    private final String logTag = "FavOrHisOrActActivity";
    /**
     * Holds the fragment added by showListFragment, so clearHistory can reload the same instance.
     */
    private BaseRecyclerviewFragment listFragment;
    private int type = TYPE_HISTORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The type must be read first, because the fragment choice and the title both depend on
        // it.
        readTypeFromIntent();
        showListFragment();
        setupActionBar();
    }

    private void readTypeFromIntent() {
        type = getIntent()
                .getIntExtra(EXTRA_TYPE, TYPE_HISTORY);
    }

    private void showListFragment() {
        if (type == TYPE_FAVORITE) {
            listFragment = FavoritesFragment.newInstance(type);
        } else if (type == TYPE_HISTORY) {
            // HistroyFragment receives the fixed argument 1, while the other two fragments receive
            // type.
            listFragment = HistroyFragment.newInstance(1);
        } else if (type == TYPE_ACTIVITY) {
            listFragment = ActivityFragment.newInstance(type);
        }

        FragmentTransaction fragmentsManager = getSupportFragmentManager()
                .beginTransaction();
        fragmentsManager.add(R.id.fragment, listFragment);
        fragmentsManager.commit();
    }

    private void setupActionBar() {
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setActionbarTitleColor(Color.WHITE);
        if (this.type == TYPE_FAVORITE) {
            setTitle(R.string.string_nd_fav, "");
        } else if (this.type == TYPE_HISTORY) {
            setTitle(R.string.string_nd_history, "");
            // The tag "his" is set only for history. onActionbarRightClick matches on it to offer
            // clearing.
            setRightText(R.string.string_nd_history_clear, "his");
        } else if (this.type == TYPE_ACTIVITY) {
            setTitle(R.string.string_nd_activity, "");
        }
    }

    @Override
    protected void onActionbarRightClick(View v) {
        String tag = (String) v.getTag();
        // Any tag other than "his" is ignored.
        if (tag.equals("his")) {
            confirmClearHistory();
        }
    }

    private void confirmClearHistory() {
        // Clearing runs only from the dialog's positive button.
        final DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearHistory();
            }
        };

        // With a null cancel listener, the negative button only dismisses the dialog.
        showConfirmDialog(getString(R.string.string_nd_his_clear_message),
                clearListener, null);
    }

    private void clearHistory() {
        RequestParams params = new RequestParams();
        // Without an application object, the token is sent as an empty string.
        if (getNanduApplication() != null) {
            params.put("token",
                    getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        String url = "https://api.newsportal.example/friends.php?m=Doc&a=cleanViewlog";
        Logger2.logInfo(logTag, "clearHistory request");

        NanduClient.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The network error toast is shown only while the activity is not
                        // finishing.
                        if (!isFinishing()) {
                            showToast(R.string.network_error);

                            }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!isFinishing()) {
                            String responseStr = "";
                            try {
                                // If decoding throws, responseStr stays empty and is still handed
                                // to BlockBean.getBean.
                                responseStr = new String(responseBody, "UTF-8");
                            } catch (Exception e) {}

                            Logger2.logInfo(logTag, "login content = " + responseStr);
                            BlockBean response = BlockBean.getBean(responseStr);
                            // A null bean produces no toast and no reload.
                            if (response != null) {
                                if (response.errcode == 0) {
                                    // isFirstEntry is set before autoLoadData, so the reload runs
                                    // with the fragment's first-entry flag on.
                                    listFragment.isFirstEntry = true;
                                    listFragment.autoLoadData();
                                    showToast("清除成功");
                                } else {
                                    showToast(response.errmsg);
                                }
                            }
                        }
                    }
                }
        );
    }

    private void showConfirmDialog(String message,
                                   final DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        // Wrapping the context with AlertDialogCustom styles the dialog without changing the
        // activity's own theme.
        new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.AlertDialogCustom))
                .setMessage(message)
                .setPositiveButton(
                        R.string.string_nd_ok,
                        okListener)
                .setNegativeButton(R.string.nd_cancel,
                        cancelListener).create().show();
    }

}
