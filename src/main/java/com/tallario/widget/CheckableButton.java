package com.tallario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A Button that keeps a checked flag, flips it on every click and shows it through the
 * state_checked drawable state. Each real change is passed to up to two listeners. A guard flag
 * stops a listener that calls setChecked from starting nested callbacks.
 */
public class CheckableButton extends Button implements Checkable{
	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private boolean checked;  
    private boolean notifying;  
      
    /** Listener used to dispatch state change events */  
    private OnCheckedChangeListener listener;  
    private OnCheckedChangeListener widgetListener;  
    private static final int[] CHECKED_STATE_SET = {  
        android.R.attr.state_checked
      };  
    @Override  
    protected int[] onCreateDrawableState(int extraSpace) {  
      // Asking for one extra slot leaves room for state_checked, which mergeDrawableStates writes
      // into that spare space.
      final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);  
      
      if (checked) {  
        mergeDrawableStates(drawableState, CHECKED_STATE_SET);  
      }  
      
      return drawableState;  
    }  
      
    @Override  
    public void setChecked(boolean checked) {  
      // Setting the same value again does nothing: no redraw and no callbacks.
      if (this.checked != checked) {  
        this.checked = checked;  
        refreshDrawableState();    
        // If a listener calls setChecked again, the state and drawable still change, but no nested
        // callbacks fire. For example, if the first listener turns true back to false, the widget
        // listener is then told false.
        if (!notifying) {  
          notifying = true;  
          if (listener != null) {  
            listener.onCheckedChanged(CheckableButton.this, this.checked);  
          }  
          if (widgetListener != null) {  
            widgetListener.onCheckedChanged(CheckableButton.this, this.checked);  
          }  
          notifying = false;  
        }  
      }  
    }  
      
    @Override  
    public boolean isChecked() {  
      return checked;  
    }  
  
    @Override  
    public void toggle() {  
      setChecked(!checked);  
    }  
   
    @Override  
    public boolean performClick() {  
      // The toggle happens before super.performClick, so click listeners already see the new
      // checked state.
      toggle();    
      return super.performClick();  
    }  
      
    /**
     * This is package-private, so only classes in com.tallario.widget can set the second listener.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {  
      widgetListener = listener;  
    }  
      
    public static interface OnCheckedChangeListener {  
      void onCheckedChanged(CheckableButton buttonView, boolean isChecked);  
    } 
}
