// Stand-in for the PDF viewer's page-error listener, under the name the caller uses (c.f): a gets the page and the error.
package com.github.barteksc.pdfviewer.c;

public interface f {
    void a(int page, Throwable t);
}
