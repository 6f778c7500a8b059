/*
 * Shows the tube map, read from the bundled PDF asset tube_map.pdf, in a zoomable PDFView under a
 * white action bar. onCreateView finds the view and onActivityCreated loads the page. On the first
 * render, the view moves to a fixed starting position at 3x zoom; mapLoaded guards this so later
 * renders keep the user's position.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.evlalor.londontubelive.R;

public class MapFragment extends DataFragment {

    private View rootView;
    private PDFView pdfView;
    /**
     * Belongs to the fragment instance and is not reset in onDestroyView, so a recreated view of
     * the same instance skips the initial move.
     */
    private boolean mapLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        // Falls back to a lookup through the activity when onCreateView has not set the view.
        if (pdfView == null) {
            pdfView = (PDFView) getActivity().findViewById(R.id.map);
        }

        pdfView.fromAsset("tube_map.pdf")
                .defaultPage(0)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Initialize some settings
                        try {
                            // Zoom is set on load and again after the move on first render.
                            pdfView.zoomTo(3f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int page, float pageRatio, float pageHeight) {
                        // Move the map to its starting position, only once
                        if (!mapLoaded) {
                            try {
                                // The offsets scale the optimal page size by screen density and
                                // negate it. For example, width 1000 at density 2 gives offsetX =
                                // 1000 × 2 × 0.3638 × −1 = −727.6.
                                double myScale = getResources().getDisplayMetrics().density;
                                float offsetX = (float) (pdfView.getOptimalPageWidth() * myScale * 0.3638 * -1);
                                float offsetY = (float) (pdfView.getOptimalPageHeight() * myScale * 0.1634 * -1);
                                pdfView.moveTo(offsetX, offsetY);
                                pdfView.zoomTo(3f);
                                pdfView.loadPages();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mapLoaded = true;
                        }
                    }
                }).load();

        // Zoom is bounded between 2.5 and 5, with 3.5 as the middle step; the starting zoom of 3
        // lies inside this range.
        pdfView.setMaxZoom(5.0f);
        pdfView.setMidZoom(3.5f);
        pdfView.setMinZoom(2.5f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.map_view, container, false);
        pdfView = (PDFView) rootView.findViewById(R.id.map);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        pdfView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
