package com.jalvarix.viewcore.listener;

import com.jalvarix.viewcore.view.TextureRenderView;

/**
 * 手势事件监听器接口
 */
public interface GestureListener {

  /**
   * 键盘输入事件
   * 
   * @param renderView 触发响应的视图
   * @param text 键入的文本
   */
  public void onTextEntered(final TextureRenderView renderView, String text);

  /**
   * 点击事件响应
   * 
   * @param renderView 触发响应的视图
   * @param key 触发事件的键值
   */
  public void onPress(final TextureRenderView renderView, int key);

  /**
   * 点击事件释放响应
   * 
   * @param renderView 触发响应的视图
   */
  public void onTap(final TextureRenderView renderView);

  /**
   * 松手放开事件
   * 
   * @param renderView 触发响应的视图
   */
  public void onRelease(final TextureRenderView renderView);

  /**
   * 长点击事件响应
   * 
   * @param renderView 触发响应的视图
   */
  public void onLongPress(final TextureRenderView renderView);

  /**
   * 拖拽事件
   * 
   * @param renderView 触发响应的视图
   * @param x 事件的触发点的X坐标
   * @param y 事件的触发点的Y坐标
   */
  public boolean onDrag(final TextureRenderView renderView, int x, int y);

  /**
   * 滚动事件
   * 
   * @param renderView 触发响应的视图
   * @param x 事件的触发点的X坐标
   * @param y 事件的触发点的Y坐标
   */
  public void onScroll(final TextureRenderView renderView, int x, int y);

  /**
   * 值变更事件
   * 
   * @param renderView 触发响应的视图
   * @param index 表示变动的类型的常量
   * @param obj 变动的数据
   */
  boolean onValueChanged(final TextureRenderView renderView, int index, Object obj);
}
