/*
 * Drives one video tile on a native renderer, identified by rendererHandle, through the
 * conference's video session manager. It subscribes a user's video, preview or avatar into the
 * tile and layers overlay pictures on top: avatar, name strip, audio-muted icon, network-quality
 * icon, four border strips and a text watermark. Each overlay is cached as a ViewSize holding the
 * handle and bitmap size. A null cache makes the next show call draw a bitmap, clear the slot for
 * its picture type, add it and recycle the bitmap; otherwise the picture is only moved to new
 * bounds. setUser is the main entry point, and updateUnitLayout re-places every overlay when the
 * tile moves or resizes. Rendering user names reads the static paint and line height that
 * initTextPaint sets, and after onDestroy the isDestroyed flag turns the overlay methods into
 * no-ops.
 */
package com.belrozo.videobox.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import app.res.R;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.IVideoUnit;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.SDKConfContext;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.ImageUtil;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.StringUtil;
import us.zoom.androidlib.utils.UIUtil;

public class VideoUnitRenderer implements IVideoUnit{
	/**
	 * Replaced by setUnitName with the class name plus the unit name, so log lines can be told
	 * apart per tile.
	 */
	private String logTag = VideoUnitRenderer.class.getSimpleName();
	/**
	 * Handle passed to every session-manager call; it selects which native renderer the video and
	 * overlays go to.
	 */
	private long rendererHandle;
	private String unitName = null;
	private long userId = 0;
	/**
	 * User requested by setUser while paused; resume applies it, and resetUserState clears it.
	 */
	private long pendingUserId = 0;
	/**
	 * Video type last acted on for the current user, or -1 when nothing is rendered; setUser
	 * compares against it to skip redundant updates.
	 */
	private long renderedVideoType = -1;
	/**
	 * Set by startVideo and a successful startPreview, cleared by stopVideo; setUser resubscribes
	 * when it is false even for the same video.
	 */
	private boolean videoStarted = false;
    private boolean isPreviewing = false;
	/**
	 * Selects the startVideo path: 0 calls showAttendeeVideo, 1 calls showActiveVideo. With full
	 * logging on, mode 1 also appends resolution and frame rate to the displayed name.
	 */
	private int videoMode = 0;
	
	/**
	 * Tile rectangle from the layout. Overlay bounds are computed from 0 using only width and
	 * height; left and top feed the getters and the change check in updateUnitLayout.
	 */
	private int unitLeft;
	private int unitTop;
	private int unitWidth;
	private int unitHeight;
	
	/**
	 * True once showAvatar has placed the avatar; layout changes re-show it, and onIdle removes it
	 * once video is playing.
	 */
	private boolean avatarShown = false;
	/**
	 * Whether border pictures are currently placed, as opposed to showBorder below, which is the
	 * caller's request; onIdle uses the gap between them to retry.
	 */
	private boolean borderShown = false;
	private String userName;
	private String smallAvatarPath;
	private String bigAvatarPath;
	private boolean isMySelf = false;
	private boolean paused = false;
	/**
	 * Caller-requested overlay switches; the matching show methods check them before drawing.
	 */
	private boolean showUserName = true;
	private boolean showBorder = false;
	private boolean showAudioStatus = false;
	private boolean showNetworkStatus = false;
	private boolean showWatermark = false;
	/**
	 * Derived in updateAudioStatus; stays false for audio type 2 even when the status reports
	 * muted.
	 */
	private boolean audioMuted = false;
	/**
	 * Audio type from the user's audio status; 0 picks the microphone-muted icon, any other value
	 * the phone-muted icon.
	 */
	private long audioType = 0;
	/**
	 * Video type of the current user as reported by the manager; 0 leads to the avatar being
	 * shown, and negative values from the manager are replaced by 2.
	 */
	private int videoType = 2;
	/**
	 * Network quality from the video status; -1 means no quality, which hides the network icon and
	 * drops its reserved space from the name strip.
	 */
	private int videoQuality = -1;
	/**
	 * Record whether the current name strip reserved room for each icon, so showUserName can tell
	 * when the cached strip no longer matches.
	 */
	private boolean audioIconDrawn = false;
	private boolean networkIconDrawn = false;
	/**
	 * Which avatar source loadAvatarBitmap used; showAvatar enlarges AVATAR_BIG images to at least
	 * 200 dp and others to at least 60 dp.
	 */
	private int avatarSource = 0;
	/**
	 * BORDER_COLOR_GREEN and BORDER_COLOR_YELLOW pick the border colour resources; any other value
	 * keeps the default colour.
	 */
	private int borderColorType = 0;
	private boolean pureCallInUser = false;
	private boolean h323User = false;
	
	/**
	 * 400 * 400 = 160000, passed as the second argument of every decodeFile call below.
	 */
	private static final int MAX_AVATAR_SIZE = 400 * 400;
    private static final int AVATAR_DEF = 0;
    private static final int AVATAR_SMALL = 1;
    private static final int AVATAR_BIG = 2;
    
    private static final int BORDER_COLOR_GREEN = 1;
    private static final int BORDER_COLOR_YELLOW = 2;

	/**
	 * Text size in sp for user names, applied by initTextPaint.
	 */
	private static final float USER_NAME_SIZE_ATTENDEE = 16.0f;
    
    /**
     * Value passed as the resolution for small views in video mode 1.
     */
    private static final int VIDEO_RESOLUTION_180p = 360;
    private static final int VIDEO_RESOLUTION_90p = 90;
    
    private boolean preferLowResolution = false;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Static text metrics shared by all tiles. initTextPaint sets the paint and line height; the
     * icon widths are only read here, and a non-positive value makes the code measure the drawable
     * instead.
     */
    private static int sAudioIconWidth;
	private static int sNetworkIconWidth;
	private static int sTextLineHeight;
	private static TextPaint sTextPaint;
	private static Typeface sTextTypeface;
	/**
	 * Cleared by onCreate and set at the end of onDestroy; the overlay show and remove methods
	 * return early while it is true.
	 */
	private boolean isDestroyed = false;
	/**
	 * Makes startVideo request the small-view resolution in either video mode.
	 */
	private boolean isSmallView = false;
	
	/**
	 * Picture slot ids within the renderer. Each add is preceded by a removePic of the same type,
	 * so every slot holds at most one picture.
	 */
	private static final int PIC_TYPE_AVATAR = 0;
    private static final int PIC_TYPE_USER_NAME = 1;
    private static final int PIC_TYPE_AUDIO_STATUS = 3;
    private static final int PIC_TYPE_NETWORK_STATUS = 5;
    private static final int PIC_TYPE_WATERMARK = 4;
    private static final int PIC_TYPE_BORDER_LEFT = 6;
    private static final int PIC_TYPE_BORDER_TOP = 7;
    private static final int PIC_TYPE_BORDER_RIGHT = 8;
    private static final int PIC_TYPE_BORDER_BOTTOM = 9;

    /**
     * Cached handle and bitmap size per overlay; null forces a rebuild on the next show.
     * updateUnitLayout nulls most of them on a size change, and each remove method nulls its own
     * on success.
     */
    private ViewSize avatarPic;
    private ViewSize userNamePic;
    private ViewSize borderLeftPic;
    private ViewSize borderTopPic;
    private ViewSize borderRightPic;
    private ViewSize borderBottomPic;
    private ViewSize audioOffPic;
    private ViewSize networkStatusPic;
    private ViewSize watermarkPic;

	/**
	 * Constructor
	 * @param rendererHandle: RendererHandle of this render
	 * @param unitInfo: The unit info of the render
	 */
	public VideoUnitRenderer(boolean isMobileRenderer, long rendererHandle, RendererUnitInfo unitInfo) {
		// With a null unitInfo the bounds stay 0 until updateUnitLayout supplies real ones.
		this.rendererHandle = rendererHandle;
		if (unitInfo != null) {
			unitLeft = unitInfo.left;
			unitTop = unitInfo.top;
			unitWidth = unitInfo.width;
			unitHeight = unitInfo.height;
		}
	}
	
	/**
	 * Shows or hides the watermark in the top-right corner, scaled down to fit a share of the tile
	 * area. Hiding with nothing cached returns at once.
	 */
	private void updateWatermark(boolean show) {
        if (!show && watermarkPic == null) {
            return;
        }

        if (isDestroyed) {
            return;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showWaterMark: videoMgr is null");
            return;
        }

        Bitmap watermarkBmp = null;
        if (show) {
            long dataHandle = 0;
            int width = 0, height = 0;

            // A cached watermark only needs new bounds, so its stored size is reused and no text
            // is drawn.
            if (watermarkPic != null) {
                width = watermarkPic.width;
                height = watermarkPic.height;
            }
            else {
            	watermarkBmp = createWatermarkBitmap();
                if (watermarkBmp == null) {
                    return;
                }
                width = watermarkBmp.getWidth();
                height = watermarkBmp.getHeight();
            }

            // keep the watermark within 1/32 of the unit area
            if (width*height > getWidth()*getHeight()/32) {
                // Example: 640x360 tile allows 7200 px; a 300x60 bitmap (18000) gets ww =
                // sqrt(640*360*300/(60*32)) = 189 and height 60*189/300 = 37, so 189*37 = 6993
                // fits.
                int ww = (int) Math.sqrt((long) getWidth()*getHeight()*width/(height*32));
                height = height*ww/width;
                width = ww;
            }

            // One percent of each side as margin; a 640x360 tile gives 6 and 4, so the 189-wide
            // mark spans x 445..634 and y 4..41.
            int paddingLeft = Math.round((float)(getWidth()*0.01));
            int paddingTop = Math.round((float)(getHeight()*0.01));
            int unitLeft = getWidth() - paddingLeft - width;
            int unitRight = unitLeft + width;
            int unitTop = paddingTop;
            int unitBottom = unitTop + height;

            if (watermarkPic == null) {
                // Clears the slot before adding so a stale picture of this type is not left
                // behind.
                videoMgr.removePic(rendererHandle, PIC_TYPE_WATERMARK);
                dataHandle = videoMgr.addPic(rendererHandle, PIC_TYPE_WATERMARK, watermarkBmp, 255, 0,
                		unitLeft, unitTop, unitRight, unitBottom);
                if (dataHandle != 0 && watermarkBmp != null) {
                    watermarkPic = new ViewSize(dataHandle, watermarkBmp.getWidth(), watermarkBmp.getHeight());
                }
                // The bitmap is recycled after addPic whether or not a handle came back; only its
                // size survives in watermarkPic.
                if (watermarkBmp != null)
                    watermarkBmp.recycle();
                ZMLog.info(logTag, "showWaterMark, dataHandle=%d", dataHandle);
            }
            else {
                videoMgr.movePic2(rendererHandle, PIC_TYPE_WATERMARK,
                		unitLeft, unitTop, unitRight, unitBottom);
            }
        } else {
            // The cache is cleared only when removal succeeds, so a later hide call tries the
            // removal again.
            boolean ret = videoMgr.removePic(rendererHandle, PIC_TYPE_WATERMARK);
            if (ret) {
                watermarkPic = null;
            }
            ZMLog.info(logTag, "showWaterMark, remove");
        }
    }
	
	/**
	 * Picks the avatar bitmap: a drawn icon for phone-only or H.323 users, else the big or small
	 * local picture with the other as fallback, else the default avatar drawable.
	 */
	private Bitmap loadAvatarBitmap() {
        Bitmap avatarBmp = null;
        if (pureCallInUser || h323User) {
            int avatarRsd = pureCallInUser ? R.drawable.avatar_phone_user : R.drawable.avatar_h323;
            Drawable avatarDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(avatarRsd);
            // Square side is the smallest of tile width, tile height and the icon's own width; a
            // 512 px icon on a 640x360 tile is drawn at 360x360.
            int decodeWidth = Math.min(Math.min(getWidth(), getHeight()), avatarDrawable.getIntrinsicWidth());
            avatarBmp = Bitmap.createBitmap(decodeWidth, decodeWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatarBmp);
            avatarDrawable.setBounds(0, 0, decodeWidth, decodeWidth);
            avatarDrawable.draw(canvas);
            avatarSource = AVATAR_BIG;
        }
        else if (!StringUtil.isEmptyOrNull(bigAvatarPath)) {
            avatarBmp = ImageUtil.decodeFile(bigAvatarPath, MAX_AVATAR_SIZE, false, false);
            if (avatarBmp != null) {
                avatarSource = AVATAR_BIG;
            }
            else if (!StringUtil.isEmptyOrNull(smallAvatarPath)) {
            	 avatarBmp = ImageUtil.decodeFile(smallAvatarPath, MAX_AVATAR_SIZE, false, false);
                 avatarSource = AVATAR_SMALL;
            }
        }
        else if (!StringUtil.isEmptyOrNull(smallAvatarPath)) {
        	 avatarBmp = ImageUtil.decodeFile(smallAvatarPath, MAX_AVATAR_SIZE, false, false);
             if (avatarBmp != null) {
                 avatarSource = AVATAR_SMALL;
             }
             else if (!StringUtil.isEmptyOrNull(bigAvatarPath)) {
            	 avatarBmp = ImageUtil.decodeFile(bigAvatarPath, MAX_AVATAR_SIZE, false, false);
                 avatarSource = AVATAR_SMALL;
             }
        }
        // Any failed decode lands here, so callers get the default avatar unless even its bitmap
        // allocation fails.
        if (avatarBmp == null) {
            int avatarRsd = R.drawable.avatar_default;
            Drawable avatarDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(avatarRsd);
            int decodeWidth = avatarDrawable.getIntrinsicWidth();
            int decodeHeight = avatarDrawable.getIntrinsicHeight();
            // Out of memory is logged and leaves avatarBmp null, which showAvatar treats as
            // nothing to show.
            try {
            	avatarBmp = Bitmap.createBitmap(decodeWidth, decodeHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            	ZMLog.error(logTag, e,"");
            }
            if (avatarBmp != null) {
                Canvas canvas = new Canvas(avatarBmp);
                avatarDrawable.setBounds(0, 0, decodeWidth, decodeHeight);
                avatarDrawable.draw(canvas);
            }
            avatarSource = AVATAR_DEF;
        }
        return avatarBmp;
    }
	
	/**
	 * Builds the name strip and reserves blank space at its left for the audio and network icons,
	 * which are placed there as separate pictures. Also records which icons it reserved room for.
	 */
	private Bitmap buildUserNameBitmap() {
        if (userName == null) {
            return null;
        }

        int textWidth = 0;
        if (audioMuted && showAudioStatus) {
            int iconWidth = sAudioIconWidth;
            // Without a cached icon width, the muted drawable's width plus 2 dp is used, picking
            // the same icon createAudioOffBitmap will draw.
            if (iconWidth <= 0) {
                int iconRsd = audioType == 0 ? R.drawable.ic_audio_muted
                        : R.drawable.ic_phone_muted;
                Drawable iconDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(iconRsd);
                iconWidth = iconDrawable.getIntrinsicWidth() + UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
            }
            textWidth += iconWidth;
            audioIconDrawn = true;
        }
        else {
            audioIconDrawn = false;
        }
        // Room for the network icon is reserved only while a quality value exists and the status
        // is shown.
        if (videoQuality != -1 && showNetworkStatus) {
            textWidth += getNetworkIconWidth();
            networkIconDrawn = true;
        }
        else {
            networkIconDrawn = false;
        }
        // The strip may be as wide as the whole tile; the reserved icon width becomes the text's
        // starting x.
        return drawTextBitmap(userName, textWidth, unitWidth);
    }

	/**
	 * Width reserved for the network icon: the cached static value if positive, otherwise the
	 * default quality drawable's width plus 2 dp (e.g. 24 + 4 = 28 px at density 2).
	 */
	private static int getNetworkIconWidth() {
        int iconWidth = sNetworkIconWidth;
        if (iconWidth > 0) {
            return iconWidth;
        }
        Drawable iconDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(R.drawable.ic_network_quality_default);
        iconWidth = iconDrawable.getIntrinsicWidth() + UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
        return iconWidth;
    }
	
	/**
	 * Places the avatar centred in the tile, first enlarged to a minimum size and then shrunk to
	 * fit, keeping its aspect ratio. Reuses the cached picture's size if present.
	 */
	private void showAvatar() {
        if (isDestroyed) {
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showAvatar: videoMgr is null(2)");
            return;
        }

        long dataHandle = 0;
        int width = 0, height = 0;
        Bitmap avatarBmp = null;
        if (avatarPic != null) {
            width = avatarPic.width;
            height = avatarPic.height;
        }
        else {
            avatarBmp = loadAvatarBitmap();
            if (avatarBmp == null) {
                return;
            }
            width = avatarBmp.getWidth();
            height = avatarBmp.getHeight();
        }
        // A zero dimension would divide by zero in the scaling below.
        if (width == 0 || height == 0) {
            ZMLog.warn(logTag, "showAvatar: avatar width or height is 0");
            return;
        }
        // Big avatars get a 200 dp floor, others 60 dp; at density 2 that is 400 px or 120 px.
        int minLimit;
        if (avatarSource == AVATAR_BIG) {
            minLimit = UIUtil.dip2px(VideoBoxApplication.getInstance(), 200.0f);
        }
        else {
            minLimit = UIUtil.dip2px(VideoBoxApplication.getInstance(), 60.0f);
        }

        // Example with a 120 px floor: 100x80 becomes 120x96, then 96 < 120 gives 150x120. The
        // height step is reached only when the width was below the floor.
        if(width < minLimit) {
            if (width < minLimit) {
                height = height*minLimit/width;
                width = minLimit;
            }
            if (height < minLimit) {
                width = width*minLimit/height;
                height = minLimit;
            }
        }

        // Fit inside the tile keeping aspect: 800x400 in a 640x360 tile becomes 640x320, and the
        // height check then passes.
        if (width > this.unitWidth) {
            height = height*this.unitWidth/width;
            width = this.unitWidth;
        }
        if (height > this.unitHeight) {
            width = width*this.unitHeight/height;
            height = this.unitHeight;
        }

        // Centring, e.g. 150x120 in 640x360 starts at x 245, y 120.
        int unitLeft = (this.unitWidth -width)/2;
        int unitRight = unitLeft + width;
        int unitTop = (this.unitHeight-height)/2;
        int unitBottom = unitTop + height;

        // A new picture replaces whatever sits in the avatar slot; the bitmap is recycled right
        // after addPic.
        if(avatarPic == null) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_AVATAR);
            dataHandle = videoMgr.addPic(rendererHandle, PIC_TYPE_AVATAR, avatarBmp, 255, 0,
            		unitLeft, unitTop, unitRight, unitBottom);
            if (dataHandle != 0) {
                avatarPic = new ViewSize(dataHandle, avatarBmp.getWidth(), avatarBmp.getHeight());
            }
            avatarBmp.recycle();
            ZMLog.info(logTag,
                    "showAvatar, mUserId=%d, bounds=[%d,%d,%d,%d], dataHandle=%d",
                    userId, unitLeft, unitTop, unitRight, unitBottom, dataHandle);
        }
        else {
            videoMgr.movePic2(rendererHandle, PIC_TYPE_AVATAR,
            		unitLeft, unitTop, unitRight, unitBottom);
        }
        avatarShown = true;
    }
	
	/**
	 * Removes the avatar picture; the cache and avatarShown are cleared only if the manager
	 * reports success.
	 */
	private void removeAvatar() {
    	if (isDestroyed) {
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "removeAvatar: videoMgr is null");
            return;
        }
        ZMLog.info(logTag, "removeAvatar, mUserId=%d", userId);

        boolean ret = videoMgr.removePic(rendererHandle, PIC_TYPE_AVATAR);
        if (ret) {
            avatarPic = null;
            avatarShown = false;
        }
    }
	
	/**
	 * Places the name strip along the bottom-left edge of the tile. A cached strip is reused only
	 * if its reserved icon space still matches the current audio and network state.
	 */
	private void showUserName() {
        if (isDestroyed) {
            return;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showUserName: videoMgr is null(2)");
            return;
        }

        long dataHandle = 0;
        int width = 0, height = 0;
        Bitmap userNameBmp = null;
        if (userNamePic != null) {
            // Example: audio status shown, strip built unmuted (audioIconDrawn false), user now
            // muted, so the cache is dropped and the strip is rebuilt with room for the icon.
            if ( (!showAudioStatus || audioIconDrawn == audioMuted)
                    && (!showNetworkStatus || (networkIconDrawn == (videoQuality != -1)))) {
                width = userNamePic.width;
                height = userNamePic.height;
            }
            else {
                userNamePic = null;
            }
        }

        if (userNamePic == null) {
            userNameBmp = buildUserNameBitmap();
            if (userNameBmp == null) {
                return;
            }
            width = userNameBmp.getWidth();
            height = userNameBmp.getHeight();
        }

        // Bottom-aligned: a 46 px tall strip on a 360 px tile spans y 314..360, starting at x 0.
        int unitLeft = 0;
        int unitRight = width;
        int unitTop = getHeight()-height;
        int unitBottom = getHeight();
        if (userNamePic == null) {
            // Replaces any stale strip in the slot; the bitmap is recycled once added.
            videoMgr.removePic(rendererHandle, PIC_TYPE_USER_NAME);
            dataHandle = videoMgr.addPic(rendererHandle, PIC_TYPE_USER_NAME, userNameBmp, 128, 0,
            		unitLeft, unitTop, unitRight, unitBottom);
            if (dataHandle != 0) {
                userNamePic = new ViewSize(dataHandle, userNameBmp.getWidth(), userNameBmp.getHeight());
            }
            userNameBmp.recycle();
            ZMLog.info(logTag, "showUserName, mUserId=%d, dataHandle=%d", userId, dataHandle);
        }
        else {
            videoMgr.movePic2(rendererHandle, PIC_TYPE_USER_NAME, unitLeft, unitTop,
            		unitRight, unitBottom);
        }
    }
	
	/**
	 * Logs before the destroyed check, unlike the other remove methods; the cache is cleared only
	 * on a successful removal.
	 */
	private void removeUserName() {
        ZMLog.info(logTag, "removeUserName, mUserId=%d", userId);
        if (isDestroyed) {
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "removeUserName: videoMgr is null");
            return;
        }

        boolean ret = videoMgr.removePic(rendererHandle, PIC_TYPE_USER_NAME);
        if (ret) {
            userNamePic = null;
        }
    }
	
	/**
	 * Draws a frame from four strips: left and right share one vertical bitmap, top and bottom
	 * share one horizontal bitmap. Cached strips are only moved.
	 */
	private void showBorder() {
        if (isDestroyed) {
            return;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showBorder: videoMgr is null");
            return;
        }

        long dataHandleLeft = 0, dataHandleRight = 0;
        long dataHandleTop = 0, dataHandleBottom = 0;
        int width = 0;
        int height = 0;
        Bitmap borderBmp = null;
        Bitmap verticalBmp = null;

        width = getWidth();
        height = getHeight();

        // The vertical bitmap is needed only when a side strip has to be added; if both are
        // cached, bw comes from the left strip's stored width.
        if(borderLeftPic == null || borderRightPic == null) {
            verticalBmp = createVerticalBorderBitmap();
            if (verticalBmp == null) {
                return;
            }
        }
        // bw is the border thickness, used for the side strips' width and the top and bottom
        // strips' height.
        int bw = verticalBmp != null ? verticalBmp.getWidth() : borderLeftPic.width;
        int unitLeft = 0;
        int unitRight = bw;
        int unitTop = 0;
        int unitBottom = height;

        if (borderLeftPic == null) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_LEFT);
            dataHandleLeft = videoMgr.addPic(rendererHandle, PIC_TYPE_BORDER_LEFT, verticalBmp, 255, 0,
            		unitLeft, unitTop, unitRight, unitBottom);
            if (dataHandleLeft != 0) {
                borderLeftPic = new ViewSize(dataHandleLeft, verticalBmp.getWidth(), verticalBmp.getHeight());
            }
        } else {
            dataHandleLeft = videoMgr.movePic2(rendererHandle, PIC_TYPE_BORDER_LEFT,
            		unitLeft, unitTop, unitRight, unitBottom);
        }

        // The right strip sits flush with the tile's right edge: x from width - bw to width.
        int unitLeft2 = width - bw;
        int unitRight2 = width;
        int unitTop2 = 0;
        int unitBottom2 = height;

        if (borderRightPic == null) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_RIGHT);
            dataHandleRight = videoMgr.addPic(rendererHandle, PIC_TYPE_BORDER_RIGHT, verticalBmp, 255, 0,
            		unitLeft2, unitTop2, unitRight2, unitBottom2);
            if (dataHandleRight != 0) {
                borderRightPic = new ViewSize(dataHandleRight, verticalBmp.getWidth(),
                		verticalBmp.getHeight());
            }
        } else {
            dataHandleRight = videoMgr.movePic2(rendererHandle, PIC_TYPE_BORDER_RIGHT,
            		unitLeft2, unitTop2, unitRight2, unitBottom2);
        }

        // A failed horizontal bitmap returns before borderShown is set, leaving the side strips in
        // place; onIdle retries while showBorder is true.
        if (borderTopPic == null || borderBottomPic == null) {
            borderBmp = createHorizontalBorderBitmap();
            if (borderBmp == null) {
                return;
            }
        }

        if (borderTopPic == null) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_TOP);
            dataHandleTop = videoMgr.addPic(rendererHandle, PIC_TYPE_BORDER_TOP, borderBmp, 255, 0, 1,
            		0, width - 1, bw);
            if (dataHandleTop != 0) {
                borderTopPic = new ViewSize(dataHandleTop, borderBmp.getWidth(), borderBmp.getHeight());
            }
        } else {
            dataHandleTop = videoMgr.movePic2(rendererHandle, PIC_TYPE_BORDER_TOP, 0,
            		0, width, bw);
        }

        if (borderBottomPic == null) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_BOTTOM);
            dataHandleBottom = videoMgr.addPic(rendererHandle, PIC_TYPE_BORDER_BOTTOM, borderBmp, 255, 0, 1,
            		height - bw, width - 1, height);
            if (dataHandleBottom != 0) {
                borderBottomPic = new ViewSize(dataHandleBottom, borderBmp.getWidth(),
                		borderBmp.getHeight());
            }
        } else {
            dataHandleBottom = videoMgr.movePic2(rendererHandle, PIC_TYPE_BORDER_BOTTOM,
            		0, height - bw, width, height);
        }

        ZMLog.info(logTag,
                "showBorder, mUserId=%d, dataHandleLeft=%d, dataHandleTop=%d, dataHandleRight=%d, dataHandleBottom=%d",
                userId, dataHandleLeft, dataHandleTop, dataHandleRight,
                dataHandleBottom);

        // Both shared bitmaps are recycled only after all four strips have been added or moved.
        borderShown = true;
        if(verticalBmp != null) {
            verticalBmp.recycle();
        }

        if(borderBmp != null) {
            borderBmp.recycle();
        }
    }
	
	/**
	 * Full-width strip 2 dp tall (at least 1 px) filled with the border colour chosen by
	 * borderColorType.
	 */
	private Bitmap createHorizontalBorderBitmap() {
        int borderWidth = UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
        if (borderWidth <= 0) {
            borderWidth = 1;
        }
        // Keeps the width at least 1 so createBitmap accepts it.
        int bmpWidth = getWidth();
        if (bmpWidth <= 0) {
            bmpWidth = 1;
        }
        Bitmap borderBmp = Bitmap.createBitmap(bmpWidth, borderWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(borderBmp);
        int colorRsd = R.color.video_border_default;
        switch (borderColorType) {
        case BORDER_COLOR_YELLOW:
            colorRsd = R.color.video_border_yellow;
            break;
        case BORDER_COLOR_GREEN:
            colorRsd = R.color.video_border_green;
            break;
        }
        int color = VideoBoxApplication.getInstance().getResources().getColor(colorRsd);
        canvas.drawColor(color);
        return borderBmp;
    }
	
	/**
	 * Vertical counterpart of the horizontal strip: 2 dp wide (at least 1 px) and the tile's
	 * height, at least 1 px so createBitmap accepts it.
	 */
	private Bitmap createVerticalBorderBitmap() {
        int borderWidth = UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
        if (borderWidth <= 0) {
            borderWidth = 1;
        }
        int bmpHeight = getHeight();
        if (bmpHeight <= 0) {
            bmpHeight = 1;
        }
        Bitmap borderBmp = Bitmap.createBitmap(borderWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(borderBmp);
        int colorRsd = R.color.video_border_default;
        switch (borderColorType) {
        case BORDER_COLOR_GREEN:
            colorRsd = R.color.video_border_green;
            break;
        case BORDER_COLOR_YELLOW:
            colorRsd = R.color.video_border_yellow;
            break;
        }
        int color = VideoBoxApplication.getInstance().getResources().getColor(colorRsd);
        canvas.drawColor(color);
        return borderBmp;
    }
	
	/**
	 * Removes all four strips; each cache is cleared only if its own removal succeeds, but
	 * borderShown is cleared regardless.
	 */
	private void removeBorder() {
        ZMLog.info(logTag, "removeBorder, mUserId=%d", userId);
        // Nothing is placed, so there is no call to the manager; the log line still runs.
        if (borderShown == false) {
            return;
        }
        if (isDestroyed) {
            return;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "removeBorder: videoMgr is null");
            return;
        }

        boolean ret;
        ret = videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_LEFT);
        if (ret) {
            borderLeftPic = null;
        }
        ret = videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_TOP);
        if (ret) {
            borderTopPic = null;
        }
        ret = videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_RIGHT);
        if (ret) {
            borderRightPic = null;
        }
        ret = videoMgr.removePic(rendererHandle, PIC_TYPE_BORDER_BOTTOM);
        if (ret) {
            borderBottomPic = null;
        }
        borderShown = false;
    }
	
	/**
	 * Renders the muted icon at its intrinsic size, picking the icon by audioType.
	 */
	private Bitmap createAudioOffBitmap() {
        int rsdId = audioType == 0 ? R.drawable.ic_audio_muted
                : R.drawable.ic_phone_muted;
        Drawable audioDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(rsdId);
        int bmpWidth = audioDrawable.getIntrinsicWidth();
        int bmpHeight = audioDrawable.getIntrinsicHeight();
        Bitmap audioBmp = Bitmap.createBitmap(
        		bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(audioBmp);
        audioDrawable.setBounds(0, 0, bmpWidth, bmpHeight);
        audioDrawable.draw(canvas);
        return audioBmp;
    }
	
	/**
	 * Refreshes the audio state from the user's status and re-places the muted icon. Returns
	 * silently if the user or status is missing.
	 */
	private void updateAudioStatus() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmUser user = confMgr.getUserById(userId);
        if (user == null) {
            return;
        }
        ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
        if (audioStatus == null) {
            return;
        }
        long lastAudioType = audioType;
        audioType = audioStatus.getAudiotype();
        // Audio type 2 is never treated as muted, so no icon shows for it.
        audioMuted = audioStatus.getIsMuted()
                && (audioType != 2);
        // The icon differs by audio type, so a type change drops the cached picture to force a
        // redraw.
        if (audioType != lastAudioType) {
            audioOffPic = null;
        }
        showAudioOff(audioMuted);
    }
	
	/**
	 * Refreshes the network quality and re-places its icon, asking for a name-strip rebuild only
	 * when the icon appears or disappears.
	 */
	private void updateVideoStatus() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmUser user = confMgr.getUserById(userId);
        if (user == null) {
            return;
        }
        ConfAppProtos.CmmVideoStatus videoStatus = user.getVideoStatusObj();
        if (videoStatus == null) {
            return;
        }
        int lastVideoQuality = videoQuality;
        videoQuality = videoStatus.getVideoQuality();
        if (videoQuality != lastVideoQuality) {
            networkStatusPic = null;
        }
        boolean needShowNetwork = videoQuality != -1;
        // Example: -1 to 1 or 1 to -1 triggers a rebuild because the strip's reserved width
        // changes; 0 to 1 only swaps the icon.
        boolean needUpdateUserName = (lastVideoQuality == -1 && videoQuality != -1)
                || (lastVideoQuality != -1 && videoQuality == -1);
        updateNetworkStatus(needShowNetwork, needUpdateUserName);
    }
	
	/**
	 * Maps quality 0 and 1 to their own drawables; any other value, including -1, uses the default
	 * drawable.
	 */
	private Bitmap createNetworkStatusBitmap() {
        int rsdId;
        switch (videoQuality) {
            case 0:
                rsdId = R.drawable.ic_network_quality_0;
                break;
            case 1:
                rsdId = R.drawable.ic_network_quality_1;
                break;
            default:
                rsdId = R.drawable.ic_network_quality_default;
                break;
        }
        Drawable audioDrawable = VideoBoxApplication.getInstance().getResources().getDrawable(rsdId);
        int bmpWidth = audioDrawable.getIntrinsicWidth();
        int bmpHeight = audioDrawable.getIntrinsicHeight();
        Bitmap statusBmp = Bitmap.createBitmap(
        		bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(statusBmp);
        audioDrawable.setBounds(0, 0, bmpWidth, bmpHeight);
        audioDrawable.draw(canvas);
        return statusBmp;
    }
	
	/**
	 * Builds the watermark from the conference's customised text; a missing context or empty text
	 * yields null and no watermark.
	 */
	private Bitmap createWatermarkBitmap() {
        CmmConfContext confCon = ConfMgr.getInstance().getConfContext();
        if (confCon == null) {
            return null;
        }
        SDKConfContext sdkCon = confCon.getSDKConfContext();
        if (sdkCon == null) {
            return null;
        }

        String waterStr = sdkCon.getCustomizedWaterMarkText();
        if (StringUtil.isEmptyOrNull(waterStr)) {
            return null;
        }
        // Text may use at most two thirds of the tile width.
        return createTextBitmap(waterStr, unitWidth * 2 / 3);
    }
	
	/**
	 * Draws text centred on a transparent bitmap whose width fits the text plus side padding.
	 * Returns null if allocation throws.
	 */
	private Bitmap createTextBitmap(String text, int maxLen) {
		SpannableString ss = new SpannableString(text);
        // 4 dp on each side; at density 2 that is 16 px in total.
        int paddingLen = UIUtil.dip2px(VideoBoxApplication.getInstance(), 4.0f) * 2;
        TextPaint textPaint = createTextPaint(ss, maxLen - paddingLen);
        float textW = StaticLayout.getDesiredWidth(ss, textPaint);
        // Example: desired text width 150.3 px plus 16 px padding rounds to 166 px.
        int width = (int) (textW + paddingLen + 0.5f);
        StaticLayout staticLayout = new StaticLayout(
        		ss, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int height = staticLayout.getHeight();
        Bitmap textBitmap = null;
        try {
        	textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch(Throwable e) {
        	ZMLog.error(logTag, e,null);
        	return null;
        }
        Canvas canvas = new Canvas(textBitmap);
        staticLayout.draw(canvas);
        return textBitmap;
    }
	
	/**
	 * Draws the name on a black strip sized to the text, with textStartX pixels at the left
	 * reserved for icons. Uses the static paint, so initTextPaint must run first.
	 */
	private Bitmap drawTextBitmap(String text, int textStartX, int maxWidth) {
        TextPaint textPaint = sTextPaint;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textEndX = UIUtil.dip2px(VideoBoxApplication.getInstance(), 6.0f);
        // Shortens the name so the reserved start, the text and the end margin fit in maxWidth;
        // e.g. 640 - 28 - 12 leaves 600 px of text at density 2.
        text = StringUtil.ellipsize(text, maxWidth - textStartX - textEndX, textPaint);
        float textLen = textPaint.measureText(text);
        int width = (int) textLen + textEndX + textStartX;
        int height = sTextLineHeight;
        Bitmap bgBitmap = null;
        
        // Caps the width at maxWidth in case the measured text still runs over.
        if (width > maxWidth) {
            width = maxWidth;
        }
        try {
        	bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            ZMLog.error(logTag, e, null);
            return null;
        }
        Canvas canvas = new Canvas(bgBitmap);
        RectF rectf = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(rectf, paint);
        
        // Text starts half the end margin past the reserved area, e.g. 6 + 28 = 34 px.
        float sx = textEndX / 2 + textStartX;
        // Baseline that centres the glyph box: with top -30, bottom 8 and height 46, sy = 23 - (19
        // - 30) = 34.
        float sy = canvas.getHeight() / 2
                - ((fm.bottom - fm.top) / 2 + fm.top);
        canvas.drawText(text, sx, sy, textPaint);

        return bgBitmap;
    }
	
	/**
	 * Picks a bold, translucent white paint whose size tracks the tile's larger side in dp, then
	 * shrinks it until the text fits maxWidth.
	 */
	private TextPaint createTextPaint(SpannableString text, int maxWidth) {
        float textSize;

        // The longer side in dp chooses the base size: e.g. 1280 px at density 2 is 640 dp, which
        // selects 24.
        float dpi = UIUtil.px2dip(VideoBoxApplication.getInstance(),
        		unitWidth > unitHeight ? unitWidth : unitHeight);
        if (dpi >= 720f) {
            textSize = 36f;
        }
        else if (dpi >= 480f) {
            textSize = 24f;
        }
        else if (dpi >= 360f) {
            textSize = 21f;
        }
        else if (dpi >= 180f) {
            textSize = 18f;
        }
        else {
            textSize = 15f;
        }
        // Scales by 72/160 and rounds: 24 becomes 10.8, so 11 dp.
        textSize = textSize*72f/160f;
        int iTextSize = (int) (textSize + 0.5f);

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(UIUtil.dip2px(VideoBoxApplication.getInstance(), iTextSize));
        textPaint.setColor(0x80ffffff);
        textPaint.setAntiAlias(true);

        float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
        if (textWidth <= maxWidth) {
            return textPaint;
        }
        // Steps the size down 1 dp at a time; sizes from the start down to 2 are tried, and if
        // none fits the paint keeps the last one tried.
        while (iTextSize > 1) {
            textPaint.setTextSize(UIUtil.dip2px(VideoBoxApplication.getInstance(), iTextSize));

            textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            if (textWidth <= maxWidth) {
                break;
            }
            iTextSize--;
        }
        return textPaint;
    }
	
	/**
	 * Returns the screen name, with resolution and frame rate appended when full logging is on in
	 * video mode 1. Null user gives null.
	 */
	private String getDisplayName(CmmUser user) {
        if (user == null) {
            return null;
        }
        String name = user.getScreenName();
        // Bits 16..30 of the resolution give the height and the low 8 bits of fps the rate, e.g.
        // 0x02D00000 and 30 give "Name(720p@30)".
        if (PTApp.isEnableFullLog && videoMode == 1) {
            ConfAppProtos.CmmVideoStatus videoStatus = user.getVideoStatusObj();
            if (videoStatus != null) {
                name += "("
                        + ((int) (videoStatus.getResolution() & 0x7fff0000L) >> 16)
                        + "p@"
                        + (videoStatus.getFps() & 0xffL) + ")";
            }
        }
        return name;
    }
	
	
	/**
	 * Sets the shared name paint from a TextView's default typeface at 16 sp, and derives the
	 * strip height from its font metrics.
	 */
	public static void initTextPaint() {
        sTextPaint = new TextPaint();
        TextView textView = new TextView(VideoBoxApplication.getInstance());
        sTextTypeface = textView.getTypeface();
        sTextPaint.setTypeface(sTextTypeface);
        sTextPaint.setTextSize(UIUtil.sp2px(VideoBoxApplication.getInstance(),
                USER_NAME_SIZE_ATTENDEE));
        sTextPaint.setColor(Color.WHITE);
        sTextPaint.setAntiAlias(true);
        Paint.FontMetrics fm = sTextPaint.getFontMetrics();
        // Line height is the glyph box plus 4 dp, e.g. 38 + 8 = 46 px at density 2; icons are
        // vertically centred against this value.
        sTextLineHeight = (int) (fm.bottom - fm.top) + UIUtil.dip2px(VideoBoxApplication.getInstance(), 4.0f);
    }

	/**
	 * Clears the whole renderer's output; does nothing if the session manager is unavailable.
	 */
	@Override
	public void clearRenderer() {
		VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
		if (videoMgr == null) {
			ZMLog.warn(logTag,"clearRenderer: videoMgr is null");
			return;
		}
		
		videoMgr.clearRenderer(rendererHandle);
	}

	/**
	 * The rectangle getters report the tile in layout coordinates built from the stored left, top,
	 * width and height.
	 */
	@Override
	public int getBottom() {
		return unitTop + unitHeight;
	}

	@Override
	public int getHeight() {
		return unitHeight;
	}

	@Override
	public int getLeft() {
		return unitLeft;
	}

	@Override
	public long getRendererInfo() {
		return rendererHandle;
	}

	@Override
	public int getRight() {
		return unitLeft + unitWidth;
	}

	@Override
	public int getTop() {
		return unitTop;
	}

	@Override
	public String getUnitName() {
		return unitName;
	}

	@Override
	public long getUser() {
		return userId;
	}

	@Override
	public int getWidth() {
		return unitWidth;
	}
	
	@Override
	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * Skips the call when the colour is unchanged; the stored value is updated only after the
	 * manager was reached, so a failed attempt can be retried.
	 */
	public final void setBackgroundColor(int color) {
		if (color == backgroundColor) {
			return;
		}
		ZMLog.info(logTag, "setBackgroundColor: color=0x%08x", color);
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "setBackgroundColor: videoMgr is null");
            return;
        }
        videoMgr.setRendererBackgroudColor(rendererHandle, color);
        backgroundColor = color;
	}

	/**
	 * Moves or resizes the tile. A pure move keeps cached overlays and only moves them; a size
	 * change drops the caches so each overlay is rebuilt at the new size.
	 */
	public final void updateUnitLayout(int startX, int startY, RendererUnitInfo unitInfo) {
        if (unitInfo == null) {
            ZMLog.warn(logTag, "updateUnitInfo: unitInfo is null");
            return;
        }
        // Identical bounds mean nothing to do, so no manager call is made.
        boolean areUnitsEqual = unitLeft == unitInfo.left
                && unitTop == unitInfo.top
                && unitWidth == unitInfo.width
                && unitHeight == unitInfo.height;
        if (areUnitsEqual) {
            return;
        }
        // Computed before the fields are overwritten, since it compares the old and new sizes.
        boolean sizeChanged = unitWidth != unitInfo.width
                || unitHeight != unitInfo.height;
        unitLeft = unitInfo.left;
        unitTop = unitInfo.top;
        unitWidth = unitInfo.width;
        unitHeight = unitInfo.height;

        // Most overlay bitmaps depend on the tile size (borders span it, the name is ellipsized to
        // it), so they must be redrawn. The audio and network icons keep their caches because
        // their size does not depend on the tile.
        if (sizeChanged) {
            userNamePic = null;
            borderLeftPic = null;
            borderTopPic = null;
            borderRightPic = null;
            borderBottomPic = null;
            avatarPic = null;
            watermarkPic = null;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "updateUnitInfo: videoMgr is null");
            return;
        }
        ZMLog.info(logTag, "updateUnitInfo: [%d, %d, %d, %d]", unitLeft,
                unitTop, unitWidth, unitHeight);

        // The old avatar picture is removed while avatarPic is already null, so showAvatar below
        // adds a freshly sized one instead of moving a stale one.
        if (sizeChanged && avatarShown) {
            videoMgr.removePic(rendererHandle, PIC_TYPE_AVATAR);
        }
        // The manager gets the new layout before overlays are re-placed against it.
        videoMgr.updateUnitLayout(rendererHandle, startX, startY, unitInfo);

        if (showBorder) {
            showBorder();
        }

        // Without a user the icons are removed rather than shown.
        boolean needShowAudio = userId != 0 && audioMuted && showAudioStatus;
        showAudioOff(needShowAudio);

        boolean needShowNetwork = userId != 0 && videoQuality != -1
                && showNetworkStatus;
        updateNetworkStatus(needShowNetwork, false);

        if (userId != 0 && showUserName) {
            showUserName();
        }

        if (avatarShown) {
            showAvatar();
        }

        updateWatermark(showWatermark);
	}

	/**
	 * Starts camera preview for the given device; preview and started flags are set only if the
	 * manager accepts it.
	 */
	public final void startPreview(String deviceId) {
		VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
		if (videoMgr == null) {
			ZMLog.warn(logTag,"startPreview: videoMgr is null");
			return;
		}
		
		if (videoMgr.startPreviewDevice(rendererHandle,deviceId)) {
			isPreviewing = true;
			videoStarted = true;
		}
	}

	/**
	 * Toggling the name also turns network status off, through updateUserNameVisibility with
	 * removeStatus true.
	 */
	public final void setShowUserName(boolean show) {
		updateUserNameVisibility(show, true);
	}
	
	/**
	 * Redraws the border after a mode change when a border is requested.
	 */
	public final void setVideoMode(int videoMode) {
		this.videoMode = videoMode;
		if (showBorder) {
			showBorder();
		}
	}

	/**
	 * Clears the destroyed flag so overlay methods work again on a reused instance.
	 */
	@Override
	public void onCreate() {
		ZMLog.info(logTag, "onCreate");
        isDestroyed = false;
	}

	/**
	 * Removes every overlay, then hands the unit to the manager for destruction. The overlays go
	 * first because they return early once isDestroyed is set.
	 */
	@Override
	public void onDestroy() {
		ZMLog.info(logTag, "onDestroy, mUserId=%d", userId);

        // Each removal here runs while isDestroyed is still false.
        removeAvatar();
        removeBorder();
        showAudioOff(false);
        updateNetworkStatus(false,false);
        // After showAudioOff, which redraws the name strip while there is a user.
        removeUserName();
        updateWatermark(false);

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "destroy: videoMgr is null");
            return;
        }
        // isDestroyed is set only if the manager was available; otherwise the unit stays usable.
        videoMgr.destroyVideoUnit(this);
        isDestroyed = true;
	}

	/**
	 * Passes the new GL view size to the manager for this renderer.
	 */
	@Override
	public void onGLViewSizeChanged(int width, int height) {
		ZMLog.info(logTag, "onGLViewSizeChanged, mUserId=%d", userId);

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "onGLViewSizeChanged: videoMgr is null");
            return;
        }

        videoMgr.glViewSizeChanged(rendererHandle, width, height);
	}

	/**
	 * Periodic housekeeping: drops the avatar once a subscribed user has video type 2 and the tile
	 * is not paused, and retries a requested border that is not yet shown.
	 */
	@Override
	public void onIdle() {
		if ((userId != 0 && videoType == 2)
                && (avatarShown && !isPaused())) {
            removeAvatar();
        }

        if (showBorder && !borderShown) {
            showBorder();
        }
	}

	/**
	 * Records the request and shows or removes the border. The check skips work only when the
	 * request and the actual state both already match.
	 */
	public final void setShowBorder(boolean border) {
		if (showBorder == border && borderShown == border){
			return;
		}
		
		showBorder = border;
		
		if (border) {
			showBorder();
		} else {
			removeBorder();
		}
	}

	/**
	 * Marks the tile paused and stops any running video without clearing the renderer.
	 * renderedVideoType ends at -1 if video was running (via stopVideo), or 0 otherwise.
	 */
	@Override
	public void pause() {
		if (!paused) {
			paused = true;
			renderedVideoType = 0;
			if (videoStarted) {
				stopVideo(false);
			}
		}
	}

	public final boolean isMySelf() {
		return isMySelf;
	}

	/**
	 * Subscribes the current user's video with a resolution derived from the tile height in dp.
	 */
	public final void startVideo() {
        ZMLog.info(logTag, "startVideo, mUserId=%d, mType=%d", userId, videoMode);
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "startVideo: videoMgr is null");
            return;
        }
        videoStarted = true;
        // Tile height converted to dp; e.g. 540 px at density 1.5 gives 360.
        int resolution = (int) UIUtil.px2dip(VideoBoxApplication.getInstance(),
        		getHeight());
        // Mode 0 uses 90 for small views, otherwise the dp height, and passes preferLowResolution
        // through to the manager.
        if (videoMode == 0) {
            resolution = isSmallView ? VIDEO_RESOLUTION_90p : resolution;
            videoMgr.showAttendeeVideo(rendererHandle, userId, resolution, preferLowResolution);
        }
        else if (videoMode == 1) {
            if (preferLowResolution) {
                resolution = VIDEO_RESOLUTION_90p;
            }
            else {
                videoMgr.enable180p(false);
                if (isSmallView) {
                    resolution = VIDEO_RESOLUTION_180p;
                } else if (getHeight()>= 720){
                    resolution = 720;
                }
            }
            videoMgr.showActiveVideo(rendererHandle, userId, resolution);
        }
    }
	
	/**
	 * Clears the user and stops preview with the renderer cleared.
	 */
	@Override
	public void removeUser() {
		resetUserState(true);
	}

	/**
	 * Leaving pause: a user queued during the pause is applied; otherwise the existing user is set
	 * again and video restarted.
	 */
	@Override
	public void resume() {
		if (paused) {
            paused = false;
            if (pendingUserId != 0) {
                setUser(pendingUserId);
            } else if (userId != 0) {
                setUser(userId);
                startVideo();
            }
        }
	}

	/**
	 * Changes the audio-status switch and, if a user is set, re-reads the status so the icon and
	 * strip follow.
	 */
	public final void setShowAudioStatus(boolean show) {
        showAudioStatus = show;

        if (userId == 0) {
            return;
        }
        updateAudioStatus();
    }

	/**
	 * Same as the audio switch, for the network icon.
	 */
	public final void setShowNetworkStatus(boolean show) {
        showNetworkStatus = show;

        if (userId == 0) {
            return;
        }
        updateVideoStatus();
    }

	/**
	 * An empty or null name resets the log tag to the bare class name.
	 */
	@Override
	public void setUnitName(String unitName) {
		this.unitName = unitName;
        logTag = StringUtil.isEmptyOrNull(unitName) ?
        		VideoUnitRenderer.class.getSimpleName()
                : VideoUnitRenderer.class.getSimpleName() + ":" + this.unitName;
	}

	/**
	 * Binds a user to the tile. If it is the same video and not paused, it refreshes name and
	 * avatar, then switches between avatar and video by type. If the video differs or is not
	 * started, it subscribes afresh. Audio, network and name state are then refreshed. A zero id
	 * is ignored.
	 */
	@Override
	public void setUser(long userId) {
		if (userId == 0) {
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "setUser: videoMgr is null");
            return;
        }
        ZMLog.info(logTag, "setUser, userId=%d", userId);
		// Same video on a running tile: only the display state is updated, and no subscription is
		// made.
		if (videoMgr.isSameVideo(this.userId, userId)&& !isPaused()){
    		 VideoSessionMgr v = ConfMgr.getInstance().getVideoObj();
    	        if (v == null) {
    	            ZMLog.warn(logTag, "updateRenderContainer: videoMgr is null");
    	        } else {
    	            CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
    	            if (confStatus == null) {
    	                ZMLog.warn(logTag, "updateRenderContainer: confStatus is null");
    	            } else {
    	                videoType = v.getVideoTypeByID(userId);
    	                // User id 1 is always handled as selected, like users the manager reports
    	                // as selected.
    	                boolean isSelectedUser = userId == 1
    	                        || v.isSelectedUser(userId);
    	                // an unselected user whose video type did not change needs no update
    	                if (isSelectedUser || videoType != renderedVideoType) {
    	                    if (isSelectedUser) {
    	                        CmmUser user = ConfMgr.getInstance().getUserById(userId);
    	                        if (user != null) {
    	                            // Dropping both caches makes the next show rebuild the name
    	                            // and avatar from the newly read user details.
    	                            userNamePic = avatarPic = null;
    	                            userName = getDisplayName(user);
    	                            smallAvatarPath = user.getSmallPicPath();
    	                            bigAvatarPath = user.getLocalPicPath();
    	                            pureCallInUser = user.isPureCallInUser();
    	                            h323User = user.isH323User();
    	                            ZMLog.info(logTag,"updateRenderContainer: mUserName=%s, fbid=%s, mAvatarBig=%s",
					                                    userName,user.getUserFBID(),bigAvatarPath);
    	                            if (showUserName) {
    	                                showUserName();
    	                            }
    	                        }
    	                    }
    	                    // Own video of type 0 is stopped with the renderer cleared, and the
    	                    // avatar is drawn only if neither video nor preview is running in the
    	                    // manager.
    	                    boolean isMyself = confStatus.isMyself(this.userId);
    	                    // video type 0 shows the avatar instead of video
    	                    if (videoType == 0) {
    	                        if (isMyself) {
    	                            stopVideo(true);
    	                        }
    	                        clearRenderer();
    	                        ZMLog.info(logTag, "updateRenderContainer, CMM_SHOW_AVATAR, mIsMySelf=%b, isVideoStarted=%b, isPreviewing=%b", isMySelf, v.isVideoStarted(), v.isPreviewing());
    	                        // Others' tiles always get the avatar; one's own tile only when
    	                        // the manager has no video and no preview running.
    	                        if (!isMyself || (!v.isVideoStarted() && !v.isPreviewing())) {
    	                            renderedVideoType = videoType;
    	                            showAvatar();
    	                        }
    	                    } else if (videoType != renderedVideoType) {
    	                        renderedVideoType = videoType;
    	                        if (isMyself) {
    	                            startVideo();
    	                        }
    	                    }
    	                    ZMLog.info(logTag, "updateRenderContainer, mVideoType=%d", videoType);
    	                }
    	            }
    	        }
        }
        // New video, or nothing started yet: subscribe, even when the first block already ran for
        // a stopped tile.
        if ( !videoMgr.isSameVideo(this.userId, userId) || !videoStarted) {
            ZMLog.warn(logTag, "subscribeVideo: userId=%d", userId);
            if (userId != 0) {
                CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
                if (confStatus == null) {
                    ZMLog.warn(logTag, "subscribeVideo: confStatus is null");
                } else {
                    VideoSessionMgr v = ConfMgr.getInstance().getVideoObj();
                    if (v != null) {
                        // A different video replaces the old user, tearing its overlays down; a
                        // preview on the same video is stopped instead, with the renderer cleared
                        // only if the user is not oneself.
                        if (this.userId != 0 && !v.isSameVideo(this.userId, userId)) {
                            removeUser();
                        }
                        else if (isPreviewing) {
                            resetUserState(!confStatus.isMyself(userId));
                        }
                        // While paused the user is only queued; resume calls setUser again with
                        // it.
                        if (isPaused()) {
                            pendingUserId = userId;
                        }
                        else {
                            this.pendingUserId = 0;
                            // Subscription goes ahead for user 1 or when the manager reports the
                            // user as subscribable; otherwise the tile is left without a user.
                            if (userId == 1
                                    || v.querySubStatus(userId)) {
                                this.userId = userId;
                                startVideo();
                                userNamePic = avatarPic = null;
                                CmmUser user = ConfMgr.getInstance().getUserById(userId);
                                if (user != null) {
                                    userName = getDisplayName(user);
                                    smallAvatarPath = user.getSmallPicPath();
                                    bigAvatarPath = user.getLocalPicPath();
                                    pureCallInUser = user.isPureCallInUser();
                                    h323User = user.isH323User();
                                    ZMLog.info(logTag,"subscribeVideo: mUserName=%s, fbid=%s, mAvatarBig=%s, mAvatarSmall=%s",
				                                            userName,user.getUserFBID(),bigAvatarPath,smallAvatarPath);
                                }
                                if (this.userId == 0) {
                                    isMySelf = false;
                                }
                                else {
                                    isMySelf = confStatus.isMyself(this.userId);
                                }
                                // The type is read after startVideo; a negative type is treated as
                                // 2.
                                videoType = v.getVideoTypeByID(this.userId);
                                if (videoType < 0) {
                                    videoType = 2;
                                }
                                // Type 0 clears the renderer and may show the avatar under the
                                // same own-tile rule as above; any other type only records the
                                // rendered type.
                                if (videoType == 0) {
                                    clearRenderer();
                                    ZMLog.info(logTag, "subscribeVideo, CMM_SHOW_AVATAR, mIsMySelf=%b, isVideoStarted=%b, isPreviewing=%b", isMySelf, v.isVideoStarted(), v.isPreviewing());
                                    if (!isMySelf
                                            || (!v.isVideoStarted() && !v.isPreviewing())) {
                                        renderedVideoType = videoType;
                                        showAvatar();
                                    }
                                } else {
                                    renderedVideoType = videoType;
                                }
                                if (showBorder) {
                                    showBorder();
                                }
                                if (showUserName) {
                                    showUserName();
                                }
                                ZMLog.info(logTag, "subscribeVideo, userId=%d", this.userId);
                            }
                            else {
                                this.userId = 0;
                            }
                        }
                    }
                }
            }
        }
        // Runs on every non-zero call, so icon state catches up even when nothing else changed.
        updateAudioStatus();
        updateVideoStatus();

        // A changed display name drops the cached strip; the new strip is drawn by the next
        // showUserName call.
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        if (user != null) {
            String name = getDisplayName(user);
            if (!StringUtil.isSameString(name, userName)) {
            	userNamePic = null;
            	userName = name;
            }
        }
	}
	/**
	 * Stops preview if running, and if a user was set stops its video and clears identity, audio
	 * and network state before removing the user's overlays. The parameter only controls whether
	 * the preview stop clears the renderer.
	 */
	private void resetUserState(boolean clearRenderer) {
        ZMLog.info(logTag, "removeUser, mUserId=%d, clearRenderer=%b", userId, clearRenderer);
        pendingUserId = 0;
        if (isPreviewing) {
            stopPreview(clearRenderer);
        }
        // With no user there is no video or overlays to remove.
        if (userId == 0) {
            return;
        }
        // The video stops while userId still names the user, since stopVideo only calls
        // stopShowVideo for a non-zero id.
        stopVideo(false);
        long tmpUserId = userId;
        userId = 0;

        userName = null;
        isMySelf = false;
        audioMuted = false;
        videoQuality = -1;
        if (tmpUserId != 0) {
            removeAvatar();
            removeUserName();
            showAudioOff(false);
            updateNetworkStatus(false, false);
        }
    }

	/**
	 * Stops the preview device and removes the border. videoStarted is cleared only when no user
	 * video is running.
	 */
	private void stopPreview(boolean clearRenderer) {
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "stopPreview: videoMgr is null");
            return;
        }
        videoMgr.stopPreviewDevice(rendererHandle);
        if (userId == 0) {
            videoStarted = false;
        }
        isPreviewing = false;
        removeBorder();

        if (clearRenderer && rendererHandle != 0) {
            videoMgr.clearRenderer(rendererHandle);
        }
    }
	/**
	 * Shows or removes the muted icon inside the name strip's reserved area. The strip is redrawn
	 * first, so its reserved width matches the current icon state.
	 */
	private void showAudioOff(boolean show) {
        boolean needShow = show && showAudioStatus;
        // The strip is redrawn even when hiding, so the space it reserved for the icon disappears
        // too.
        if (showUserName && userId != 0) {
            showUserName();
        }
        if (isDestroyed) {
            return;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showAudioOff: videoMgr is null");
            return;
        }

        Bitmap audioOffBmp = null;
        long dataHandle = 0;
        int width = 0;
        int height = 0;
        if (needShow) {
            if (audioOffPic != null) {
                width = audioOffPic.width;
                height = audioOffPic.height;
            }
            else {
                audioOffBmp = createAudioOffBitmap();
                if (audioOffBmp == null) {
                    return;
                }
                width = audioOffBmp.getWidth();
                height = audioOffBmp.getHeight();
            }
            int offset = UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
            // The icon sits 2 dp from the left, after the network icon's width when that icon is
            // shown, matching the order of the strip's reserved space.
            int unitLeft = offset;
            if (showNetworkStatus && videoQuality != -1) {
                unitLeft += getNetworkIconWidth();
            }
            // Vertical centre within the strip: line height 46 and icon 32 give padding 7, so on a
            // 360 px tile the icon spans y 321..353.
            int padding = (sTextLineHeight - height) / 2;
            int unitRight = unitLeft + width;
            int unitTop = getHeight() - height - padding;
            int unitBottom = unitTop + height;
            if (audioOffPic == null) {
                videoMgr.removePic(rendererHandle, PIC_TYPE_AUDIO_STATUS);
                dataHandle = videoMgr.addPic(rendererHandle, PIC_TYPE_AUDIO_STATUS, audioOffBmp,
                        255, 0, unitLeft, unitTop, unitRight, unitBottom);
                if (dataHandle != 0) {
                    audioOffPic = new ViewSize(dataHandle, audioOffBmp.getWidth(),
                            audioOffBmp.getHeight());
                }
                audioOffBmp.recycle();
                ZMLog.info(logTag, "showAudioOff, dataHandle=%d", dataHandle);
            }
            else {
                videoMgr.movePic2(rendererHandle, PIC_TYPE_AUDIO_STATUS,
                        unitLeft, unitTop, unitRight, unitBottom);
            }
        }
        else {
            // Hiding clears the cache only when removal succeeds, and a failure is logged.
            boolean ret = videoMgr.removePic(rendererHandle, PIC_TYPE_AUDIO_STATUS);
            if (ret) {
                audioOffPic = null;
            }
            else {
                ZMLog.info(logTag, "showAudioOff, removePic failed");
            }
            ZMLog.info(logTag, "showAudioOff, remove");
        }
    }
	
	/**
	 * Applies a name-visibility change only if it differs from the current one. With removeStatus,
	 * network status is switched off and the video status re-read, which removes the network icon.
	 */
	private void updateUserNameVisibility(boolean show, boolean removeStatus) {
        if (showUserName == show) {
            return;
        }
        showUserName = show;
        if (removeStatus) {
            showNetworkStatus = false;
        }
        if (userId != 0) {
            if (show) {
                showUserName();
            }
            else {
                removeUserName();
            }
            if (removeStatus) {
                updateVideoStatus();
            }
        }
    }
	
	/**
	 * Shows or removes the network icon at the strip's left edge. When its presence changed, the
	 * strip and muted icon are redrawn first to shift space.
	 */
	private void updateNetworkStatus(boolean show, boolean needUpdateUserName) {
        boolean needShow = show && showNetworkStatus;
        if (showUserName && userId != 0 && needUpdateUserName) {
            showUserName();
        }

        // The muted icon's x depends on whether the network icon is shown, so it is re-placed as
        // well.
        if (audioMuted && showAudioStatus && needUpdateUserName) {
            showAudioOff(true);
        }

        if (isDestroyed) {
            return;
        }

        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "showNetworkStatus: videoMgr is null");
            return;
        }

        Bitmap bmp = null;
        long dataHandle = 0;
        int width = 0;
        int height = 0;
        if (needShow) {
            if (networkStatusPic != null) {
                width = networkStatusPic.width;
                height = networkStatusPic.height;
            }
            else {
                bmp = createNetworkStatusBitmap();
                if (bmp == null) {
                    return;
                }
                width = bmp.getWidth();
                height = bmp.getHeight();
            }
            // Same bottom-edge centring as the muted icon, but always starting at the 2 dp offset.
            int offset = UIUtil.dip2px(VideoBoxApplication.getInstance(), 2.0f);
            int unitLeft = offset;
            int padding = (sTextLineHeight - height) / 2;
            int unitRight = unitLeft + width;
            int unitTop = getHeight() - height - padding;
            int unitBottom = unitTop + height;
            if (networkStatusPic == null) {
                videoMgr.removePic(rendererHandle, PIC_TYPE_NETWORK_STATUS);
                dataHandle = videoMgr.addPic(rendererHandle, PIC_TYPE_NETWORK_STATUS, bmp, 255, 0,
                        unitLeft, unitTop, unitRight, unitBottom);
                if (dataHandle != 0) {
                    networkStatusPic = new ViewSize(dataHandle, bmp.getWidth(), bmp.getHeight());
                }
                bmp.recycle();
                ZMLog.info(logTag, "showNetworkStatus, dataHandle=%d", dataHandle);
            }
            else {
                videoMgr.movePic2(rendererHandle, PIC_TYPE_NETWORK_STATUS, unitLeft,
                        unitTop, unitRight, unitBottom);
            }
        }
        else {
            boolean ret = videoMgr.removePic(rendererHandle, PIC_TYPE_NETWORK_STATUS);
            if (ret) {
                networkStatusPic = null;
            }
            ZMLog.info(logTag, "showNetworkStatus, remove");
        }
    }
	
	/**
	 * Stops the user's video in the manager and resets the rendered type to -1, so a later setUser
	 * treats any type as changed. Clears the renderer only on request.
	 */
	public final void stopVideo(boolean clearRenderer) {
        ZMLog.info(logTag, "stopVideo, clearRenderer=%b, mUserId=%d", clearRenderer, userId);
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.warn(logTag, "stopVideo: videoMgr is null");
            return;
        }
        videoStarted = false;
        if (userId != 0) {
            videoMgr.stopShowVideo(rendererHandle);
        }
        // Reset even without a user, so the next setUser never matches a stale type.
        renderedVideoType = -1;

        if (clearRenderer && rendererHandle != 0) {
            videoMgr.clearRenderer(rendererHandle);
        }
    }

	@Override
	public void updateUnitInfo(RendererUnitInfo unitInfo) {
	}

	public final boolean isShowWatermark() {
        return showWatermark;
    }
	/**
	 * Stores the request and applies it at once; updateUnitLayout re-applies it after each layout
	 * change.
	 */
	public final void setShowWatermark(boolean show) {
        showWatermark = show;
        updateWatermark(show);
    }
}
