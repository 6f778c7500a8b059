/*
 * Picks one of six thresholds from a ModemSignalConfig for a raw network type. NetworkClassifier
 * first maps the type to a generation, and a switch then reads that generation's field.
 */
package app.telemetry;

import network.NetworkClassifier;

public final class NetworkTypeSelector {
    /**
     * A shared instance. The class has no other state.
     */
    public static final NetworkTypeSelector INSTANCE = new NetworkTypeSelector();

    /**
     * Returns the networkValues threshold for the generation NetworkClassifier gives. Any generation
     * outside these six throws UnknownTestTypeException, and a null generation throws
     * NullPointerException.
     */
    public final int getValueForNetworkType(int networkType, ModemSignalConfig networkValues) {
        // For example, a type classified as FOUR_G returns fourGThreshold, and UNKNOWN returns
        // defaultThreshold.
        NetworkClassifier.Generation generation = NetworkClassifier.classify(networkType);
        int value;
        switch (generation) {
            case UNKNOWN:
                value = networkValues.defaultThreshold;
                break;
            case TWO_G:
                value = networkValues.twoGThreshold;
                break;
            case TWO_G_P:
                value = networkValues.twoGPlusThreshold;
                break;
            case THREE_G:
                value = networkValues.threeGThreshold;
                break;
            case THREE_G_P:
                value = networkValues.threeGPlusThreshold;
                break;
            case FOUR_G:
                value = networkValues.fourGThreshold;
                break;
            default:
                throw new Errors.UnknownTestTypeException();
        }
        return value;
    }
}
