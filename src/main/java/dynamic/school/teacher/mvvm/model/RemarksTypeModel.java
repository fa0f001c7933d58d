/*
 * Gson fills both fields from the remarks types answer; they have no getters.
 */
package dynamic.school.teacher.mvvm.model;

public class RemarksTypeModel {

    private int remarksTypeId;
    private String remarksTypeName;
}
