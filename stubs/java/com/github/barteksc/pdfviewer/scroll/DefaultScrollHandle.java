// Stand-in for the PDF viewer's default scroll handle: the one-page view has nothing to scroll.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    /**
     * The context is unused; this handle is no view, unlike the library's RelativeLayout handle.
     */
    public DefaultScrollHandle(Context context) {
    }
}
