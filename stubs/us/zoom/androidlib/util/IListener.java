package us.zoom.androidlib.util;

/**
 * Replacement for the utility library's listener marker type.
 */
public interface IListener {
}
