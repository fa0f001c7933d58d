package us.zoom.sdk;

/**
 * Stand-in for the SDK's public delegate type, which the SDK's caller hands in.
 */
public interface SdkDelegate {
}
