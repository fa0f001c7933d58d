/*
 * Answer to submitPendingHomework; only the success flag can be read.
 */
package dynamic.school.teacher.mvvm.model.response;

public class PendingHomeworkSubmitResponse {

    private boolean isSuccess;

    public boolean isIsSuccess() {
        return isSuccess;
    }
}
