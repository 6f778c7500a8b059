package app.telemetry;

import android.media.MediaCodecInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names of a video track's codec profile and level, as MediaCodecInfo.CodecProfileLevel names
 * them. The codec numbers are the video test's: 1 AVC, 2 H.263, 3 MPEG-4, 4 VP8, 5 VP9, 6 MPEG-2,
 * 7 HEVC, 8 Dolby Vision; any other codec or an unnamed value gives "-16384".
 */
public final class CodecInfo {
    private static final String[] PREFIXES = {null, "AVC", "H263", "MPEG4", "VP8", "VP9", "MPEG2", "HEVC", "DolbyVision"};

    public static String profileName(int codec, int profile) {
        return name(codec, "Profile", profile);
    }

    public static String levelName(int codec, int level) {
        return name(codec, "Level", level);
    }

    private static String name(int codec, String kind, int value) {
        if (codec <= 0 || codec >= PREFIXES.length) {
            return "-16384";
        }
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            String name = field.getName();
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
                    && name.startsWith(PREFIXES[codec]) && name.contains(kind)) {
                try {
                    if (field.getInt(null) == value) {
                        return name;
                    }
                } catch (IllegalAccessException e) {
                    return "-16384";
                }
            }
        }
        return "-16384";
    }
}
