// Stand-in for the PDF viewer (PDFView): opens the document with pdfium and shows the first page asked for; a document pdfium cannot open goes to the page-error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PDFView extends RelativeLayout {
    private interface Source {
        InputStream open() throws IOException;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView pageView;
    private PdfDocument.Meta meta;
    private List<PdfDocument.Bookmark> tableOfContents = Collections.emptyList();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setAdjustViewBounds(true);
        addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

        public Configurator scrollHandle(com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy fitPolicy) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
            final int width = getWidth();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = read(source.open());
                        PdfiumCore core = new PdfiumCore(getContext());
                        PdfDocument document = core.newDocument(bytes);
                        try {
                            final int pageCount = core.getPageCount(document);
                            if (defaultPage < 0 || defaultPage >= pageCount) {
                                throw new IOException("no page " + defaultPage + " in " + pageCount + " pages");
                            }
                            core.openPage(document, defaultPage);
                            int pageWidth = core.getPageWidthPoint(document, defaultPage);
                            int pageHeight = core.getPageHeightPoint(document, defaultPage);
                            int bitmapWidth = width > 0 ? width : pageWidth;
                            int bitmapHeight = Math.max(1, pageHeight * bitmapWidth / Math.max(1, pageWidth));
                            final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                            core.renderPageBitmap(document, bitmap, defaultPage, 0, 0, bitmapWidth, bitmapHeight, annotationRendering);
                            final PdfDocument.Meta documentMeta = core.getDocumentMeta(document);
                            final List<PdfDocument.Bookmark> contents = core.getTableOfContents(document);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    meta = documentMeta;
                                    tableOfContents = contents;
                                    pageView.setImageBitmap(bitmap);
                                    if (onLoad != null) {
                                        onLoad.loadComplete(pageCount);
                                    }
                                    if (onPageChange != null) {
                                        onPageChange.onPageChanged(defaultPage, pageCount);
                                    }
                                }
                            });
                        } finally {
                            core.closeDocument(document);
                        }
                    } catch (final IOException | RuntimeException | LinkageError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onPageError != null) {
                                    onPageError.onPageError(defaultPage, error);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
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
