// Stand-in for OkGo's Progress (com.lzy.okgo.model): how far a download has got.
package com.lzy.okgo.model;

public class Progress {
    public String url;
    public String filePath;
    public String fileName;
    /** Bytes received so far. */
    public long currentSize;
    /** Bytes expected, -1 when the server did not say. */
    public long totalSize = -1;
    /** currentSize / totalSize, 0 when the total is unknown. */
    public float fraction;
}
