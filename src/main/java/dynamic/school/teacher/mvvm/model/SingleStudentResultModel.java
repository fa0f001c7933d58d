/*
 * One subject's obtained mark for a student, filled by Gson from getStudentMark.
 */
package dynamic.school.teacher.mvvm.model;

public class SingleStudentResultModel {

    private String subjectName;
    private double obtainedMark;

    public String getSubjectName() {
        return subjectName;
    }

    public double getObtainedMark() {
        return obtainedMark;
    }
}
