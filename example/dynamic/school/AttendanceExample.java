/*
 * Runs the teacher's attendance flow end to end under Robolectric. The SchoolServer's url()
 * reaches ServiceFactory through the system property, and the session ids go into the default
 * SharedPreferences that PrefManager reads. AttendanceViewModel then loads the classes and fetches
 * the first class's students. It saves alternating present and absent marks, and a second fetch
 * reads them back to print. Results arrive as LiveData filled by main-thread callbacks, so every
 * read goes through await. Last, the floating meeting tile is shown over the same Activity and its
 * bound video units are printed.
 */
package dynamic.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;

import app.res.R;

import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.sdk.FloatingWindow;
import com.belrozo.videobox.sdk.MinMeetingView;

import dynamic.school.network.ServiceFactory;
import dynamic.school.server.SchoolServer;
import dynamic.school.teacher.mvvm.model.ClassListModel;
import dynamic.school.teacher.mvvm.model.StudentListForAttendanceModel;
import dynamic.school.teacher.mvvm.model.StudentListSendParams;
import dynamic.school.teacher.viewmodel.AttendanceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import us.zoom.sdk.VideoViewManager;

/**
 * The example: a teacher takes attendance against the stand-in school server, then minimizes a
 * meeting to its floating tile.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceExample {

    /**
     * Makes up to 1000 tries, each running the pending main-looper work and then sleeping 5 ms, so
     * it gives up after roughly five seconds. It then returns whatever value.get() gives, which is
     * null if nothing arrived. Idling is needed because ServiceFactory posts Retrofit callbacks to
     * the main looper, and Robolectric runs posted work only when that looper is idled.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }

    /**
     * Polls the LiveData's current value, so a LiveData that already holds a value returns at once
     * instead of waiting for a newer one.
     */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        return await(data::getValue);
    }

    @Test
    public void takeAttendance() throws Exception {
        SchoolServer server = new SchoolServer();
        // createService reads this property every time it builds a client, so it must be set
        // before any client is made.
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // what the login screen writes
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("user_id", 11).putInt("employee_id", 101).commit();

        AttendanceViewModel attendance = new AttendanceViewModel(app);
        List<ClassListModel> classes = await(attendance.loadClassList(1));
        for (ClassListModel c : classes) {
            System.out.println("class " + c.getClassName() + " " + c.getSectionName());
        }
        // Everything below uses the first class, so the server must return at least one.
        ClassListModel first = classes.get(0);
        List<StudentListForAttendanceModel> students = await(attendance.fetchStudents(first.getClassId(), first.getSectionId()));

        List<StudentListSendParams> marked = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            StudentListSendParams param = new StudentListSendParams();
            param.setStudentId(students.get(i).getStudentId());
            // Even positions are present and odd ones absent: with three students, indexes 0 and 2
            // are present and index 1 is absent.
            param.setPresent(i % 2 == 0);
            marked.add(param);
        }
        // saveAttendance reports through a Snackbar made on this layout, so the layout has to sit
        // in a real Activity's content view; the same Activity later hosts the tile.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(screen);
        screen.setContentView(layout);
        attendance.setDate("2026-12-15");
        attendance.saveAttendance(String.valueOf(first.getClassId()), String.valueOf(first.getSectionId()), marked, layout);
        // the server's answer shows as a Snackbar in the layout
        await(() -> layout.getChildCount() > 0 ? layout : null);

        // Fetching the same class and section again reads the saved state back from the server.
        for (StudentListForAttendanceModel s : await(attendance.fetchStudents(first.getClassId(), first.getSectionId()))) {
            System.out.println(s.getStudentName() + (s.isPresent() ? " present" : " absent") + " on 2026-12-15");
        }
        server.stop();

        // the meeting tile, shown over the screen for the user whose video is active
        ShadowSettings.setCanDrawOverlays(true);
        ConfUI.getInstance().activeVideo = 7;
        // With overlay drawing allowed, checkAndShow adds the tile to the window manager at once
        // instead of asking for permission.
        FloatingWindow.getInstance().checkAndShow(screen);
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        // The tile is the last view added, after the Activity's own decor view.
        View tile = windows.getViews().get(windows.getViews().size() - 1);
        for (VideoViewManager.Unit unit : ((MinMeetingView) tile.findViewById(R.id.min_meeting_view)).getVideoViewMgr().units) {
            System.out.println("meeting tile shows the " + unit.kind + " unit of user " + unit.userId);
        }
        FloatingWindow.getInstance().hideWindow();
    }
}
