package cn.raldetra.ebp.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A small disk cache keyed by string: one file per key in the folder "ACache" under the context's
 * cache dir. Writes and reads are synchronous, so a get right after a put sees the value. Values
 * outlive the process until clear() is called.
 */
public class ACache {

    /** One lock for every instance, since each get() makes a new one over the same folder. */
    private static final Object LOCK = new Object();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        write(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            write(key, bos.toByteArray());
        } catch (IOException e) {
            MyLog.e("ACache", "put " + key + ": " + e);
        } finally {
            StreamUtil.release(oos);
        }
    }

    /**
     * Stored as PNG; there is no getter for it in this app.
     */
    public void put(String key, Bitmap value) {
        if (value == null) {
            write(key, null);
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, bos);
        write(key, bos.toByteArray());
    }

    /**
     * Null when the key is absent.
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Null when the key is absent or its value cannot be read back as an object.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            MyLog.e("ACache", "getAsObject " + key + ": " + e);
            return null;
        } finally {
            StreamUtil.release(ois);
        }
    }

    /**
     * Removes every stored value.
     */
    public void clear() {
        synchronized (LOCK) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** A null value removes the key. */
    private void write(String key, byte[] data) {
        synchronized (LOCK) {
            File file = fileFor(key);
            if (data == null) {
                file.delete();
                return;
            }
            dir.mkdirs();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
            } catch (IOException e) {
                MyLog.e("ACache", "write " + key + ": " + e);
            } finally {
                StreamUtil.release(fos);
            }
        }
    }

    private byte[] read(String key) {
        synchronized (LOCK) {
            File file = fileFor(key);
            if (!file.isFile()) {
                return null;
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = fis.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                MyLog.e("ACache", "read " + key + ": " + e);
                return null;
            } finally {
                StreamUtil.release(fis);
            }
        }
    }

    /** The file is named by the key's UTF-8 bytes in hex, so any key gives its own valid name. */
    private File fileFor(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return new File(dir, sb.toString());
    }
}
