package us.zoom.sdk;

/**
 * Stand-in for the SDK's overlay host, handed in by the SDK's caller.
 */
public interface OverlayHost {

    void prepare();
}
