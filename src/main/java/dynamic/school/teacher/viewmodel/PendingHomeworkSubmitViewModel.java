/*
 * Loads the per-student submission entries of one pending homework and sends back the entries that
 * carry a submission date. fetchSubmitHomeworkList fills the submissions LiveData. submitHomework
 * builds one request parameter for each dated entry and reports the outcome as a Boolean in
 * submitResult. The user id for the submit comes from the shared PrefManager instance, while the
 * ids for the fetch come from the caller's params.
 */
package dynamic.school.teacher.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.local.PendingHomeworkParams;
import dynamic.school.teacher.mvvm.model.params.PendingHomeworkSubmitParam;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkSubmissionResponse;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkSubmitResponse;
import dynamic.school.teacher.network.MyNetworkClient;
import dynamic.school.utils.PrefManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingHomeworkSubmitViewModel extends AndroidViewModel {

    private MutableLiveData<List<PendingHomeworkSubmissionResponse>> submissions;
    /**
     * True only when the server's response object reports success, and false for a missing body or
     * a transport failure. An HTTP error status posts nothing.
     */
    private MutableLiveData<Boolean> submitResult;

    public PendingHomeworkSubmitViewModel(@NonNull Application application) {
        super(application);
        this.submissions = new MutableLiveData<>();
        this.submitResult = new MutableLiveData<>();

    }

    public void fetchSubmitHomeworkList(PendingHomeworkParams params) {
        // Sends the user, employee and transaction ids from params with a fixed "json" argument. A
        // successful response is posted as is, null body included; failures post nothing.
        ServiceFactory.createService(MyNetworkClient.class)
                .getSubmitHomeworkList(
                        "YOUR_API_KEY",
                        params.getUserId(),
                        params.getEmployeeId(),
                        params.getTranId(),
                        "json"
                ).enqueue(new Callback<List<PendingHomeworkSubmissionResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<PendingHomeworkSubmissionResponse>> call, @NonNull Response<List<PendingHomeworkSubmissionResponse>> response) {
                        if (response.isSuccessful()) {
                            submissions.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<PendingHomeworkSubmissionResponse>> call, @NonNull Throwable t) {

                    }
                });
    }

    public MutableLiveData<Boolean> getSubmitResult() {
        return submitResult;
    }

    public MutableLiveData<List<PendingHomeworkSubmissionResponse>> getSubmissions() {
        return submissions;
    }

    public void submitHomework(List<PendingHomeworkSubmissionResponse> submissionList) {
        // A null list sends no request and leaves submitResult unchanged.
        if (submissionList == null) return;

        List<PendingHomeworkSubmitParam> paramsList = new ArrayList<>();

        // Only entries with a submission date are sent
        for (PendingHomeworkSubmissionResponse r : submissionList) {

            // An empty date string skips the entry, so with three entries of which one has an
            // empty date, two parameters are sent. If every entry is skipped, the request still
            // goes out with an empty list.
            if (r.getSubmissionDate().isEmpty()) {
                continue;
            }

            PendingHomeworkSubmitParam submitParam = new PendingHomeworkSubmitParam();
            submitParam.setTranid(r.getTranId());
            submitParam.setStudentId(r.getStudentId());
            // Remarks are always sent blank, and the submit date is copied from the entry's
            // submission date.
            submitParam.setRemarks("");
            submitParam.setSummitDate(r.getSubmissionDate());
            paramsList.add(submitParam);
        }

        PrefManager prefs = PrefManager.getInstance();

        ServiceFactory.createService(MyNetworkClient.class).submitPendingHomework(
                "YOUR_API_KEY",
                prefs.getInt("user_id"),
                "json",
                paramsList
        ).enqueue(new Callback<PendingHomeworkSubmitResponse>() {
            @Override
            public void onResponse(@NonNull Call<PendingHomeworkSubmitResponse> call, @NonNull Response<PendingHomeworkSubmitResponse> response) {
                if (response.isSuccessful()) {
                    PendingHomeworkSubmitResponse model = response.body();
                    if (model != null) {
                        submitResult.postValue(model.isIsSuccess());
                    } else {
                        submitResult.postValue(false);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PendingHomeworkSubmitResponse> call, @NonNull Throwable t) {
                submitResult.postValue(false);
            }
        });
    }
}
