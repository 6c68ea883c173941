/*
 * Extends WebView with a thin horizontal progress bar drawn over the page and an error view that
 * takes the page's place in its parent when a load fails. The bar is added as a child at
 * construction and moved on every scroll, and the chrome client updates it or hides it as loading
 * progresses. The web client tracks whether the current load failed and whether the error view is
 * shown, so the error view is added once on failure and removed after a later load succeeds.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norribex.meterboxprobes.R;

public class ProgressWebView extends WebView {

    private ProgressCallBack progressCallback;
    private Context context;
    private ProgressBar progressbar;
    private View mErrorView;
    /**
     * Becomes false on a load error and stays false until the next onPageFinished, which sets it
     * back to true for the following load.
     */
    private boolean isSuccess = true;
    /**
     * True while the error view is in the parent, which stops a second error from adding it again.
     */
    private boolean isErrorExist = false;

    public ProgressWebView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

        setWebViewClient(new MyWebViewClient());

        setWebChromeClient(new WebChromeClient());

        getSettings().setJavaScriptEnabled(true);
    }

    public ProgressWebView(Context context) {
        // The constructors chain down to the three-argument one, which passes the platform's
        // default WebView style.
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    private void init() {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 20, 0, 0);
        progressbar.setLayoutParams(layoutParams);
        addView(progressbar);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // WebView places its children in page coordinates, so moving the bar to the scroll offset
        // keeps it at the top of the visible area.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
    * 错误页监听
    */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The error view is hidden only when this load had no error and the view is still
            // shown.
            if (isSuccess && isErrorExist) {
                hideErrorPage();
            }
            isSuccess = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isSuccess = false;
            if (!isErrorExist) {
                showErrorPage();
            }
        }
    }

    /**
     * 显示错误提示页面
     */
    protected void showErrorPage() {
        // The parent must be a RelativeLayout, or this cast throws.
        RelativeLayout webParentView = (RelativeLayout) getParent();

        initErrorPage();
        // The error view is inserted at index 0, and hideErrorPage relies on that when it removes
        // index 0.
        webParentView.addView(mErrorView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        isErrorExist = true;
    }

    /**
     * 隐藏错误提示页面
     */
    protected void hideErrorPage() {
        RelativeLayout webParentView = (RelativeLayout) getParent();
        webParentView.removeViewAt(0);
        isErrorExist = false;
    }

    /**
     * 初始化错误提示页面
     */
    protected void initErrorPage() {
        // The error view is inflated once and reused, and tapping it reloads the current page.
        if (mErrorView == null) {
            mErrorView = View.inflate(context, R.layout.webview_error_layout, null);

            RelativeLayout root = (RelativeLayout) mErrorView.findViewById(R.id.id_net_error);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    public interface ProgressCallBack {
        /**
         * 进度更新
         *
         * @param newProgress
         */
        void onProgressChanged(int newProgress);
    }

    /**
     * chome监听
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value shows it with that progress.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    public void setProgressCallback(ProgressCallBack progressCallback) {
        if (this.progressCallback != null) this.progressCallback = null;
        this.progressCallback = progressCallback;
    }
}
