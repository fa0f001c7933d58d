/*
 * A pending homework item; its tranId selects that homework in getSubmitHomeworkList.
 */
package dynamic.school.teacher.mvvm.model.response;

public class PendingHomeworkResponse {

    private int tranId;
    private String title;
    private String deadline;

    public int getTranId() {
        return tranId;
    }
}
