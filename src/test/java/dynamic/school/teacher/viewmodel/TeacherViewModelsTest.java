/*
 * Runs the teacher view models end to end over real HTTP. Each test starts a SchoolServer, points
 * ServiceFactory at it through a system property, and reads results from the LiveData the view
 * models fill. Replies are posted to the main looper, which Robolectric only runs when told, so
 * await and runReply drive it while they wait. Messages the view models show are read back from
 * views added under a CoordinatorLayout or from the latest toast. Each test gets its own server
 * instance and stops it afterwards.
 */
package dynamic.school.teacher.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;

import com.sun.net.httpserver.HttpServer;

import dynamic.school.network.ServiceFactory;
import dynamic.school.server.SchoolServer;
import dynamic.school.teacher.mvvm.model.ClassListModel;
import dynamic.school.teacher.mvvm.model.PutTeacherMarksEntryReturn;
import dynamic.school.teacher.mvvm.model.RemarksSendModel;
import dynamic.school.teacher.mvvm.model.ScheduleModel;
import dynamic.school.teacher.mvvm.model.SingleStudentResultModel;
import dynamic.school.teacher.mvvm.model.StudentListForAttendanceModel;
import dynamic.school.teacher.mvvm.model.StudentListForMarkEntryModel;
import dynamic.school.teacher.mvvm.model.StudentListSendParams;
import dynamic.school.teacher.mvvm.model.TeacherResultSummaryParam;
import dynamic.school.teacher.mvvm.model.local.PendingHomeworkParams;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkResponse;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkSubmissionResponse;
import dynamic.school.utils.DateUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherViewModelsTest {

    private SchoolServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        // The property is set before any view model is built, so the services they create talk to
        // this test's server.
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes synchronously, so ids 11 and 101 are in place before a view
        // model reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("user_id", 11).putInt("employee_id", 101).commit();
    }

    @After
    public void stopServer() {
        // Stopping each server frees its port for later tests.
        server.stop();
    }

    /** Runs the main looper until the value arrives. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Runs up to 1000 rounds of 5 ms, about five seconds plus looper work, and runs the main
        // looper each round so posted replies are delivered. If nothing arrives the result is
        // null, and the assertion fails instead of hanging.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }

    static <T> T await(LiveData<T> data) throws InterruptedException {
        // Polls the LiveData's current value, so no observer is needed.
        return await(data::getValue);
    }

    /** Waits for a reply to be posted to the main looper, then runs it. */
    private static void runReply() throws InterruptedException {
        // The supplier turns non-null only once work is queued on the main looper. It is used for
        // replies whose expected value is null, which await alone cannot tell apart from not yet
        // arrived.
        await(() -> shadowOf(Looper.getMainLooper()).isIdle() ? null : true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Searches depth-first, so the first non-empty TextView text anywhere under the group
            // wins; that finds a message view the view model adds to the layout.
            String text = child instanceof TextView ? ((TextView) child).getText().toString()
                    : child instanceof ViewGroup ? shownText((ViewGroup) child) : null;
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    private CoordinatorLayout screenLayout() {
        // A fully set up activity gives the layout a window to be shown in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        activity.setContentView(layout);
        return layout;
    }

    /**
     * Builds one send entry per student with present set, in the order of the fetched list.
     */
    private static List<StudentListSendParams> allPresent(List<StudentListForAttendanceModel> students) {
        List<StudentListSendParams> params = new ArrayList<>();
        for (StudentListForAttendanceModel student : students) {
            StudentListSendParams param = new StudentListSendParams();
            param.setStudentId(student.getStudentId());
            param.setPresent(true);
            params.add(param);
        }
        return params;
    }

    @Test
    public void attendanceIsSavedForTheSetDateAndLoadedBack() throws Exception {
        AttendanceViewModel viewModel = new AttendanceViewModel(app);
        // The server gives two classes here and three students in the first class, all starting
        // absent.
        List<ClassListModel> classes = await(viewModel.loadClassList(1));
        assertEquals(2, classes.size());
        ClassListModel first = classes.get(0);
        List<StudentListForAttendanceModel> students = await(viewModel.fetchStudents(first.getClassId(), first.getSectionId()));
        assertEquals(3, students.size());
        assertFalse(students.get(0).isPresent());

        // The date set here must reach the save, since the expected message names it.
        viewModel.setDate("2026-12-01");
        CoordinatorLayout layout = screenLayout();
        viewModel.saveAttendance("5", "1", allPresent(students), layout);
        assertEquals("Attendance saved for 3 students on 2026-12-01", await(() -> shownText(layout)));

        // Reading class 5, section 1 again shows the saved presence for the set date. Switching
        // with fetchStudentsForDate makes the next fetch read a date with nothing saved.
        students = await(viewModel.fetchStudents(5, 1));
        assertTrue(students.get(0).isPresent());
        viewModel.fetchStudentsForDate("2026-12-02");
        assertFalse(await(viewModel.fetchStudents(5, 1)).get(0).isPresent());
    }

    @Test
    public void attendanceFallsBackToTodayForReadsAndSaves() throws Exception {
        AttendanceViewModel viewModel = new AttendanceViewModel(app);
        List<StudentListForAttendanceModel> students = await(viewModel.fetchStudents(5, 1));
        CoordinatorLayout layout = screenLayout();
        viewModel.saveAttendance("5", "1", allPresent(students), layout);
        // With no date set, both the save and its message use DateUtils' current date.
        String today = new DateUtils().getCurrentDate();
        assertEquals("Attendance saved for 3 students on " + today, await(() -> shownText(layout)));

        viewModel.setDate("2026-12-01");
        // Setting null returns to today, so the read finds the record saved above rather than one
        // for the earlier date.
        viewModel.setDate(null);
        assertTrue(await(viewModel.fetchStudents(5, 1)).get(0).isPresent());
    }

    @Test
    public void successfulRepliesWithoutABodyShowNothing() throws Exception {
        // Port 0 lets the system choose a free loopback port.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // Status 204 with length -1 sends no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        // Overrides the setUp address for this test only; view models built after this line use
        // the empty server.
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            AttendanceViewModel viewModel = new AttendanceViewModel(app);
            LiveData<List<ClassListModel>> classes = viewModel.loadClassList(1);
            // The expected value is null, so runReply waits for the reply to be handled; await
            // could not tell null from not yet arrived.
            runReply();
            assertNull(classes.getValue());
            LiveData<List<StudentListForAttendanceModel>> students = viewModel.fetchStudents(5, 1);
            runReply();
            assertNull(students.getValue());
            new RemarksViewModel(app).sendRemarks(new RemarksSendModel());
            runReply();
            // A success with no body shows no toast either.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void classListGivesIdsByIndexAndExamTypes() throws Exception {
        ClassListViewModel viewModel = new ClassListViewModel();
        // Before any list has arrived, an index gives -1.
        assertEquals(-1, viewModel.getClassIdAt(0));
        viewModel.fetchClassList(102, 0);
        await(viewModel.getClassListLiveData());
        // Index 0 of the loaded list maps to class 6, section 1.
        assertEquals(6, viewModel.getClassIdAt(0));
        assertEquals(1, viewModel.getSectionIdAt(0));
        viewModel.fetchExamTypes();
        assertEquals(2, await(viewModel.getExamTypesLiveData()).size());
    }

    @Test
    public void transportFailureReachesTheErrorMessage() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so the
        // request fails when it connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        ClassListViewModel viewModel = new ClassListViewModel();
        viewModel.fetchClassList(101, 0);
        assertNotNull(await(viewModel.getErrorMessage()));
        // A failure sets the error message but leaves the class list null.
        assertEquals(null, viewModel.getClassList());
    }

    @Test
    public void classScheduleOfOneSection() throws Exception {
        // This section has three periods, and the first is Mathematics.
        List<ScheduleModel> schedule = await(new ClassScheduleViewModel().fetchClassSchedule(5, 1));
        assertEquals(3, schedule.size());
        assertEquals("Mathematics", schedule.get(0).getSubjectName());
    }

    @Test
    public void checkedHomeworkLeavesThePendingList() throws Exception {
        PendingHomeworkParams params = new PendingHomeworkParams();
        // The same ids stored in preferences in startServer.
        params.setUserId(11);
        params.setEmployeeId(101);
        params.setClassId(5);
        params.setSectionId(1);
        params.setSubjectId(1);
        PendingHomeworkViewModel pending = new PendingHomeworkViewModel();
        pending.fetchPendingHomework(params);
        List<PendingHomeworkResponse> homework = await(pending.getPendingHomework());
        assertEquals(1, homework.size());

        // The pending entry's transaction id selects which submissions are fetched.
        params.setTranId(homework.get(0).getTranId());
        PendingHomeworkSubmitViewModel submit = new PendingHomeworkSubmitViewModel(app);
        submit.fetchSubmitHomeworkList(params);
        List<PendingHomeworkSubmissionResponse> submissions = await(submit.getSubmissions());
        assertEquals(3, submissions.size());
        // The second student's submission date is empty.
        assertEquals("", submissions.get(1).getSubmissionDate());
        // the server refuses an entry for a student who did not submit: undated ones must be left out
        submit.submitHomework(submissions);
        // The whole list, the undated entry included, goes in, and the result must still be true.
        assertTrue(await(submit.getSubmitResult()));

        PendingHomeworkViewModel again = new PendingHomeworkViewModel();
        again.fetchPendingHomework(params);
        // Once checked, the homework no longer appears for the same parameters.
        assertTrue(await(again.getPendingHomework()).isEmpty());
    }

    @Test
    public void remarksAreSentAndUnknownStudentsRefused() throws Exception {
        RemarksViewModel viewModel = new RemarksViewModel(app);
        // Remark types load as soon as the view model is built, and the server has two.
        assertEquals(2, await(viewModel.getRemarksTypes()).size());
        RemarksSendModel remark = new RemarksSendModel();
        remark.setStudentId(501);
        remark.setRemarksTypeId(1);
        remark.setRemarks("Neat work");
        viewModel.sendRemarks(remark);
        assertEquals("Remarks saved", await(ShadowToast::getTextOfLatestToast));

        // Clearing the last toast makes the next await wait for a new one instead of returning the
        // earlier text at once.
        ShadowToast.reset();
        remark.setStudentId(999);
        viewModel.sendRemarks(remark);
        // A refused student is reported by a toast that names its id.
        assertEquals("Unknown student 999", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void savedMarksShowInTheStudentsResults() throws Exception {
        TeacherMarksEntryViewModel viewModel = new TeacherMarksEntryViewModel(app);
        assertEquals(2, await(viewModel.getExamTypes()).size());
        // These arguments give three students; the first gets 88.5 before saving.
        List<StudentListForMarkEntryModel> students = await(viewModel.loadStudentMarkList(5, 1, 2, 3));
        assertEquals(3, students.size());
        students.get(0).setObtainedMark(88.5);
        // another subject is chosen, but its list has not arrived: the list shown is the one saved
        viewModel.loadStudentMarkList(5, 1, 2, 1);
        // Submitting waits on its own LiveData, apart from the load still in flight.
        PutTeacherMarksEntryReturn saved = await(viewModel.submitMarks(students));
        assertTrue(saved.isIsSuccess());

        TeacherResultSummaryParam param = new TeacherResultSummaryParam();
        param.setExamTypeId("2");
        List<SingleStudentResultModel> results = await(new StudentResultViewModel()
                .fetchStudentResults(param, students.get(0).getStudentId()));
        assertEquals(1, results.size());
        assertEquals("English", results.get(0).getSubjectName());
        // The mark comes back exact, checked with a delta of 0.
        assertEquals(88.5, results.get(0).getObtainedMark(), 0);
    }
}
