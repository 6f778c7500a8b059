package app.telemetry;

import exceptions.UnknownTestTypeException;
import network.NetworkClassifier;

public final class NetworkTypeSelector {
    public static final NetworkTypeSelector INSTANCE = new NetworkTypeSelector();

    /**
     * Returns the networkValues field for the generation NetworkClassifier gives. Any generation
     * outside these six throws UnknownTestTypeException, and a null generation throws
     * NullPointerException.
     */
    public final int getValueForNetworkType(int networkType, NetworkValues networkValues) {
        NetworkClassifier.Generation generation = NetworkClassifier.classify(networkType);
        int value;
        switch (generation) {
            case UNKNOWN:
                value = networkValues.unknownValue;
                break;
            case TWO_G:
                value = networkValues.twoGValue;
                break;
            case TWO_G_P:
                value = networkValues.twoGPlusValue;
                break;
            case THREE_G:
                value = networkValues.threeGValue;
                break;
            case THREE_G_P:
                value = networkValues.threeGPlusValue;
                break;
            case FOUR_G:
                value = networkValues.fourGValue;
                break;
            default:
                throw new UnknownTestTypeException();
        }
        return value;
    }
}
