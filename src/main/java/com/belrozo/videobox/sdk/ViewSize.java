/*
 * Package-private holder of a width and height set at construction.
 */
package com.belrozo.videobox.sdk;

public final class ViewSize {
    int width = 0;
    int height = 0;

    ViewSize(long dataHandle, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
