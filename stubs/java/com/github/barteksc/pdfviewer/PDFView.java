// Stand-in for the PDF viewer (PDFView): reads the document with PDFBox (pdfium's native library does not load on this JVM), shows its pages one under
// another and reports the page in view as it scrolls; a document that cannot be read goes to the page-error listener. The document meta and table of
// contents come back empty: pdfium's types are filled only by its native code.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFView extends RelativeLayout {
    private interface Source {
        InputStream open() throws IOException;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScrollView scrollView;
    private final LinearLayout pagesView;
    private PdfDocument.Meta meta;
    private List<PdfDocument.Bookmark> tableOfContents = Collections.emptyList();
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        pagesView = new LinearLayout(context);
        pagesView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pagesView, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return getContext().getAssets().open(assetName);
            }
        });
    }

    public Configurator fromUri(final Uri uri) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                return in;
            }
        });
    }

    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private boolean annotationRendering;
        private int spacing;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;

        private Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /**
         * The handle is ignored; the library attaches it beside the pages as a draggable page
         * indicator.
         */
        public Configurator scrollHandle(com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle scrollHandle) {
            return this;
        }

        /**
         * Ignored: pages are always scaled to the view's width, while the library with BOTH fits
         * each page within both the width and the height.
         */
        public Configurator pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy fitPolicy) {
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
            // The width is read once, here; before layout it is 0 and pages render at scale 1,
            // whereas the library waits for the view to get its size before it loads.
            final int width = getWidth();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PDDocument document = Loader.loadPDF(read(source.open()));
                        try {
                            final int pageCount = document.getNumberOfPages();
                            if (defaultPage < 0 || defaultPage >= pageCount) {
                                throw new IOException("no page " + defaultPage + " in " + pageCount + " pages");
                            }
                            PDFRenderer renderer = new PDFRenderer(document);
                            renderer.setAnnotationsFilter(new org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter() {
                                @Override
                                public boolean accept(PDAnnotation annotation) {
                                    return annotationRendering;
                                }
                            });
                            final List<Bitmap> pages = new ArrayList<Bitmap>();
                            // Every page is rendered up front at one scale, with no zoom; the
                            // library renders only the visible parts on demand and lets the user
                            // zoom.
                            for (int i = 0; i < pageCount; i++) {
                                float pageWidth = document.getPage(i).getCropBox().getWidth();
                                BufferedImage image = renderer.renderImage(i, width > 0 ? width / pageWidth : 1f);
                                int w = image.getWidth(), h = image.getHeight();
                                pages.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    meta = new PdfDocument.Meta();
                                    tableOfContents = new ArrayList<PdfDocument.Bookmark>();
                                    showPages(pages, spacing, onPageChange);
                                    if (onLoad != null) {
                                        onLoad.loadComplete(pageCount);
                                    }
                                    jumpTo(defaultPage, onPageChange);
                                }
                            });
                        } finally {
                            document.close();
                        }
                    } catch (final IOException | RuntimeException | LinkageError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onPageError != null) {
                                    // A failed load reaches the page-error listener here, with
                                    // defaultPage as the page; the library sends load failures to
                                    // its onError listener.
                                    onPageError.onPageError(defaultPage, error);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void showPages(List<Bitmap> pages, int spacing, final OnPageChangeListener onPageChange) {
        pagesView.removeAllViews();
        for (Bitmap page : pages) {
            ImageView pageView = new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            pageView.setImageBitmap(page);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Math.round(spacing * getResources().getDisplayMetrics().density);
            pagesView.addView(pageView, params);
        }
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int page = 0;
                while (page + 1 < pagesView.getChildCount() && pagesView.getChildAt(page + 1).getTop() <= scrollY) page++;
                if (page != currentPage) {
                    currentPage = page;
                    if (onPageChange != null) onPageChange.onPageChanged(page, pagesView.getChildCount());
                }
            }
        });
    }

    private void jumpTo(int page, OnPageChangeListener onPageChange) {
        currentPage = page;
        scrollView.scrollTo(0, pagesView.getChildAt(page).getTop());
        if (onPageChange != null) onPageChange.onPageChanged(page, pagesView.getChildCount());
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
