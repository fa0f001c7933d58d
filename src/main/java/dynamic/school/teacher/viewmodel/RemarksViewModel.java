/*
 * Loads the list of remark types and submits a remark for one student, using one network client
 * built when the ViewModel is created. Remark types arrive through a single LiveData that each
 * getRemarksTypes call refreshes with a new request. Sending reports the server's message, or a
 * failure notice, as a toast on the application context rather than through LiveData.
 */
package dynamic.school.teacher.viewmodel;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.RemarksResponseModel;
import dynamic.school.teacher.mvvm.model.RemarksSendModel;
import dynamic.school.teacher.mvvm.model.RemarksTypeModel;
import dynamic.school.teacher.network.MyNetworkClient;
import dynamic.school.utils.DateUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemarksViewModel extends AndroidViewModel {


    private MutableLiveData<List<RemarksTypeModel>> remarksTypes;
    private MyNetworkClient api;

    public RemarksViewModel(@NonNull Application application) {
        super(application);
        this.remarksTypes = new MutableLiveData<>();

        this.api = ServiceFactory.createService(MyNetworkClient.class);
    }

    /**
     * Every call enqueues a new request and returns the same LiveData. A successful response is
     * posted even with a null body.
     */
    private MutableLiveData<List<RemarksTypeModel>> fetchRemarksTypes() {

        api.getRemarksTypes("YOUR_API_KEY").enqueue(new Callback<List<RemarksTypeModel>>() {
            @Override
            public void onResponse(Call<List<RemarksTypeModel>> call, Response<List<RemarksTypeModel>> response) {
                if (response.isSuccessful()) {
                    remarksTypes.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<RemarksTypeModel>> call, Throwable t) {
                Log.i("RemarksDialogViewModel", "onResponse: AN ERROR HAS OCCURED => " + t.getMessage());
            }
        });

        return remarksTypes;
    }

    public LiveData<List<RemarksTypeModel>> getRemarksTypes() {
        return fetchRemarksTypes();
    }

    public boolean sendRemarks(RemarksSendModel remarksSendModel) {

        // Sends the current date from DateUtils, the student id taken from the model, and the
        // model itself as the request body.
        api.sendRemarks(
                "YOUR_API_KEY",
                new DateUtils().getCurrentDate(),
                remarksSendModel.getStudentId(),
                remarksSendModel
        ).enqueue(new Callback<RemarksResponseModel>() {
            @Override
            public void onResponse(
                    Call<RemarksResponseModel> call,
                    Response<RemarksResponseModel> response
            ) {
                if (response.isSuccessful() && response.body() != null) {
                    Toast.makeText(getApplication(), response.body().getResponseMSG(), Toast.LENGTH_SHORT).show();
                }
                // Runs for error statuses too, where Retrofit gives a null body, so "null" is
                // logged.
                Log.i("RemarksDialogViewModel", "onResponse: " + response.body());
            }

            @Override
            public void onFailure(
                    Call<RemarksResponseModel> call,
                    Throwable t
            ) {
                Toast.makeText(getApplication(), "Could not submit remarks." , Toast.LENGTH_SHORT).show();
            }
        });
        // Returns false at once on every call, before the request completes; the outcome reaches
        // the user only through the toast.
        return false;
    }


}
