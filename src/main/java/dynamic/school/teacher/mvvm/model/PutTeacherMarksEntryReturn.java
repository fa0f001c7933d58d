/*
 * Answer to saving marks; responseMSG is filled by Gson but has no getter.
 */
package dynamic.school.teacher.mvvm.model;

public class PutTeacherMarksEntryReturn {

    private boolean isSuccess;
    private String responseMSG;

    public boolean isIsSuccess() {
        return isSuccess;
    }
}
