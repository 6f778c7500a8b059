/*
 * Implements SubscriptionProvider with no track data at all. Every count, selection, language and
 * per-index getter returns null whatever index it is given, and it makes no range check.
 * getTrackIds returns an empty list, so a caller that iterates the ids never reaches the per-index
 * getters.
 */
package app.telemetry;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyTrackInfo implements SubscriptionProvider {
    @Override
    public final Integer getTrackCount() {
        return null;
    }

    @Override
    public final Integer getSelectedTrack() {
        return null;
    }

    @Override
    public final String getDefaultLanguage() {
        return null;
    }

    /**
     * Returns the same field instance on every call instead of building a new list each time.
     */
    @Override
    public final List<Integer> getTrackIds() {
        return this.tracks;
    }

    @Override
    public final String getTrackLabel(int index) {
        return null;
    }

    @Override
    public final String getTrackMimeType(int index) {
        return null;
    }

    @Override
    public final String getTrackCodec(int index) {
        return null;
    }

    @Override
    public final String getTrackLanguage(int index) {
        return null;
    }

    @Override
    public final Integer getTrackBitrate(int index) {
        return null;
    }

    @Override
    public final Integer getTrackChannels(int index) {
        return null;
    }

    @Override
    public final Integer getTrackWidth(int index) {
        return null;
    }

    @Override
    public final Integer getTrackHeight(int index) {
        return null;
    }

    @Override
    public final Boolean isTrackSelected(int index) {
        return null;
    }

    @Override
    public final Boolean isTrackHidden(int index) {
        return null;
    }

    @Override
    public final Boolean isTrackForced(int index) {
        return null;
    }

    @Override
    public final Boolean isTrackMuted(int index) {
        return null;
    }

    @Override
    public final Boolean isTrackDefault(int index) {
        return null;
    }

    /**
     * Kotlin's emptyList is read-only, so trying to add to the returned ids throws
     * UnsupportedOperationException. The field initialiser runs during construction, before any
     * getter can be called.
     */
    public final List<Integer> tracks = CollectionsKt.emptyList();
}
