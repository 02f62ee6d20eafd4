package com.github.lorronix.apngview.assist;

/**
 * Told when ApngDrawable.preapre has finished decoding; ok is false when the file could not be
 * decoded.
 */
public interface PrepareCompletion {
    void completedPrepare(boolean ok);
}
