package com.joanzapata.pdfview.listener;

/** Stand-in for android-pdfview's page listener: called with the shown page (from 1) and the page count. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
