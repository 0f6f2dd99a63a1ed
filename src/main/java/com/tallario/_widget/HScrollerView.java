/*
 * Rolls pages of adapter views upward one page at a time, using two stacked containers: the
 * visible one and the next one. setDataAdapter and startScroll post MSG_FILL to fill both
 * containers, and startScroll posts MSG_SCROLL after intervalMs. Each scroll moves both containers
 * up by one page height, swaps them, parks the old one below, refills it with the following items
 * and schedules the next scroll. Items come from a running adapter index that wraps to 0.
 * stopScroll only sets a flag, which the handler and the animation end both check.
 */
package com.tallario._widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tallario.R;
import com.tallario.base.RollNewsDataAdapter;

public class HScrollerView extends LinearLayout implements View.OnClickListener{
    
    /**
     * Callback for a tapped item; it receives the tapped view's tag.
     */
    interface ItemClickListener
    {
        public void onItemClick(Object tag);
    }
    
    private String tag = "HScrollerView";
    
    private LinearLayout firstContainer;
    private LinearLayout secondContainer;
    /**
     * currentContainer is the page in view and nextContainer the one waiting below; scroll swaps
     * the two references after each animation.
     */
    private LinearLayout currentContainer;
    private LinearLayout nextContainer;
    /**
     * Height of one page in pixels, set in onMeasure and used both as the scroll distance and as
     * the parked y of the hidden container.
     */
    private int containerHeight;
    private int intervalMs;
    private int itemsPerPage;
    private int animDuration;
    
    private RollNewsDataAdapter adapter;
    private boolean clickable = false;
    /**
     * Next adapter position to show; it keeps counting across fills and wraps at the adapter
     * count.
     */
    private int dataIndex;
    /**
     * Set by stopScroll; queued scroll messages and finished animations check it and schedule
     * nothing more while it is true.
     */
    private boolean paused;
    /**
     * Becomes true once fillContent has filled the visible container, so startScroll does not post
     * another full fill.
     */
    private boolean filled;
    private ItemClickListener clickListener;

    private final int MSG_FILL = 1;
    private final int MSG_SCROLL = 2;
    
    /**
     * Fills and scrolls both go through this handler, so they run on its looper in the order
     * posted.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == MSG_FILL)
            {
                fillContent(true);
            }
            else if(msg.what==MSG_SCROLL && !paused)
            {
                scroll();
            }
        };
    };
    
    public HScrollerView(Context context) {
        this(context, null);
    }
    
    public HScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }
    
    private void initViews(Context context, AttributeSet attrs)
    {
        // The inflated layout supplies the two containers by id; the first one starts as the
        // visible page.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_rollinews, this, true);
        firstContainer = (LinearLayout) view.findViewById(R.id.ll_content1);
        secondContainer = (LinearLayout) view.findViewById(R.id.ll_content2);
        currentContainer = firstContainer;
        nextContainer  = secondContainer;
        if(attrs!=null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HScroller);
            // Attribute indexes 0 to 2 of HScroller give items per page (default 1), then
            // animation time and interval in ms (default 1000 each); with no attributes all three
            // stay 0.
            itemsPerPage = ta.getInt(0, 1);
            animDuration = ta.getInt(1, 1000);
            intervalMs  = ta.getInt(2, 1000);
            ta.recycle();
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Halves the measured height so only one of the two containers shows; for example 200 px
        // measured gives a 100 px view, and containerHeight becomes 100.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 2);
        this.containerHeight = getMeasuredHeight();
    }
    
    private void scroll()
    {
        if(!paused)
        {
            // Both containers move up by containerHeight at the same time, each from its current
            // y.
            ObjectAnimator outAnim = ObjectAnimator.ofFloat(currentContainer, "Y", 
                    new float[]{currentContainer.getY(), currentContainer.getY() - containerHeight});
            ObjectAnimator inAnim = ObjectAnimator.ofFloat(nextContainer, "Y", 
                    new float[]{nextContainer.getY(), nextContainer.getY() - containerHeight});
             
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(animDuration);
            animSet.playTogether(outAnim, inAnim);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The container that left is parked one page below and the one that arrived is
                    // pinned at 0 before the swap, so the next scroll starts from the same
                    // positions.
                    currentContainer.setY(containerHeight);
                    nextContainer.setY(0);
                    LinearLayout temp = currentContainer;
                    currentContainer = nextContainer;
                    nextContainer = temp;
                    // Only the new hidden container is refilled; the visible one keeps the items
                    // it slid in with.
                    fillContent(false);
                    
                    // Removing any queued scroll first leaves a single pending scroll, even if
                    // startScroll also posted one.
                    handler.removeMessages(MSG_SCROLL);
                    if(!paused)
                    {
                        handler.sendEmptyMessageDelayed(MSG_SCROLL, intervalMs);
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            animSet.start();
        }
    }
     
    /**
     * 填充数据
     */
    private void fillContent(boolean showCurrent) 
    {
        // Without an adapter, or with an empty one, nothing changes and dataIndex stays as it is.
        if(adapter!=null && adapter.getCount()>0)
        {
            if(showCurrent)
            {
                filled = true;
                currentContainer.removeAllViews();
                for(int i=0; i<itemsPerPage; i++)
                {
                    // Wraps before reading, so an index left past the end by a larger earlier
                    // adapter also restarts at 0.
                    if(dataIndex>=adapter.getCount())
                    {
                        dataIndex=0;
                    }
                    View contentView = adapter.getView(dataIndex);
                    // Clickable items route taps to onClick, which passes the view's tag to the
                    // listener.
                    if(clickable)
                    {
                        contentView.setClickable(true);
                        contentView.setOnClickListener(this);
                    }
                    else
                    {
                        contentView.setClickable(false);
                    }
                    currentContainer.addView(contentView);
                    dataIndex++;
                }
            }
            nextContainer.removeAllViews();
            for(int i=0; i<itemsPerPage; i++)
            {
                if(dataIndex>=adapter.getCount())
                {
                    dataIndex = 0;
                }
                View contentView = adapter.getView(dataIndex);
                if(clickable)
                {
                    contentView.setClickable(true);
                    contentView.setOnClickListener(this);
                }
                else
                {
                    contentView.setClickable(false);
                }
                nextContainer.addView(contentView);
                dataIndex++;
            }
        }
        
    }
    @Override
    public void onClick(View v) 
    {
        // Taps are dropped when no listener is set.
        if(clickListener!=null)
        {
            Object tag = v.getTag();
            clickListener.onItemClick(tag);
        }
    }
    
    public void setOnItemClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    
    public void setDataAdapter(RollNewsDataAdapter adapter)
    {
        this.adapter = adapter;
        // The fill is posted rather than run here, so it happens on the handler's next turn.
        handler.sendEmptyMessage(MSG_FILL);
    }
    
    public void startScroll()
    {
        // Does nothing until an adapter with items is set.
        if(adapter!=null && adapter.getCount()>0)
        {
            if(!filled)
            {
                handler.sendEmptyMessage(MSG_FILL);
            }
            paused = false;
            // Clears any pending scroll, so repeated calls leave exactly one scroll scheduled
            // intervalMs from now.
            handler.removeMessages(MSG_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_SCROLL, intervalMs);
        }
    }
    
    public void stopScroll()
    {
        // Only the flag changes: a running animation still finishes but schedules no further
        // scroll, and a queued MSG_SCROLL is delivered and ignored.
        paused = true;
    }
}
