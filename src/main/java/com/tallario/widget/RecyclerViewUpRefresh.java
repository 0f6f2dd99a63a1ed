/*
 * Wraps any adapter set on it in LoadMoreAdapter, which appends one footer row. A downward scroll
 * that reaches the last rows sets loadingMore, shows the footer and calls the load-more listener.
 * No new load starts until the caller ends this one with hideLoadMore, resetLoadMore or
 * showNoMoreData. Loading needs setCanloadMore(true), a listener and a LinearLayoutManager. Item
 * taps are caught by a gesture detector and passed on as AdapterView-style clicks.
 */
package com.tallario.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A RecyclerView that loads more when scrolled to its end and shows a footer while it does.
 */
public class RecyclerViewUpRefresh extends RecyclerView {
    /**
     * The footer's view type. The wrapped adapter must never return this value, or its rows would
     * be built as the footer.
     */
    private static final int VIEW_TYPE_LOAD_MORE = Integer.MIN_VALUE + 7;
    /**
     * True from the trigger until one of the end calls; public, so outside code can read or change
     * it.
     */
    public boolean loadingMore = false;
    private boolean canLoadMore = false;
    /**
     * Set by showNoMoreData; only resetLoadMore clears it again.
     */
    private boolean noMoreData = false;
    private OnLoadMoreListener loadMoreListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * One footer view for the life of the list; a view can sit in only one parent, which
     * onCreateViewHolder relies on.
     */
    private final FrameLayout footerView;
    private final TextView footerText;

    public RecyclerViewUpRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new FrameLayout(context);
        footerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        footerText.setPadding(0, padding, 0, padding);
        // Hidden at first, so the footer row takes no height until a load starts or resetLoadMore
        // runs.
        footerText.setVisibility(View.GONE);
        footerView.addView(footerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls trigger; scrolling up never starts a load.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
        // Taps are found under the touch point. The footer and rows without an adapter position
        // are skipped. onItemClick gets a null parent, and the id comes from getChildItemId, which
        // is NO_ID without stable ids.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                if (onItemClickListener != null && child != footerView && position != NO_POSITION) {
                    onItemClickListener.onItemClick(null, child, position, getChildItemId(child));
                }
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false leaves the touch with the rows and scrolling, so the detector
                // only watches.
                return false;
            }
        });
    }

    private void checkLoadMore() {
        // Any missing condition makes this a no-op; findLastVisibleItemPosition exists only on
        // LinearLayoutManager.
        if (!canLoadMore || loadingMore || noMoreData || loadMoreListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // getAdapter() is the wrapper, so its count includes the footer. With 20 rows the count is
        // 21, and a load starts once position 19, the last real row, or the footer is visible.
        if (last >= getAdapter().getItemCount() - 2) {
            // The flag is set before the listener runs, so a listener that finishes at once and
            // calls hideLoadMore leaves it false.
            loadingMore = true;
            showFooter("正在加载...");
            loadMoreListener.onLoadMore();
        }
    }

    private void showFooter(String text) {
        footerText.setText(text);
        footerText.setVisibility(View.VISIBLE);
    }

    public void setCanloadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Clears noMoreData, the only way to allow loads again after showNoMoreData.
     */
    public void resetLoadMore() {
        loadingMore = false;
        noMoreData = false;
        showFooter("上拉加载更多");
    }

    /**
     * Ends the current load but keeps noMoreData as it was.
     */
    public void hideLoadMore() {
        loadingMore = false;
        footerText.setVisibility(View.GONE);
    }

    public void showNoMoreData() {
        loadingMore = false;
        noMoreData = true;
        showFooter("没有更多了");
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // getAdapter() then returns the wrapper, not the adapter passed in; null is passed through
        // unwrapped.
        super.setAdapter(adapter == null ? null : new LoadMoreAdapter(adapter));
    }

    private class LoadMoreAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        LoadMoreAdapter(Adapter adapter) {
            inner = adapter;
            // This must run before super.setAdapter registers an observer, since
            // RecyclerView.Adapter rejects setHasStableIds once observed.
            setHasStableIds(adapter.hasStableIds());
            // Inner notifications are forwarded unchanged, because the inner positions equal the
            // wrapper's while the footer stays last. Moves are turned into a full refresh.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the inner count: the footer.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits at position == inner count, e.g. 20 for 20 rows.
            return position == inner.getItemCount() ? VIEW_TYPE_LOAD_MORE : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return position == inner.getItemCount() ? NO_ID : inner.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_LOAD_MORE) {
                // Detaches the single footer from any earlier RecyclerView before reuse, as adding
                // a view that has a parent throws.
                if (footerView.getParent() != null) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new ViewHolder(footerView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer is never bound; its text is set only by showFooter.
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Footer holders never reach the inner adapter, which did not create them; the same
            // rule holds for attach and detach below.
            if (holder.itemView != footerView) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder.itemView != footerView) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder.itemView != footerView) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
