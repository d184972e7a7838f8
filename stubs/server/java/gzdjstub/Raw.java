package gzdjstub;

/**
 * A reply sent as it is, not as JSON: bytes with their content type (for instance a page image
 * of the preview service). A handler returns one where the app expects no JSON.
 */
public class Raw {
    private final String mContentType;
    private final byte[] mBytes;

    public Raw(String contentType, byte[] bytes) {
        mContentType = contentType;
        mBytes = bytes;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
