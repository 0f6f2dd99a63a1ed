/*
 * Pages through photoBean.imglist, one zoomable PhotoView per page, with the picture loaded from
 * its url by Glide. A tap on a picture is passed on as a click on the pager container, so a click
 * listener on the pager sees taps that the PhotoView would otherwise consume. The pager creates
 * and removes pages as it scrolls, and the page view itself is the key object it tracks.
 */
package com.tallario.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tallario.bean.PhotoBean;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows an album's pictures as zoomable pages.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final PhotoBean photoBean;
    private final Context context;

    public PhotoPagerAdapter(PhotoBean photoBean, Context context) {
        this.photoBean = photoBean;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null imglist means no pages, so instantiateItem never indexes into it.
        return photoBean.imglist == null ? 0 : photoBean.imglist.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                container.performClick();
            }
        });
        Glide.with(context).load(photoBean.imglist.get(position).url).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match, which holds because instantiateItem returns the added view itself as the
        // key.
        return view == object;
    }
}
