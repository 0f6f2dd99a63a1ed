package com.tallario.listener;

public interface CategoryTabListener {
    void onTabTitle(String title);

    void onTabSelected(int position);
}
