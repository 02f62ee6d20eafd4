/*
 * Unchecked exception that only passes its message string up to RuntimeException.
 */
package android.groovo.videoeditor.core;

public class InvalidOutputFormatException extends RuntimeException {
    public InvalidOutputFormatException(String message) {
        super(message);
    }
}
