package com.tallario.listener;

public interface SearchFragment {
    void onTextChanged(String value);

    void onTextSubmitted(String value);
}
