package com.belrozo.videobox;

/**
 * Stand-in: the meeting SDK's application object under the name the video renderer uses.
 */
public class VideoBoxApplication extends VideoBoxApp {
}
