package com.jalvarix.viewcore.listener;

import com.jalvarix.viewcore.view.GLViewItem;

/**
 * Item的事件监听器
 */
public interface ItemActionListener {
  /**
   * 事件内容
   * 
   * @param item Item视图
   * @param index Item 所在位置索引
   * @return 结果
   */
  public boolean onItemFocus(final GLViewItem item, int index);

  /**
   * 事件内容
   * 
   * @param item Item视图
   * @param index Item 所在位置索引
   * @return 结果
   */
  public boolean onItemClick(final GLViewItem item, int index);

  /**
   * 事件内容
   * 
   * @param item Item视图
   * @param index Item 所在位置索引
   * @return 结果
   */
  public boolean onItemLongClick(final GLViewItem item, int index);
}
