/*
 * The sendRemarks body, written by Gson from its three fields. studentId also travels in that
 * call's query, so passing getStudentId there sends the same id twice.
 */
package dynamic.school.teacher.mvvm.model;

public class RemarksSendModel {

    private int studentId;
    private int remarksTypeId;
    private String remarks;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setRemarksTypeId(int remarksTypeId) {
        this.remarksTypeId = remarksTypeId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
