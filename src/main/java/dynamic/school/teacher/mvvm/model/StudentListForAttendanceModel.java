/*
 * A student row of the attendance list. AttendanceExample prints present after saving and fetching
 * again.
 */
package dynamic.school.teacher.mvvm.model;

public class StudentListForAttendanceModel {

    private int studentId;
    private String studentName;
    private boolean present;

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public boolean isPresent() {
        return present;
    }
}
