// Stand-in for the PDF viewer library (not served by a registry): called when a document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
