/*
 * Maps font alias strings to values in insertion order, allowing each alias to be registered only
 * once at a time. drainEntries copies every pair into a list of Entry objects and empties the map
 * in one call, so a caller can take all pending registrations together. remove drops a single
 * alias and returns its value, or null if it was absent.
 */
package com.zentaFen.feature.react.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class FontAliasRegistry<T> {

    public static final class Entry<T> {
        public final String alias;
        public final T value;

        public Entry(String alias, T value) {
            this.alias = alias;
            this.value = value;
        }

        public String getAlias() {
            return alias;
        }

        public T getValue() {
            return value;
        }
    }

    /**
     * LinkedHashMap makes drainEntries return entries in the order they were registered.
     */
    public final Map<String, T> aliases = new LinkedHashMap<>();

    public FontAliasRegistry() {
    }

    public void register(String alias, T value) {
        Objects.requireNonNull(alias, "fontAlias");
        Objects.requireNonNull(value, "value");
        // A duplicate alias throws instead of replacing the stored value; a null alias or value
        // has already failed above with NullPointerException.
        if (aliases.containsKey(alias)) {
            throw new IllegalStateException("Font alias is already registered: " + alias);
        }
        aliases.put(alias, value);
    }

    public boolean isRegistered(String alias) {
        return aliases.containsKey(alias);
    }

    public T remove(String alias) {
        return aliases.remove(alias);
    }

    public List<Entry<T>> drainEntries() {
        List<Entry<T>> entries = new ArrayList<>(aliases.size());
        for (Map.Entry<String, T> entry : aliases.entrySet()) {
            entries.add(new Entry<>(entry.getKey(), entry.getValue()));
        }
        // After draining, isRegistered is false for every alias, and the same alias can be
        // registered again.
        aliases.clear();
        return entries;
    }
}
