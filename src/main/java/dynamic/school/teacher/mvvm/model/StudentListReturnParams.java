/*
 * Answer to the save attendance call, holding the server's message.
 */
package dynamic.school.teacher.mvvm.model;

public class StudentListReturnParams {

    private String responseMSG;

    public String getResponseMSG() {
        return responseMSG;
    }
}
