package com.jalvarix.viewcore.listener;

import com.jalvarix.viewcore.view.GLViewItem;

/**
 * 选择事件监听器接口
 */
public interface SelectionListener {
  /**
   * 选择事件内容
   * 
   * @param item Item视图
   * @param selected 是否选中
   */
  void onItemSelected(final GLViewItem item, boolean selected);
}
