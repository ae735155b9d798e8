/*
 * Reads React Native's ReactFontManager singleton by reflection to get its private
 * customTypefaceCache map, so custom fonts can be added with a check that they were registered and
 * removed again later. The map is read once, when the shared instance is first built through the
 * Holder class. If reflection fails, typefaceCache stays null: adding then throws and removing
 * returns false. addTypeface writes through ReactFontManager.addCustomFont and then checks the
 * map's keys, while removeTypeface edits the map directly.
 */
package com.zentaFen.feature.react.module;

import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.common.assets.ReactFontManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

final class ReactFontManagerCache {
  public final ReactFontManager fontManager;
  @Nullable
  public final Map<String, Typeface> typefaceCache;

  public ReactFontManagerCache() {
    fontManager = ReactFontManager.getInstance();
    Map<String, Typeface> cache = null;
    // read turns reflective failures into IllegalStateException, so catching RuntimeException here
    // means a missing or non-Map field only logs a warning instead of breaking construction.
    try {
      cache = read(fontManager, CACHE_FIELD_NAME);
    } catch (RuntimeException exception) {
      Log.w(LOG_TAG, "Dynamic font cleanup is unavailable", exception);
    }
    typefaceCache = cache;
  }

  public static ReactFontManagerCache shared() {
    return Holder.INSTANCE;
  }

  public void addTypeface(String fontFamily, Typeface typeface) {
    ReactFontManager manager = fontManager;
    // ReactFontManager keeps its custom fonts in the cache read above; its keys are the
    // registered families. Without that cache nothing can be verified, so the add fails.
    Map<String, Typeface> cache = typefaceCache;
    // With a null cache this yields an empty set, so addAndVerify throws IllegalStateException
    // after the font has already been passed to addCustomFont.
    RegisteredFamilies families =
        () -> cache == null ? java.util.Collections.<String>emptySet() : cache.keySet();
    CacheWriter<Typeface> writer =
        (alias, loadedTypeface) -> manager.addCustomFont(alias, loadedTypeface);
    addAndVerify(fontFamily, typeface, writer, families);
  }

  public boolean removeTypeface(String fontFamily) {
    return removeFromMap(typefaceCache, fontFamily);
  }

  public static final String LOG_TAG = "RNFontManagerCache";
  public static final String CACHE_FIELD_NAME = "customTypefaceCache";

  public static final class Holder {
    public static final ReactFontManagerCache INSTANCE = new ReactFontManagerCache();
  }

  @FunctionalInterface
  public interface RegisteredFamilies {
    Set<String> get();
  }

  @FunctionalInterface
  public interface CacheWriter<V> {
    void write(String key, V value);
  }

  /**
   * Returns true only when the key was mapped to a non-null value. A null map, a missing key or a
   * remove that throws all give false.
   */
  public static <K, V> boolean removeFromMap(@Nullable Map<K, V> cache, K key) {
    if (cache == null) {
      return false;
    }
    try {
      return cache.remove(key) != null;
    } catch (RuntimeException exception) {
      // Best-effort cleanup: a cache failure must not turn font removal into a crash.
      return false;
    }
  }

  public static <V> void addAndVerify(
      String key,
      V value,
      CacheWriter<V> writer,
      RegisteredFamilies families) {
    // The write always happens before the check, and a failed check throws without undoing the
    // write.
    writer.write(key, value);
    if (!families.get().contains(key)) {
      throw new IllegalStateException("ReactFontManager did not publish font alias " + key);
    }
  }

  /**
   * setAccessible opens the private field. Reflective and security failures are rethrown as
   * IllegalStateException, so callers need to catch only RuntimeException. The cast is unchecked:
   * key and value types are not verified.
   */
  @SuppressWarnings("unchecked")
  public static <K, V> Map<K, V> read(Object target, String fieldName) {
    try {
      Field field = findField(target.getClass(), fieldName);
      field.setAccessible(true);
      Object value = field.get(target);
      if (!(value instanceof Map)) {
        throw new IllegalStateException("Field " + fieldName + " is not a Map");
      }
      return (Map<K, V>) value;
    } catch (IllegalStateException exception) {
      throw exception;
    } catch (ReflectiveOperationException | SecurityException exception) {
      throw new IllegalStateException("Unable to read Map field " + fieldName, exception);
    }
  }

  /**
   * Walks from the runtime class up through its superclasses and returns the first declared field
   * with that name, so a subclass of the target still resolves. The search throws only after
   * Object has been checked.
   */
  public static Field findField(Class<?> type, String fieldName)
      throws NoSuchFieldException {
    Class<?> current = type;
    while (current != null) {
      try {
        return current.getDeclaredField(fieldName);
      } catch (NoSuchFieldException missing) {
        current = current.getSuperclass();
      }
    }
    throw new NoSuchFieldException(fieldName);
  }
}
