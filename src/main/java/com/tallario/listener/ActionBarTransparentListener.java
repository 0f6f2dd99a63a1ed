package com.tallario.listener;

public interface ActionBarTransparentListener {
    void onValueChanged(double value);
}
