/*
 * One student's submission for a homework, identified by the same tranId and studentId pair that
 * PendingHomeworkSubmitParam sends.
 */
package dynamic.school.teacher.mvvm.model.response;

public class PendingHomeworkSubmissionResponse {

    private int tranId;
    private int studentId;
    private String studentName;
    private String submissionDate;

    public int getTranId() {
        return tranId;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }
}
