/*
 * A row count plus a view built for each position, the way a list adapter supplies rows.
 */
package com.tallario.base;

import android.view.View;

/**
 * Supplies the rows that HScrollerView rolls through.
 */
public interface RollNewsDataAdapter {
    int getCount();

    View getView(int position);
}
