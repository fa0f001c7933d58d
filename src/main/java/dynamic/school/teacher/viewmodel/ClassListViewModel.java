/*
 * Holds the teacher's class list and the exam types fetched from the server in LiveData that
 * screens observe, plus an error message fed by transport failures of either request. Callers
 * start loads with fetchClassList and fetchExamTypes, then read the results through the getters or
 * by observing. The index lookups read the class list as it was last received.
 */
package dynamic.school.teacher.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.ClassListModel;
import dynamic.school.teacher.mvvm.model.ExamTypeModel;
import dynamic.school.teacher.network.MyNetworkClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassListViewModel extends ViewModel {

    // Models
    private MutableLiveData<List<ClassListModel>> classList;
    private MutableLiveData<List<ExamTypeModel>> examTypes;

    /**
     * Shared by both requests; it receives the failure's localized message, which can be null.
     * HTTP error statuses do not reach it.
     */
    private MutableLiveData<String> errorMessage;

    public ClassListViewModel() {
        this.classList = new MutableLiveData<>();
        this.examTypes = new MutableLiveData<>();
        this.errorMessage = new MutableLiveData<>();
    }

    public void fetchClassList(int employeeId,int flag){
        // Builds a new client for each call. A successful response is posted even if its body is
        // null, which clears the list for observers.
        ServiceFactory.createService(MyNetworkClient.class).getClassList("YOUR_API_KEY",employeeId, flag).
                enqueue(new Callback<List<ClassListModel>>() {
                    @Override
                    public void onResponse(Call<List<ClassListModel>> call, Response<List<ClassListModel>> response) {
                        if(response.isSuccessful()){
                            classList.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ClassListModel>> call, Throwable t) {
                        errorMessage.postValue(t.getLocalizedMessage());
                    }
                });
    }

    public void fetchExamTypes() {
        ServiceFactory.createService(MyNetworkClient.class).getExamTypes("YOUR_API_KEY").enqueue(new Callback<List<ExamTypeModel>>() {
            @Override
            public void onResponse(Call<List<ExamTypeModel>> call, Response<List<ExamTypeModel>> response) {
                if (response.isSuccessful()) {
                    // Set directly with setValue, which LiveData accepts only on the main thread.
                    // A successful response with no body sets null.
                    examTypes.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<ExamTypeModel>> call, Throwable t) {
                errorMessage.postValue(t.getLocalizedMessage());
            }
        });
    }

    public int getClassIdAt(int index) {
        // Returns -1 while no list has arrived. An index outside the list throws
        // IndexOutOfBoundsException from List.get; with 3 classes, for example, index 3 throws.
        if (this.classList.getValue() == null) return -1;
        return this.classList.getValue().get(index).getClassId();
    }

    public int getSectionIdAt(int index) {
        // Same rules as getClassIdAt, reading the section id of the same entry.
        if (this.classList.getValue() == null) return -1;
        return this.classList.getValue().get(index).getSectionId();
    }

    public MutableLiveData<List<ClassListModel>> getClassListLiveData() {
        return classList;
    }

    public List<ClassListModel> getClassList() {
        return this.classList.getValue();
    }

    public List<ExamTypeModel> getExamTypes() {
        return examTypes.getValue();
    }

    public MutableLiveData<List<ExamTypeModel>> getExamTypesLiveData() {
        return examTypes;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }
}
