/*
 * Adds enabled checks for a single position and for all positions to ItemSource.
 */
package com.jalvarix.viewcore.adapter;

/**
 * 数据/布局源接口
 */

public interface EnabledItemSource extends ItemSource {

  boolean isEnabled(int position);

  boolean areAllItemsEnabled();
}
