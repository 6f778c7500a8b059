/*
 * Resolves the host of a probe request's URL to an IP address and records it, with the current
 * time in seconds, in the adapter's host sample list. Any failure, such as an unknown host, is
 * swallowed and nothing is recorded.
 */
package com.cyleren.sdk.framework;

import java.net.InetAddress;

import media.ProbeRequest;

import app.telemetry.ExoPlayerAdapter;
import app.telemetry.UtilityFunctions;

public final class HostResolveTask implements Runnable {
    public final ExoPlayerAdapter player;

    public final ProbeRequest request;

    public HostResolveTask(ExoPlayerAdapter ttQoSExoPlayer, ProbeRequest request) {
        this.player = ttQoSExoPlayer;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            long timestamp = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            String host = request.url.getHost();
            String current = InetAddress.getByName(request.url.getHost()).getHostAddress();
            ExoPlayerAdapter.HostSample hostSample = new ExoPlayerAdapter.HostSample(timestamp, host, current);

            // Skips the sample when its address equals the newest recorded one, so the list grows
            // only when the address changes; for example A, A, B keeps A, B, while A, B, A keeps
            // all three.
            if (player.hostSamples.size() != 0 && ((ExoPlayerAdapter.HostSample) player.hostSamples.get(player.hostSamples.size() - 1)).hostAddress.equals(current)) return;

            player.hostSamples.add(hostSample);
        } catch (Exception ignored) {

        }
    }
}
