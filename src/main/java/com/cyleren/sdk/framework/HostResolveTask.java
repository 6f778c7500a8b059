package com.cyleren.sdk.framework;

import java.net.InetAddress;

import media.ProbeRequest;

import app.telemetry.UtilityFunctions;

/**
 * Resolves the request host and appends a sample only when the address differs from the last one,
 * so hostSamples records address changes.
 */
public final class HostResolveTask implements Runnable {
    public final TTQoSExoPlayer player;

    public final ProbeRequest request;

    public HostResolveTask(TTQoSExoPlayer ttQoSExoPlayer, ProbeRequest request) {
        this.player = ttQoSExoPlayer;
        this.request = request;
    }

    @Override
    public void run() {
        // Any failure, including DNS, is dropped without adding a sample.
        try {
            long timestamp = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            String host = request.url.getHost();
            String current = InetAddress.getByName(request.url.getHost()).getHostAddress();
            TTQoSExoPlayer.HostSample hostSample = new TTQoSExoPlayer.HostSample(timestamp, host, current);

            if (player.hostSamples.size() != 0 && ((TTQoSExoPlayer.HostSample) player.hostSamples.get(player.hostSamples.size() - 1)).hostAddress.equals(current)) return;

            player.hostSamples.add(hostSample);
        } catch (Exception ignored) {

        }
    }
}
