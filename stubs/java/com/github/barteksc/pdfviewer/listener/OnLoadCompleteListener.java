// Stand-in for the PDF viewer's load-complete listener: it gets the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
