/*
 * Returned by getStudentListForMarkEntry and sent back in the putSaveMarkEntry body, after
 * setObtainedMark fills in the mark.
 */
package dynamic.school.teacher.mvvm.model;

public class StudentListForMarkEntryModel {

    private int studentId;
    private String studentName;
    private double obtainedMark;

    public int getStudentId() {
        return studentId;
    }

    public void setObtainedMark(double obtainedMark) {
        this.obtainedMark = obtainedMark;
    }
}
