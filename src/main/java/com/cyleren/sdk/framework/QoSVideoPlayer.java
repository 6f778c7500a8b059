/*
 * Abstract base for video-playback QoS measurement that holds per-session metrics, settings copied
 * from the instruction, and the network class. Subclasses supply getTag, onTick and onStop.
 * startHandler posts a runnable on a Handler bound to the calling thread's Looper, and stopHandler
 * removes it, with handlerActive recording which of the two ran last. updateStall takes the
 * current playback position and counts entries into a stalled state.
 */
package com.cyleren.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.telemetry.CellStateInput;
import app.telemetry.Diagnostics;
import app.telemetry.ErrorCode;
import app.telemetry.LogLevel;
import app.telemetry.Reporter;
import app.telemetry.UtilityFunctions;

public abstract class QoSVideoPlayer {

    public Handler handler = null;


    public long lastPosition = 0;
    /**
     * Defaults of -16384 and -32768 mark metrics that have not been measured yet.
     */
    public long lastBufferTime = -32768;
    public boolean stalled = false;
    public boolean paused = false;


    public boolean handlerActive = false;
    public boolean ended = false;
    public int errorCount = 0;
    public int playbackState = ErrorCode.COMPLETED.getCode();
    public int connectionType;
    public int minBitrate = -16384;
    public int maxBitrate = -16384;
    public long startPosition = -16384;
    public long endPosition = -16384;
    public long bufferingStart = -16384;
    public long bufferingEnd = -16384;
    /**
     * Starting at -32768 keeps "no stall seen" distinct from zero; the first stall sets the count
     * to 1.
     */
    public int stallCount = -32768;
    public long totalBufferingTime = 0;
    public long lastProgressTime = -32768;
    public int qualityLevel;
    public int videoHeight = -16384;
    public long sessionStart = 0;
    public long playStart = 0;
    public long pauseStart = -32768;
    public long lastFrameTime = -32768;
    public ArrayList samples = new ArrayList();
    public double averageRate = -32768;
    public String videoId = "-32768";
    public int frameWidth = -16384;
    public int frameHeight = -16384;
    public String sessionId = "-32768";
    public String url = "-16384";
    public String userAgent = "-16384";
    public int bitrate = -16384;
    public int droppedFrames = -16384;


    public final PlayerListener listener;
    public final Context context;

    public final int segmentDuration;
    public final String contentId;
    public final int timeoutMs;
    public final String maxDuration;
    public final Reporter reporter;

    public interface PlayerListener {
    }

    public abstract String getTag();

    public abstract void onTick();

    public abstract void onStop();

    public QoSVideoPlayer(Context context, CellStateInput instruction, PlayerListener listener) {
        this.listener = listener;
        this.context = context;
        this.segmentDuration = instruction.getSegmentDuration();
        this.contentId = instruction.getContentId();
        // The instruction gives seconds; for example, 30 becomes 30000 ms.
        this.timeoutMs = instruction.getTimeoutSeconds() * 1000;
        this.maxDuration = instruction.getMaxDuration();
        this.reporter = instruction.getReporter();
        initNetworkType(context);
    }

    public final void startHandler(Runnable runnable) {
        this.handlerActive = true;
        try {
            // On a thread with no Looper, myLooper returns null, the Handler constructor fails,
            // and the exception is logged; handler stays null while handlerActive stays true.
            this.handler = new Handler(Looper.myLooper());
            this.handler.post(runnable);
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TTQoSVideoPlayer", "Error initializing handler for SD.", e);
        }
    }

    public final void stopHandler(Runnable runnable) {
        this.handlerActive = false;
        try {
            if (this.handler != null) {
                // Only pending posts of this runnable are removed, and handler is then dropped, so
                // a later startHandler makes a new one.
                this.handler.removeCallbacks(runnable);
                this.handler = null;
            }
        } catch (Exception e2) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TTQoSVideoPlayer", "Error shutting down SD.", e2);
        }
    }

    public final void updateStall(long mpStart) {
        // A stall is the same nonzero position seen again; this method never updates lastPosition,
        // so the caller must store it. Example with the caller storing each position: 500, 500,
        // 500 counts one stall; 500, 500, 700, 700 counts two.
        if (lastPosition == mpStart && mpStart > 0) {
            if (!stalled) {
                stalled = true;
                if (stallCount == -32768) {
                    this.stallCount = 0;
                }
                this.stallCount++;
                return;
            }
            return;
        }
        if (stalled) {
            stalled = false;
        }
    }

    public final void initNetworkType(Context context) {
        this.connectionType = UtilityFunctions.getNetworkType(context);
        this.qualityLevel = ResultReporter.getNetworkClass(this.connectionType);
        // Network type 0 forces quality level 2, whatever getNetworkClass returned.
        if (this.connectionType == 0) {
            this.qualityLevel = 2;
        }
    }
}
