package us.zoom.sdk;

/**
 * Stand-in for the SDK's video unit bounds, in percent of the video view.
 */
public class VideoUnitRect {

    public int left;
    public int top;
    public int width;
    public int height;
    public boolean fillParent;

    public VideoUnitRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
