/*
 * Fetches the timetable for one class and section and delivers it through a single LiveData that
 * every call returns, so a later fetch replaces the schedule for all observers.
 */
package dynamic.school.teacher.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dynamic.school.network.ServiceFactory;
import dynamic.school.teacher.mvvm.model.ScheduleModel;
import dynamic.school.teacher.network.MyNetworkClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassScheduleViewModel extends ViewModel {

    private MutableLiveData<List<ScheduleModel>> schedule = new MutableLiveData<>();


    public MutableLiveData<List<ScheduleModel>> fetchClassSchedule(int classId, int sectionId) {

        // A successful response sets its body, null included. HTTP errors and transport failures
        // leave the last schedule unchanged.
        ServiceFactory.createService(MyNetworkClient.class).getClassSchedule(
                "YOUR_API_KEY",
                classId,
                sectionId
        ).enqueue(new Callback<List<ScheduleModel>>() {
            @Override
            public void onResponse(Call<List<ScheduleModel>> call, Response<List<ScheduleModel>> response) {
                if (response.isSuccessful()) {
                    schedule.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<ScheduleModel>> call, Throwable t) {

            }
        });

        // Returned at once, before the response arrives.
        return schedule;
    }

}
