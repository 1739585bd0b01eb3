package unnamed;

/** Bytes that the native library holds. */
public interface MiniData {
    long getSize();

    void readBytes(byte[] result);
}
