/*
 * Base item source that every position is enabled and uses one view type, with no headers. A
 * DataSetObservable relays notifyChanged and notifyInvalidated to observers added through
 * registerObserver. obtainView hands straight to getView, so subclasses supply the data and view
 * methods that ItemSource declares.
 */
package com.jalvarix.viewcore.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.jalvarix.viewcore.view.ContainerView;
import com.jalvarix.viewcore.view.GLViewItem;

public abstract class AbstractItemSource implements EnabledItemSource,
    RecyclingItemSource {

  private final DataSetObservable observable = new DataSetObservable();

  public boolean hasHeaders() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  public void notifyChanged() {
    this.observable.notifyChanged();
  }

  public void notifyInvalidated() {
    this.observable.notifyInvalidated();
  }

  public void registerObserver(DataSetObserver observer) {
    this.observable.registerObserver(observer);
  }

  public void unregisterObserver(DataSetObserver observer) {
    this.observable.unregisterObserver(observer);
  }

  @Override
  public boolean isEmpty() {
    // Emptiness is derived from getCount, so a count of 0 gives true.
    return (this.getCount() == 0);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public GLViewItem obtainView(int position, GLViewItem convertView,
      ContainerView parent) {
    // The recycled convertView is passed as getView's oldItem, so any reuse is decided in the
    // subclass's getView.
    return getView(position, convertView, parent);
  }

  /**
   * One type matches getItemViewType returning 0 for every position.
   */
  public int getViewTypeCount() {
    return 1;
  }

}
