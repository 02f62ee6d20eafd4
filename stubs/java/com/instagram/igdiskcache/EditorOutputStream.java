// Stand-in for Instagram's ig-disk-cache (com.instagram.igdiskcache, not served): writes one cached
// entry; it shows in the cache only after commit(), and abortUnlessCommitted() drops an entry left
// uncommitted.
package com.instagram.igdiskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.FilterOutputStream;
import java.io.IOException;

public final class EditorOutputStream extends FilterOutputStream {
    private final DiskLruCache.Editor editor;
    private boolean committed;

    EditorOutputStream(DiskLruCache.Editor editor) throws IOException {
        super(editor.newOutputStream(0));
        this.editor = editor;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }

    public void commit() throws IOException {
        close();
        editor.commit();
        committed = true;
    }

    public void abortUnlessCommitted() {
        if (!committed) {
            try {
                close();
            } catch (IOException ignored) {
                // The entry is dropped whether or not its stream closed cleanly.
            }
            editor.abortUnlessCommitted();
        }
    }
}
