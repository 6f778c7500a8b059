package com.cyleren.sdk.framework;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompletionMonitor {

    public ProgressListener completionListener = null;
    public boolean completed = false;
    public ArrayList pendingListeners = new ArrayList();
    public ProgressTracker.ProgressObserver progressObserver;

    {
        this.progressObserver = new ProgressTracker.ProgressObserver() {
            public void onProgressUpdate(double progress, ProgressMonitor monitor) {
                boolean wasCompleted = completed;
                // Completion means progress exactly 1.0; a later lower value clears it so
                // completion can fire again.
                completed = progress == 1.0D;

                // Listeners fire only on the transition into completion, not on repeated 1.0
                // updates.
                if (progress == 1.0D && !wasCompleted) {
                    if (completionListener != null) {
                        completionListener.onProgress(progress);

                    }

                    if (pendingListeners != null && !pendingListeners.isEmpty()) {
                        Iterator iterator = pendingListeners.iterator();

                        while (iterator.hasNext()) {
                            Object listenerVal = iterator.next();
                            ((ProgressListener) listenerVal).onProgress(progress);
                        }

                        // Pending listeners are one-shot and removed after firing; the main
                        // listener stays.
                        pendingListeners.clear();
                    }
                }

            }
        };
    }

    public void monitorCompletion(ProgressListener listener) {
        this.completionListener = listener;
    }

    public interface ProgressListener {

        void onProgress(double progress);
    }

}
