/*
 * Ties views to the contents of EditText fields. bindClearButton shows an icon only while its
 * field has text, and tapping the icon empties the field. bindEnableWhenFilled enables a button,
 * and makes it clickable, only while every given field has text. It stores each field's length by
 * index in a FieldGroupValidator and updates that length from a TextWatcher on every change. It
 * sets the button's state once after all the fields are registered.
 */
package com.tallario.utils;

import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tallario.common.StringUtils;

import java.util.Map;

public class EditTextUtils {

    public static void bindClearButton(final View clearIcon, final EditText editText) {
        // Sets the starting visibility from the current text, because the watcher fires only on
        // later changes; INVISIBLE keeps the icon's layout space.
        if (StringUtils.isEmpty(editText.getText().toString())) {
            clearIcon.setVisibility(View.INVISIBLE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged below, which hides the icon.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public static void bindEnableWhenFilled(final View button, EditText... textViews) {
        final FieldGroupValidator validator = new FieldGroupValidator(button);

        for (int i = 0; i < textViews.length; i++) {
            EditText textView = textViews[i];
            // Each watcher keeps its own index, so it updates only its own field's entry.
            final int index = i;
            // Seeds the entry with the field's current length, so text that is already there
            // counts.
            validator.setCount(index, StringUtils.getLength(textView));
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int length = charSequence != null ? charSequence.length() : 0;
                    validator.setCount(index, length);
                    validator.updateEnabled();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        // With no fields the map is empty, and the button ends up enabled.
        validator.updateEnabled();
    }


    public static class FieldGroupValidator {
        View target;
        // map the fields
        private Map<Integer, Integer> fieldStates = new ArrayMap<Integer, Integer>();

        public FieldGroupValidator(View target) {
            this.target = target;
        }

        public void setCount(int index, int length) {
            this.fieldStates.put(index, length);
        }

        public void updateEnabled() {
            boolean notEmpty = true;
            for (Integer length : this.fieldStates.values()) {
                // Any zero-length field disables the target.
                if (length == 0) {
                    notEmpty = false;
                }
            }

            if (!notEmpty) {
                target.setEnabled(false);
                target.setClickable(false);
            } else {
                target.setEnabled(true);
                target.setClickable(true);
            }
        }
    }
}
