package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer's OnRenderListener (2.x): told once the document is opened.
 */
public interface OnRenderListener {

    /**
     * @param nbPages    number of pages of the document
     * @param pageWidth  width of a page
     * @param pageHeight height of a page
     */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
