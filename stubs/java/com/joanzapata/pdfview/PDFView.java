/*
 * The Configurator gathers the start page and listeners, and load() reads the document. Then, on
 * the main thread, load() stores the page count, the first page's proportions and the start page
 * kept within 1 to the page count. It calls the load and page listeners and redraws. A failed open
 * is only logged, so nothing is stored and onDraw keeps drawing nothing.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), a PDF page renderer. load()
 * opens the file or asset with iText's PdfReader and reports its real page count; the view then
 * draws the shown page as a blank sheet of the page's proportions with its number (no page
 * content). The builder calls the app makes are kept; minimap and swipe settings change nothing.
 */
public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDrawListener onDrawListener;
    private int pageCount;
    private int currentPage;
    private float pageRatio = 1.414f;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(null, assetName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) return;
        float w = getWidth(), h = Math.min(getHeight(), w * pageRatio);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(h / 20);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(currentPage + " / " + pageCount, w / 2, h / 2, paint);
        if (onDrawListener != null) onDrawListener.onLayerDrawn(canvas, w, h, currentPage);
    }

    public class Configurator {
        private final File file;
        private final String assetName;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDraw;

        private Configurator(File file, String assetName) {
            this.file = file;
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

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /** Opens the document (on the calling thread) and shows it on the main thread. */
        public void load() {
            final int pages;
            final float ratio;
            try {
                PdfReader reader;
                if (file != null) {
                    reader = new PdfReader(file.getPath());
                } else {
                    InputStream in = getContext().getAssets().open(assetName);
                    reader = new PdfReader(in);
                    in.close();
                }
                pages = reader.getNumberOfPages();
                ratio = reader.getPageSize(1).getHeight() / reader.getPageSize(1).getWidth();
                reader.close();
            } catch (Exception e) {
                Log.e("PDFView", "cannot open " + (file != null ? file : assetName) + ": " + e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    pageRatio = ratio;
                    currentPage = Math.max(1, Math.min(defaultPage, pages));
                    // The draw listener given to the Configurator reaches the view only here,
                    // after a successful open.
                    onDrawListener = onDraw;
                    if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages);
                    if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pages);
                    invalidate();
                }
            });
        }
    }
}
