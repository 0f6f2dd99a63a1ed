package com.jalvarix.viewcore.listener;

import com.jalvarix.viewcore.view.AbstractRenderView;

/**
 * View组件状态变化事件监听器
 */
public interface ComponentListener {

  /**
   * 刷新文字事件
   * 
   * @param child 变更的组件
   * @param text 变更的文字
   */
  public void onTitleChange(final AbstractRenderView child, String text);

  /**
   * 初始化事件
   * 
   * @param child 变更的组件
   */
  public void onShow(final AbstractRenderView child);

  /**
   * 选择索引发生变化事件
   * 
   * @param child 变更的组件
   * @param index 选择的索引
   */
  public void onIndexChange(final AbstractRenderView child, int index);

  /**
   * 释放事件
   * 
   * @param child 变更的组件
   */
  public void onDismiss(final AbstractRenderView child);

  /**
   * 数据变化事件
   * 
   * @param child 变更的组件
   * @param idx 变更类型的常量值
   * @param obj 变更数据
   */
  public boolean onPayloadChange(final AbstractRenderView child, int idx,
      Object obj);

  /**
   * 隐藏事件
   * 
   * @param child 变更的组件
   */
  public void onHide(final AbstractRenderView child);

  /**
   * 调整大小事件
   * 
   * @param child 变更的组件
   * @param width 调整后的组件显示区域宽度
   * @param height 调整后的组件显示区域高度
   */
  public boolean onResize(final AbstractRenderView child, int width, int height);

  /**
   * 变更范围事件
   * 
   * @param attachment 变更的组件
   * @param left 范围起始索引
   * @param right 范围结束索引
   */
  public void onRangeChange(final AbstractRenderView attachment, int left, int right);
}
