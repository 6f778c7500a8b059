/*
 * Describes read access to an indexed list of tracks: the id list, per-index attributes and a few
 * whole-list values. Boxed return types allow null for values that are not known. EmptyTrackInfo
 * implements it with an empty id list and null for everything else.
 */
package app.telemetry;

import java.util.List;

public interface SubscriptionProvider {
    List<Integer> getTrackIds();

    String getTrackLabel(int index);

    String getTrackMimeType(int index);

    String getTrackCodec(int index);

    String getTrackLanguage(int index);

    Integer getTrackBitrate(int index);

    Integer getTrackChannels(int index);

    Integer getTrackWidth(int index);

    Integer getTrackHeight(int index);

    Boolean isTrackSelected(int index);

    Boolean isTrackHidden(int index);

    Boolean isTrackForced(int index);

    Boolean isTrackMuted(int index);

    Boolean isTrackDefault(int index);

    String getDefaultLanguage();

    Integer getTrackCount();

    Integer getSelectedTrack();
}
