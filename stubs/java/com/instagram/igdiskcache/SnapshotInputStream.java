// Stand-in for Instagram's ig-disk-cache (com.instagram.igdiskcache, not served): reads one cached
// entry; closing it closes the DiskLruCache snapshot.
package com.instagram.igdiskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class SnapshotInputStream extends FilterInputStream {
    private final DiskLruCache.Snapshot snapshot;

    SnapshotInputStream(DiskLruCache.Snapshot snapshot) {
        super(snapshot.getInputStream(0));
        this.snapshot = snapshot;
    }

    /**
     * The entry's file, for readers that decode from a descriptor.
     */
    public FileDescriptor getFD() throws IOException {
        return ((FileInputStream) in).getFD();
    }

    @Override
    public void close() {
        snapshot.close();
    }
}
