/*
 * Turns Uris returned by a media picker into local files the app controls. The materialize methods
 * reuse a Uri that already names an existing local file and stream every other Uri into an imports
 * directory under the app's external files directory, or under internal files when external
 * storage is unavailable. The session methods always copy, into a per-owner, per-session directory
 * under the pictures root. Each copy is written to a .part file in its target directory and
 * renamed only after the stream is fully copied, so a finished name never holds partial data.
 * Batch methods track the copies they create so strict mode can remove them on failure. Every
 * delete helper checks canonical containment first, and age cutoffs, 24 hours when the copy
 * methods trigger them, sweep stale .part files and session directories.
 */
package com.zentaFen.tool.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 将picker回传的Uri物化为本应用可控的本地文件副本。
 *
 * - file://或无scheme且指向已存在文件的Uri直接复用原路径(免拷贝)，其余Uri复制到&lt;kind目录&gt;/imports；
 * - 副本名只保留[A-Za-z0-9._-]字符的扩展名，文件名由时间戳+UUID或校验过的copyId组成，避免同名冲突与路径穿越；
 * - 先写入同目录.part临时文件，复制完成后再重命名为最终副本，失败时删除.part；
 * - 删除操作仅针对位于本类imports/会话目录内的文件，不删除目录外的原始文件；
 * - 会话副本按SessionOwner隔离于Pictures/imports/&lt;owner&gt;/&lt;sessionId&gt;，由discardSession整目录删除。
 */
public final class PickedMediaFileStore {

    /**
     * 选取资源的媒体类型，决定副本落盘子目录与无法判定扩展名时的兜底扩展。
     */
    public enum MediaKind {
        /**
         * directory is a standard Environment directory name, passed to getExternalFilesDir or
         * used under getFilesDir. defaultExtension includes the leading dot and is what
         * resolveExtension returns when neither the name nor the MIME type yields one.
         */
        IMAGE(Environment.DIRECTORY_PICTURES, ".jpg"),
        VIDEO(Environment.DIRECTORY_MOVIES, ".mp4");

        final String directory;
        final String defaultExtension;

        MediaKind(String directory, String defaultExtension) {
            this.directory = directory;
            this.defaultExtension = defaultExtension;
        }

        /**
         * Builds a new array on each call, so a caller that changes it does not affect other
         * callers.
         */
        public static MediaKind[] allKinds() {
            return new MediaKind[]{IMAGE, VIDEO};
        }
    }

    /**
     * Used under both the kind directory and the pictures root. For IMAGE these are the same
     * imports directory, so session owner directories sit inside the IMAGE import directory and
     * the IMAGE sweeps and containment checks also reach session files.
     */
    public static final String IMPORTS_DIRECTORY = "imports";

    /**
     * 会话所有者：各自在imports下使用独立的一级目录，会话副本位于imports/&lt;owner&gt;/&lt;sessionId&gt;。
     */
    public enum SessionOwner {
        PUBLISHER("publisher"),
        RICH_TEXT("rich_text");

        /**
         * Becomes the first path level under imports; the values contain only letters and an
         * underscore.
         */
        final String directoryName;

        SessionOwner(String directoryName) {
            this.directoryName = directoryName;
        }

        /**
         * Builds a new array on each call, like allKinds.
         */
        public static SessionOwner[] allOwners() {
            return new SessionOwner[]{PUBLISHER, RICH_TEXT};
        }
    }
    /**
     * Has no dot, so once sanitizeFileName falls back to it, resolveExtension moves on to the MIME
     * type.
     */
    public static final String FALLBACK_FILE_NAME = "picked_media";
    /**
     * Marks in-progress copies. resolveExtension refuses it as an extension, so a finished copy
     * never ends in .part and the age sweeps never remove it.
     */
    public static final String PART_EXTENSION = "part";
    /**
     * One leading letter or digit followed by up to 127 letters, digits, underscores or hyphens,
     * so 1 to 128 characters with no dot or separator. A string from randomId matches, and so does
     * "a1_b-2"; "-abc", "../x" and "" do not.
     */
    public static final Pattern SESSION_ID_PATTERN =
            Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_-]{0,127}$");
    /**
     * Checks the extension without its dot: 1 to 16 letters or digits.
     */
    public static final Pattern EXTENSION_PATTERN =
            Pattern.compile("^[A-Za-z0-9]{1,16}$");

    /**
     * 物化结果：paths为全部可用路径(含本次复制的副本与直接复用的本地文件)，
     * copiedPaths仅为本次新复制的副本路径，供调用方安全回收本类副本。
     */
    public static final class MaterializeResult {
        @NonNull
        public final List<String> paths;
        @NonNull
        public final List<String> copiedPaths;

        /**
         * Copies both lists into new lists and wraps them read-only, so later changes to the
         * caller's lists do not show here and the result cannot be changed through its fields.
         */
        public MaterializeResult(@NonNull List<String> paths, @NonNull List<String> copiedPaths) {
            this.paths = Collections.unmodifiableList(new ArrayList<>(paths));
            this.copiedPaths = Collections.unmodifiableList(new ArrayList<>(copiedPaths));
        }

        @NonNull
        public List<String> getPaths() {
            return paths;
        }

        @NonNull
        public List<String> getCopiedPaths() {
            return copiedPaths;
        }
    }

    /**
     * 同步逐个物化，返回可用的本地文件路径列表（strict模式）。
     */
    @NonNull
    public static List<String> materializePaths(@NonNull Context context, @NonNull List<Uri> uris,
                                                @NonNull MediaKind kind) throws IOException {
        return materializePaths(context, uris, kind, true);
    }

    /**
     * 同步逐个物化，返回可用的本地文件路径列表。
     * strict=true：任一项失败即回滚本批副本并抛出；strict=false：跳过失败项。
     */
    @NonNull
    public static List<String> materializePaths(@NonNull Context context, @NonNull List<Uri> uris,
                                                @NonNull MediaKind kind, boolean strict) throws IOException {
        // Returns only the usable paths. Because the delete helpers act only on files inside the
        // imports directory, a caller can pass this whole list to deletePaths and reused original
        // files are not removed.
        return materializeDetailed(context, uris, kind, strict).getPaths();
    }

    /**
     * 带回滚语义的批量物化：任一项失败则删除本批已创建的副本并抛出，绝不删除原件。
     */
    @NonNull
    public static MaterializeResult materialize(@NonNull Context context, @NonNull List<Uri> uris,
                                                @NonNull MediaKind kind) throws IOException {
        return materializeDetailed(context, uris, kind, true);
    }

    /**
     * 物化并携带回收信息。strict=true时任一项失败即删除本批新复制的副本并抛出；
     * strict=false时跳过失败项，全部失败才抛出。
     */
    @NonNull
    public static MaterializeResult materializeDetailed(@NonNull Context context, @NonNull List<Uri> uris,
                                                        @NonNull MediaKind kind, boolean strict) throws IOException {
        // Successful entries are kept in input order with no placeholder for skipped ones, so in
        // non-strict mode an index here need not match the same index in uris.
        List<String> paths = new ArrayList<>();
        List<File> createdCopies = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                // In strict mode this throw reaches the outer catch, which rolls back copies made
                // for earlier items.
                if (uri == null) {
                    if (strict) {
                        throw new IOException("Null uri in batch");
                    }
                    continue;
                }
                try {
                    // A reused local file is recorded only in paths, never in createdCopies, so a
                    // rollback cannot touch it.
                    File local = toLocalFile(uri);
                    if (local != null) {
                        paths.add(local.getAbsolutePath());
                    } else {
                        File copy = copyToImports(context, uri, kind);
                        // Recorded as soon as it exists so a later failure in the batch can remove
                        // it.
                        createdCopies.add(copy);
                        paths.add(copy.getAbsolutePath());
                    }
                } catch (IOException | RuntimeException e) {
                    // In strict mode the rethrow goes to the outer catch for rollback; otherwise
                    // the failed item is skipped and the loop continues.
                    if (strict) {
                        throw e instanceof IOException ? (IOException) e : new IOException("Materialize picked media failed", e);
                    }
                }
            }
            // With three uris that all fail in non-strict mode this throws; an empty input list
            // returns an empty result instead.
            if (paths.isEmpty() && !uris.isEmpty()) {
                throw new IOException("Materialize picked media failed: empty result");
            }
            List<String> copied = new ArrayList<>(createdCopies.size());
            for (File created : createdCopies) {
                if (created != null) {
                    copied.add(created.getAbsolutePath());
                }
            }
            return new MaterializeResult(paths, copied);
        } catch (IOException | RuntimeException e) {
            // Rollback runs only in strict mode. In non-strict mode this catch is reached from the
            // empty-result throw, and since every copy also adds a path, no copy exists at that
            // point.
            if (strict) {
                for (File partial : createdCopies) {
                    deleteIfInImports(context, partial, kind);
                }
            }
            throw e instanceof IOException ? (IOException) e : new IOException("Materialize picked media failed", e);
        }
    }

    /**
     * 打开picker Uri的输入流：本地文件直接读取，其余Uri经ContentResolver打开。
     * 调用方负责在用毕后关闭。权限失效抛IOException，ContentResolver返回null时返回null。
     */
    @Nullable
    public static InputStream openPickedStream(@NonNull Context context, @NonNull Uri uri) throws IOException {
        // A local path is opened directly; if the file has disappeared since the check,
        // FileInputStream throws FileNotFoundException, which is an IOException.
        File local = toLocalFile(uri);
        if (local != null) {
            return new FileInputStream(local);
        }
        try {
            // This can return null; copyToTarget turns a null stream into an IOException.
            return context.getContentResolver().openInputStream(uri);
        } catch (SecurityException securityException) {
            throw new IOException("Permission lost for picked uri: " + uri, securityException);
        }
    }

    /**
     * 尽力读取uri的显示名，读不到时取路径最后一段作兜底。其Cursor查询可能抛SecurityException，在此统一吸收。
     */
    @Nullable
    public static String queryDisplayName(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        Cursor cursor = null;
        try {
            // Only the display-name column is requested.
            cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getColumnIndex returns -1 when the provider did not supply the column, and the
                // code then falls through to the path segment.
                if (index >= 0) {
                    // A null value stored in the column is returned as null, without the
                    // path-segment fallback.
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException ignored) {
            // Cursor查询可能抛SecurityException(无权限)，退化为路径兜底
        } finally {
            if (cursor != null) {
                // Runs in finally, so the cursor is closed on the early return above as well.
                cursor.close();
            }
        }
        // The last segment may have no extension, in which case resolveExtension decides from the
        // MIME type.
        return uri.getLastPathSegment();
    }

    /**
     * Throwing form of isValidCopyId, used before a copy id becomes part of a file name.
     */
    public static void requireValidCopyId(@NonNull String copyId) {
        if (!isValidCopyId(copyId)) {
            throw new IllegalArgumentException("Unsafe copy attempt id: " + copyId);
        }
    }

    /**
     * Throwing form of isValidSessionId, used before a session id becomes a directory name.
     */
    public static void requireValidSessionId(@NonNull String sessionId) {
        if (!isValidSessionId(sessionId)) {
            throw new IllegalArgumentException("Unsafe session id: " + sessionId);
        }
    }

    /**
     * 优先取displayName扩展名并按字符集/长度严格校验，否则由MIME映射，再否则用kind默认扩展。
     */
    @NonNull
    public static String resolveExtension(@Nullable String displayName, @Nullable String mimeType,
                                          @NonNull MediaKind kind) {
        // The extension is taken from the sanitized name, so directories and disallowed characters
        // are already gone: "IMG 01.HEIC" becomes "IMG01.HEIC" and yields ".heic".
        String safeName = sanitizeFileName(displayName);
        int dot = safeName.lastIndexOf('.');
        // dot > 0 skips names whose only dot comes first, such as ".jpg", and the upper bound
        // skips a trailing dot, such as "photo.".
        if (dot > 0 && dot < safeName.length() - 1) {
            String ext = safeName.substring(dot + 1);
            // An extension longer than 16 characters, or "part" in any case, is rejected here and
            // the MIME type is tried next.
            if (EXTENSION_PATTERN.matcher(ext).matches() && !PART_EXTENSION.equalsIgnoreCase(ext)) {
                return "." + ext.toLowerCase(Locale.US);
            }
        }
        if (mimeType != null && !mimeType.isEmpty()) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            if (mimeTypeMap != null) {
                // The MIME type is lowercased before lookup, and the mapped extension must pass
                // the same pattern before it is used.
                String mapped = mimeTypeMap.getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
                if (mapped != null && EXTENSION_PATTERN.matcher(mapped).matches()) {
                    return "." + mapped.toLowerCase(Locale.US);
                }
            }
            // MimeTypeMap无可用映射时，对常见mime使用固定扩展
            if ("video/mp4".equalsIgnoreCase(mimeType)) {
                return ".mp4";
            }
            if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) {
                return ".jpg";
            }
            if ("image/png".equalsIgnoreCase(mimeType)) {
                return ".png";
            }
        }
        // For example, IMAGE with no name and no MIME type gives ".jpg".
        return kind.defaultExtension;
    }

    @NonNull
    public static File importDirectory(@NonNull Context context, @NonNull MediaKind kind) throws IOException {
        File externalDir = context.getExternalFilesDir(kind.directory);
        // external-files不可用时退化到内部files/<kind>
        File base = externalDir != null ? externalDir : new File(context.getFilesDir(), kind.directory);
        // mkdirs below also creates the kind directory when it is missing.
        File directory = new File(base, IMPORTS_DIRECTORY);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create import directory: " + directory);
        }
        // Returned in canonical form, the same form isInside compares against.
        return directory.getCanonicalFile();
    }

    @NonNull
    public static File picturesRoot(@NonNull Context context) throws IOException {
        // Always the Pictures directory whatever the kind, so session copies of videos also live
        // under Pictures.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!base.exists() && !base.mkdirs()) {
            throw new IOException("Cannot create pictures root: " + base);
        }
        return base.getCanonicalFile();
    }

    @NonNull
    public static String sanitizeFileName(@Nullable String displayName) {
        if (displayName == null || displayName.trim().isEmpty()) {
            return FALLBACK_FILE_NAME;
        }
        // Backslashes become slashes so both path styles lose their directory parts: "C:\x\a.jpg"
        // keeps only "a.jpg".
        String name = displayName.replace('\\', '/');
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        StringBuilder safe = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Characters outside the allowed set are dropped, not replaced: "résumé.jpg" becomes
            // "rsum.jpg".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-') {
                safe.append(c);
            }
        }
        String result = safe.toString();
        // A name made only of disallowed characters, or left as "." or "..", falls back to the
        // fixed name.
        if (result.isEmpty() || ".".equals(result) || "..".equals(result)) {
            return FALLBACK_FILE_NAME;
        }
        return result;
    }

    @NonNull
    public static File sessionDirectory(@NonNull File picturesRoot, @NonNull SessionOwner owner,
                                        @NonNull String sessionId) throws IOException {
        // Validated before the path is built, so the id cannot contain separators or dots.
        requireValidSessionId(sessionId);
        File root = new File(picturesRoot, IMPORTS_DIRECTORY);
        // Only resolves the path; ensureSessionDirectory is what creates it.
        return new File(new File(root, owner.directoryName), sessionId).getCanonicalFile();
    }

    /**
     * 仅当uri指向已存在的本地文件时返回其File(免拷贝优化)。
     */
    @Nullable
    public static File toLocalFile(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        // 带scheme时仅file://按本地路径处理，其余scheme一律返回null；
        // 无scheme时把整个uri字符串当作本地路径
        if (scheme != null && !scheme.isEmpty()) {
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                String path = uri.getPath();
                if (path != null && !path.isEmpty()) {
                    File candidate = new File(path);
                    // isFile is false for a directory or a missing file, so such a Uri gets null
                    // and is copied instead.
                    if (candidate.isFile()) {
                        return candidate;
                    }
                }
            }
            return null;
        }
        // A bare path such as "/sdcard/a.jpg" parses with no scheme and is checked as a file path.
        File candidate = new File(uri.toString());
        return candidate.isFile() ? candidate : null;
    }

    /**
     * 删除paths中位于本类imports目录内的副本；非副本路径(如file://引用的原始本地文件)绝不删除。
     */
    public static void deletePaths(@NonNull Context context, @Nullable Collection<String> paths,
                                   @NonNull MediaKind kind) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            if (path != null && !path.isEmpty()) {
                // Each entry is checked against the imports directory separately, so paths outside
                // it are skipped and the rest are still processed.
                deleteIfInImports(context, new File(path), kind);
            }
        }
    }

    /**
     * 删除paths中位于本类imports目录内、但不在keepPaths保留集合内的副本。
     * imports目录外路径绝不删除。
     */
    public static void deletePathsExcept(@NonNull Context context, @Nullable Collection<String> paths,
                                         @Nullable Collection<String> keepPaths, @NonNull MediaKind kind) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Both sides go through getAbsolutePath, so a relative keep entry matches its absolute
        // form; they are not canonicalized, so different spellings through symlinks do not match.
        Set<String> keep = new HashSet<>();
        if (keepPaths != null) {
            for (String keepPath : keepPaths) {
                if (keepPath != null && !keepPath.isEmpty()) {
                    keep.add(new File(keepPath).getAbsolutePath());
                }
            }
        }
        for (String path : paths) {
            if (path == null || path.isEmpty()) {
                continue;
            }
            String absolute = new File(path).getAbsolutePath();
            if (!keep.contains(absolute)) {
                deleteIfInImports(context, new File(absolute), kind);
            }
        }
    }

    /**
     * 清理kind对应imports目录(含子目录)中修改时间早于cutoffMillis的.part残留。
     */
    public static void cleanupStaleImports(@NonNull Context context, @NonNull MediaKind kind, long cutoffMillis) {
        try {
            // importDirectory can throw while creating the directory; the sweep is then skipped.
            deleteStalePartFiles(importDirectory(context, kind), cutoffMillis);
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 递归遍历目录，删除修改时间早于cutoffMillis的.part文件。
     *
     * @return 实际删除的文件数
     */
    public static int deleteStalePartFiles(@Nullable File directory, long cutoffMillis) {
        int deleted = 0;
        // A null or non-directory argument deletes nothing and returns 0.
        if (directory == null || !directory.isDirectory()) {
            return 0;
        }
        // listFiles returns null when the directory cannot be read.
        File[] children = directory.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Recurses into subdirectories; called on the IMAGE import directory, this also
                // walks every session directory.
                deleted += deleteStalePartFiles(child, cutoffMillis);
                continue;
            }
            String name = child.getName();
            // A lastModified of 0 means the time could not be read, so such files are kept. With
            // cutoff = now − 24h, a .part written 25 hours ago is deleted and one written an hour
            // ago is kept.
            if (name != null && name.endsWith("." + PART_EXTENSION)
                    && child.lastModified() > 0 && child.lastModified() < cutoffMillis) {
                if (child.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    /**
     * 回收{@code imports/<owner>/<sessionId>}下修改时间早于cutoffMillis的会话目录（整目录递归删除）。
     * 目录名不是合法会话ID的一律跳过。
     */
    public static void cleanupStaleSessions(@NonNull Context context, @NonNull SessionOwner owner,
                                            long cutoffMillis) {
        try {
            // The owner directory is only located here, never created.
            File ownerRoot = new File(new File(picturesRoot(context), IMPORTS_DIRECTORY), owner.directoryName);
            if (!ownerRoot.isDirectory()) {
                return;
            }
            File[] sessions = ownerRoot.listFiles();
            if (sessions == null) {
                return;
            }
            for (File session : sessions) {
                // Age is judged by the session directory's own modification time; directories
                // whose names are not valid session ids are left alone.
                if (session.isDirectory() && isValidSessionId(session.getName())
                        && session.lastModified() > 0 && session.lastModified() < cutoffMillis) {
                    deleteRecursively(session);
                }
            }
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 将uri复制到导入目录，返回副本文件。查询元信息时的SecurityException被包装为IOException。
     */
    @NonNull
    public static File copyToImports(@NonNull Context context, @NonNull Uri uri, @NonNull MediaKind kind) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        String displayName;
        String mimeType;
        try {
            // queryDisplayName already absorbs its own runtime exceptions, so this catch in
            // practice covers getType.
            displayName = queryDisplayName(contentResolver, uri);
            mimeType = contentResolver.getType(uri);
        } catch (SecurityException securityException) {
            throw new IOException("Cannot inspect picked uri: " + uri, securityException);
        }
        String extension = resolveExtension(displayName, mimeType, kind);
        File directory = importDirectory(context, kind);

        // 清扫超过24小时的.part残留
        long staleCutoff = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
        // For IMAGE the sweep also reaches .part files inside session directories.
        cleanupStaleImports(context, kind, staleCutoff);

        return copyToDirectory(context, uri, directory, extension);
    }

    /**
     * 由copyId确定的暂存文件名（picked_txn_&lt;copyId&gt;.part）。
     */
    @NonNull
    public static File txnPartFile(@NonNull File directory, @NonNull String copyId) {
        requireValidCopyId(copyId);
        // For copy id "abc" the part file is "picked_txn_abc.part", the same on every attempt.
        return new File(directory, "picked_txn_" + copyId + "." + PART_EXTENSION);
    }

    /**
     * 由copyId与扩展名确定的最终文件名；扩展名须为"."加1~16位字母数字。
     */
    @NonNull
    public static File txnTargetFile(@NonNull File directory, @NonNull String copyId, @NonNull String extension) {
        requireValidCopyId(copyId);
        // The dot is required: ".jpg" passes, "jpg" throws.
        if (!extension.startsWith(".") || !EXTENSION_PATTERN.matcher(extension.substring(1)).matches()) {
            throw new IllegalArgumentException("Unsafe extension: " + extension);
        }
        // Repeating with the same id and extension overwrites the same file; a different extension
        // leaves the earlier file, which discardTxn still removes by prefix.
        return new File(directory, "picked_txn_" + copyId + extension);
    }

    /**
     * 将Uri批量复制到{@code imports/<owner>/<sessionId>}会话目录。
     * strict=true：任一项失败即删除本批已复制副本并抛IOException；
     * strict=false：出错时返回此前已复制的副本，一项都没有则抛出。
     */
    @NonNull
    public static List<File> copyBatch(@NonNull Context context, @NonNull List<Uri> uris,
                                       @NonNull MediaKind kind, @NonNull SessionOwner owner,
                                       @NonNull String sessionId, boolean strict) throws IOException {
        // Checked outside the try, so an invalid id throws IllegalArgumentException before any
        // copy and without wrapping.
        requireValidSessionId(sessionId);
        List<File> copies = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                // A null uri throws whatever the mode; in non-strict mode it ends the batch like
                // any other failure.
                if (uri == null) {
                    throw new IOException("Null uri in batch");
                }
                copies.add(copyToSession(context, uri, kind, owner, sessionId));
            }
        } catch (IOException | RuntimeException e) {
            if (strict) {
                for (File copied : copies) {
                    // Removal is limited to files inside this session directory.
                    delete(context, owner, sessionId, copied);
                }
                throw e instanceof IOException ? (IOException) e : new IOException("Batch copy failed", e);
            }
            // In non-strict mode the copies made before the failure are returned; the error is
            // raised only if nothing was copied.
            if (copies.isEmpty()) {
                throw e instanceof IOException ? (IOException) e : new IOException("Batch copy failed", e);
            }
        }
        return copies;
    }

    /**
     * 将uri复制到imports目录下由copyId确定的文件（picked_txn_&lt;copyId&gt;&lt;扩展名&gt;）。
     */
    @NonNull
    public static File copyToTxn(@NonNull Context context, @NonNull Uri uri, @NonNull MediaKind kind,
                                 @NonNull String copyId) throws IOException {
        requireValidCopyId(copyId);
        ContentResolver contentResolver = context.getContentResolver();
        String displayName;
        String mimeType;
        try {
            displayName = queryDisplayName(contentResolver, uri);
            mimeType = contentResolver.getType(uri);
        } catch (SecurityException securityException) {
            throw new IOException("Cannot inspect picked uri: " + uri, securityException);
        }
        String extension = resolveExtension(displayName, mimeType, kind);
        File directory = importDirectory(context, kind);
        long staleCutoff = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
        cleanupStaleImports(context, kind, staleCutoff);
        // Passing the copy id gives the fixed picked_txn names instead of timestamp and UUID ones.
        return copyToTarget(context, uri, directory, extension, copyId);
    }

    /**
     * 将uri内容复制到directory下新文件(时间戳+UUID命名)，失败时清理.part残留。
     */
    @NonNull
    public static File copyToDirectory(@NonNull Context context, @NonNull Uri uri, @NonNull File directory,
                                       @NonNull String extension) throws IOException {
        return copyToTarget(context, uri, directory, extension, null);
    }

    /**
     * 有copyId时使用由copyId确定的.part与目标文件名；无copyId时使用临时.part与时间戳+UUID目标名。
     * 先写.part，完成后重命名为目标文件，失败即删除.part。
     */
    @NonNull
    public static File copyToTarget(@NonNull Context context, @NonNull Uri uri, @NonNull File directory,
                                    @NonNull String extension, @Nullable String copyId) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create import directory: " + directory);
        }
        // createTempFile creates an empty file with a unique name; the copy-id form uses the fixed
        // name from txnPartFile.
        File partFile = copyId == null
                ? File.createTempFile("picked_", "." + PART_EXTENSION, directory)
                : txnPartFile(directory, copyId);
        // The target name joins the current epoch milliseconds and a random UUID, so two copies in
        // the same millisecond still get different names.
        File targetFile = copyId == null
                ? new File(directory, System.currentTimeMillis() + "_" + UUID.randomUUID() + extension)
                : txnTargetFile(directory, copyId, extension);
        // 每次都从瞬时Uri重新复制：清理可能的.part残留与同名目标后执行
        if (partFile.exists() && !partFile.delete()) {
            // In the temp-file case the empty file just created is removed here, and
            // FileOutputStream creates it again below.
            throw new IOException("Cannot reset picked media part: " + partFile);
        }
        if (targetFile.exists() && !targetFile.delete()) {
            // Clearing the target first lets the later renameTo run against a free name.
            throw new IOException("Cannot reset picked media target: " + targetFile);
        }
        // The input stream opens before the part file does; both are closed when the block ends,
        // including on failure.
        try (InputStream inputStream = openPickedStream(context, uri);
             java.io.OutputStream outputStream = new FileOutputStream(partFile)) {
            if (inputStream == null) {
                throw new IOException("Cannot open picked uri: " + uri);
            }
            // Copies in 32 KiB chunks.
            byte[] buffer = new byte[32768];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // 响应线程中断，尽快停止长拷贝
                if (Thread.currentThread().isInterrupted()) {
                    // InterruptedIOException is an IOException, so the catch below removes the
                    // .part; isInterrupted leaves the thread's interrupt flag set.
                    throw new InterruptedIOException("Picked media copy interrupted");
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (SecurityException securityException) {
            // openPickedStream already converts a SecurityException raised while opening; this
            // covers one raised during the copy itself.
            partFile.delete();
            throw new IOException("Permission lost for picked uri: " + uri, securityException);
        } catch (IOException e) {
            partFile.delete();
            throw e;
        }
        // Source and target are in the same directory. If the rename fails, the .part is removed
        // and no target is left.
        if (!partFile.renameTo(targetFile)) {
            partFile.delete();
            throw new IOException("Cannot finalize picked media: " + targetFile);
        }
        return targetFile;
    }

    /**
     * 会话期复制：副本落盘至{@code imports/<owner>/<sessionId>}会话目录（不存在则创建），
     * 以时间戳+UUID命名。本地文件且无MIME时按文件名推断MIME。
     * 会话清理由discardSession整目录递归删除。
     */
    @NonNull
    public static File copyToSession(@NonNull Context context, @NonNull Uri uri, @NonNull MediaKind kind,
                                     @NonNull SessionOwner owner,
                                     @NonNull String sessionId) throws IOException {
        requireValidSessionId(sessionId);
        String displayName;
        String mimeType;
        try {
            displayName = queryDisplayName(context.getContentResolver(), uri);
            mimeType = context.getContentResolver().getType(uri);
        } catch (SecurityException securityException) {
            throw new IOException("Cannot inspect picked uri: " + uri, securityException);
        }
        // Session copies are made even from local files. A file Uri may have no provider MIME
        // type, so the type is guessed from the file name: "clip.mp4" can map to video/mp4.
        File localSource = toLocalFile(uri);
        if (localSource != null && mimeType == null) {
            mimeType = mimeTypeForName(localSource.getName());
        }
        String extension = resolveExtension(displayName, mimeType, kind);
        // Created before the sweep and the copy, so the copy always has a directory to write into.
        File sessionDirectory = ensureSessionDirectory(context, owner, sessionId);
        // 清理owner目录下超过24小时的.part残留
        long staleCutoff = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
        // The parent is the owner directory, so the sweep covers every session of this owner and
        // none of another owner.
        deleteStalePartFiles(sessionDirectory.getParentFile(), staleCutoff);
        return copyToDirectory(context, uri, sessionDirectory, extension);
    }

    @NonNull
    public static String randomId() {
        // The UUID string starts with a hex digit and contains only hex digits and hyphens, so it
        // passes isValidSessionId and works as a session id or copy id.
        return UUID.randomUUID().toString();
    }

    public static boolean isValidCopyId(@Nullable String copyId) {
        // Copy ids follow exactly the session id rules, which keeps picked_txn_ names free of dots
        // and separators.
        return isValidSessionId(copyId);
    }

    /**
     * 仅允许以字母数字开头、由字母数字/'_'/'-'组成、最长128位且不含点的ID。
     */
    public static boolean isValidSessionId(@Nullable String sessionId) {
        // Null returns false, so callers such as discardTxn can pass a nullable id directly.
        return sessionId != null && !sessionId.contains(".") && SESSION_ID_PATTERN.matcher(sessionId).matches();
    }

    /**
     * 清理本类创建的某副本(若其位于本类imports内)。非副本路径静默忽略。
     */
    public static void deleteIfInImports(@NonNull Context context, @Nullable File file, @NonNull MediaKind kind) {
        if (file == null) {
            return;
        }
        try {
            // importDirectory may create the directory as a side effect.
            File directory = importDirectory(context, kind);
            // Containment is tested on canonical paths, so a path that only looks like it is
            // inside imports, through ".." or a symlink, is rejected.
            if (!isInside(directory, file)) {
                return;
            }
            // Only regular files are removed; directories found inside imports are left alone.
            if (file.isFile()) {
                file.delete();
            }
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 校验file的规范路径位于parent之内：parent以分隔符收尾后做前缀比对，防止删除目录外文件。
     */
    public static boolean isInside(@NonNull File parent, @NonNull File file) throws IOException {
        String parentPath = parent.getCanonicalFile().getPath();
        if (!parentPath.endsWith(File.separator)) {
            // The trailing separator keeps a sibling from matching by prefix: with parent
            // "/x/imports", "/x/imports2/a" fails, and the parent itself is not counted as inside.
            parentPath += File.separator;
        }
        return file.getCanonicalFile().getPath().startsWith(parentPath);
    }

    /**
     * 递归删除任何路径（文件直接删，目录深度优先后自身）。
     */
    public static void deleteRecursively(@Nullable File target) {
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isDirectory()) {
            // Children go first because File.delete cannot remove a non-empty directory; if
            // listFiles returns null, the directory's own delete then fails without an error.
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // The result is ignored, so a file that cannot be deleted stays without an error.
        target.delete();
    }

    /**
     * 递归删除{@code imports/<owner>/<sessionId>}会话目录与其内全部副本。
     * sessionId非法时安全忽略；best-effort，删除异常静默吞掉。
     */
    public static void discardSession(@NonNull Context context, @NonNull SessionOwner owner,
                                      @NonNull String sessionId) {
        // An invalid id returns quietly here, whereas sessionDirectory would throw.
        if (!isValidSessionId(sessionId)) {
            return;
        }
        try {
            // picturesRoot creates the pictures root when it is missing.
            File directory = sessionDirectory(picturesRoot(context), owner, sessionId);
            deleteRecursively(directory);
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 删除位于{@code imports/<owner>/<sessionId>}会话目录内的单个副本文件；
     * 目录外文件与非法sessionId一律忽略。best-effort。
     */
    public static void delete(@NonNull Context context, @NonNull SessionOwner owner,
                              @NonNull String sessionId, @Nullable File file) {
        if (file == null || !isValidSessionId(sessionId)) {
            return;
        }
        try {
            // The canonical session path is compared with isInside, so files of other sessions or
            // owners are not touched.
            File sessionDir = sessionDirectory(picturesRoot(context), owner, sessionId);
            if (!isInside(sessionDir, file)) {
                return;
            }
            if (file.isFile()) {
                file.delete();
            }
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 删除imports目录下某copyId的全部文件（{@code picked_txn_<copyId>.*}，不进入子目录）。best-effort。
     */
    public static void discardTxn(@NonNull Context context, @NonNull MediaKind kind, @Nullable String copyId) {
        if (!isValidCopyId(copyId)) {
            return;
        }
        try {
            File importDirectory = importDirectory(context, kind);
            // Copy ids cannot contain dots, so the trailing dot makes "picked_txn_ab." match
            // picked_txn_ab.part and picked_txn_ab.jpg but not picked_txn_abc.jpg.
            String prefix = "picked_txn_" + copyId + ".";
            File[] children = importDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Only the top level of the import directory is scanned; session
                    // subdirectories are never entered.
                    if (child.isFile() && child.getName().startsWith(prefix)) {
                        child.delete();
                    }
                }
            }
        } catch (IOException ignored) {
            // best-effort
        }
    }

    /**
     * 确保会话目录存在并返回（不存在则创建）。
     */
    @NonNull
    public static File ensureSessionDirectory(@NonNull Context context, @NonNull SessionOwner owner,
                                              @NonNull String sessionId) throws IOException {
        File directory = sessionDirectory(picturesRoot(context), owner, sessionId);
        // mkdirs also creates missing imports and owner levels above the session directory.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create session directory: " + directory);
        }
        return directory;
    }

    @Nullable
    public static String mimeTypeForName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Returns null when there is no dot or the dot comes last; unlike resolveExtension, a name
        // such as ".jpg" with its dot first still yields "jpg".
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        // Lowercased before lookup, so "a.MP4" is looked up as "mp4".
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        android.webkit.MimeTypeMap map = android.webkit.MimeTypeMap.getSingleton();
        return map == null ? null : map.getMimeTypeFromExtension(ext);
    }
}
