/*
 * Registers fonts sent from JS as base64. A worker executor decodes and validates the data, writes
 * it to a cache file and builds a Typeface. A UI-queue task then adds the Typeface to a React font
 * cache under a generated alias and records it in an alias registry; unregisterFont reverses both
 * steps. Each JS promise is wrapped in a PromiseSettler, so only the first outcome counts. The
 * shuttingDown flag is checked at every stage. lock keeps each commit and the shutdown drain
 * apart, and pendingRegistrations tracks fonts passed between threads so that shutdown can reject
 * them and delete their files.
 */
package com.zentaFen.feature.react.module;

import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

final class RNFontHelperAdapter {
  public static final String TAG = "RNFontHelper";
  public static final String CACHE_DIR_NAME = "rn_font_helper";
  public static final String ERROR_INVALID_BASE64 = "invalid_base64";
  public static final String ERROR_REGISTER_FAILED = "register_failed";
  public static final String ERROR_FONT_NOT_FOUND = "font_not_found";
  public static final String ERROR_UNREGISTER_FAILED = "unregister_failed";
  /**
   * 32 MiB, or 33,554,432 bytes; decoded fonts larger than fontMaxBytes are rejected in
   * registerBase64Font.
   */
  public static final int FONT_MAX_BYTES = 32 * 1024 * 1024;
  // Base64 length needed to encode FONT_MAX_BYTES bytes
  public static final int DEFAULT_MAX_BASE64_LENGTH = 44739244;
  public static final int EXECUTOR_THREADS = 4;

  public interface RegistrationResultFactory {
    WritableMap create();
  }

  /**
   * Guards aliases and the paired addTypeface/register step in commitRegistration. Because a
   * commit checks shuttingDown under this lock, any commit either finishes before shutdown drains
   * the registry, so its alias is drained, or sees the flag and rolls back.
   */
  public final Object lock = new Object();
  public final FontAliasRegistry<RegisteredFont> aliases = new FontAliasRegistry<>();
  /**
   * Keyed by alias. Holds fonts that are prepared but not yet committed. An entry leaves through
   * finishRegistration, a scheduling failure or failPendingRegistrations, each via a conditional
   * remove.
   */
  public final Map<String, PendingRegistration> pendingRegistrations = new ConcurrentHashMap<>();
  public final ReactApplicationContext context;
  public final FontRegistrationExecutor registrationExecutor;
  public final AtomicBoolean shuttingDown = new AtomicBoolean(false);
  public final int base64MaxLength;
  public final int fontMaxBytes;
  public final RegistrationResultFactory resultFactory;
  public final UiThreadScheduler uiScheduler;
  /**
   * Created lazily by getOrCreateCacheStore. While it is null, deletions fall back to
   * deleteFileQuietly.
   */
  public volatile FontCacheStore cacheStore;

  /**
   * Default setup: a four-thread executor capped at the base64 length, a lazily created cache
   * store, and the default size limits.
   */
  public RNFontHelperAdapter(@Nonnull ReactApplicationContext context) {
    this(
        context,
        new FontRegistrationExecutor(EXECUTOR_THREADS, DEFAULT_MAX_BASE64_LENGTH),
        null,
        DEFAULT_MAX_BASE64_LENGTH,
        FONT_MAX_BYTES
    );
  }

  public RNFontHelperAdapter(
      ReactApplicationContext context,
      FontRegistrationExecutor registrationExecutor,
      FontCacheStore cacheStore,
      int base64MaxLength,
      int fontMaxBytes
  ) {
    this(
        context,
        registrationExecutor,
        cacheStore,
        base64MaxLength,
        fontMaxBytes,
        Arguments::createMap
    );
  }

  public RNFontHelperAdapter(
      ReactApplicationContext context,
      FontRegistrationExecutor registrationExecutor,
      FontCacheStore cacheStore,
      int base64MaxLength,
      int fontMaxBytes,
      RegistrationResultFactory resultFactory
  ) {
    // The default scheduler posts work to React's UI queue thread, so commits and unregisters run
    // in that queue's order.
    this(
        context,
        registrationExecutor,
        cacheStore,
        base64MaxLength,
        fontMaxBytes,
        resultFactory,
        context::runOnUiQueueThread
    );
  }

  public RNFontHelperAdapter(
      ReactApplicationContext context,
      FontRegistrationExecutor registrationExecutor,
      FontCacheStore cacheStore,
      int base64MaxLength,
      int fontMaxBytes,
      RegistrationResultFactory resultFactory,
      UiThreadScheduler uiScheduler
  ) {
    this.context = context;
    this.registrationExecutor = registrationExecutor;
    this.cacheStore = cacheStore;
    this.base64MaxLength = base64MaxLength;
    this.fontMaxBytes = fontMaxBytes;
    this.resultFactory = resultFactory;
    this.uiScheduler = uiScheduler;
  }

  /**
   * Cheap checks run on the calling thread. The executor receives the input length, the work and a
   * callback that rejects the promise. An input one character over the cap, such as 44,739,245
   * characters, is rejected as register_failed rather than invalid_base64.
   */
  public void registerFont(String fontData, @Nonnull Promise promise) {
    PromiseSettler settler = new PromiseSettler(promise);
    if (fontData == null || fontData.isEmpty()) {
      settler.rejectPromise(ERROR_INVALID_BASE64, "base64 字符串为空");
      return;
    }
    if (fontData.length() > base64MaxLength) {
      settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
      return;
    }
    if (shuttingDown.get()) {
      settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
      return;
    }
    registrationExecutor.submit(
        fontData.length(),
        () -> registerBase64Async(fontData, settler),
        () -> settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败")
    );
  }

  /**
   * Runs on the same UI scheduler as finishRegistration, so registry and typeface removal are
   * ordered with commits. If posting throws, the promise is rejected with the cause.
   */
  public void unregisterFont(String fontName, @Nonnull Promise promise) {
    PromiseSettler settler = new PromiseSettler(promise);
    if (fontName == null || fontName.isEmpty()) {
      settler.rejectPromise(ERROR_FONT_NOT_FOUND, "fontName 为空");
      return;
    }
    if (shuttingDown.get()) {
      settler.rejectPromise(ERROR_UNREGISTER_FAILED, "字体反注册失败");
      return;
    }
    try {
      uiScheduler.execute(() -> unregisterAsync(fontName, settler));
    } catch (RuntimeException e) {
      settler.rejectPromiseWithCause(ERROR_UNREGISTER_FAILED, "字体反注册失败", e);
    }
  }

  /**
   * Only the first call does any work. The flag is set first, so new requests and in-flight stages
   * bail out. Files are deleted on the calling thread, while typeface removal is posted to the UI
   * queue, or done inline if posting fails.
   */
  public void shutdown() {
    if (!shuttingDown.compareAndSet(false, true)) {
      return;
    }
    registrationExecutor.shutdownAndCancel();
    failPendingRegistrations();
    final List<FontAliasRegistry.Entry<RegisteredFont>> drainedEntries;
    synchronized (lock) {
      drainedEntries = aliases.drainEntries();
    }
    for (FontAliasRegistry.Entry<RegisteredFont> entry : drainedEntries) {
      deleteRegisteredFontFile(entry.getValue(), "module cleanup");
    }
    try {
      uiScheduler.execute(() -> cleanupAliasesAsync(drainedEntries));
    } catch (RuntimeException e) {
      Log.e(TAG, "Unable to schedule React font alias cleanup", e);
      removeAliasesFromCache(drainedEntries);
    }
  }

  public final void deleteRegisteredFontFile(RegisteredFont font, String reason) {
    if (!deleteCacheFile(font.cacheFile)) {
      Log.w(TAG, "Unable to delete " + reason + " font cache file: " + font.cacheFile);
    }
  }

  public final void cleanupAliasesAsync(List<FontAliasRegistry.Entry<RegisteredFont>> drainedEntries) {
    removeAliasesFromCache(drainedEntries);
  }

  public final void unregisterAsync(String fontName, PromiseSettler settler) {
    unregisterFontInternal(fontName, settler);
  }

  public final void registerBase64Async(String fontData, PromiseSettler settler) {
    registerBase64Font(fontData, settler);
  }

  /**
   * The conditional remove means an entry is handled here at most once, even while
   * finishRegistration removes entries concurrently. A commit that later rolls back the same font
   * finds its settler already settled, so its second reject is a no-op.
   */
  public final void failPendingRegistrations() {
    for (Map.Entry<String, PendingRegistration> entry : pendingRegistrations.entrySet()) {
      PendingRegistration pending = entry.getValue();
      if (!pendingRegistrations.remove(entry.getKey(), pending)) {
        continue;
      }
      pending.settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
      deletePreparedFontFile(pending.font);
    }
  }

  /**
   * Checks the current thread's interrupt status without clearing it. Rejects the promise when
   * returning false, so callers only need to return.
   */
  public final boolean ensureActive(PromiseSettler settler) {
    if (!shuttingDown.get() && !Thread.currentThread().isInterrupted()) {
      return true;
    }
    settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
    return false;
  }

  /**
   * The finally step clears the pending entry even if the commit throws. The conditional remove
   * leaves alone any entry already taken by failPendingRegistrations.
   */
  public final void finishRegistration(
      PreparedFont font,
      PromiseSettler settler,
      PendingRegistration registration
  ) {
    try {
      commitRegistration(font, settler);
    } finally {
      pendingRegistrations.remove(font.alias, registration);
    }
  }

  public final void deletePreparedFontFile(PreparedFont font) {
    if (!deleteCacheFile(font.cacheFile)) {
      Log.w(TAG, "Unable to delete prepared font cache file: " + font.cacheFile);
    }
  }

  /**
   * Without a store, this counts a null or missing file as deleted.
   */
  public final boolean deleteCacheFile(File cacheFile) {
    FontCacheStore store = cacheStore;
    return store == null ? deleteFileQuietly(cacheFile) : store.deleteFile(cacheFile);
  }

  /**
   * The volatile field is read once on the fast path. Creation locks on this, not on lock, so it
   * never waits on registry work.
   */
  public final FontCacheStore getOrCreateCacheStore() {
    FontCacheStore store = cacheStore;
    if (store != null) {
      return store;
    }
    synchronized (this) {
      if (cacheStore == null) {
        cacheStore = new FontCacheStore(new File(context.getCacheDir(), CACHE_DIR_NAME));
      }
      return cacheStore;
    }
  }

  /**
   * Every stage re-checks ensureActive before costly work. Once schedulePreparedRegistration
   * returns true, the cache file belongs to the pending registration; otherwise the finally block
   * deletes it.
   */
  public final void registerBase64Font(String fontData, PromiseSettler settler) {
    if (!ensureActive(settler)) return;
    final byte[] decoded;
    try {
      decoded = Base64.decode(fontData, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      settler.rejectPromiseWithCause(ERROR_INVALID_BASE64, "无法解码 base64 字体数据", e);
      return;
    }
    if (decoded == null || decoded.length == 0) {
      settler.rejectPromise(ERROR_INVALID_BASE64, "无法解码 base64 字体数据");
      return;
    }
    // Short-circuiting means ensureActive runs only for fonts within the limit, and it has already
    // rejected when it returns false. The inner test therefore rejects only oversize data, for
    // example 33,554,433 bytes.
    if (decoded.length > fontMaxBytes || !ensureActive(settler)) {
      if (decoded.length > fontMaxBytes) {
        settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
      }
      return;
    }
    File cacheFile = null;
    boolean registrationScheduled = false;
    try {
      try {
        // Validates the font data before it is written to the cache
        OpenTypeFontNameParser.readPostScriptName(decoded);
        if (!ensureActive(settler)) return;
        cacheFile = getOrCreateCacheStore().writeTempFile(decoded);
      } catch (Exception e) {
        settler.rejectPromiseWithCause(ERROR_REGISTER_FAILED, "字体注册失败", e);
        return;
      }
      try {
        if (!ensureActive(settler)) {
          deleteCacheFile(cacheFile);
          return;
        }
        Typeface typeface = Typeface.createFromFile(cacheFile);
        // A null Typeface is turned into an exception, so it follows the same rejection path as
        // other failures.
        if (typeface == null) {
          throw new IllegalArgumentException("Typeface creation returned null");
        }
        if (!ensureActive(settler)) {
          deleteCacheFile(cacheFile);
          return;
        }
        // The alias is what JS later receives as fontName and passes to unregisterFont.
        String alias = ProcessUniqueFontAliasGenerator.nextAlias();
        registrationScheduled = schedulePreparedRegistration(
            new PreparedFont(alias, typeface, cacheFile),
            settler
        );
      } catch (Exception e) {
        settler.rejectPromiseWithCause(ERROR_REGISTER_FAILED, "字体注册失败", e);
      }
    } finally {
      if (!registrationScheduled && cacheFile != null && !deleteCacheFile(cacheFile)) {
        Log.w(TAG, "Unable to delete unregistered font cache file: " + cacheFile);
      }
    }
  }

  /**
   * The entry is put before the active check, so a shutdown that starts after the put finds the
   * entry and fails it. If shutdown has already begun, the entry is withdrawn and false tells the
   * caller to delete the file.
   */
  public boolean schedulePreparedRegistration(PreparedFont font, PromiseSettler settler) {
    PendingRegistration registration = new PendingRegistration(font, settler);
    pendingRegistrations.put(font.alias, registration);
    if (!ensureActive(settler)) {
      pendingRegistrations.remove(font.alias, registration);
      return false;
    }
    try {
      uiScheduler.execute(() -> finishRegistration(font, settler, registration));
      return true;
    } catch (RuntimeException e) {
      pendingRegistrations.remove(font.alias, registration);
      settler.rejectPromiseWithCause(ERROR_REGISTER_FAILED, "字体注册失败", e);
      return false;
    }
  }

  /**
   * Adding the typeface and registering the alias happen together under lock after a fresh
   * shutdown check. On an exception either step may have happened, so both are undone, the file is
   * deleted and the promise is rejected. If building the {fontName: alias} result fails, the
   * registration is undone the same way.
   */
  public void commitRegistration(PreparedFont font, PromiseSettler settler) {
    ReactFontManagerCache fontCache = ReactFontManagerCache.shared();
    boolean rollback = false;
    try {
      synchronized (lock) {
        if (shuttingDown.get() || Thread.currentThread().isInterrupted()) {
          rollback = true;
        } else {
          fontCache.addTypeface(font.alias, font.typeface);
          aliases.register(font.alias, new RegisteredFont(font.cacheFile));
        }
      }
    } catch (Exception e) {
      synchronized (lock) {
        aliases.remove(font.alias);
      }
      if (!fontCache.removeTypeface(font.alias)) {
        Log.w(TAG, "Unable to roll back font alias: " + font.alias);
      }
      deletePreparedFontFile(font);
      settler.rejectPromiseWithCause(ERROR_REGISTER_FAILED, "字体注册失败", e);
      return;
    }
    if (rollback) {
      deletePreparedFontFile(font);
      settler.rejectPromise(ERROR_REGISTER_FAILED, "字体注册失败");
      return;
    }
    try {
      WritableMap result = resultFactory.create();
      result.putString("fontName", font.alias);
      settler.resolvePromise(result);
    } catch (Exception e) {
      synchronized (lock) {
        aliases.remove(font.alias);
      }
      if (!fontCache.removeTypeface(font.alias)) {
        Log.w(TAG, "Unable to roll back font alias: " + font.alias);
      }
      deletePreparedFontFile(font);
      settler.rejectPromiseWithCause(ERROR_REGISTER_FAILED, "字体注册失败", e);
    }
  }

  /**
   * During shutdown the drained entries belong to shutdown, so the registry is left untouched and
   * the call is rejected. An unknown name gives font_not_found. A failed typeface removal is only
   * logged, and the promise still resolves with null.
   */
  public void unregisterFontInternal(String fontName, PromiseSettler settler) {
    final RegisteredFont registeredFont;
    final boolean staleReplacement;
    synchronized (lock) {
      staleReplacement = shuttingDown.get();
      registeredFont = staleReplacement ? null : aliases.remove(fontName);
    }
    if (staleReplacement) {
      settler.rejectPromise(ERROR_UNREGISTER_FAILED, "字体反注册失败");
      return;
    }
    if (registeredFont == null) {
      settler.rejectPromise(ERROR_FONT_NOT_FOUND, "字体未注册");
      return;
    }

    if (!ReactFontManagerCache.shared().removeTypeface(fontName)) {
      Log.w(TAG, "Unable to remove font alias from ReactFontManager: " + fontName);
    }
    deleteRegisteredFontFile(registeredFont, "unregistered");
    settler.resolvePromise(null);
  }

  public static boolean deleteFileQuietly(File file) {
    return file == null || !file.exists() || file.delete();
  }

  /**
   * Only the typeface cache is touched here; shutdown has already deleted the files.
   */
  public final void removeAliasesFromCache(List<FontAliasRegistry.Entry<RegisteredFont>> drainedEntries) {
    ReactFontManagerCache fontCache = ReactFontManagerCache.shared();
    for (FontAliasRegistry.Entry<RegisteredFont> entry : drainedEntries) {
      if (!fontCache.removeTypeface(entry.getAlias())) {
        Log.w(TAG, "Unable to remove font alias during module cleanup: " + entry.getAlias());
      }
    }
  }

  /**
   * Cache file of a committed alias, deleted on unregister or shutdown.
   */
  public static final class RegisteredFont {
    public final File cacheFile;

    public RegisteredFont(File cacheFile) {
      this.cacheFile = cacheFile;
    }
  }

  public interface UiThreadScheduler {
    void execute(Runnable r);
  }

  /**
   * compareAndSet lets the first resolve or reject win and ignores the rest. Exceptions thrown by
   * the Promise are logged, not rethrown, so the rollback and finally paths continue.
   */
  public static final class PromiseSettler {
    public final Promise promise;
    public final AtomicBoolean settled = new AtomicBoolean(false);

    public PromiseSettler(Promise promise) {
      this.promise = promise;
    }

    public void resolvePromise(Object value) {
      if (!settled.compareAndSet(false, true)) return;
      try {
        promise.resolve(value);
      } catch (RuntimeException e) {
        Log.e(TAG, "Unable to resolve font Promise", e);
      }
    }

    public void rejectPromise(String code, String message) {
      if (!settled.compareAndSet(false, true)) return;
      try {
        promise.reject(code, message);
      } catch (RuntimeException e) {
        Log.e(TAG, "Unable to reject font Promise", e);
      }
    }

    public void rejectPromiseWithCause(String code, String message, Throwable cause) {
      if (!settled.compareAndSet(false, true)) return;
      try {
        promise.reject(code, message, cause);
      } catch (RuntimeException e) {
        Log.e(TAG, "Unable to reject font Promise", e);
      }
    }
  }

  /**
   * A decoded, loaded font with its alias and cache file, waiting for commit on the UI queue.
   */
  public static final class PreparedFont {
    public final String alias;
    public final Typeface typeface;
    public final File cacheFile;

    public PreparedFont(String alias, Typeface typeface, File cacheFile) {
      this.alias = alias;
      this.typeface = typeface;
      this.cacheFile = cacheFile;
    }
  }

  public static final class PendingRegistration {
    public final PreparedFont font;
    public final PromiseSettler settler;

    public PendingRegistration(PreparedFont font, PromiseSettler settler) {
      this.font = font;
      this.settler = settler;
    }
  }
}
