// Stand-in for the PDF viewer's page fit policy, under the names the caller uses (g.d_2.USER): the page is fitted to the view's width.
package com.github.barteksc.pdfviewer.g;

public enum d_2 {
    USER
}
