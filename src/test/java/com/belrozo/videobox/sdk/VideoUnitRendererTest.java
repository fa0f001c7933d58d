/*
 * Drives VideoUnitRenderer against the recording VideoSessionMgr and ConfMgr in this package, and
 * checks what reaches the renderer record kept under HANDLE. That record holds the shown user, the
 * resolution and video flags, and a map of pictures keyed by slot constants with their bounds,
 * colours and handles. Every unit built here uses the same HANDLE, including the extra tall, big,
 * full HD and unsized ones. They all write into one renderer record, so a later unit's calls
 * replace what an earlier one left there. ConfMgr is a singleton, so setUp replaces its session,
 * status, context and users before each test, and no state carries over.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.VideoSessionMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoUnitRendererTest {

    /**
     * Every unit the tests build shares this handle, so renderer(HANDLE) is the one record all
     * assertions read.
     */
    private static final long HANDLE = 9;
    /**
     * Keys into the renderer's picture map, one per slot a picture can be drawn in.
     */
    private static final int AVATAR = 0, NAME = 1, AUDIO = 3, WATERMARK = 4, NETWORK = 5;
    /**
     * The four border sides, each stored as its own picture.
     */
    private static final int LEFT = 6, TOP = 7, RIGHT = 8, BOTTOM = 9;

    private ConfMgr conf;
    private VideoSessionMgr video;
    private VideoUnitRenderer unit;

    @Before
    public void setUp() {
        // The singleton outlives a test, so its members are swapped for fresh ones here instead of
        // keeping what an earlier test left.
        conf = ConfMgr.getInstance();
        conf.videoObj = video = new VideoSessionMgr();
        conf.confStatus = new CmmConfStatus();
        conf.confContext = new CmmConfContext();
        // Users 7 and 8 are the only ones a test can show; clearing first drops any flags a
        // previous test set on them.
        conf.users.clear();
        conf.users.put(7L, new CmmUser("Alice"));
        conf.users.put(8L, new CmmUser("Bob"));
        // A 320x180 unit, the size every bound asserted below is worked from.
        unit = newUnit(320, 180);
    }

    private static VideoUnitRenderer newUnit(int width, int height) {
        // Each unit calls initTextPaint before it is built and gets onCreate before any setter;
        // every unit here goes through that order.
        VideoUnitRenderer.initTextPaint();
        VideoUnitRenderer unit = new VideoUnitRenderer(false, HANDLE, new RendererUnitInfo(0, 0, width, height));
        unit.onCreate();
        return unit;
    }

    private Map<Integer, VideoSessionMgr.Pic> pics() {
        return video.renderer(HANDLE).pics;
    }

    private static void assertBounds(VideoSessionMgr.Pic pic, int left, int top, int right, int bottom) {
        // Comparing the four edges as one string makes a failure report all of them at once
        // instead of stopping at the first mismatch.
        assertEquals(left + "," + top + "," + right + "," + bottom,
                pic.left + "," + pic.top + "," + pic.right + "," + pic.bottom);
    }

    @Test
    public void setUserSubscribesTheVideoAndShowsTheNameStrip() {
        unit.setUser(7);
        VideoSessionMgr.Renderer shown = video.renderer(HANDLE);
        assertEquals(7, shown.shownUser);
        assertFalse(shown.activeVideo);
        // The 180-pixel-high unit asks for 180, its own height.
        assertEquals(180, shown.resolution);
        VideoSessionMgr.Pic name = pics().get(NAME);
        // The name strip sits in the bottom-left corner: its bottom is the unit's 180 and its top
        // is 180 minus its own height.
        assertBounds(name, 0, 180 - name.height, name.width, 180);
        // User 7 has no videoTypes entry here, and that gives no avatar.
        assertNull(pics().get(AVATAR));

        // Removing the user clears both the unit's user and the renderer's, and takes every
        // picture away.
        unit.removeUser();
        assertEquals(0, unit.getUser());
        assertEquals(0, shown.shownUser);
        assertTrue(pics().isEmpty());
    }

    @Test
    public void activeVideoModeAsksFor720OnlyForATallUnitAndTurns180pOff() {
        // Mode 1 turns active video on.
        unit.setVideoMode(1);
        unit.setUser(7);
        assertTrue(video.renderer(HANDLE).activeVideo);
        assertEquals(180, video.renderer(HANDLE).resolution);
        // Active video also clears the session-wide 180p switch, not just this unit's flag.
        assertFalse(video.enabled180p);

        // This unit shares the same HANDLE, so the assertion below reads what the 720-high unit
        // asked for. The 180-high unit above got 180 in the same mode.
        VideoUnitRenderer tall = newUnit(1280, 720);
        tall.setVideoMode(1);
        tall.setUser(8);
        assertEquals(720, video.renderer(HANDLE).resolution);
    }

    @Test
    public void userWithoutVideoGetsTheDefaultAvatarCentredAndSwitchingRemovesIt() {
        // A path to a missing file makes the avatar fall back to the default picture.
        conf.users.get(7L).localPicPath = "/no/such/picture.png";
        // Video type 0 is the case that draws an avatar.
        video.videoTypes.put(7L, 0);
        unit.setUser(7);
        VideoSessionMgr.Pic avatar = pics().get(AVATAR);
        assertEquals(Color.rgb(0x9e, 0x9e, 0x9e), avatar.color);
        // A 96x96 square centred in 320x180: (320-96)/2 = 112 and (180-96)/2 = 42.
        assertBounds(avatar, 112, 42, 208, 138);
        long nameHandle = pics().get(NAME).handle;

        unit.setUser(8);
        assertNull(pics().get(AVATAR));
        // A new user gets a newly built name picture, seen as a different handle.
        assertNotEquals(nameHandle, pics().get(NAME).handle);
        assertEquals(8, video.renderer(HANDLE).shownUser);
    }

    @Test
    public void avatarComesFromThePictureFileScaledToTheUnitElseFromTheUserKind() throws Exception {
        // Writes a real 400x300 PNG to disk, so the avatar is decoded from the picture file.
        File file = File.createTempFile("avatar", ".png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        conf.users.get(7L).localPicPath = file.getPath();
        video.videoTypes.put(7L, 0);
        unit.setUser(7);
        assertEquals(Color.CYAN, pics().get(AVATAR).color);
        // at least 200dp, then fitted into 320x180 keeping 4:3
        assertBounds(pics().get(AVATAR), 40, 0, 280, 180);

        // User 8 has no picture file, so its avatar colour comes from the pure call-in flag.
        conf.users.get(8L).pureCallInUser = true;
        video.videoTypes.put(8L, 0);
        unit.setUser(8);
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), pics().get(AVATAR).color);
        // A 180x180 square centred across 320: (320-180)/2 = 70.
        assertBounds(pics().get(AVATAR), 70, 0, 250, 180);
        conf.users.get(8L).pureCallInUser = false;
        conf.users.get(8L).h323User = true;
        // Removing first makes the next setUser build the avatar again for the changed flags; the
        // h323 flag selects another colour.
        unit.removeUser();
        unit.setUser(8);
        assertEquals(Color.rgb(0x8e, 0x24, 0xaa), pics().get(AVATAR).color);
    }

    @Test
    public void mutedAndNetworkIconsSitSideBySideBesideTheName() {
        CmmUser alice = conf.users.get(7L);
        alice.audioStatus = new ConfAppProtos.CmmAudioStatus(0, true);
        alice.videoStatus = new ConfAppProtos.CmmVideoStatus(0, 0, 0);
        unit.setUser(7);
        // Status icons stay hidden until their show flag is turned on.
        assertNull(pics().get(AUDIO));
        unit.setShowAudioStatus(true);
        assertEquals(Color.rgb(0xe5, 0x39, 0x35), pics().get(AUDIO).color);
        // The first icon sits 2 px in from the left edge.
        assertEquals(2, pics().get(AUDIO).left);
        int nameWidth = pics().get(NAME).width;

        unit.setShowNetworkStatus(true);
        assertEquals(Color.rgb(0xb7, 0x1c, 0x1c), pics().get(NETWORK).color);
        // Turning the network icon on places it at 2 without moving the audio icon; the shared row
        // is only laid out again by the next setUser.
        assertEquals(2, pics().get(NETWORK).left);

        alice.videoStatus = new ConfAppProtos.CmmVideoStatus(1, 0, 0);
        alice.audioStatus = new ConfAppProtos.CmmAudioStatus(1, true);
        unit.setUser(7);
        assertEquals(Color.rgb(0xfd, 0xd8, 0x35), pics().get(NETWORK).color);
        assertEquals(Color.rgb(0xfb, 0x8c, 0x00), pics().get(AUDIO).color);
        // With both icons showing, the audio icon moves one 22 px step to the right, and the name
        // strip widens by the same 22.
        assertEquals(2 + 22, pics().get(AUDIO).left);
        assertEquals(nameWidth + 22, pics().get(NAME).width);

        alice.videoStatus = new ConfAppProtos.CmmVideoStatus(5, 0, 0);
        alice.audioStatus = new ConfAppProtos.CmmAudioStatus(2, true);
        unit.setUser(7);
        assertEquals(Color.rgb(0x43, 0xa0, 0x47), pics().get(NETWORK).color);
        // This audio status shows no audio icon at all.
        assertNull(pics().get(AUDIO));
    }

    @Test
    public void borderHasFourSidesInTheBorderColour() {
        unit.setUser(7);
        unit.setShowBorder(true);
        // Left and right sides run the full 180 height and are 2 px wide; the right side starts at
        // 320-2 = 318.
        assertBounds(pics().get(LEFT), 0, 0, 2, 180);
        assertBounds(pics().get(RIGHT), 318, 0, 320, 180);
        // Top and bottom are 2 px high and span 1 to 319, one pixel in from each end.
        assertBounds(pics().get(TOP), 1, 0, 319, 2);
        assertBounds(pics().get(BOTTOM), 1, 178, 319, 180);
        assertEquals(Color.WHITE, pics().get(TOP).color);
        // Turning the border off removes every side.
        unit.setShowBorder(false);
        assertNull(pics().get(LEFT));
        assertNull(pics().get(BOTTOM));

        // a unit made without unit info is still 0x0 when the border is turned on
        VideoUnitRenderer unsized = new VideoUnitRenderer(false, HANDLE, null);
        // A null unit info leaves the unit 0x0, so the border is first built at that size.
        unsized.setShowBorder(true);
        // Giving the unit a size through updateUnitLayout builds the border again for 320x180.
        unsized.updateUnitLayout(0, 0, new RendererUnitInfo(0, 0, 320, 180));
        assertBounds(pics().get(TOP), 1, 0, 319, 2);
    }

    @Test
    public void watermarkStaysWithinAThirtySecondOfTheUnitAtTheTopRight() {
        VideoUnitRenderer big = newUnit(1280, 720);
        // With no customised watermark text, turning the watermark on draws nothing.
        big.setShowWatermark(true);
        assertNull(pics().get(WATERMARK));

        conf.confContext.sdkConfContext.customizedWaterMarkText = "Confidential meeting of the staff room";
        big.setShowWatermark(true);
        VideoSessionMgr.Pic mark = pics().get(WATERMARK);
        // The mark's area is at most 1280*720/32 = 28800 px.
        assertTrue((mark.right - mark.left) * (mark.bottom - mark.top) <= 1280 * 720 / 32);
        // The right edge sits 13 px in from the unit's right edge and the top 7 px down.
        assertEquals(1280 - 13, mark.right);
        assertEquals(7, mark.top);
        big.setShowWatermark(false);
        assertNull(pics().get(WATERMARK));

        // a full HD unit with a mark close to two thirds of its width and several lines high
        VideoUnitRenderer fullHd = newUnit(1920, 1080);
        conf.confContext.sdkConfContext.customizedWaterMarkText = "Confidential meeting of the staff room, "
                + "recorded for the school board and the parents of the class, and not to be shared outside the school or copied\nStaff room\nTerm 2\nWeek 6";
        // The long multi-line text must fit under 1920*1080/32 = 64800 px but stay above
        // 1920*1080/64 = 32400, so it is not scaled far below its limit.
        fullHd.setShowWatermark(true);
        mark = pics().get(WATERMARK);
        int area = (mark.right - mark.left) * (mark.bottom - mark.top);
        assertTrue(area + " px", area > 1920 * 1080 / 64 && area <= 1920 * 1080 / 32);
    }

    @Test
    public void backgroundAndNameVisibilityReachTheRenderer() {
        unit.setBackgroundColor(Color.BLUE);
        // The colour reaches the renderer record even before a user is set.
        assertEquals(Color.BLUE, video.renderer(HANDLE).backgroundColor);
        unit.setUser(7);
        unit.setShowUserName(false);
        assertNull(pics().get(NAME));
        unit.setShowUserName(true);
        // Showing the name again puts the strip back at the unit's bottom edge.
        assertEquals(180, pics().get(NAME).bottom);
    }

    @Test
    public void resizingRebuildsTheSizedPicturesAndMovingKeepsThem() {
        unit.setUser(7);
        unit.setShowBorder(true);
        long borderHandle = pics().get(RIGHT).handle;
        long nameHandle = pics().get(NAME).handle;

        // Same 320x180 size at a new position: the renderer layout moves, but the border and name
        // pictures keep their handles.
        unit.updateUnitLayout(0, 0, new RendererUnitInfo(50, 60, 320, 180));
        assertEquals(50, video.renderer(HANDLE).layout.left);
        assertEquals(borderHandle, pics().get(RIGHT).handle);
        assertEquals(nameHandle, pics().get(NAME).handle);
        assertEquals(180, pics().get(NAME).bottom);

        // Doubling the size builds both pictures again, with new handles and bounds worked from
        // 640x360; the right side is at 640-2 = 638.
        unit.updateUnitLayout(0, 0, new RendererUnitInfo(50, 60, 640, 360));
        assertNotEquals(borderHandle, pics().get(RIGHT).handle);
        assertNotEquals(nameHandle, pics().get(NAME).handle);
        assertBounds(pics().get(RIGHT), 638, 0, 640, 360);
        assertEquals(360, pics().get(NAME).bottom);
    }

    @Test
    public void aUserSetWhilePausedIsShownOnResume() {
        unit.setUser(7);
        // Pausing takes the user off the renderer.
        unit.pause();
        assertEquals(0, video.renderer(HANDLE).shownUser);
        // A user set while paused is held back, and getUser gives 0 until resume shows it.
        unit.setUser(8);
        assertEquals(0, unit.getUser());
        unit.resume();
        assertEquals(8, unit.getUser());
        assertEquals(8, video.renderer(HANDLE).shownUser);
    }

    @Test
    public void previewStopIdleGlSizeAndDestroy() {
        // The preview records its device name on the renderer.
        unit.startPreview("front");
        assertEquals("front", video.renderer(HANDLE).previewDevice);
        unit.stopVideo(true);
        // Stopping with true clears the renderer exactly once.
        assertEquals(1, video.renderer(HANDLE).clears);

        video.videoTypes.put(7L, 0);
        unit.setUser(7);
        // Showing a user ends the preview and leaves no device.
        assertNull(video.renderer(HANDLE).previewDevice);
        video.videoTypes.put(7L, 2);
        unit.setUser(7);
        // With video type 2, no avatar is drawn after onIdle.
        unit.onIdle();
        assertNull(pics().get(AVATAR));

        // The GL view size is passed on to the renderer as given.
        unit.onGLViewSizeChanged(800, 600);
        assertEquals(800, video.renderer(HANDLE).glWidth);
        unit.setShowBorder(true);
        // Destroy removes every picture, the border included, and reports the unit to the session.
        unit.onDestroy();
        assertTrue(pics().isEmpty());
        assertTrue(video.destroyedUnits.contains(unit));
    }
}
