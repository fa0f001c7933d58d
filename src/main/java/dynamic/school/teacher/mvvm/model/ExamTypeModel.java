/*
 * Gson fills both fields from the exam types answer; they have no getters.
 */
package dynamic.school.teacher.mvvm.model;

public class ExamTypeModel {

    private int examTypeId;
    private String examTypeName;
}
