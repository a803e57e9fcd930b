package ipc;

/**
 * Parcel conventions shared by the binder proxies. The proxies read {@link #initMarker} before they
 * write a parcelable, which loads this class first.
 */
public final class ParcelCodecs {

    public static int initMarker;

    private ParcelCodecs() {
    }
}
