/*
 * Returns byte 0 of the given buffer by absolute index, leaving its position unchanged.
 */
package android.groovo.videoeditor.utils;

import java.nio.ByteBuffer;

public class AvcSpsUtils {

    public static byte getProfileIdc(ByteBuffer spsBuffer) {
        return spsBuffer.get(0);
    }

}
