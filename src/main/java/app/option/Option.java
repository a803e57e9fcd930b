package app.option;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * A keyed option whose value can be written into a {@link MessageDigest}. Equality and hash code
 * depend on the key only.
 *
 * @param <T> The type of the value this option represents.
 */
public final class Option<T> {

    public final T value;
    public final String key;
    public volatile byte[] encodedKey;

    public final KeyUpdater<T> updater;

    /**
     * Interface to be implemented to write the given value into the given message digest.
     *
     * @param <T> The type of value that is being written into the message digest.
     */
    public interface KeyUpdater<T> {
        /**
         * Writes the given value into the given message digest.
         *
         * @param keyBytes      the encoded key of the option.
         * @param value         the value being written.
         * @param messageDigest the message digest being updated.
         */
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    /**
     * A {@link app.option.Option.KeyUpdater} which does nothing.
     */
    public static final KeyUpdater<Object> NO_OP_UPDATER =
            new KeyUpdater<Object>() {
                @Override
                public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
                }
            };

    /**
     * Returns an {@link Option} for the given id and Value.
     *
     * @param <T>    The type of the Value.
     * @param id    The id to use to create the Option.
     * @param value The value to use to create the Option, or {@code null}.
     */
    @SuppressWarnings("unchecked")
    public static <T> Option<T> of(String id, T value) {
        return new Option<>(id, value, (KeyUpdater<T>) (KeyUpdater<?>) Option.NO_OP_UPDATER);
    }

    public Option(String key, T value, KeyUpdater<T> updater) {
        if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("Must not be null or empty");
        this.key = key;
        this.value = value;
        this.updater = Objects.requireNonNull(updater, "Argument must not be null");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && key.equals(((Option<?>) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }
}
