/*
 * Shows a list of image paths as swipeable, zoomable pages and hands a path list back through
 * setResult under "selector_results". With type "1" the user deletes pages after a confirm dialog.
 * With no type extra each page carries a check button, and the done button returns only the
 * checked paths. The list is copied into the static SelectedImages.selectedPaths, which lines up
 * index for index with pageViews and with selectionFlags. pageChangeListener keeps currentPage,
 * and both toggling and deleting act on that index. Toggles and deletes also move
 * BitmapLoader.minimumSampleIndex up or down.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.R;
import com.tallario.common.BitmapLoader;
import com.tallario.common.Logger2;
import com.tallario.imageselector.data.SelectedImages;
import uk.co.senab.photoview.PhotoView;
import com.tallario.photoview.ViewPagerFixed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPagerFixed photoPager;

	private Context context;
	
	private GalleryPagerAdapter pagerAdapter;
	private String type;
	private String path;
	private TextView titleView;
	private Button actionbarRightButton;
	private TextView actionbarLeftCount;
	private View actionbarLeftLayout;
	private View actionbarRightLayout;
	/**
	 * Parsed from the string extra "position"; a missing or non-numeric value makes parseInt
	 * throw, which ends onCreate in its catch block before any views are set up.
	 */
	private int startPosition;
	/**
	 * Index of the page in view, kept in step by pageChangeListener; the check-button listener and
	 * deleteCurrentPage both act on this index.
	 */
	private int currentPage = 0;
	/**
	 * Runs parallel to SelectedImages.selectedPaths; a false entry is dropped when the done button
	 * is pressed.
	 */
	private boolean[] selectionFlags;
	/** The pages. */
	private ArrayList<View> pageViews = null;
	private GalleryDelListener delListener;
	final private String TAG = "GalleryActivity";
	/**
	 * Number of true entries in selectionFlags, shown in the done button label as
	 * "完成(selectedCount/maxDimensionLimit)".
	 */
	private int selectedCount = 0; // 真正要返回的
	/**
	 * Index of a path that was appended because it was not in the initial list; -1 when no path
	 * was appended.
	 */
	int unselectedPos = -1;

	RequestOptions options;
	/**
	 * Shared by every check button: wrap-content size, 16 px margins and right gravity inside each
	 * page's FrameLayout.
	 */
	FrameLayout.LayoutParams pageParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plugin_camera_gallery);
		this.context = this;

		try {
			//需要设置这个 flag contentView才能延伸到状态栏
			if (Build.VERSION.SDK_INT >= 19) {
				Logger2.logInfo("BaseActivity", "haveStausBar true");
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			Intent intent = getIntent();
			startPosition = Integer.parseInt(intent.getStringExtra("position"));
			type = intent.getStringExtra("type");
			path = intent.getStringExtra("path");
			// Initial page index; the path handling below can overwrite it.
			int position = intent.getIntExtra("ID", 0);
			ArrayList<String> filePaths = intent.getStringArrayListExtra("selector_initial_selected_list");

			// Clears the shared static list so its contents come only from this intent.
			SelectedImages.selectedPaths.clear();

			options = new RequestOptions().centerCrop().placeholder(R.drawable.icon200_nandu)
					.error(R.drawable.icon200_nandu).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

			// Makes sure the "path" extra is in the list. Example: list [a, b] with path c becomes
			// [a, b, c] with position 2 and unselectedPos 2; with path b, position becomes 1 and
			// nothing is appended.
			if (path != null && path.length() > 1) {
				if (filePaths == null) {
					filePaths = new ArrayList<String>();
				}

				boolean bInSol = false;
				int j;
				for (j = 0; j < filePaths.size(); j++) {
					if (filePaths.get(j).equals(path)) {
						bInSol = true;
						break;
					}
				}

				if (!bInSol) {
					filePaths.add(path);
					position = filePaths.size() - 1;
					unselectedPos = position;
				} else {
					position = j;
				}
			}

			if (filePaths != null && filePaths.size() > 0) {
				// Every incoming path starts checked.
				SelectedImages.selectedPaths.addAll(filePaths);
				// 都是已选
				selectionFlags = new boolean[SelectedImages.selectedPaths.size()];// 每个选中标志
				for (int i = 0; i < selectionFlags.length; i++) {
					selectionFlags[i] = true;
				}
				selectedCount = selectionFlags.length;

				Logger2.logInfo(TAG,"onCreate:selNum:" + selectedCount + " unSeelctPos:" + unselectedPos);
				// Unchecks only the appended path. In the example above selectedCount is 3 and
				// unselectedPos 2 equals 3-1, so flags[2] becomes false and the count drops to 2.
				// When unselectedPos is -1 this never matches, because selectedCount is at least 1
				// here.
				if (unselectedPos == selectedCount - 1) {
					selectionFlags[unselectedPos] = false;
					selectedCount--;
					Logger2.logInfo(TAG,"onCreate:selNum:" + selectedCount + " unSeelctPos:" + unselectedPos);
				}
			}

			actionbarLeftLayout = findViewById(R.id.ll_actionbar_left);
			actionbarLeftLayout.setOnClickListener(this);
			actionbarRightLayout = findViewById(R.id.ll_actionbar_right);
			actionbarRightLayout.setOnClickListener(this);
			actionbarRightButton = (Button) findViewById(R.id.bt_actionbar_right);
			actionbarRightButton.setOnClickListener(this);

			titleView = (TextView) findViewById(R.id.tv_actionbar_title);
			actionbarLeftCount = (TextView) findViewById(R.id.tv_actionbar_left);
			this.initHook();

			// Type "1" shows the "(n/total)" counter and the delete layout and hides the title and
			// done button; every other type shows the done button and the "预览" title.
			if ((type != null) && (type.equals("1"))) {
				actionbarLeftCount.setVisibility(View.VISIBLE);
				actionbarLeftCount.setText("(" + (position + 1) + "/" + SelectedImages.selectedPaths.size() + ")");
				actionbarRightLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				actionbarRightButton.setVisibility(View.GONE);
			} else {
				actionbarRightButton.setVisibility(View.VISIBLE);
				actionbarLeftCount.setVisibility(View.GONE);
				actionbarRightLayout.setVisibility(View.GONE);
				actionbarRightButton.setTextColor(getResources().getColor(R.color.actionbar_bg2));
				titleView.setText("预览");
			}

			titleView.setTextColor(getResources().getColor(R.color.actionbar_bg2));
			// Needs actionbarRightButton found and selectedCount computed, both done above.
			updateSelectButton();

			photoPager = (ViewPagerFixed) findViewById(R.id.gallery01);
			photoPager.setOnPageChangeListener(pageChangeListener);

			pageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			pageParams.setMargins(16, 16, 16, 16);
			pageParams.gravity = Gravity.RIGHT;

			// Builds one page per path in list order, so a pager index is also a list index. If
			// the list is empty, pageViews stays null and the adapter reports 0 pages.
			for (int i = 0; i < SelectedImages.selectedPaths.size(); i++) {
				Logger2.logInfo(TAG,"onCreate:" + SelectedImages.selectedPaths.get(i));
				addPage(SelectedImages.selectedPaths.get(i), i);
			}
			pagerAdapter = new GalleryPagerAdapter(pageViews);
			photoPager.setAdapter(pagerAdapter);
			photoPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.margin_10));
			photoPager.setCurrentItem(position);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(19)//API版本19以上才支持的功能 忽略该检查
	private void setTranslucentStatus(boolean on) {
		// Sets or clears FLAG_TRANSLUCENT_STATUS by editing the window attributes and writing them
		// back.
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * GIFs load through Glide with the shared options. Other images get a bitmap from
	 * SelectedImages.decodeBitmap directly.
	 */
	private void addPage(String imagePath, int i) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		// init image view to be flipped
		PhotoView newPage = new PhotoView(this);
		newPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Bitmap bitmap;
		if (imagePath.endsWith(".gif")) {
			Glide.with(this).load(imagePath).apply(options).into(newPage);
		} else {
			bitmap = SelectedImages.decodeBitmap(imagePath);
			newPage.setImageBitmap(bitmap);
		}
		// Only when no type extra was given: wraps the image in a FrameLayout with a check button
		// tagged with its index. Only unselectedPos starts unchecked, and all buttons share one
		// GalleryDelListener.
		if (type==null) {
			FrameLayout flayout = new FrameLayout(this);
			ImageButton delButton = new ImageButton(this);

			delButton.setTag(new Integer(i));
			delButton.setLayoutParams(pageParams);

			if (i == unselectedPos) {
				delButton.setBackgroundResource(R.drawable.icon50_check);
			} else {
				delButton.setBackgroundResource(R.drawable.icon50_check_on);
			}
			if (delListener == null) {
				delListener = new GalleryDelListener();
			}
			delButton.setOnClickListener(delListener);

			flayout.addView(newPage);
			flayout.addView(delButton);
 
			pageViews.add(flayout);
		} else {
			pageViews.add(newPage);
		}
	}

	/**
	 * Delete current page.
	 */
	private void deleteCurrentPage() {

		// Last page: empties the shared list and resets minimumSampleIndex to 0. It then returns
		// the empty list (type "1") or refreshes the label and sends the
		// "data.broadcast.action.change" broadcast, and closes the screen.
		if (pageViews.size() == 1) {
			// only one page left, delete it and finish this activity

			SelectedImages.selectedPaths.clear();
			BitmapLoader.minimumSampleIndex = 0;
			if ((type != null) && (type.equals("1"))) {
				Intent data = new Intent();
				data.putStringArrayListExtra("selector_results", SelectedImages.selectedPaths);
				setResult(Activity.RESULT_OK, data);
			} else {
                actionbarRightButton.setText("完成(" + SelectedImages.selectedPaths.size() + "/"+ BitmapLoader.maxDimensionLimit + ")");
				sendBroadcast(new Intent("data.broadcast.action.change"));
			}

			finish();
		} else {
			// More than one page, delete current page
			SelectedImages.selectedPaths.remove(currentPage);
			BitmapLoader.minimumSampleIndex--;

			// Pager children are removed before the page list shrinks; because getItemPosition
			// returns POSITION_NONE, notifyDataSetChanged below adds the remaining pages back.
			photoPager.removeAllViews();
			pageViews.remove(currentPage);
			// Needed so the adapter's cached count matches the shortened list.
			pagerAdapter.setPages(pageViews);

			if ((type != null) && (type.equals("1"))) {
				// Shows the same index against the new total, e.g. deleting page 2 of 3 shows
				// "(2/2)".
				actionbarLeftCount.setText("(" + (currentPage + 1)+ "/" + SelectedImages.selectedPaths.size() + ")");
			} else {
                actionbarRightButton.setText("完成(" + SelectedImages.selectedPaths.size() + "/"+ BitmapLoader.maxDimensionLimit + ")");
			}
			pagerAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Does nothing in type "1" mode. Otherwise the button is enabled and white while the list has
     * any path, and disabled and greyed when it is empty.
     */
    public void updateSelectButton() {
        if ((type == null) || (!type.equals("1"))) {
            if (SelectedImages.selectedPaths.size() > 0) {
                actionbarRightButton.setText("完成(" + selectedCount + "/" + BitmapLoader.maxDimensionLimit + ")");
                actionbarRightButton.setClickable(true);
                actionbarRightButton.setTextColor(Color.WHITE);
            } else {
                actionbarRightButton.setClickable(false);
                actionbarRightButton.setTextColor(Color.parseColor("#E1E0DE"));
            }
        }
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in type "1" mode returns the current list with RESULT_OK so deletions take effect;
		// any other mode returns RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((type != null) && (type.equals("1"))) {
				Intent data = new Intent();
				data.putStringArrayListExtra("selector_results", SelectedImages.selectedPaths);
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}

		// Returns true for every key, so all key events stop here.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initHook() {
	}

	/**
	 * Serves the views in the list as pages. Count is cached, so setPages must follow any change
	 * to the list.
	 */
	class GalleryPagerAdapter extends PagerAdapter {

	    private ArrayList<View> pages;
	    private int count;

	    /**
	     * Instantiates a new gallery pager adapter.
	     *
	     * @param pages the pages
	     */
	    public GalleryPagerAdapter(ArrayList<View> pages) {
	        this.pages = pages;
	        this.count = pages == null ? 0 : pages.size();
	    }

	    public void setPages(ArrayList<View> pages) {
	        this.pages = pages;
	        this.count = pages == null ? 0 : pages.size();
	    }

	    @Override
	    public int getCount() {
	        return count;
	    }

	    @Override
	    public int getItemPosition(Object object) {
	        // Marks every page as changed, which makes notifyDataSetChanged rebuild all pages
	        // after a deletion.
	        return POSITION_NONE;
	    }

	    @Override
	    public void destroyItem(View view, int position, Object object) {
	        ((ViewPagerFixed)view).removeView(pages.get(position % count));
	    }

	    @Override
	    public void finishUpdate(View view) {
	    }

	    @Override
	    public Object instantiateItem(View view, final int position) {
	        // Inserts the page at child index 0; any exception from addView is ignored and the
	        // page is still returned as its own key object.
	        try {
	            ((ViewPagerFixed)view).addView(pages.get(position % count), 0);
	        } catch (Exception e) {
	        }
	        return pages.get(position % count);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // The page View itself is the key object returned by instantiateItem.
	        return view == object;
	    }
	}

	// Toggles the selection of the current page
	private class GalleryDelListener implements View.OnClickListener {
		/**
		 * Flips the flag at currentPage and swaps the icon. selectedCount and minimumSampleIndex
		 * move together, then the label is refreshed. Example: 3 checked, tapping a checked page
		 * gives "完成(2/max)".
		 */
		@Override
		public void onClick(View delButton) {
 
			Logger2.logInfo(TAG,"GalleryDelListener:onClick:" + currentPage);
			Integer tagInt = (Integer) delButton.getTag();

			selectionFlags[currentPage] = !selectionFlags[currentPage];

			if (selectionFlags[currentPage]) {
				((ImageView) delButton).setBackgroundResource(R.drawable.icon50_check_on);
				BitmapLoader.minimumSampleIndex++;
				selectedCount++;
			} else {
				((ImageView) delButton).setBackgroundResource(R.drawable.icon50_check);
				selectedCount--;
				BitmapLoader.minimumSampleIndex--;
			}

			if ((type != null) && (type.equals("1"))) {
				actionbarLeftCount.setText("(" + selectedCount + "/" + SelectedImages.selectedPaths.size() + ")");
			} else {
                actionbarRightButton.setText("完成(" + selectedCount + "/" + BitmapLoader.maxDimensionLimit + ")");
			}

		}
	}

	/**
	 * Stores the new index for toggling and deletion; in type "1" also updates the counter, e.g.
	 * position 1 of 3 shows "(2/3)".
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			if ((type != null) && (type.equals("1"))) {
				actionbarLeftCount.setText("(" + (currentPage + 1) + "/" + SelectedImages.selectedPaths.size() + ")");
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		// The left layout behaves like back: type "1" returns the list, other modes cancel.
		if (v == actionbarLeftLayout) {
			Logger2.logInfo(TAG,"onActionbarLeftClick:");
			if ((type != null) && (type.equals("1"))) {
				Logger2.logInfo(TAG,"onActionbarLeftClick:RESULT_OK");
				Intent data = new Intent();
				data.putStringArrayListExtra("selector_results", SelectedImages.selectedPaths);
				setResult(Activity.RESULT_OK, data);
			} else {
				Logger2.logInfo(TAG,"onActionbarLeftClick:RESULT_CANCELED");
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		} else if (v == actionbarRightButton) {
			
			// In type "1" the button is hidden, but a click still asks for confirmation before
			// deleting.
			if ((type != null) && (type.equals("1"))) {
				showConfirmDialog("要删除这张图片吗？", "确定", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCurrentPage();
					}
				}, null);
			} else {
				// Removes unchecked paths from the end backwards so earlier indices stay valid;
				// flags [t, f, f] on [a, b, c] removes index 2, then 1, leaving [a].
				if (selectionFlags != null) {
					for (int i = selectionFlags.length - 1; i >= 0; i--) {
						if (!selectionFlags[i]) {
							SelectedImages.selectedPaths.remove(i);
						}
					}
				}

				Intent data = new Intent();
				data.putStringArrayListExtra("selector_results", SelectedImages.selectedPaths);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			Logger2.logInfo(TAG,"onActionbarRightClick:");
			
		} else if (v == actionbarRightLayout) {

			Logger2.logInfo(TAG,"onActionbarRightClick:del");
			// Deletes only when the positive button is pressed; the null negative listener just
			// closes the dialog.
			showConfirmDialog("要删除这张图片吗？", "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteCurrentPage();
				}
			}, null);
		}
	}

	private void showConfirmDialog(String message, String confirm,
			String cancel, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
		// The dialog is themed with AlertDialogCustom through a ContextThemeWrapper.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));
		builder.setMessage(message)
				.setPositiveButton(confirm, onConfirm)
				.setNegativeButton(cancel, onCancel).create().show();
	}

}
