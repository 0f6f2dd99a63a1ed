// Stand-in for the PDF viewer's page-error listener: it gets the page and the error.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
