/*
 * Drives mark entry: it loads exam types, loads the students for a chosen class, section, exam
 * type and subject, and saves their marks. Loading a student list stores that selection in fields
 * once the list arrives. Saving reads those fields rather than taking them from the caller, so a
 * successful list load has to come before submitMarks. Each kind of result has one LiveData that
 * every matching call returns, so later results replace earlier ones for all observers. One
 * network client, built in the constructor, serves all requests.
 */
package dynamic.school.teacher.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.ExamTypeModel;
import dynamic.school.teacher.mvvm.model.PutTeacherMarksEntryReturn;
import dynamic.school.teacher.mvvm.model.StudentListForMarkEntryModel;
import dynamic.school.teacher.network.MyNetworkClient;
import dynamic.school.utils.PrefManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Loads exam types and student mark lists, then saves marks for the selection of the last
 * list received.
 */
public class TeacherMarksEntryViewModel extends AndroidViewModel {

    private MutableLiveData<List<ExamTypeModel>> examTypesLiveData;
    private MutableLiveData<List<StudentListForMarkEntryModel>> studentMarkList;
    /**
     * Receives the body of each save response. An HTTP error status posts null, since Retrofit
     * gives no body for it, and a transport failure posts nothing.
     */
    private MutableLiveData<PutTeacherMarksEntryReturn> markEntryResult;
    private MyNetworkClient api;

    // Selection of the last student list received, reused when saving marks
    private int classId;
    /**
     * All four stay 0 until a student list arrives, and saveMarkEntry sends them as they are.
     */
    private int sectionId;
    private int examTypeId;
    private int subjectId;

    public TeacherMarksEntryViewModel(Application application) {
        super(application);
        examTypesLiveData = new MutableLiveData<>();
        studentMarkList = new MutableLiveData<>();
        markEntryResult = new MutableLiveData<>();

        api = ServiceFactory.createService(MyNetworkClient.class);
    }

    /**
     * Sends the selection stored when the last student list arrived, not one taken from the list
     * being saved.
     */
    private LiveData<PutTeacherMarksEntryReturn> saveMarkEntry(List<StudentListForMarkEntryModel> studentListForMarkEntryModelList) {

        // Read at save time from the shared preferences instance.
        int userId = PrefManager.getInstance().getInt("user_id");

        api.putSaveMarkEntry(
                "YOUR_API_KEY",
                userId,
                classId,
                sectionId,
                examTypeId,
                subjectId,
                studentListForMarkEntryModelList
        ).enqueue(new Callback<PutTeacherMarksEntryReturn>() {
            @Override
            public void onResponse(
                    @NonNull Call<PutTeacherMarksEntryReturn> call,
                    @NonNull Response<PutTeacherMarksEntryReturn> response
            ) {
                // Posted without checking isSuccessful, so observers see null for an error status.
                markEntryResult.postValue(response.body());
            }

            @Override
            public void onFailure(
                    @NonNull Call<PutTeacherMarksEntryReturn> call,
                    @NonNull Throwable t
            ) {
                Timber.e(t, "onFailure: %s", t.getLocalizedMessage());
            }
        });

        return this.markEntryResult;
    }

    private LiveData<List<ExamTypeModel>> fetchExamTypes() {
        api.getExamTypes("YOUR_API_KEY").enqueue(new Callback<List<ExamTypeModel>>() {
            @Override
            public void onResponse(
                    @NonNull Call<List<ExamTypeModel>> call,
                    @NonNull Response<List<ExamTypeModel>> response
            ) {
                if (response.isSuccessful()) {
                    // A successful response is posted even with a null body; failures leave the
                    // last list.
                    examTypesLiveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(
                    @NonNull Call<List<ExamTypeModel>> call,
                    @NonNull Throwable t
            ) {

            }
        });

        return examTypesLiveData;
    }


    private LiveData<List<StudentListForMarkEntryModel>> fetchStudentListForMarkEntry(
            String schoolCode,
            int classId,
            int sectionId,
            int examType,
            int subjectId
    ) {
        // The first argument is passed straight through as the first request argument;
        // loadStudentMarkList supplies the same key string that the other requests use.
        api.getStudentListForMarkEntry(
                schoolCode,
                classId,
                sectionId,
                examType,
                subjectId
        ).enqueue(new Callback<List<StudentListForMarkEntryModel>>() {
            @Override
            public void onResponse(
                    Call<List<StudentListForMarkEntryModel>> call,
                    Response<List<StudentListForMarkEntryModel>> response
            ) {
                if (response.isSuccessful()) {
                    // The selection is recorded only on a successful response, and before the list
                    // is posted, so an observer that reacts to the new list and saves at once
                    // sends this list's ids. If two loads overlap, the one answered last sets both
                    // the fields and the list.
                    TeacherMarksEntryViewModel.this.classId = classId;
                    TeacherMarksEntryViewModel.this.sectionId = sectionId;
                    TeacherMarksEntryViewModel.this.examTypeId = examType;
                    TeacherMarksEntryViewModel.this.subjectId = subjectId;
                    studentMarkList.postValue(response.body());
                }
            }

            @Override
            public void onFailure(
                    Call<List<StudentListForMarkEntryModel>> call,
                    Throwable t
            ) {
                Log.i("TeacherMarksEntryViewMo", "onFailure: " + t.getLocalizedMessage());
            }
        });

        // The same LiveData for every load, returned before the response arrives.
        return studentMarkList;
    }


    public LiveData<List<ExamTypeModel>> getExamTypes() {
        // Each call starts a new request that refreshes the shared exam-type LiveData.
        return fetchExamTypes();
    }


    /**
     * The selection is stored when its list arrives, so a submit made while the list is still
     * loading, or after its load failed, saves the list shown under its own selection.
     */
    public LiveData<List<StudentListForMarkEntryModel>> loadStudentMarkList(int classId, int sectionId, int examType, int subject) {
        return fetchStudentListForMarkEntry(
                "YOUR_API_KEY", classId, sectionId, examType, subject
        );
    }

    public LiveData<PutTeacherMarksEntryReturn> submitMarks(List<StudentListForMarkEntryModel> studentListForMarkEntryModels) {
        return saveMarkEntry(studentListForMarkEntryModels);
    }

}
