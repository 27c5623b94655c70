/*
 * Keeps one file per encoded key in a directory, plus an in-memory, access-ordered map from file
 * name to length and a running byte total. open rebuilds that map from the files, oldest
 * modification first, after discarding leftovers. get refreshes both the map order and the file's
 * time. edit hands out one Editor per key; its commit or abort goes through completeEdit, which
 * swaps the temp file in and trims. Public methods synchronize on the cache, and the editing set
 * marks keys that trimming and remove leave alone.
 */
package com.baidu.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Disk cache of the HTTP stack (HttpCacheImpl, HttpCacheConnection): one file per key in a
 * directory, trimmed least recently used first when the entry count or the total size exceeds
 * its limit. Not the key/snapshot cache of blabla.base.cache.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "~version";
    private static final String TEMP_SUFFIX = "~tmp";

    private final File directory;
    private final int maxCount;
    private final long maxSize;
    /**
     * Sum of the lengths in entries; every put and every removal adjusts it.
     */
    private long size;
    /**
     * Key to value length, in access order: the first entry is the least recently used.
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    /**
     * Names with an open Editor; a name leaves this set only in completeEdit.
     */
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int maxCount, long maxSize) {
        this.directory = directory;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in dir. A cache written under another appVersion is emptied. Entries are
     * read back in the order of their last use (file modification time).
     */
    public static DiskLruCache open(File dir, int appVersion, int maxCount, long maxSize)
            throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        DiskLruCache cache = new DiskLruCache(dir, maxCount, maxSize);
        File versionFile = new File(dir, VERSION_FILE);
        String version = String.valueOf(appVersion);
        // A missing or unreadable version file reads as null, which counts as a different version.
        boolean sameVersion = version.equals(readText(versionFile));
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + dir);
        }
        // Inserting the files oldest first rebuilds the least-recently-used order of the last
        // session, because get stamps each file it reads.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            String name = f.getName();
            if (name.equals(VERSION_FILE) || f.isDirectory()) {
                continue;
            }
            // Files ending in the temp suffix are left over from edits that never completed, so
            // they are dropped even under the same version.
            if (!sameVersion || name.endsWith(TEMP_SUFFIX)) {
                f.delete();
            } else {
                cache.entries.put(name, f.length());
                cache.size += f.length();
            }
        }
        if (!sameVersion) {
            OutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        // The limits may be lower than in the last session, so the rebuilt cache is trimmed right
        // away.
        cache.trimToSize();
        return cache;
    }

    /**
     * The stored value, or null when the key has none.
     */
    public synchronized InputStream get(String key) throws IOException {
        String name = fileName(key);
        // The lookup itself moves the entry to the most recent end of the access order.
        if (entries.get(name) == null) {
            return null;
        }
        File file = new File(directory, name);
        // A file removed outside the cache is forgotten, and its length is taken off the total.
        if (!file.exists()) {
            size -= entries.remove(name);
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        // The caller owns the stream and must close it.
        return new FileInputStream(file);
    }

    /**
     * An editor for the key's value, or null while another edit of the key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        String name = fileName(key);
        // add both tests and claims the key, so a second edit of the same key gets null until the
        // first is committed or aborted.
        if (!editing.add(name)) {
            return null;
        }
        return new Editor(name);
    }

    public synchronized boolean remove(String key) throws IOException {
        String name = fileName(key);
        if (editing.contains(name)) {
            return false;
        }
        Long length = entries.remove(name);
        if (length == null) {
            return false;
        }
        size -= length;
        File file = new File(directory, name);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        return true;
    }

    /**
     * Values are written straight to their files on commit, so nothing is pending here.
     */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    /**
     * Total bytes of the stored values.
     */
    public synchronized long size() {
        return size;
    }

    /**
     * On success, the old value's length is subtracted before the file is replaced, and then the
     * new length is recorded. The finally block deletes any leftover temp file and frees the key,
     * even when storing throws, so the key can be edited again. On abort only that cleanup runs.
     */
    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        File temp = editor.tempFile();
        try {
            if (success) {
                if (!temp.exists()) {
                    throw new IOException("no value written for " + editor.name);
                }
                File file = new File(directory, editor.name);
                Long old = entries.remove(editor.name);
                if (old != null) {
                    size -= old;
                }
                if (file.exists() && !file.delete() || !temp.renameTo(file)) {
                    throw new IOException("cannot store " + file);
                }
                entries.put(editor.name, file.length());
                size += file.length();
                trimToSize();
            }
        } finally {
            if (temp.exists()) {
                temp.delete();
            }
            editing.remove(editor.name);
        }
    }

    /**
     * Drops least recently used values, skipping keys under edit, until both limits hold.
     */
    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        // Stops when both limits hold or every entry has been visited. With maxCount 2 and three
        // entries that are not being edited, only the eldest is removed.
        while ((entries.size() > maxCount || size > maxSize) && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (editing.contains(eldest.getKey())) {
                continue;
            }
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            it.remove();
        }
    }

    /**
     * Keys are turned into safe file names: "42_-17_a b.jpg" is stored as "42_-17_a+b.jpg". The
     * encoding never yields '~', which marks the cache's own files.
     */
    private static String fileName(String key) throws UnsupportedEncodingException {
        return URLEncoder.encode(key, "UTF-8");
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The whole version file is read into a buffer of its length. The loop repeats
                // because read may return fewer bytes than asked for.
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                for (int c; n < buf.length && (c = in.read(buf, n, buf.length - n)) > 0; ) {
                    n += c;
                }
                return new String(buf, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes one value to a temporary file, which commit() moves into place and abort() deletes.
     */
    public final class Editor {
        private final String name;
        /**
         * Set by the first commit or abort, so later calls do nothing.
         */
        private boolean done;

        private Editor(String name) {
            this.name = name;
        }

        private File tempFile() {
            return new File(directory, name + TEMP_SUFFIX);
        }

        /**
         * Each call truncates the temp file. The stream must be closed before commit, which only
         * checks that the temp file exists.
         */
        public OutputStream newOutputStream() throws IOException {
            return new FileOutputStream(tempFile());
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
}
