/*
 * Screen for entering a new signature: it sets the back arrow and title, shows a hint while the
 * field is empty, and lets EditTextWithClear tie the save button to the field's contents.
 */
package com.tallario;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallario.utils.EditTextWithClear;

public class SignActivity extends BaseActionBarActivity{

	private EditText ed_sign;
	private Button btn_save;
	
	@Override
	int getLayoutId() {
		return R.layout.activity_sign;
	}

	@Override
	protected void initView() {
		super.initView();
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_sign_actionbar_title);
		
		ed_sign = findEditTextById(R.id.activity_sign_ed_sign);
		btn_save = findButtonById(R.id.activity_sign_btn_save);
		// The hint is only set when the field starts out empty.
		if(ed_sign.getText().toString().length() ==  0){
			ed_sign.setHint(R.string.str_please_input_new_sign);
		}
		EditTextWithClear.bindEditTextAndButton(btn_save, ed_sign);
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

}
