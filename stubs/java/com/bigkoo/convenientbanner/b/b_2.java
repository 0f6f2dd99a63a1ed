// Stand-in for ConvenientBanner's page holder (Holder), under the name the tree's banner classes use (b.b_2): a(Context) makes the page view, a(Context, int, T) fills it.
package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
