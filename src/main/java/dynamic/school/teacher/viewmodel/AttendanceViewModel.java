/*
 * Loads the teacher's classes and the student roster for one attendance day from the server, and
 * sends marked attendance back, exposing the results as LiveData. The class list goes through one
 * shared LiveData, so every loadClassList call feeds the same observers, while each fetchStudents
 * call returns its own new LiveData. A date set with setDate is read by both fetchStudents and
 * saveAttendance; without one, they use the DateUtils current date. The network client is built by
 * loadClassList, anew on each call, or by fetchStudents when it is still missing, and
 * saveAttendance reuses it.
 */
package dynamic.school.teacher.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.ClassListModel;
import dynamic.school.teacher.mvvm.model.StudentListForAttendanceModel;
import dynamic.school.teacher.mvvm.model.StudentListReturnParams;
import dynamic.school.teacher.mvvm.model.StudentListSendParams;
import dynamic.school.teacher.network.MyNetworkClient;
import dynamic.school.utils.DateUtils;
import dynamic.school.utils.PrefManager;
import dynamic.school.utils.SnackbarUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class AttendanceViewModel extends AndroidViewModel {

    private PrefManager sessionPrefs;
    private DateUtils dateUtils;
    /**
     * Shared by every class-list load, so a later response replaces the earlier list for all
     * observers. Failed or empty responses leave the last list in place.
     */
    private MutableLiveData<List<ClassListModel>> classList = new MutableLiveData<>();
    /**
     * Built on first use; stays null until a class list or a student list is requested.
     */
    private MyNetworkClient api;
    /**
     * Stays null until setDate is called. fetchStudents and saveAttendance then fall back to
     * today.
     */
    private String attendanceDate;

    public AttendanceViewModel(@NonNull Application application) {
        super(application);
        // The preferences built here supply the employee id for class-list loads and the user id
        // sent when saving attendance.
        sessionPrefs = new PrefManager(getApplication().getApplicationContext());
    }


    /*
    Load the class list of the current employee from the server.
     */
    private LiveData<List<ClassListModel>> fetchClassListFromServer(int flag) {

        // Read from the preferences on every call, so a change of stored employee id takes effect
        // on the next load.
        int employeeId = sessionPrefs.getInt("employee_id");

        // A fresh client is created on each class-list load, replacing the one that fetchStudents
        // and saveAttendance would otherwise reuse.
        api = ServiceFactory.createService(MyNetworkClient.class);
        api.getClassList(
                "YOUR_API_KEY",
                employeeId,
                flag
        ).enqueue(new Callback<List<ClassListModel>>() {
            @Override
            public void onResponse(
                    @NonNull Call<List<ClassListModel>> call,
                    @NonNull Response<List<ClassListModel>> response
            ) {
                // A non-2xx status or an empty body posts nothing, so observers keep any earlier
                // list; a transport failure is ignored in onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    Timber.d("Received response %s total. For flag %s.", response.body().size(), flag);

                    // postValue lets the value be set from whatever thread runs the callback, and
                    // LiveData hands it to observers on the main thread.
                    classList.postValue(response.body());
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<List<ClassListModel>> call,
                    @NonNull Throwable t
            ) {

            }
        });

        // Returned before the request finishes; the list arrives later through this LiveData.
        return classList;
    }


    public MutableLiveData<List<StudentListForAttendanceModel>> fetchStudents(int classId, int sectionId) {

        // A new LiveData on each call, so observers of an earlier call's result never see this
        // call's students.
        MutableLiveData<List<StudentListForAttendanceModel>> studentsData = new MutableLiveData<>();

        Timber.d("we are fetching from : fetchStudents");

        Timber.d("day is :: %s", attendanceDate);

        dateUtils = new DateUtils();
        if (api == null) {
            api = ServiceFactory.createService(MyNetworkClient.class);
        }
        // Falls back to the current date when no date was set
        String attendanceDay = attendanceDate == null ? dateUtils.getCurrentDate() : attendanceDate;

        api.getStudentListForAttendance(
                "YOUR_API_KEY",
                classId,
                sectionId,
                attendanceDay
        ).enqueue(new Callback<List<StudentListForAttendanceModel>>() {
            @Override
            public void onResponse(
                    @NonNull Call<List<StudentListForAttendanceModel>> call,
                    @NonNull Response<List<StudentListForAttendanceModel>> response
            ) {
                if (response.isSuccessful() && response.body() != null) {
                    studentsData.postValue(response.body());
                    Timber.e("received student attendance list for day %s total %s", attendanceDate, response.body().size());
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<List<StudentListForAttendanceModel>> call,
                    @NonNull Throwable t
            ) {
                Timber.e("onFailure: %s", t.getMessage());
            }

        });

        // Empty until the enqueued request succeeds; after a failure or an error status it never
        // receives a value.
        return studentsData;
    }


    /**
     *
     * @param type
     *        flag sent to the server with the class list request
     * @return
     *          returns live data containing the list of classes for attendance
     */
    public LiveData<List<ClassListModel>> loadClassList(int type) {
        if (this.classList == null)
            this.classList = new MutableLiveData<>();

        return fetchClassListFromServer(type);
    }


    /**
     * Only records the day for later fetchStudents and saveAttendance calls; the LiveData it
     * returns is new, and this method posts nothing to it.
     */
    @Deprecated
    public MutableLiveData<List<StudentListForAttendanceModel>> fetchStudentsForDate(String day) {
        MutableLiveData<List<StudentListForAttendanceModel>> studentsData = new MutableLiveData<>();
        Timber.d("we are fetching from : fetchStudents");
        setDate(day);
        return studentsData;
    }

    /**
     * Requires api to exist from an earlier loadClassList or fetchStudents call. Without setDate
     * it saves for today, as fetchStudents reads.
     */
    public void saveAttendance(
            String classId,
            String sectionId,
            List<StudentListSendParams> studentListSendParams,
            CoordinatorLayout layout) {

        Timber.d("doing attendance for :: %s", attendanceDate);

        // Class and section ids go as strings here, unlike the ints in fetchStudents, and the user
        // id from the preferences is turned into text with String.valueOf.
        api.getSaveStudentAttendance(
                "YOUR_API_KEY",
                classId,
                sectionId,
                attendanceDate == null ? new DateUtils().getCurrentDate() : attendanceDate,
                String.valueOf(sessionPrefs.getInt("user_id")),
                studentListSendParams
        ).enqueue(new Callback<StudentListReturnParams>() {
            @Override
            public void onResponse(
                    @NonNull Call<StudentListReturnParams> call,
                    @NonNull Response<StudentListReturnParams> response
            ) {
                // Only a successful response with a body shows the server's message in a snackbar
                // on the given layout; a transport failure is only logged.
                if (response.isSuccessful() && response.body() !=null) {
                    SnackbarUtils.showMessage(layout, String.valueOf(response.body().getResponseMSG()));
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<StudentListReturnParams> call,
                    @NonNull Throwable t
            ) {
                Timber.w("onFailure: %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Applies to later fetchStudents and saveAttendance calls. Passing null makes both use
     * today's date again.
     */
    public void setDate(String day) {
        this.attendanceDate = day;
        Timber.d("Date has been set :: %s", day);
    }
}
