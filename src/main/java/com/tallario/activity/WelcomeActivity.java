/*
 * Shows a four-page swipeable image guide when the app's welcome-shown flag is still false or when
 * launched with a true "fromSetting" extra; otherwise it forwards straight to SplashActivity.
 * onCreate chooses the path, builds the pages and marks the guide as shown. The inner adapter
 * attaches the prebuilt page views on demand and decodes each page's drawable into currentBitmap,
 * which onDestroy recycles. onResume and onPause report page start, page end and session events to
 * MobclickAgent.
 */
package com.tallario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallario.R;
import com.tallario._activity.SplashActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario.common.Md5Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private ViewPager viewPager;

    private GuidePagerAdapter adapter;

    /**
     * Parallel to imageResIds: page i shows drawable i, so both lists must keep the same length
     * and order.
     */
    private List<View> pageViews;

    private View firstPage;
    private View secondPage;
    private View thirdPage;
    private View lastPage;
    private List<Integer> imageResIds;

    private final String tag = "WelcomeActivity";// umeng页面统计
    private Context context;

    private boolean fromSettings;

    /**
     * Holds only the most recently decoded page bitmap, because each instantiateItem call
     * overwrites it.
     */
    Bitmap currentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra keeps the default false, so only an explicit true forces the guide
            // to show again.
            fromSettings = extras.getBoolean("fromSetting");
        }
        context = this;

        // On first launch the flag is false, so the guide shows; on a later launch without the
        // extra, the else branch runs.
        if (fromSettings
                || !((NanDuApplication) getApplication()).isWelcomeShown()) {
            MobclickAgent.openActivityDurationTrack(true);
            setContentView(R.layout.activity_welcome);

            viewPager = (ViewPager) findViewById(R.id.viewpager);

            LayoutInflater li = LayoutInflater.from(this);
            // Inflated without a parent because the adapter attaches each page to the pager
            // itself.
            firstPage = li.inflate(R.layout.item_welcome, null);
            secondPage = li.inflate(R.layout.item_welcome, null);
            thirdPage = li.inflate(R.layout.item_welcome, null);
            lastPage = li.inflate(R.layout.item_welcome, null);
            imageResIds = new ArrayList<Integer>();

            imageResIds.add(Integer.valueOf(R.drawable.yd1));
            imageResIds.add(Integer.valueOf(R.drawable.yd2));
            imageResIds.add(Integer.valueOf(R.drawable.yd3));
            imageResIds.add(Integer.valueOf(R.drawable.yd4));
            // Tapping the last guide page leaves the guide
            lastPage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WelcomeActivity.this,
                            SplashActivity.class);
                    // The "isad" extra is set only on this path; the direct forward in the else
                    // branch omits it.
                    intent.putExtra("isad", "1");
                    startActivity(intent);
                    finish();
                }
            });

            pageViews = new ArrayList<View>();
            pageViews.add(firstPage);
            pageViews.add(secondPage);
            pageViews.add(thirdPage);
            pageViews.add(lastPage);

            adapter = new GuidePagerAdapter(pageViews);
            // The flag is set once the pager is built, not when the user reaches the end, so
            // leaving mid-guide still skips it next launch.
            viewPager.setAdapter(adapter);
            ((NanDuApplication) getApplication()).setWelcomeShown(true);
        } else {
            Intent intent = new Intent(this,SplashActivity.class);
            startActivity(intent);
        	// Finishing removes this activity, so pressing back from the splash screen does not
        	// return to an empty welcome screen.
        	finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures while releasing are printed and swallowed so teardown still completes.
        try {
            // The isRecycled check keeps a bitmap from being recycled twice.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            // viewPager stays null when the else branch forwarded without building the guide.
            if (viewPager != null){
                Md5Util.releaseView(viewPager);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in the list, so it can be added again when the user
            // swipes back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            // Index 0 puts the page first in the container's child order; the pager arranges pages
            // by position.
            container.addView(v, 0);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            if (iv != null) {
                try {
                    // Decoding runs on every instantiation, so a revisited page is decoded again;
                    // an exception or OutOfMemoryError leaves the image unset while the page still
                    // shows.
                    currentBitmap = BitmapFactory.decodeResource(
                            getResources(), imageResIds.get(position));
                    if (currentBitmap != null) {
                        iv.setImageBitmap(currentBitmap);
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }
            // The page view is its own key object, which is why isViewFromObject compares by
            // identity.
            return v;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(context);
    }

}
