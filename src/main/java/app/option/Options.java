package app.option;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {

    public final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = (Option<?>) values.keyAt(i);
            Object value = values.valueAt(i);
            updateDiskKey(key, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void updateDiskKey(Option<T> key, Object value, MessageDigest messageDigest) {
        T t = (T) value;
        // the key bytes are encoded once and cached on the option
        if (key.encodedKey == null) {
            key.encodedKey = key.key.getBytes(Key.CHARSET);
        }
        key.updater.update(key.encodedKey, t, messageDigest);
    }

    /**
     * Returns the value set for the given {@link Option}, or the option's default value if no value
     * is set.
     *
     * @param option The {@link Option} to look up.
     * @param <T>    The type of the value returned by the {@link Option}.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        return values.indexOfKey((Object) option) >= 0
                ? (T) values.getOrDefault((Object) option, null)
                : option.value;
    }


    /**
     * Add all the values from the given {@link Options} object.
     *
     * @param options An {@link Options} object to add values from.
     */
    public void putAll(Options options) {
        this.values.putAll(options.values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Options && values.equals(((Options) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{"
                + "values="
                + values
                + '}';
    }
}
