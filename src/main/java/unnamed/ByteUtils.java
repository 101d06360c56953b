package unnamed;

public class ByteUtils {
    /**
     * Copies what fits into dst from src at srcOffset. src and dst may be the same array: the
     * unread tail then moves to the front.
     */
    public static void copyFrom(byte[] src, byte[] dst, int srcOffset) {
        System.arraycopy(src, srcOffset, dst, 0, Math.min(dst.length, src.length - srcOffset));
    }
}
