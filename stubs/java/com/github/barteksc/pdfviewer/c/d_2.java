// Stand-in for the PDF viewer's load-complete listener, under the name the caller uses (c.d_2): a_ gets the page count.
package com.github.barteksc.pdfviewer.c;

public interface d_2 {
    void a_(int nbPages);
}
