/*
 * Shows the help PDF from the app's assets in the language saved by Store. onCreate only binds the
 * toolbar and the PDFView. loadPdf runs from onResume, so the file is chosen and reloaded each
 * time the screen comes to the front, including after the language was changed on another screen.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

public class PdfViewActivity extends BaseActivity {

    private static final String TAG = "PdfViewActivity.class.getSimpleName()";

    private PDFView pdfView;

    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;



    /**
     * loadPdf overwrites this before every load, so the initial value never reaches the viewer.
     */
    public  String SAMPLE_FILE = "Help.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview_layout);
        //toolbar
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbartitle=(TextView)findViewById(R.id.toolbar_title);

        toolbarLeftTitle=(TextView)findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    private void loadPdf(){
        // Only the exact code "zh_rCN" selects the Chinese file. Any other stored value, or no
        // stored value at all, loads Help_en.pdf.
        if (Store.getLanguageLocal(this).equals("zh_rCN")) {
            SAMPLE_FILE = "Help_zh.pdf";
        }else {
            SAMPLE_FILE = "Help_en.pdf";

        }

        pdfView.fromAsset(SAMPLE_FILE)
                .defaultPage(0)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, so the first page of a 12-page English file sets the
                        // title "Help_en.pdf 1 /12".
                        setTitle(String.format("%s %s /%s", SAMPLE_FILE, page + 1, pageCount));
                    }
                })
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .onPageError(new OnPageErrorListener() {
                    @Override
                    @SuppressLint("LongLogTag")
                    public void onPageError(int page, Throwable t) {
                        // A page that fails to load is only logged here; no message is shown to
                        // the user.
                        Log.e(TAG, "onPageError: Cannot load page" + page);
                    }
                })
                .load();

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPdf();
    }
}
