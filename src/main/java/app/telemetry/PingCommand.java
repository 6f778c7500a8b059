package app.telemetry;

import java.util.Locale;

public final class PingCommand {
    public String command;
    public String count;
    public String hostname;
    public String interval; // the interval between the pings used in the ping command
    public String intervalAlt;
    public String packetSize; // the amount of information sent in the packet.
    public String extraArgs = ""; // additional arguments to be passed on to the ping command.
    public String pingCount;
    public String label = null;
    public static final class Builder
    {
        public PingCommand pc;
        public Builder()
        {
            pc = new PingCommand();
        }
        public final Builder setIpv6(boolean isv6)
        {
            pc.command = String.format(Locale.ENGLISH, "/system/bin/ping%s", isv6 ? "6" : "");
            return this;
        }
        public final Builder applyOptions(PingOptions opt)
        {
            // Each field is stored with a leading space and its flag, ready to be appended to
            // command.
            pc.count = String.format(Locale.ENGLISH," -c %d", opt.packetCount);
            pc.pingCount = String.format(Locale.ENGLISH, " -c %d", opt.pingCount);
            pc.packetSize = String.format(Locale.ENGLISH, " -s %d", opt.packetSize);
            // The intervals are in ms, while ping -i takes seconds.
            pc.interval = String.format(Locale.ENGLISH, " -i %f", opt.packetDelayMs / 1000.0);
            pc.intervalAlt = String.format(Locale.ENGLISH, " -i %f", opt.intervalAlt / 1000.0);
            String extra_args = opt.extraArgs;
            if (extra_args == null) extra_args = "";
            // Extra arguments are kept only if they contain a "-"; otherwise the earlier value,
            // empty by default, stays.
            pc.extraArgs = extra_args.equals("") || !extra_args.contains("-") ? pc.extraArgs : Joiner.join(" ", extra_args);
            return this;
        }
    }
}
