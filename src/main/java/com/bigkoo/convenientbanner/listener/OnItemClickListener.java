/*
 * Callback interface; implementers handle an item click given one int.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * Single-method callback that receives one int named current.
 */
public interface OnItemClickListener {
    void onItemClick(int current);
}
