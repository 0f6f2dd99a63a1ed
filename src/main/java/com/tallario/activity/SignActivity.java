/*
 * Lets the user enter a new signature: back closes the screen, an empty field shows an input hint,
 * and EditTextUtils ties the save button's enabled state to that field.
 */
package com.tallario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallario.R;
import com.tallario.utils.EditTextUtils;

public class SignActivity extends BaseActivity {

    private EditText signField;
    private Button saveButton;

    @Override
    int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setLeftIcon(R.drawable.icon50_back);
        setActionBarTitle(R.string.activity_sign_actionbar_title);

        signField = findEditText(R.id.activity_sign_ed_sign);
        saveButton = findButton(R.id.activity_sign_btn_save);

        // The hint is set only if the field is empty right after the layout loads.
        if (signField.getText().toString().length() == 0) {
            signField.setHint(R.string.str_please_input_new_sign);
        }

        EditTextUtils.bindEnableWhenFilled(saveButton, signField);

    }

    @Override
    protected void onBackClick(View v) {
        super.onBackClick(v);
        finish();
    }
}
