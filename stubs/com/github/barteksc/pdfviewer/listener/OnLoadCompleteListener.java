// Stand-in for AndroidPdfViewer (not usable here): the load callback the app passes.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
