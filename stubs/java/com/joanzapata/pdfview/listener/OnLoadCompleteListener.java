package com.joanzapata.pdfview.listener;

/** Stand-in for android-pdfview's load listener: called with the page count once the file is open. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
