/*
 * Base fragment that inflates its layout once, from the id a subclass returns in getLayoutId, and
 * reuses that same root view every time the fragment's view is recreated. The new root goes to the
 * initView hook once, right after inflation. It also offers lookup helpers that return null on a
 * wrong view type, toasts shown only while attached to a live activity, and page-end analytics
 * reported from onResume and onPause. Longitude, latitude, city and address are kept as strings in
 * preferences under fixed keys.
 */
package com.tallario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallario._activity.NanDuApplication;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{

    /**
     * Written only by setEditState; this class never reads it.
     */
    boolean isEdited = false;

    /**
     * Kept across onDestroyView, so later onCreateView calls return the same view with its state
     * and listeners intact.
     */
    View rootView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Only the first call inflates; later calls return the cached root, and the inflater and
        // container they are given go unused.
        if(null == rootView){
         // 使用布局文件
            rootView = inflater.inflate(this.getLayoutId(), null);
            
            // Runs once for each fragment instance, because later view recreations skip this
            // block.
            this.initView(rootView);            
        }
        
        return rootView;
    }
    
    public void setEditState(boolean isEdit) {
        this.isEdited = isEdit;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The kept root view is detached from its old parent so it can be added again on the next
        // onCreateView; a view attached to two parents throws. A root without a parent is left as
        // it is.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
    
    /**
     * Hook for subclasses to find views and attach listeners; the default does nothing.
     */
    protected void initView(View rootView){
        
    }

    /**
     * dip转换成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    protected int getLayoutId() {
        // Subclasses override this to name the layout inflated in onCreateView.
        return 0;
    }
    
    /**
     * 关闭键盘
     */
    protected void closeKeyBoard(TextView editText) {
        if (editText == null) {
            return;
        }
        // Needs an attached activity, because getActivity is dereferenced directly.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Focus is cleared only when the input manager was obtained, so the field and the
            // keyboard change together.
            editText.clearFocus();
        }

    }

    /**
     * 方便的用于View.findViewById
     */
    public ImageView findImageViewById(View view, int id) {
        // Each typed finder returns null when the id is not found or the view is of another type,
        // so callers check for null instead of catching a cast error.
        Object v = view.findViewById(id);
        v = v instanceof ImageView ? (ImageView) v : null;
        return (ImageView) v;
    }

    public TextView findTextViewById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof TextView ? (TextView) v : null;
        return (TextView) v;
    }

    public LinearLayout findLinearLayoutById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof LinearLayout ? (LinearLayout) v : null;
        return (LinearLayout) v;
    }

    public RelativeLayout findRelativeLayoutById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof RelativeLayout ? (RelativeLayout) v : null;
        return (RelativeLayout) v;
    }

    public EditText findEditTextById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof EditText ? (EditText) v : null;
        return (EditText) v;
    }

    public ScrollView findScrollViewById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof ScrollView ? (ScrollView) v : null;
        return (ScrollView) v;
    }

    public FrameLayout findFrameLayoutById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof FrameLayout ? (FrameLayout) v : null;
        return (FrameLayout) v;
    }

    public View findViewById(View view, int id) {
        // Unlike the typed finders, this returns any view type without a check.
        Object v = view.findViewById(id);
        return (View) v;
    }

    public ListView findListViewById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof ListView ? (ListView) v : null;
        return (ListView) v;
    }

    public Button findButtonById(View view, int id) {
        Object v = view.findViewById(id);
        v = v instanceof Button ? (Button) v : null;
        return (Button) v;
    }

    public Boolean isAddActivity() {
        // Returns true only when the fragment is added, has an activity and that activity is not
        // finishing; any exception counts as detached.
        try {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showToast(String msg) {
        // Toasts requested while detached or while the activity is finishing are dropped silently.
        if (isAddActivity()) {
            ToastUtils.showToast(getActivity(), msg);
        }
    }

    public void showToast(int resId) {
        if (isAddActivity()) {
            ToastUtils.showToast(getActivity(), resId);
        }
    }
    
    protected boolean isBlank(String string) {
        return StringUtils.isBlank(string);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports the same page name, and each start here pairs with the end sent
        // in onPause.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen"); //统计页面结束
    }

    public NanDuApplication getNanduApplication(){
       // Requires an attached activity whose application is a NanDuApplication, or the dereference
       // or cast fails.
       return  (NanDuApplication) getActivity().getApplication();
    }
    
    
    
    /**
     * 获取经度
     */
    public String getLng() {
        if(isAddActivity()){
            // Reads the key that saveLng writes; when detached, the empty string is returned
            // without touching preferences.
            return PreferenceUtils.getString(getActivity(), "sp_key_lng");
        }else{
            return "";
        }
    }
    
    /**
     * 保存经度
     */
    public void saveLng(String lng) {
        // A blank value is not written, so the last stored longitude stays in place.
        if(isAddActivity() && !isBlank(lng)){
            PreferenceUtils.putString(getActivity(), "sp_key_lng",
                    lng);            
        }
    }
    
    /**
     * 保存纬度
     */
    public void saveLat(String lat) {
        // Same rule as saveLng: a blank latitude keeps the stored one.
        if(isAddActivity() && !isBlank(lat)){
            PreferenceUtils.putString(getActivity(), "sp_key_lat",
                    lat);            
        }
    }
    
    /**
     * 获取纬度
     */
    public String getLat() {
        if(isAddActivity()){
            // Reads the key written by saveLat.
            return PreferenceUtils.getString(getActivity(), "sp_key_lat");
        }else{
            return "";
        }
    }
    
    /**
     * 保存城市
     */
    public void saveCity(String city) {
        // A blank city is ignored and the saved one stays.
        if(isAddActivity() && !isBlank(city)){
            PreferenceUtils.putString(getActivity(),
                    "sp_key_city", city);
        }
    }
    
    /**
     * 获取城市
     */
    public String getCity() {
        if(isAddActivity()){
            // Reads the key written by saveCity, and returns the empty string when detached.
            return PreferenceUtils.getString(getActivity(), "sp_key_city");
        }else{
            return "";
        }
    }
    
    /**
     * 保存地址
     */
    public void saveAddr(String addr) {
        if(isAddActivity() && !isBlank(addr)){
            // A blank address is ignored and the earlier value stays.
            PreferenceUtils.putString(getActivity(), "sp_key_addr",
                    addr);
        }
    }
    
    /**
     * 获取地址
     */
    public String getAddr() {
        // Reads the key written by saveAddr, and returns the empty string when detached.
        if(isAddActivity()){
            return PreferenceUtils.getString(getActivity(), "sp_key_addr");
        }else{
            return "";
        }
    }
    
    /**
     * Empty here; a subclass may override it.
     */
    public void doSomeThing(){
        
    }

    
}
