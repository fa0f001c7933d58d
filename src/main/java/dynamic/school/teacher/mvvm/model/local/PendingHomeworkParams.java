/*
 * A plain holder with no rules; every field is 0 until it is set. The first five ids match
 * getPendingHomeworkList's filters. tranId matches the one getSubmitHomeworkList takes, and
 * PendingHomeworkResponse.getTranId returns the same kind of id for each listed homework.
 */
package dynamic.school.teacher.mvvm.model.local;

/**
 * The selection a pending homework screen loads with.
 */
public class PendingHomeworkParams {

    private int userId;
    private int employeeId;
    private int classId;
    private int sectionId;
    private int subjectId;
    private int tranId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTranId() {
        return tranId;
    }

    public void setTranId(int tranId) {
        this.tranId = tranId;
    }
}
