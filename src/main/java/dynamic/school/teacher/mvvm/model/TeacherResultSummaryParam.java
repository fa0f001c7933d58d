/*
 * Carries one exam type id, kept as a String, not a number.
 */
package dynamic.school.teacher.mvvm.model;

public class TeacherResultSummaryParam {

    private String examTypeId;

    public String getExamTypeId() {
        return examTypeId;
    }

    public void setExamTypeId(String examTypeId) {
        this.examTypeId = examTypeId;
    }
}
