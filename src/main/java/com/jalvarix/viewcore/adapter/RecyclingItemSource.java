/*
 * Adds obtainView to ItemSource; it takes a previously used item that may be reused for the given
 * position.
 */
package com.jalvarix.viewcore.adapter;

import com.jalvarix.viewcore.view.ContainerView;
import com.jalvarix.viewcore.view.GLViewItem;

/**
 * 可复用的数据/布局源接口
 * 
 */
public interface RecyclingItemSource extends ItemSource {
  public GLViewItem obtainView(int position, GLViewItem convertView,
      ContainerView parent);
}
