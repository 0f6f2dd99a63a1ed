/*
 * Gives a ViewPager one page view per data item, each built by a fresh holder from the holder
 * creator and filled through getView. The pager asks for pages by pager position; getRealPosition
 * folds that back onto a data index. In loop mode getCount reports many pages, and finishUpdate
 * moves the pager back from either end so scrolling never stops. The pager passed to setViewPager
 * must be the one this adapter drives, since finishUpdate reads and moves it.
 */
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

/**
 * In loop mode it reports the data size times 300 pages and maps each page back with position %
 * size.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /**
     * Read by getRealCount and getView; a null list counts as empty.
     */
    protected List<T> a;
    /**
     * Asked for a new Holder each time getView gets no convertView.
     */
    protected com.bigkoo.convenientbanner.holder.CBViewHolderCreator b;
    private boolean c = true;//是否循环
    private final int e = 300;//重复多少次列表
    private CBLoopViewPager d;//轮播控件


    public CBPageAdapter(com.bigkoo.convenientbanner.holder.CBViewHolderCreator holderCreator, List<T> datas) {
        this.b = holderCreator;//holder产生器
        a = datas;//数据源
    }

    /**
     * With 5 items, page 1234 maps to 4. An empty or null list always maps to 0.
     */
    public int getRealPosition(int position) {
        int tempRealSize = getRealCount();
        return tempRealSize == 0 ? 0 : position % tempRealSize;
    }

    @Override
    public int getCount() {
        // With 5 items and looping, this gives 1500 pages.
        return c ? getRealCount() * e : getRealCount();//如果是轮播 乘300
    }

    public int getRealCount() {
        return a == null ? 0 : a.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealPosition(position);
        // A null convertView means each page gets a new holder and view; views are not reused
        // between pages.
        View convertView = getView(realPosition, null, container);//获得需要显示的控件
        container.addView(convertView);//添加
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so it can be removed as is.
        container.removeView((View) object);
    }

    /**
     * Needs the pager set through setViewPager(CBLoopViewPager) first. At the first or last page, it jumps
     * without animation to the item the pager gives. An IllegalStateException from that jump is
     * ignored.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        final int position = d.getCurrentItem();
        int allTransferCount = position;//接下来要跳转到的位置
        if (position == 0) {
            allTransferCount = d.getFristItem();//是不是滚动到第一页 0 1 2 3 4（5个效果 看到的是index==0===1）
        } else if (position == getCount() - 1) { //如果到最后一个
            allTransferCount = d.getLastItem();
        }
        try {
            d.setCurrentItem(allTransferCount, false);//跳到指定的位置
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, the object instantiateItem returns.
        return view == object;
    }

    public void setCanLoop(boolean canLoop) {
        // Changes what getCount reports from the next call on.
        this.c = canLoop;
    }

    public void setViewPager(CBLoopViewPager viewPager) {
        this.d = viewPager;
    }

    /**
     * position must already be a real data index, as in instantiateItem.
     */
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup container) {
        Holder holder;//绑定器
        if (convertView == null) {
            holder = (Holder) b.createHolder();//创建界面
            convertView = holder.createView(container.getContext());//创建holder绑定的界面
            // Tagging the view with its holder lets a passed-in convertView be bound again without
            // making a new holder.
            convertView.setTag(R.id.cb_item_tag, holder);//设置标签 相当于一个Map
        } else {
            holder = (Holder) convertView.getTag(R.id.cb_item_tag);
        }

        // With no data, the holder's view is returned unbound.
        if (a != null && !a.isEmpty()) {//填充数据
            // position indexes the list directly, so a pager position must be mapped through
            // getRealPosition first.
            holder.UpdateUI(container.getContext(), position, a.get(position));//控件绑定数据
        }
        return convertView;
    }
}
