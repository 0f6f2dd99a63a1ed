/*
 * Base for the app's fragments: it inflates the layout from getLayoutId once, keeps that root view
 * for the fragment's whole life, and detaches it from its old parent in onDestroyView so a later
 * onCreateView can return it again. onCreate sets up the display options that subclasses pass to
 * Universal Image Loader, plus a Glide RequestOptions. Subclasses override getLayoutId and
 * initViews, and can also use helpers for permission checks, hiding the keyboard, toasts that run
 * only while an activity is attached, and access to the application object.
 */
package com.tallario._fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.tallario.R;
import com.tallario._activity.NanDuApplication;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.ToastUtils;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
	/**
	 * Set in each onCreateView; null before the first view is created, so hasLocalPermission needs
	 * onCreateView to have run.
	 */
	public Activity context;

	RequestOptions requestOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * All five are built from the one optionsBuilder; each chain sets the same settings again
	 * (bitmap config, the three placeholder images, scale type, memory and disk caching), so
	 * values from the previous chain do not carry into the next.
	 */
	protected com.nostra13.universalimageloader.core.DisplayImageOptions imgNoOptions,icon200Options, icon670Options,avatarOptions,huiOptions;
	protected com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder ;
	public boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared static list is created here if absent, by whichever fragment is created
		// first.
		if (AppConstants.favoriteIds == null) {
			AppConstants.favoriteIds = new ArrayList<String>();
		}

		optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		// Uses the same drawable as placeholder and error image, so a failed load looks like a
		// pending one.
		requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.icon670_nandu).error(R.drawable.icon670_nandu).priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

		avatarOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon30_tx)
				.showImageForEmptyUri(R.drawable.icon30_tx).showImageOnFail(R.drawable.icon30_tx)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisk(true).build();

		huiOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.drawable_hui)
				.showImageForEmptyUri(R.drawable.drawable_hui).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.drawable_hui).cacheInMemory(true).cacheOnDisk(true).build();

		icon200Options = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon200_nandu).showImageForEmptyUri(R.drawable.icon200_nandu)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnFail(R.drawable.icon200_nandu)
				.cacheInMemory(true).cacheOnDisk(true).build();

		icon670Options = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.icon670_nandu).showImageForEmptyUri(R.drawable.icon670_nandu)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnFail(R.drawable.icon670_nandu)
				.cacheInMemory(true).cacheOnDisk(true).build();

		imgNoOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.img_no).showImageForEmptyUri(R.drawable.img_no)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnFail(R.drawable.img_no)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getActivity();
        // 根视图只创建一次，之后复用
        if (rootView == null) {
            // getLayoutId returns 0 by default, which names no layout, so every subclass that
            // shows a view must override it.
            rootView = inflater.inflate(getLayoutId(), null);
            initViews(rootView);
        }
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The kept root view still has its old container as parent; it must be removed here, or
		// returning it from the next onCreateView would fail because a view cannot have two
		// parents.
		super.onDestroyView();
        // 从父容器中移除复用的根视图
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
	}

	protected void initViews(View view) {

	}


	//判斷權限
	public boolean hasLocalPermission(String perm) {
		boolean result = true;

        // Before API 23, permissions are granted at install time, so the result stays true; a
        // state of 0 is PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 23) {
            int state = context.checkSelfPermission(perm);
            Logger2.logInfo("BaseFragment", "hasLocalPermission 权限 state=" + state);
            if (state != 0) {
                result = false;
            }
        }

		return result;
	}

	protected int getLayoutId() {
		return 0;
	}
	
	protected void hideKeyboard(TextView tv){
		if(tv!=null){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
            // The token comes from tv's window; clearing focus afterwards stops the field from
            // keeping the cursor.
            imm.hideSoftInputFromWindow(tv.getWindowToken(), 0); //隐藏键盘
            tv.clearFocus();
		}
		}
	}

	public View findViewById(View view,int resId) {
		return view.findViewById(resId);
	}

	public Boolean isAddActivity() {
		try {
			// False when the fragment is detached or its activity is finishing; any exception also
			// counts as false.
			if (getActivity() == null || getActivity().isFinishing()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void showToast(String text) {
		if (isAddActivity()) {
			// Uses the application context and is skipped once the activity is gone.
			ToastUtils.showToast(getNanduApplication(), text);
		}
	}

	public void showToast(int id) {
		if (isAddActivity()) {
			ToastUtils.showToast(getNanduApplication(), id);
		}
	}

	protected boolean isEmpty(String text) {
		return StringUtils.isEmpty(text);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	protected void initData() {
		// Subclasses that override initData should call super so initListeners still runs.
		initListeners();
	}

	protected void initListeners() {
	}

	public NanDuApplication getNanduApplication() {
		if (getActivity() != null && getActivity().getApplication() != null) {
			return (NanDuApplication) getActivity().getApplication();
		} else {
			// Null while the fragment is not attached to an activity.
			return null;
		}
	}

	protected void onDataLoaded(){}

	protected String getClassName2() {
		return getClass().getName();
	}
	public void autoLoadData(){
		Logger2.logInfo("BaseFragment", "autoLoadData() is Null");
	}

    /**
     * Stays set after onDestroyView, so the same view, with its state, is reused when the
     * fragment's view is created again.
     */
    View rootView = null;

}
