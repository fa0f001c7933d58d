/*
 * Filled by Gson from the class list. AttendanceExample passes classId and sectionId on to the
 * student fetch and prints the two names.
 */
package dynamic.school.teacher.mvvm.model;

public class ClassListModel {

    private int classId;
    private int sectionId;
    private String className;
    private String sectionName;

    public int getClassId() {
        return classId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getClassName() {
        return className;
    }

    public String getSectionName() {
        return sectionName;
    }
}
