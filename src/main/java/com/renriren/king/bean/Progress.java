/*
 * Holds a downloaded byte count and a total, and turns them into a whole percent.
 */
package com.renriren.king.bean;

/**
 * 下载进度，单位为字节
 */
public class Progress {
    private long currentSize;
    private long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    /**
     * 0 to 100; 0 while the total size is unknown.
     */
    public int getPercent() {
        if (totalSize <= 0) {
            return 0;
        }
        // Integer division truncates and the cap clamps overshoot: 512 of 1024 bytes gives 50, and
        // 1100 of 1000 gives 100 rather than 110.
        return (int) Math.min(100, currentSize * 100 / totalSize);
    }

    @Override
    public String toString() {
        return "Progress{currentSize=" + currentSize + ", totalSize=" + totalSize + "}";
    }
}
