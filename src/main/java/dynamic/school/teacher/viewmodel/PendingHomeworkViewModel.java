/*
 * Fetches the pending homework list for one teacher, class, section and subject, and publishes it
 * through a single LiveData that getPendingHomework exposes read-only. Each fetchPendingHomework
 * call replaces the value for all observers; a failed request is only logged.
 */
package dynamic.school.teacher.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.local.PendingHomeworkParams;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkResponse;
import dynamic.school.teacher.network.MyNetworkClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

public class PendingHomeworkViewModel extends ViewModel {

    private MutableLiveData<List<PendingHomeworkResponse>> pendingHomework;

    public PendingHomeworkViewModel() {
        this.pendingHomework = new MutableLiveData<>();
    }

    public void fetchPendingHomework(PendingHomeworkParams params) {
        // Ids come from params in the order user, employee, class, section, subject, followed by a
        // fixed "json" argument.
        ServiceFactory.createService(MyNetworkClient.class).getPendingHomeworkList(
                "YOUR_API_KEY",
                params.getUserId(),
                params.getEmployeeId(),
                params.getClassId(),
                params.getSectionId(),
                params.getSubjectId(), "json"
        ).enqueue(new Callback<List<PendingHomeworkResponse>>() {
            @Override
            public void onResponse(@NonNull Call<List<PendingHomeworkResponse>> call, @NonNull Response<List<PendingHomeworkResponse>> response) {
                if (response.isSuccessful()) {
                    // Posted before the null check, so a successful response with no body clears
                    // the list for observers.
                    pendingHomework.postValue(response.body());

                    if (response.body() != null) {
                        Timber.e("Data count of new data in the %s", response.body().size());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PendingHomeworkResponse>> call, @NonNull Throwable t) {
                Timber.d("Bad Response");
            }
        });
    }

    public LiveData<List<PendingHomeworkResponse>> getPendingHomework() {
        return this.pendingHomework;
    }
}
