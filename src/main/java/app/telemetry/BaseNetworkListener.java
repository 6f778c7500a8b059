package app.telemetry;

/**
 * Reports the polled network (type, subtype) pair: NETWORK_DETECTED for the first sample, then
 * each change through the subclass's onChanged.
 */
public abstract class BaseNetworkListener implements SampleListener {
    public final NetworkStateSource3 source;

    public BaseNetworkListener(NetworkStateSource3 source) {
        this.source = source;
    }

    public abstract void onChanged(IntPair pair);

    @Override
    public void onInitial(IntPair pair) {
        dispatch("NETWORK_DETECTED", pair);
    }

    @Override
    public final void onSample(IntPair pair) {
        onChanged(pair);
    }

    public final void dispatch(String name, IntPair pair) {
        source.report(name, new TraceEvent.Attribute[]{new TraceEvent.Attribute("NETWORK_TYPE", pair.first), new TraceEvent.Attribute("NETWORK_SUBTYPE", pair.second)}, source.getTimestamp());
    }
}
