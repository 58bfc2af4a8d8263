package unnamed;

/**
 * Marker type of the accessor constructors of the Facebook page's web clients; always passed as
 * null.
 */
public final class FacebookPageAccessMarker {
    private FacebookPageAccessMarker() {
    }
}
