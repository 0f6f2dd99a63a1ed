/*
 * Wires EditText fields to other views through text-change listeners. One helper shows a clear
 * view only while its field has text and empties the field when that view is tapped. The other
 * keeps a button-like view enabled only while every given field is non-empty, storing each field's
 * current length in an OnEnableChange keyed by the field's position. Both set the initial state at
 * once, so they should be called after the fields hold their starting text.
 */
package com.tallario.utils;

import com.tallario.common.StringUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
* @Title: EditTextWithClear
* @Description: 带清除按钮的EditText
 */
public class EditTextWithClear {

	/**
	 * @Title: bindEditTextAndClearView
	 * @Description: 带清除按钮的输入框的控制
	 */
	public static void bindEditTextAndClearView(
			final View ivClear,
			final EditText mEditText
			){

		// Set visibility once now, since the listener below only reacts to later edits.
		if (StringUtils.isBlank(mEditText.getText().toString())) {
			ivClear.setVisibility(View.GONE);
		} else {
			ivClear.setVisibility(View.VISIBLE);
		}

		ivClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which then hides the clear view.
				mEditText.setText("");
			}
		});

		/*输入框为空时隐藏清除按钮，否则显示*/
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null || s.length() == 0) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("after = " + after);
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public static void bindEditTextAndButton(
			final View enableView,
			final EditText...params){
		
		// One shared tracker for all fields, so any edit re-checks every field.
		OnEnableChange change = new OnEnableChange(enableView);

		
		for (int i = 0; i < params.length; i++) {
			final int index = i;
			final EditText editText = params[i];
			// Record each field's starting length before any edit, so fields that are never
			// touched still count.
			change.put(index, StringUtils.getLength(editText));
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                
					int len = 0;
					if (s!=null) {
						len = s.length();
					}
					// Replace this field's entry under its loop index, keeping one entry per
					// field.
					change.put(index, len);

					change.changeIfNeed();
	            }   
				
				@Override  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	              
	            }  
				
				@Override  
	            public void afterTextChanged(Editable s) {  
	              
	            }  
	        }); 
		}
		
		// Apply the rule once immediately; e.g. with two fields where one starts empty, the view
		// starts disabled.
		change.changeIfNeed();	
	}
	
	
	public static class OnEnableChange{
		
		private Map<Integer, Integer> maps = new HashMap<Integer, Integer>();
		View mView;
		
		public OnEnableChange(View enableView) {
			
			mView = enableView;
			
		}

		public void put(int index, int len){
			maps.put(index, len);
		}
	
		
		/**
		 * Enabled only when no stored length is 0; with no fields given the map is empty and the
		 * view is enabled.
		 */
		public void changeIfNeed(){
			
			boolean enabled = true;
			for (int len : maps.values()){
				if(len == 0){
					enabled = false;
				}
			}
			
			if(enabled == false){
				mView.setEnabled(false);
				mView.setClickable(false);
			}else{
				mView.setEnabled(true);
				mView.setClickable(true);
			}
		}
		
	}

}
