// Stand-in for the explorestack IAB SDK (not served here): how an MRAID creative is cached,
// under the obfuscated name the adapters use.
package v2;

public enum a_2 {
    FullLoad, Stream
}
