/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package android.groovo.videoeditor.format;

@SuppressWarnings({"WeakerAccess", "unused"})
public class OutputFormatUnavailableException extends RuntimeException {
    public OutputFormatUnavailableException(String msg) {
        super(msg);
    }
}
