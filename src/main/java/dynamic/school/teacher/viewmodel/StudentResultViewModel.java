/*
 * Fetches one student's marks for an exam type and delivers them through a single LiveData that
 * every call returns and refreshes.
 */
package dynamic.school.teacher.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.SingleStudentResultModel;
import dynamic.school.teacher.mvvm.model.TeacherResultSummaryParam;
import dynamic.school.teacher.network.MyNetworkClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentResultViewModel extends ViewModel {

    private MutableLiveData<List<SingleStudentResultModel>> studentResults = new MutableLiveData<>();

    public StudentResultViewModel() {
        super();
    }

    public MutableLiveData<List<SingleStudentResultModel>> fetchStudentResults(TeacherResultSummaryParam param, int studentId) {
        // Only the exam type id from param is used. It is parsed with Integer.parseInt before the
        // request is built, so a null or non-numeric value such as "2a" throws
        // NumberFormatException and no request is sent.
        ServiceFactory.createService(MyNetworkClient.class).getStudentMark(
                "YOUR_API_KEY",
                studentId,
                Integer.parseInt(param.getExamTypeId())
        ).enqueue(new Callback<List<SingleStudentResultModel>>() {
            @Override
            public void onResponse(Call<List<SingleStudentResultModel>> call, Response<List<SingleStudentResultModel>> response) {
                if (response.isSuccessful()) {
                    // A successful response sets its body, null included; failures leave the last
                    // results.
                    studentResults.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<SingleStudentResultModel>> call, Throwable t) {

            }
        });

        return this.studentResults;
    }

}
