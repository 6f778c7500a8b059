/*
 * Turns a JSON array of server objects into a list of Server items. Missing string keys become
 * null, and missing coordinates become -32768. A parsing failure is logged at WARNING and stops
 * the loop, so the list returned holds the items read before the failure.
 */
package app.telemetry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerListParser {

  public static ArrayList<Server> parseServers(final JSONArray servers) {
    final ArrayList<Server> array = new ArrayList<Server>();
    try {
      // A servers array that is null or malformed lands in the catch and yields an empty or
      // partial list rather than an exception.
      for ( int ctr = 0; ctr < servers.length(); ctr++ ) {
        final JSONObject server = servers.getJSONObject(ctr);
        // A null element is skipped, so the list can be shorter than the input array.
        if ( null != server ) {
          final Server item = new Server();
          if (server.has("server")) {
            item.server = server.getString("server");
          } else {
            item.server = null;
          }

          // getString throws for an explicit JSON null value, which ends parsing through the
          // catch.
          if (server.has("downloadThroughput")) {
            item.downloadThroughput = server.getString("downloadThroughput");
          } else {
            item.downloadThroughput = null;
          }

          if (server.has("uploadThroughput")) {
            item.uploadThroughput = server.getString("uploadThroughput");
          } else {
            item.uploadThroughput = null;
          }

          if (server.has("latitude")) {
            item.latitude = server.getDouble("latitude");
          } else {
            // -32768 marks an absent coordinate, matching the default set in the Server
            // constructor.
            item.latitude = -32768;
          }

          if (server.has("longitude")) {
            item.longitude = server.getDouble("longitude");
          } else {
            item.longitude = -32768;
          }
          array.add(item);
        }
      }
    } catch (Exception e) {
      // The exception is logged with its message instead of rethrown; callers only see a shorter
      // list.
      Diagnostics.logMessage(LogLevel.WARNING.low, "TTQoSQT", MessageBuilder
          .start(" JSONException getting QT server array: ")
          .append(e.getLocalizedMessage())
          .toString(),
          e);
    }

    return array;
  }

  /**
   * Plain holder filled by parseServers; coordinates start at -32768 until a value is parsed.
   */
  public static final class Server {
    public String server;
    public String downloadThroughput;
    public String uploadThroughput;
    public double latitude;
    public double longitude;

    public Server() {
      longitude = latitude = -32768;
    }

    @Override
    public String toString() {
      // Builds a JSON-like string by hand; string fields are inserted without escaping, so a null
      // prints as null.
      return MessageBuilder.start("{\"server\": \"")
          .append(server)
          .append("\",")
          .append("\"downloadThroughput\": ")
          .append(downloadThroughput)
          .append("\",")
          .append("\"uploadThroughput\": ")
          .append(uploadThroughput)
          .append("\",")
          .append("\"longitude\": ")
          .append(longitude)
          .append(",")
          .append("\"latitude\": ")
          .append(latitude)
          .append("}")
          .toString();
    }

  }
}
