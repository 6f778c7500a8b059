/*
 * Looks up the version string of an optional SDK dependency, returning null when the registry
 * reports it unavailable, when the id is not EXOPLAYER, or when reflection fails.
 */
package app.telemetry;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

public final class LibraryVersionReader {
    public final DependencyChecker libraryRegistry;
    public final LibrarySettings settings;

    public LibraryVersionReader(DependencyChecker libraryRegistry, LibrarySettings settings) {
        this.libraryRegistry = libraryRegistry;
        this.settings = settings;
    }

    public final String getLibraryVersion(SdkDependency libraryId) {
        String str = null;

        if (this.libraryRegistry.isDependencyAvailable(libraryId)) {
            switch (libraryId) {
                case EXOPLAYER:
                    try {
                        Class<?> cls = Class.forName(ExoPlayerLibraryInfo.class.getName());
                        // VERSION is a static field, so the argument to get is ignored; any
                        // reflection exception leaves str null.
                        str = (String) cls.getDeclaredField("VERSION").get(cls);
                    } catch (Exception e) {
                        // Version unavailable; return null.
                    }
                    break;
                default:
                    break;
            }
        }

        return str;
    }


}
