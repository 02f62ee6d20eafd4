// Stand-in for Instagram's ig-disk-cache (com.instagram.igdiskcache, not served): a stream that may
// be absent.
package com.instagram.igdiskcache;

public final class OptionalStream<T> {
    private static final OptionalStream<?> ABSENT = new OptionalStream<>(null);

    private final T stream;

    private OptionalStream(T stream) {
        this.stream = stream;
    }

    static <T> OptionalStream<T> of(T stream) {
        return new OptionalStream<>(stream);
    }

    @SuppressWarnings("unchecked")
    static <T> OptionalStream<T> absent() {
        return (OptionalStream<T>) ABSENT;
    }

    public boolean isPresent() {
        return stream != null;
    }

    public T get() {
        if (stream == null) {
            throw new IllegalStateException("absent");
        }
        return stream;
    }
}
