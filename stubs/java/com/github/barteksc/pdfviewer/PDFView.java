// Stand-in for the PDFView of the barteksc AndroidPdfViewer library (com.github.barteksc.pdfviewer),
// which is not served by Maven Central. A plain renderer: it opens the PDF (here an asset), counts its
// real pages with iText's PdfReader and reports the page shown; it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.InputStream;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /** Opens the asset, counts its pages and reports the default page as the one shown. */
        public void load() {
            int pageCount;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                PdfReader reader = new PdfReader(in);
                pageCount = reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                if (onPageErrorListener != null) onPageErrorListener.onPageError(defaultPage, e);
                return;
            }
            int page = Math.max(0, Math.min(defaultPage, pageCount - 1));
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageCount);
            invalidate();
        }
    }
}
