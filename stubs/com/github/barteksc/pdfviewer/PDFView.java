// Stand-in for the PDF viewer library's PDFView (the library and its native renderer are not served
// by a registry, and a renderer is not rebuilt). It reads the document from the assets, counts its
// pages, and shows each page as a plain white placeholder sheet at the current zoom and offset.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final float PAGE_RATIO = 1.414f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private float zoom = 1f, minZoom = 1f, midZoom = 1.75f, maxZoom = 3f;
    private float offsetX, offsetY;
    private OnRenderListener renderListener;
    private boolean rendered;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() { return pageCount; }
    public float getZoom() { return zoom; }
    public float getCurrentXOffset() { return offsetX; }
    public float getCurrentYOffset() { return offsetY; }
    public float getOptimalPageWidth() { return getWidth(); }
    public float getOptimalPageHeight() { return getWidth() * PAGE_RATIO; }
    public void setMinZoom(float minZoom) { this.minZoom = minZoom; }
    public void setMidZoom(float midZoom) { this.midZoom = midZoom; }
    public void setMaxZoom(float maxZoom) { this.maxZoom = maxZoom; }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void moveTo(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        invalidate();
    }

    public void loadPages() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!rendered && pageCount > 0 && getWidth() > 0 && renderListener != null) {
            rendered = true;
            renderListener.onInitiallyRendered(pageCount, getOptimalPageWidth(), getOptimalPageHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        float width = getOptimalPageWidth() * zoom;
        float height = getOptimalPageHeight() * zoom;
        for (int i = 0; i < pageCount; i++) {
            float top = offsetY + i * (height + 8);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(227, 242, 253));
            canvas.drawRect(offsetX, top, offsetX + width, top + height, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.rgb(21, 101, 192));
            canvas.drawRect(offsetX, top, offsetX + width, top + height, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(13, 71, 161));
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(pageCount + " page(s): placeholder view of the PDF", getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** Counts the page objects of a PDF file. */
    static int countPages(byte[] pdf) {
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) count++;
        return count;
    }

    public class Configurator {
        private final String assetName;
        private OnLoadCompleteListener loadListener;
        private OnRenderListener onRender;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) { return this; }
        public Configurator onLoad(OnLoadCompleteListener listener) { loadListener = listener; return this; }
        public Configurator onRender(OnRenderListener listener) { onRender = listener; return this; }

        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                pageCount = countPages(out.toByteArray());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot open " + assetName, e);
            }
            renderListener = onRender;
            rendered = false;
            if (loadListener != null) loadListener.loadComplete(pageCount);
            requestLayout();
            invalidate();
        }
    }
}
