/*
 * A map that keeps only keys and file handles in memory and stores each value as a Java-serialized
 * file in its own temp folder. put writes a new file and drops the old one through remove; get
 * deserializes the file on every call, so each read returns a fresh copy of the value. The
 * ConcurrentHashMap of files is the only shared state, and I/O or class errors surface as
 * RuntimeException.
 */
package com.fr.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把值存在磁盘上的Map: 每个值序列化到 java.io.tmpdir 下缓存目录里的一个文件, get 时再读回.
 */
public class DiskCacheMap extends AbstractMap<Object, Object> {

    private File folder;

    private Map<Object, File> files = new ConcurrentHashMap<Object, File>();

    public DiskCacheMap() {
        try {
            // One folder per map, under the default temp directory; if it cannot be created,
            // construction fails.
            folder = Files.createTempDirectory("fr-cache").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Object put(Object key, Object value) {
        // Reads back the previous value and deletes its file first, so put can return it and a key
        // never maps to two files.
        Object old = remove(key);
        try {
            // A unique temp name is used for each write, so keys need not be valid file names.
            File file = File.createTempFile("cache", ".obj", folder);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(value);
            }
            files.put(key, file);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return old;
    }

    public Object get(Object key) {
        File file = files.get(key);
        if (file == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Object remove(Object key) {
        Object value = get(key);
        File file = files.remove(key);
        if (file != null) {
            file.delete();
        }
        return value;
    }

    public int size() {
        return files.size();
    }

    public void clear() {
        for (File file : files.values()) {
            file.delete();
        }
        files.clear();
    }

    /**
     * Builds a snapshot by deserializing every value; AbstractMap methods not overridden here,
     * such as containsKey, iterate this set, and setValue on an entry never reaches the file.
     */
    public Set<Entry<Object, Object>> entrySet() {
        Set<Entry<Object, Object>> entries = new HashSet<Entry<Object, Object>>();
        for (Object key : files.keySet()) {
            entries.add(new SimpleEntry<Object, Object>(key, get(key)));
        }
        return entries;
    }
}
