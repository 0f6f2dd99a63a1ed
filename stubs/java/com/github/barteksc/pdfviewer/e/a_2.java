// Stand-in for the PDF viewer's default scroll handle, under the name the caller uses (e.a_2): the one-page view has nothing to scroll.
package com.github.barteksc.pdfviewer.e;

import android.content.Context;

public class a_2 {
    public a_2(Context context) {
    }
}
