/*
 * A TextView subclass that adds no drawing or state of its own; the one-argument constructor
 * passes null attributes on.
 */
package com.tallario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FZTextView extends TextView {
	public FZTextView(Context context) {
		this(context, null);
	}

	public FZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Returns the input unchanged.
	public static String ToDBC(String input) {  
		return input;
	    }
}
