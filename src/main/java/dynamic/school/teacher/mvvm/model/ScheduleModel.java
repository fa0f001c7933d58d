/*
 * A class schedule row filled by Gson; only subjectName has a getter.
 */
package dynamic.school.teacher.mvvm.model;

public class ScheduleModel {

    private String dayName;
    private String subjectName;
    private String startTime;
    private String endTime;

    public String getSubjectName() {
        return subjectName;
    }
}
