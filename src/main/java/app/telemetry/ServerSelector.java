/*
 * Picks three test URLs, for download throughput, upload throughput and server response, in that
 * order. It prefers the server nearest the device from the configuration's qtServers list. Parsing
 * and distance errors are absorbed and fall back to the configuration's own URLs. A chosen server
 * also falls back field by field where its URL is null.
 */
package app.telemetry;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ServerSelector {
   public static boolean initialized;

   public static String[] selectServers(DynamicTest config) {
      String[] servers = new String[3];
      ArrayList<ServerListParser.Server> qtServers = null;
      try {
         // A missing key or a parse error leaves qtServers null, which skips the distance search.
         if (config.qtServers.has("qtServers")) {
            JSONArray arr = config.qtServers.getJSONArray("qtServers");
            if (arr != null) {
               qtServers = ServerListParser.parseServers(arr);
            }
         }
      } catch (Exception ignored) {
      }

      ServerListParser.Server closest = null;
      try {
         // The search runs only when a server list exists and location is enabled or available.
         if (qtServers != null && (DeviceCapabilities.locationEnabled || DeviceCapabilities.hasLocation())) {
            Location deviceLocation = new Location("LastDevLoc");
            deviceLocation.setLatitude(DeviceCapabilities.latitude);
            deviceLocation.setLongitude(DeviceCapabilities.longitude);
            double unset = -32768;
            // A device coordinate equal to -32768 skips the search; servers with that value are
            // skipped inside the loop.
            if (deviceLocation.getLatitude() != unset &&
                deviceLocation.getLongitude() != unset) {
               double minDistance = Double.MAX_VALUE;
               for (ServerListParser.Server s : qtServers) {
                  if (s.latitude == unset || s.longitude == unset) {
                     continue;
                  }
                  Location serverLocation = new Location("Server Loc");
                  serverLocation.setLatitude(s.latitude);
                  serverLocation.setLongitude(s.longitude);
                  if (!DeviceCapabilities.isValidCoordinate(serverLocation.getLatitude(), serverLocation.getLongitude())) {
                     continue;
                  }
                  // This check sits inside the loop, so an invalid device location stops the
                  // search at the first usable server, before any distance is taken, leaving
                  // closest null.
                  if (!DeviceCapabilities.isValidCoordinate(deviceLocation.getLatitude(), deviceLocation.getLongitude())) {
                     break;
                  }
                  // distanceTo returns meters, and the strict comparison keeps the first of two
                  // equally distant servers; servers at 10 km and 3 km yield the 3 km one.
                  double distance = serverLocation.distanceTo(deviceLocation);
                  if (distance < minDistance) {
                     minDistance = distance;
                     closest = s;
                  }
               }
            }
         }
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.ERROR.low, "TTQoSTestConfiguration",
                 "Failure to obtain QTServers for location", e);
      }

      if (closest == null) {
         servers[0] = config.throughputTestDownloadUrl;
         servers[1] = config.throughputTestUploadUrl;
         servers[2] = config.serverResponseTestUrl;
      } else {
         // For example, a nearest server without an upload URL still supplies its download and
         // response URLs, with the configuration's upload URL in slot 1.
         servers[0] = (closest.downloadThroughput != null) ? closest.downloadThroughput : config.throughputTestDownloadUrl;
         servers[1] = (closest.uploadThroughput != null) ? closest.uploadThroughput : config.throughputTestUploadUrl;
         servers[2] = (closest.server != null) ? closest.server : config.serverResponseTestUrl;
      }
      return servers;
   }
}
