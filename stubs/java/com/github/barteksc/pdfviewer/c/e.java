// Stand-in for the PDF viewer's page-change listener, under the name the caller uses (c.e): a gets the page and the page count.
package com.github.barteksc.pdfviewer.c;

public interface e {
    void a(int page, int pageCount);
}
