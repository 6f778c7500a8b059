/*
 * Holds the pieces of a ping command line as strings, filled by the nested builder from a ping
 * configuration and an IPv6 flag. The count, size and interval options begin with a space, so each
 * can follow the binary path or another option directly.
 */
package com.cyleren.sdk.framework;

import java.util.Locale;

import app.telemetry.Joiner;
import app.telemetry.PingConfig;

public final class PingCommand {
    public String binary;
    public String count, countV6;
    public String packetSize;
    public String interval, intervalV6, extraArgs = "", fallbackArgs = null;
    public String target;

    public PingCommand() {

    }

    public static final class PingCommandBuilder {

        public PingCommand command = new PingCommand();

        public final PingCommandBuilder withConfig(PingConfig config) {
            command.count = String.format(Locale.ENGLISH, " -c %d", config.count);
            command.countV6 = String.format(Locale.ENGLISH, " -c %d", config.countV6);
            command.packetSize = String.format(Locale.ENGLISH, " -s %d", config.packetSize);
            // The configured interval is divided by 1000, so it is treated as milliseconds; 200
            // becomes " -i 0.200000", because %f prints six decimals and the English locale gives
            // a dot.
            command.interval = String.format(Locale.ENGLISH, " -i %f", config.interval / 1000.0);
            command.intervalV6 = String.format(Locale.ENGLISH, " -i %f", config.intervalV6 / 1000.0);
            // Extra arguments are kept only when non-empty and containing a dash; otherwise the
            // empty default stays.
            command.extraArgs = (!config.extraArgs.equals("") && config.extraArgs.contains("-")) ? Joiner.join(" ", config.extraArgs) : command.extraArgs;
            return this;
        }

        public final PingCommandBuilder withIpv6(boolean useIpv6) {
            // Chooses /system/bin/ping6 when useIpv6 is true and /system/bin/ping otherwise.
            command.binary = String.format(Locale.ENGLISH, "/system/bin/ping%s", useIpv6 ? "6" : "");
            return this;
        }
    }
}
