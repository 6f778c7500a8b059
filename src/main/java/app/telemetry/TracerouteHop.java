package app.telemetry;

/**
 * One endpoint's measured round trips as a job result carries them: the endpoint, its round-trip
 * statistics (mean and median in ms as floats, min and max as ints), the number of samples, the
 * tool's full output, the address reached, the success share and the raw results. Any field may be
 * null.
 */
public final class TracerouteHop {
    public final String endpointName;
    public final String endpointUrl;
    public final String hostname;
    public final Float mean;
    public final Float median;
    public final Integer min;
    public final Integer max;
    public final Integer sampleCount;
    public final String fullOutput;
    public final String ip;
    public final Float success;
    public final String results;

    public TracerouteHop(String endpointName, String endpointUrl, String hostname, Float mean, Float median,
                         Integer min, Integer max, Integer sampleCount, String fullOutput, String ip, Float success,
                         String results) {
        this.endpointName = endpointName;
        this.endpointUrl = endpointUrl;
        this.hostname = hostname;
        this.mean = mean;
        this.median = median;
        this.min = min;
        this.max = max;
        this.sampleCount = sampleCount;
        this.fullOutput = fullOutput;
        this.ip = ip;
        this.success = success;
        this.results = results;
    }
}
