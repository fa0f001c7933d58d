/*
 * One student's entry in the save attendance body; Gson writes both fields into the JSON array.
 */
package dynamic.school.teacher.mvvm.model;

public class StudentListSendParams {

    private int studentId;
    private boolean present;

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
