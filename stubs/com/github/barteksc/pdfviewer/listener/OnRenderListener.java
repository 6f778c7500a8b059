// Stand-in for the PDF viewer library (not served by a registry): called after the first layout.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
