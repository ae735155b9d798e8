package com.zentaFen.network.xapi.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A size-bounded cache of entries on disk. Each entry has a key (a-z, 0-9, '_' and '-', up to 120
 * characters) and valueCount values, one file each ("key.0", "key.1", ...). Writes go through an
 * Editor to temporary files that replace the entry only on commit. When the total size goes over
 * maxSize, the least recently used entries are removed. A change of appVersion empties the cache.
 */
public final class DiskLruCache implements Closeable {

    public static final String VERSION_FILE = "cache.version";
    public static final Pattern LEGAL_KEY = Pattern.compile("[a-z0-9_-]{1,120}");

    public final File directory;
    public final int appVersion;
    public final int valueCount;
    public final long maxSize;
    public long size;
    public boolean closed;
    /** Entries in access order: the first is the least recently used. */
    public final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    /** Keys that have an Editor not yet committed or aborted. */
    private final Set<String> editing = new HashSet<>();

    public DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.load();
        return cache;
    }

    public void load() throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Can't create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String stored = versionFile.exists() ? readText(versionFile) : null;
        if (stored == null || !stored.equals(appVersion + "," + valueCount)) {
            deleteContents(directory);
            writeText(versionFile, appVersion + "," + valueCount);
            return;
        }
        File[] files = directory.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            Collections.addAll(list, files);
        }
        Collections.sort(list, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : list) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
                continue;
            }
            if (name.endsWith(".0")) {
                String key = name.substring(0, name.length() - 2);
                if (!LEGAL_KEY.matcher(key).matches()) {
                    continue;
                }
                long entrySize = 0;
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    File value = cleanFile(key, i);
                    if (!value.exists()) {
                        complete = false;
                        break;
                    }
                    entrySize += value.length();
                }
                if (complete) {
                    entries.put(key, entrySize);
                    size += entrySize;
                }
            }
        }
        trimToSize();
    }

    public File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    public File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    public void checkKey(String key) {
        if (!LEGAL_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    public void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** The entry's values, or null when there is no complete entry for key. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(cleanFile(key, i));
            }
        } catch (IOException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        cleanFile(key, 0).setLastModified(System.currentTimeMillis());
        return new Snapshot(key, ins);
    }

    /** An editor for key, or null while another edit of key is in progress; values not written keep their old contents. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        Long entrySize = entries.remove(key);
        if (entrySize == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
        size -= entrySize;
        return true;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public void trimToSize() throws IOException {
        while (size > maxSize && !entries.isEmpty()) {
            String eldest = entries.keySet().iterator().next();
            remove(eldest);
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        close();
        deleteContents(directory);
        entries.clear();
        size = 0;
    }

    public synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        editing.remove(key);
        boolean exists = entries.containsKey(key);
        for (int i = 0; i < valueCount; i++) {
            File dirty = dirtyFile(key, i);
            if (!success) {
                dirty.delete();
                continue;
            }
            if (dirty.exists()) {
                File clean = cleanFile(key, i);
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("failed to rename " + dirty);
                }
            } else if (!exists) {
                throw new IllegalStateException("Newly created entry didn't create value for index " + i);
            }
        }
        if (!success) {
            return;
        }
        long entrySize = 0;
        for (int i = 0; i < valueCount; i++) {
            entrySize += cleanFile(key, i).length();
        }
        Long old = entries.put(key, entrySize);
        size += entrySize - (old == null ? 0 : old);
        trimToSize();
    }

    /** The values of an entry at the time it was read. */
    public final class Snapshot implements Closeable {
        public final String key;
        public final InputStream[] ins;

        public Snapshot(String key, InputStream[] ins) {
            this.key = key;
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    public final class Editor {
        public final String key;
        public boolean done;

        public Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("index " + index);
            }
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, false);
            }
        }
    }

    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    public static String readText(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            return new String(bytes, 0, Math.max(n, 0), "UTF-8").trim();
        }
    }

    public static void writeText(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

}
