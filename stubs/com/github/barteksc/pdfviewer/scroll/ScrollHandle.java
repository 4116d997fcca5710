// Stand-in for AndroidPdfViewer (not usable here): the scroll-handle type the app passes (always null).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
