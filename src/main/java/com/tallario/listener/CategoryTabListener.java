/*
 * Two callbacks, one with a tab's title string and one with its position index.
 */
package com.tallario.listener;

/**
 * Told when a category tab is selected and what its title is.
 */
public interface CategoryTabListener {
    void onTabTitle(String title);

    void onTabSelected(int position);
}
