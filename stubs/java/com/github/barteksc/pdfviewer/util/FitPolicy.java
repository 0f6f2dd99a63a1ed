// Stand-in for the PDF viewer's page fit policy: the page is fitted to the view's width.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * Only BOTH here; the library also has WIDTH and HEIGHT.
     */
    BOTH
}
