package app.telemetry;

import java.util.List;

/**
 * The device's SIM subscriptions, looked up by subscription id; null where the value cannot be
 * read (no permission, no such subscription, an older release). The media track list keeps the
 * name SubscriptionProvider.
 */
public interface SimSubscriptionProvider {
    boolean isDefaultSmsSubscription(int subscriptionId);

    Integer getActiveDataSubscriptionId();

    String getMccMncIfValid(int subscriptionId);

    List<Integer> getActiveSubscriptionIds();

    boolean isDefaultSubscription(int subscriptionId);

    Boolean isEmbedded(int subscriptionId);

    String getDisplayName(int subscriptionId);

    Integer getSubscriptionId(int subscriptionId);

    boolean isDefaultDataSubscription(int subscriptionId);

    String getCarrierName(int subscriptionId);

    Integer getSimSlotIndex(int subscriptionId);

    Integer getCardId(int subscriptionId);

    boolean isDefaultVoiceSubscription(int subscriptionId);

    Integer getDataRoaming(int subscriptionId);

    Integer getActiveSubscriptionCount();

    String getMccMncJson();

    String getMccMnc(int subscriptionId);
}
