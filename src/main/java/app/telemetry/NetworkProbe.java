/*
 * Runs one ICMP ping test, optionally followed by a hop-by-hop trace, and hands an IcmpTestResult
 * to the listener. run picks a target host and resolves it, except on API 28 where ping resolves
 * it itself. It then runs a ping command line as a process under a timeout posted to a handler
 * thread, and parses the text output with regexes for round-trip times, packet counts and received
 * bytes. When tracing is enabled it probes increasing TTLs through PingState.traceHop and turns
 * the outcome into a status kept in a Bundle. The static flags in PingState and
 * ContextHolder.context are shared by all of these steps, so two runs at the same time would share
 * them.
 */
package app.telemetry;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkProbe {
  /**
   * Optional; when null the test still runs but neither onStart nor onResult is delivered.
   */
  public ResultListener listener;

  public final PingOptions config;
  public final HandlerThreadFactory session;

  public NetworkProbe(final PingOptions config, final HandlerThreadFactory session) {
    this.config = config;
    this.session = session;
  }

  public final void run(final Context context) throws JSONException {
    if (null != this.listener) {
      this.listener.onStart();
    }
    // Stored statically because MobileNetworkChecker is later called with ContextHolder.context
    // rather than a parameter.
    ContextHolder.context = context;

    final Random rng = StringUtil.random;

    final Integer packetCount = this.config.packetCount;
    final Integer packetSize = this.config.packetSize;
    final Integer packetDelayMs = this.config.packetDelayMs;
    final String extraArgs = this.config.extraArgs;

    // Stays NOT_PERFORMED only if no later branch sets it; DNS failure, completion, timeout and
    // error each overwrite it.
    Integer finalStatus = ErrorCode.NOT_PERFORMED.getCode();
    Double packetsSent = null;
    Double packetsLost = null;
    Double packetsLostPercentage = null;
    Double latencyMax = null;
    Double latencyAvg = null;
    Double latencyMin = null;
    String resolvedIpAddress = null;
    Integer packetTtl = null;
    Integer packetReceivedBytes = null;
    final String toTest;
    // With a non-empty hosts list one entry is chosen uniformly, e.g. three hosts give index 0, 1
    // or 2; otherwise the single host field is used.
    if (this.config.hosts.size() > 0) {
      int pingServerIndex = rng.nextInt(this.config.hosts.size());
      toTest = this.config.hosts.get(pingServerIndex);
    } else {
      toTest = this.config.host;
    }

    boolean isIpv6 = false;
    boolean dnsResolved = true;
    // On API 28 no lookup is done here, so resolvedIpAddress stays null until it is read back from
    // the ping output further down.
    if (Build.VERSION.SDK_INT != 28) { // Build.VERSION_CODES.P
      // determine IPv4/IPv6 to set the ping options
      try {
        InetAddress addr = InetAddress.getByName(toTest);
        isIpv6 = addr instanceof Inet6Address;
        resolvedIpAddress = addr.getHostAddress();
      } catch (Exception e1) {
        finalStatus = ErrorCode.DNS_ERROR.getCode();
        resolvedIpAddress = null;
        dnsResolved = false;
      }
    }

    // the ping only runs when the host could be resolved
    if (dnsResolved) {
      String fullHostname = Build.VERSION.SDK_INT == 28 ? toTest : resolvedIpAddress;
      // Both static flags are reset before the timeout is posted, because a previous run can leave
      // them set and the read loop and status choice depend on them.
      PingState.outputDone = false;
      PingState.timedOut = false;

      final PingCommand.Builder builder = new PingCommand.Builder().setIpv6(isIpv6);
      // The leading space separates the host from the preceding arguments, since the command
      // pieces are joined without separators.
      builder.pc.hostname = String.format(Locale.ENGLISH, " %s", fullHostname);
      final PingCommand ping = builder.applyOptions(config).pc;

      // Pieces are concatenated directly, so any spacing must come from the pieces themselves; a
      // null label contributes nothing.
      final StringBuilder pingCmd = new StringBuilder().append(ping.command).append(ping.count).append(ping.interval).append(ping.packetSize).append(null != ping.label ? ping.label : "").append(ping.extraArgs).append(ping.hostname);
      final StringBuilder pingTraceCommand = pingCmd;

      BufferedReader br = null;
      String output = null;
      Handler pingHandlerThread = null;
      try {
        TuSdkHandler.startHandlerThread(this.session);
        final Looper handlerLooper = TuSdkHandler.getHandlerLooper();
        pingHandlerThread = new Handler(handlerLooper);
        // The timeout task fires after pingTimeoutMs unless it is removed in the finally block
        // once reading stops.
        pingHandlerThread.postDelayed(PingState.timeoutTask, config.pingTimeoutMs);
        PingState.pingProcess = Runtime.getRuntime().exec(pingTraceCommand.toString());
        br = new BufferedReader(new InputStreamReader(PingState.pingProcess.getInputStream(), "UTF-8"));

        char[] buffer = new char[4096];
        StringBuffer stringBuff = new StringBuffer();
        int read;
        // Reads until end of stream (read returns -1) or until the shared outputDone flag is seen
        // set after a chunk.
        read = br.read(buffer);
        while (read > 0) {
          stringBuff.append(new String(buffer, 0, read));
          if (PingState.outputDone) {
            break;
          }
          read = br.read(buffer);
        }
        // output is only kept when the stream ended before the test was stopped
        if (!PingState.outputDone) {
          PingState.outputDone = true;
          output = stringBuff.toString();
        }
      } catch (Exception ex) {
      } finally {
        try {
          if (null != pingHandlerThread) {
            // The pending timeout is removed and the process destroyed even on failure, so no ping
            // process or timer outlives this run.
            pingHandlerThread.removeCallbacks(PingState.timeoutTask);
          }
          if (null != PingState.pingProcess) {
            PingState.pingProcess.destroy();
          }
        } catch (Exception ex) {
        }
        if (br != null) {
          try {
            br.close();
          } catch (Exception ex) {
          }
        }
      }

      // parse the ping summary, e.g.
      // 2 packets transmitted, 2 received, 0% packet loss, time 1002ms
      // rtt min/avg/max/mdev = 12.668/17.973/23.278/5.305 ms

      // calculate min/max/avg from ping results
      Double[] ret = null;
      if (output != null) {
        try {
          // For "rtt min/avg/max/mdev = 12.668/17.973/23.278/5.305 ms" the three groups give
          // 12.668, 17.973 and 23.278, halved to 6.334, 8.9865 and 11.639; mdev is not captured.
          Pattern regex = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/");
          Matcher matcher = regex.matcher(output);
          String str = "";
          if (matcher.find()) {
            ret = new Double[3];
            for (int i = 0; i < matcher.groupCount(); i++) {
              str = matcher.group(i + 1);
              try {
                // RTT latency is twice that of one-way latency
                ret[i] = Double.parseDouble(str) / 2;
                // A parsed zero is stored as the -32768 marker, the same value used for an
                // unparsable number.
                ret[i] = (ret[i] == 0) ? -32768 : ret[i];
              } catch (Exception ex) {
                ret[i] = Double.valueOf(-32768);
              }
            }
          }
        } catch (Exception ex) {
        }
      }
      // These keep the -32768 marker when output is null or a pattern is missing.
      int transmitted = -32768;
      int lost = -32768;
      int packetLossPercentage = -32768;
      if (output != null) {
        try {
          // For "2 packets transmitted, 2 received, 0% packet loss" this gives transmitted 2,
          // received 2, loss 0, and lost = 2 - 2 = 0.
          Pattern regex = Pattern.compile("(\\d+)\\spackets\\stransmitted");
          Matcher matcher = regex.matcher(output);
          String str = "";
          if (matcher.find()) {
            str = matcher.group(1);
            transmitted = Integer.parseInt(str);
          }
          int received = 0;
          regex = Pattern.compile("(\\d+)\\sreceived");
          matcher = regex.matcher(output);
          if (matcher.find()) {
            str = matcher.group(1);
            received = Integer.parseInt(str);
          }
          regex = Pattern.compile("([0-9]+)%\\spacket\\sloss");
          matcher = regex.matcher(output);
          if (matcher.find()) {
            str = matcher.group(1);
            packetLossPercentage = Integer.parseInt(str);
          }
          // lost is only computed when a positive transmitted count was found; otherwise it stays
          // at the marker.
          if (transmitted > 0 && received >= 0) {
            lost = transmitted - received;
          }
        } catch (Exception ex) {
        }
      }
      final int[] packetCounts = new int[] { transmitted, lost, packetLossPercentage };

      // Finding the min/avg/max line is what marks the ping as completed; without it the timeout
      // flag decides between TIMEOUT and ERROR.
      if (ret != null && ret.length == 3) {
        finalStatus = ErrorCode.COMPLETED.getCode();
        latencyMax = ret[2];
        latencyMin = ret[0];
        latencyAvg = ret[1];
        if (this.config.tracerouteEnabled) {
          MobileNetworkChecker.isMobileNetworkConnected(ContextHolder.context);
        }
      } else if (PingState.timedOut) { // timed out
        finalStatus = ErrorCode.TIMEOUT.getCode();
        latencyMax = null;
        latencyMin = null;
        latencyAvg = null;
      } else {
        finalStatus = ErrorCode.ERROR.getCode();
        latencyMax = null;
        latencyMin = null;
        latencyAvg = null;
      }

      if (Build.VERSION.SDK_INT == 28) {
        resolvedIpAddress = "-32768";
        if (output != null) {
          try {
            Pattern regex = Pattern.compile("[^(]*\\(([^)]*)\\)");
            Matcher matcher = regex.matcher(output);
            // extract resolved host to ip address
            String str = "";
            if (matcher.find()) {
              str = matcher.group(1);
              resolvedIpAddress = str;
            }
          } catch (Exception ex) {
          }
        }
      }

      if (output != null) {
        try {
          Pattern regex = Pattern.compile("ttl=(\\d+)\\s");
          Matcher matcher = regex.matcher(output);
          String str = "";
          if (matcher.find()) {
            str = matcher.group(1);
          }
        } catch (Exception e) {
        }
      }

      packetReceivedBytes = -32768;
      if (output != null) {
        try {
          // IPv4 takes the bracketed total in "56(84) bytes of", giving 84; IPv6 takes the number
          // before "data bytes", e.g. 56, then adds 48 to give 104.
          Pattern regex = Pattern
              .compile(
                  isIpv6 ? ".(\\d+)\\sdata\\sbytes" : "\\d+\\((\\d+)\\)\\sbytes\\sof");
          Matcher matcher = regex.matcher(output);
          String str = "";
          if (matcher.find()) {
            str = matcher.group(1);
            packetReceivedBytes = Integer.parseInt(str);
            if (isIpv6) {
              packetReceivedBytes += 48; // IPv6 header + ICMP header = 40 + 8
            }
          } else {
            packetReceivedBytes = -32768;
          }
        } catch (Exception e) {
          packetReceivedBytes = -32768;
        }
      }
      // The int counts are widened to Double here and truncated back to Integer when the result is
      // built, so markers pass through unchanged.
      packetsSent = (double) packetCounts[0];
      packetsLost = (double) packetCounts[1];
      packetsLostPercentage = (double) packetCounts[2];
    }

    // run traceroute along with ping test
    Integer traceStatus = null;
    String traceRouteSamples = null;
    if (this.config.tracerouteEnabled) {
      Bundle bundle = new Bundle();

      // traceroute needs to know whether IPv4 or IPv6 is used
      isIpv6 = false;
      boolean traceResolved = true;
      if (Build.VERSION.SDK_INT != 28) { // Build.VERSION_CODES.P
        try {
          // A null address, as after a failed lookup, is routed into the DNS_ERROR branch through
          // the catch.
          if (null == resolvedIpAddress) {
            throw new UnknownHostException(toTest);
          }
          InetAddress addr = InetAddress.getByName(resolvedIpAddress);
          isIpv6 = addr instanceof Inet6Address;
        } catch (Exception e1) {
          bundle.putInt("ttqos_9", ErrorCode.DNS_ERROR.getCode());
          traceResolved = false;
        }
      }

      if (traceResolved) {
        ArrayList<HopResult> hops = new ArrayList<>();
        int numberOfHops = 1;
        String lastAddress = "-32768";
        boolean hopDuplication = false;
        boolean hopReached = false;
        try {
          Boolean traceResolvedAddress = this.config.traceResolvedAddress;
          boolean allowDuplicateNodes = this.config.allowDuplicateNodes;
          Boolean probeFlag;
          int currentStartHop;
          // Mobile connections use their own start hop and probe flag from the config.
          if (MobileNetworkChecker.isMobileNetworkConnected(ContextHolder.context)) {
            probeFlag = this.config.mobileProbeFlag;
            currentStartHop = this.config.mobileStartHop;
          } else {
            probeFlag = this.config.probeFlag;
            currentStartHop = this.config.startHop;
          }
          String tracerHostname = (traceResolvedAddress
              ? resolvedIpAddress
              : toTest);

          final Looper handlerLooper = TuSdkHandler.getHandlerLooper();
          Handler hopHandlerThread = new Handler(handlerLooper);
          // Cleared because the ping timeout may have set it; the trace gets its own
          // tracerouteTimeoutMs timer.
          PingState.timedOut = false;
          hopHandlerThread.postDelayed(PingState.timeoutTask, config.tracerouteTimeoutMs);
          numberOfHops = currentStartHop;
          // E.g. start hop 1 and maxHops 30 allow up to 30 probes; a null hop result is skipped
          // but still advances the TTL.
          while (numberOfHops <= this.config.maxHops) {
            final HopResult hopResult = PingState.traceHop(tracerHostname,
                isIpv6, this.config, numberOfHops, probeFlag);
            if (null != hopResult) {
              // compare with the address of the previous hop
              if (!lastAddress.equals("-32768")) {
                // A hop repeating the previous address either ends the trace as reached, stepping
                // the count back to the last distinct hop, or, when duplicates are allowed, is
                // recorded and flagged.
                if (lastAddress.equals(hopResult.address)) {
                  if (!allowDuplicateNodes) {
                    numberOfHops--;
                    hopReached = true;
                    break;
                  }
                  hopDuplication = true;
                }
              }
              hops.add(hopResult);
              lastAddress = hopResult.address;
              // Reaching the resolved target address ends the trace successfully.
              if (resolvedIpAddress.equals(lastAddress)) {
                hopReached = true;
                break;
              }
            }
            if (PingState.timedOut) {
              break;
            }

            numberOfHops++;
          }
          hopHandlerThread.removeCallbacks(PingState.timeoutTask);
        } catch (Exception ex) {
        }

        // Timeout takes priority; a run that reached maxHops leaves numberOfHops at maxHops + 1,
        // e.g. 31 for 30, which selects the TTL-exceeded codes.
        if (PingState.timedOut) { // timed out
          bundle.putInt("ttqos_9", ErrorCode.TIMEOUT.getCode());
        } else if (!hopReached && numberOfHops > this.config.maxHops) {
          if (hopDuplication) {
            bundle.putInt("ttqos_9", ErrorCode.TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED.getCode());
          } else {
            bundle.putInt("ttqos_9", ErrorCode.TRACEROUTE_TTL_EXCEEDED.getCode());
          }
        } else if (hopReached) {
          if (hopDuplication) {
            bundle.putInt("ttqos_9", ErrorCode.TRACEROUTE_DUPLICATE_NODE_COMPLETED.getCode());
          } else {
            bundle.putInt("ttqos_9", ErrorCode.COMPLETED.getCode());
          }
        } else {
          // Covers an exception inside the loop that left the trace neither timed out, exhausted
          // nor reached.
          bundle.putInt("ttqos_9", ErrorCode.ERROR.getCode());
        }
        JSONArray hopDetails = new JSONArray();
        try {
          for (HopResult hop : hops) {
            JSONObject json = new JSONObject();
            json.put("hop_number", hop.hopNumber);
            json.put("ip_address", hop.getHostName());
            json.put("packet_count", hop.packetCount);
            hopDetails.put(json);
          }
        } catch (JSONException e) {
        }
        // Key ttqos_8 carries the hop list as JSON text and ttqos_7 the final hop count, read back
        // below as traceRouteSamples and packetTtl.
        bundle.putString("ttqos_8", hopDetails.toString());
        bundle.putInt("ttqos_7", Integer.valueOf(numberOfHops));
      }

      traceStatus = bundle.getInt("ttqos_9",
          Integer.valueOf(ErrorCode.COMPLETED.getCode()));
      traceRouteSamples = bundle.getString("ttqos_8",
          null);
      // The stored text is parsed and serialized again; a parse failure propagates out of run as
      // JSONException.
      traceRouteSamples = (null != traceRouteSamples ? new JSONArray(traceRouteSamples).toString() : null);
      // Stays null when the address could not be resolved for the trace, since no hop count was
      // stored then.
      packetTtl = bundle.containsKey("ttqos_7")
          ? bundle.getInt("ttqos_7")
          : null;
    }

    String destinationHost = " ";
    destinationHost = null == toTest || toTest.matches(".*[\\[,\\]].*")
        ? "-32768"
        : toTest;

    String target = "[" + destinationHost + ",";
    destinationHost = null == resolvedIpAddress || resolvedIpAddress.matches(".*[\\[,\\]].*")
        ? "-32768"
        : resolvedIpAddress;
    target += destinationHost + "]";

    final Integer packetsSentValue = (packetsSent != null ? Integer.valueOf((int) packetsSent.doubleValue()) : null);
    final Integer packetLossValue = (packetsLost != null ? Integer.valueOf((int) packetsLost.doubleValue()) : null);
    final IcmpTestResult result = new IcmpTestResult(
        packetCount, packetSize, packetDelayMs, extraArgs,
        finalStatus, target, latencyMax, latencyMin, latencyAvg,
        packetsSentValue, packetLossValue,
        packetsLostPercentage, packetReceivedBytes,
        traceStatus, traceRouteSamples, packetTtl, config.traceProbes, config.tracePacketSize,
        config.maxHops, config.traceIntervalMs, config.traceRetries);

    if (null != this.listener) {
      this.listener.onResult(result);
    }
  }
}
