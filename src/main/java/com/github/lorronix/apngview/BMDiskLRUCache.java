/*
 * Stores bitmaps on disk through DiskLruCache, writing each key's value index 0 as compressed
 * image bytes and decoding it back on read. The DiskLruCache handle is a static field, so every
 * instance shares the one opened by the most recent constructor, and put, getBitmap, containsKey,
 * clearCache and getCacheFolder all act on it. put and getBitmap return false or null when no
 * cache was opened, while containsKey, clearCache and getCacheFolder use the handle directly.
 * Private helpers also provide a Base64 string write path and readers for a flag byte kept at
 * value index 1.
 */
package com.github.lorronix.apngview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BMDiskLRUCache implements BMDiskCache {

    private static final String TAG = BMDiskLRUCache.class.getSimpleName();
    private static final int APP_VERSION = 1;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;
    private int mValueCount;
    /**
     * Static, so constructing a second instance replaces the cache the first one used.
     */
    static DiskLruCache diskLruCache = null;

    Context context;
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * valueCount sets how many values each entry holds; the code reads and writes index 0, and
     * exist reads index 1. On IOException the handle keeps its previous value and the format stays
     * JPEG.
     */
    public BMDiskLRUCache(Context context, File dir, int valueCount, long maxBytes){
        mValueCount = valueCount;
        try {
            diskLruCache = DiskLruCache.open(dir, APP_VERSION, valueCount , maxBytes);
            mCompressFormat = Bitmap.CompressFormat.PNG;
            mCompressQuality = 70;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static BMDiskLRUCache open(Context context, int valueCount, int diskCacheSizeByte, long timestamp){
        synchronized (BMDiskLRUCache.class){


        }
        return null;
    }


    //region put / read

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
        throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            // Wraps value 0 of the pending edit in an 8 KB buffer. Closing it in finally flushes
            // the buffer before the caller commits or aborts.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            // The result is compress's success flag. PNG, which a successful constructor sets,
            // ignores the quality value.
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public void initDiskCache(Context context){

    }

    public boolean put(String key, Bitmap bmp){

        DiskLruCache.Editor editor = null;
        if (diskLruCache == null) {
            return false;
        }
        try {
            // edit returns null while another edit of the same key is still open, and the next
            // branch reports that as failure.
            editor = diskLruCache.edit(key);
            if (editor == null) {
                Log.e(TAG, "error. can't get editor");
                return false;
            }
            // Returns false when compression fails and the edit is aborted, without an editor or
            // on IOException.
            if (writeBitmapToFile(bmp, editor)) {
                diskLruCache.flush();
                editor.commit();
            } else {
                editor.abort();
                return false;
            }
            return true;
        } catch (IOException e) {
            // Aborting releases the key so a later put can edit it again; a failure to abort is
            // ignored and the method falls through to return false.
            try {
                if(editor!=null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }

        return false;
    }
    public Bitmap getBitmap(String key) {

        DiskLruCache.Snapshot snapshot = null;
        if (diskLruCache == null) {
            return null;
        }
        try {
            snapshot = diskLruCache.get(key);
            if (snapshot == null) {
                return null;
            }
            // Only value 0 is decoded. decodeStream yields null for bytes it cannot parse, and
            // that null is returned as a miss.
            final InputStream in = snapshot.getInputStream(0);
            Bitmap bitmap = null;
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, IO_BUFFER_SIZE));
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This finally runs after the returns above, so the snapshot's streams are released on
            // every path.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Reports presence only: the snapshot is opened and closed without reading any value.
            snapshot = diskLruCache.get(key);
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }



    public void clearCache() {
        try {
            File dir = diskLruCache.getDirectory();
            long maxSize = diskLruCache.getMaxSize();
            // delete() closes the cache and removes its files; it is then reopened empty.
            diskLruCache.delete();
            diskLruCache = DiskLruCache.open(dir, APP_VERSION, mValueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getCacheFolder() {
        return diskLruCache.getDirectory();
    }

    //endregion

    private boolean writeBitmap(String Key, Bitmap bmp) {
        try {
            // Writes value 0 as a Base64 string. The finally block returns true, so the caller
            // sees true on every path, including a busy key or an exception.
            DiskLruCache.Editor editor = diskLruCache.edit(Key);
            if (editor == null) {
                return true;
            }

            final String imageString = bitmapToString(bmp);
            if (imageString == null) {
                editor.abort();

            } else {
                editor.set(0, imageString);
                editor.commit();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return true;
        }
    }

    private String bitmapToString(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at quality 100 into memory. With Base64.DEFAULT, the resulting text is wrapped
        // with line breaks every 76 characters.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] baryImg = baos.toByteArray();
        String baseString = Base64.encodeToString(baryImg, Base64.DEFAULT);
        return baseString;
    }


    private Bitmap readBitmap(String Key){
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(Key);
            Bitmap bitmap = null;
            if (snapshot != null) {
                InputStream in = snapshot.getInputStream(0);
                // Decodes value 0's bytes as an image stream. Any exception or error yields null.
                bitmap = BitmapFactory.decodeStream(in);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Tri-state answer: 1 when the flag byte at value 1 is nonzero, 0 when it is zero, and -1 when
     * no cache is open, the key is absent, or reading throws IOException.
     */
    private static int exist(String Key) {
        if (diskLruCache == null) {
            return -1;
        }

        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(Key);
            if(snapshot == null){
                return -1;
            }
            boolean exist = readBoolean(snapshot.getInputStream(1));
            return exist ? 1 : 0;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static boolean readBoolean(InputStream in) throws IOException {
        // Reads a single byte. Since read() gives -1 at end of stream, an empty value also counts
        // as true.
        return in.read() != 0;
    }

    /**
     * Assembles the next four bytes in little-endian order through byte2int.
     */
    private static int readInt(InputStream in) throws IOException {
        byte[] buffer = new byte[4];
        in.read(buffer);       // 4 byte만큼 가져옴.
        return byte2int(buffer);
    }

    /**
     * Little-endian: res[0] is the lowest byte, so {0x01, 0x02, 0x03, 0x04} yields 0x04030201. The
     * masks and the unsigned shift keep the sign bits of the lower bytes out of higher positions,
     * while res[3] supplies the sign.
     */
    private static int byte2int(byte[] res) {
        // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00)
                | ((res[2] << 24) >>> 8) | (res[3] << 24);
        return targets;
    }

}
