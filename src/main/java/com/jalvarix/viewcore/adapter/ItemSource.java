package com.jalvarix.viewcore.adapter;

import com.jalvarix.viewcore.view.ContainerView;
import com.jalvarix.viewcore.view.GLViewItem;

/**
 * 数据/布局源接口，该接口用来生产GLViewItem对象
 * 
 */
public interface ItemSource {
  /**
   * 获取指定位置的对象
   * 
   * @param position
   *          位置索引
   * @return 指定位置的对象信息
   */
  public Object getItem(int position);

  /**
   * 获取指定位置的对象的Id值
   * 
   * @param position
   *          位置索引
   * @return 指定位置的对象的Id值
   */
  public long getItemId(int position);

  /**
   * 获取Item个数
   * 
   * @return Item个数
   */
  public int getCount();

  /**
   * 获取指定位置的Item的View展现
   * 
   * @param position
   *          位置索引
   * @param oldItem
   *          之前在指定位置上的Item
   * @param parent
   *          Item展现所在的容器
   * @return 指定位置的Item的View展现
   */
  public GLViewItem getView(int position, GLViewItem oldItem,
      ContainerView parent);

  /**
   * 将指定位置的数据绑定到Item上
   * 
   * @param position
   *          位置索引
   * @param item
   *          要绑定的Item
   */
  public void bindView(int position, GLViewItem item);

  /**
   * 移除指定位置的元素
   * 
   * @param position
   *          位置
   */
  public void removeItem(int position);

  /**
   * 判断数据/布局源是否为空
   * 
   * @return true 空 ，false 非空
   */
  public boolean isEmpty();
}
