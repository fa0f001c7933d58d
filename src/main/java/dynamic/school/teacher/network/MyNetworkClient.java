/*
 * A Retrofit interface that ServiceFactory.createService turns into a client. Each method returns
 * a Call that does nothing until it is executed or enqueued, and ServiceFactory makes enqueued
 * callbacks run on the main thread. All paths are relative, so they resolve under the configured
 * base URL. Reads are GET calls with every argument in the query string. Writes are POST calls
 * that keep their ids in the query and carry a Gson-serialized list or object as the JSON body.
 */
package dynamic.school.teacher.network;

import dynamic.school.teacher.mvvm.model.ClassListModel;
import dynamic.school.teacher.mvvm.model.ExamTypeModel;
import dynamic.school.teacher.mvvm.model.PutTeacherMarksEntryReturn;
import dynamic.school.teacher.mvvm.model.RemarksResponseModel;
import dynamic.school.teacher.mvvm.model.RemarksSendModel;
import dynamic.school.teacher.mvvm.model.RemarksTypeModel;
import dynamic.school.teacher.mvvm.model.ScheduleModel;
import dynamic.school.teacher.mvvm.model.SingleStudentResultModel;
import dynamic.school.teacher.mvvm.model.StudentListForAttendanceModel;
import dynamic.school.teacher.mvvm.model.StudentListForMarkEntryModel;
import dynamic.school.teacher.mvvm.model.StudentListReturnParams;
import dynamic.school.teacher.mvvm.model.StudentListSendParams;
import dynamic.school.teacher.mvvm.model.params.PendingHomeworkSubmitParam;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkResponse;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkSubmissionResponse;
import dynamic.school.teacher.mvvm.model.response.PendingHomeworkSubmitResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The teacher's calls to the school server. The first argument of each is the API key.
 */
public interface MyNetworkClient {

    @GET("api/teacher/classes")
    Call<List<ClassListModel>> getClassList(
            @Query("apiKey") String apiKey,
            @Query("employeeId") int employeeId,
            @Query("flag") int flag);

    /**
     * date is sent as plain text; DateUtils.getCurrentDate gives the yyyy-MM-dd form the server
     * takes.
     */
    @GET("api/attendance/students")
    Call<List<StudentListForAttendanceModel>> getStudentListForAttendance(
            @Query("apiKey") String apiKey,
            @Query("classId") int classId,
            @Query("sectionId") int sectionId,
            @Query("date") String date);

    /**
     * Unlike the other calls, the ids here are Strings, which matches the String.valueOf ids
     * AttendanceExample passes to saveAttendance. The student list goes out as a JSON array in the
     * body.
     */
    @POST("api/attendance/save")
    Call<StudentListReturnParams> getSaveStudentAttendance(
            @Query("apiKey") String apiKey,
            @Query("classId") String classId,
            @Query("sectionId") String sectionId,
            @Query("date") String date,
            @Query("userId") String userId,
            @Body List<StudentListSendParams> students);

    @GET("api/exam/types")
    Call<List<ExamTypeModel>> getExamTypes(@Query("apiKey") String apiKey);

    @GET("api/class/schedule")
    Call<List<ScheduleModel>> getClassSchedule(
            @Query("apiKey") String apiKey,
            @Query("classId") int classId,
            @Query("sectionId") int sectionId);

    /**
     * format is passed through unchanged; tranId picks the homework whose submissions come back.
     */
    @GET("api/homework/submissions")
    Call<List<PendingHomeworkSubmissionResponse>> getSubmitHomeworkList(
            @Query("apiKey") String apiKey,
            @Query("userId") int userId,
            @Query("employeeId") int employeeId,
            @Query("tranId") int tranId,
            @Query("format") String format);

    /**
     * The body is a JSON array of PendingHomeworkSubmitParam, one per student, and success comes
     * back in isSuccess.
     */
    @POST("api/homework/submit")
    Call<PendingHomeworkSubmitResponse> submitPendingHomework(
            @Query("apiKey") String apiKey,
            @Query("userId") int userId,
            @Query("format") String format,
            @Body List<PendingHomeworkSubmitParam> submissions);

    @GET("api/homework/pending")
    Call<List<PendingHomeworkResponse>> getPendingHomeworkList(
            @Query("apiKey") String apiKey,
            @Query("userId") int userId,
            @Query("employeeId") int employeeId,
            @Query("classId") int classId,
            @Query("sectionId") int sectionId,
            @Query("subjectId") int subjectId,
            @Query("format") String format);

    @GET("api/remarks/types")
    Call<List<RemarksTypeModel>> getRemarksTypes(@Query("apiKey") String apiKey);

    /**
     * studentId is sent both in the query and inside the RemarksSendModel body; nothing here
     * requires the two to agree.
     */
    @POST("api/remarks/send")
    Call<RemarksResponseModel> sendRemarks(
            @Query("apiKey") String apiKey,
            @Query("date") String date,
            @Query("studentId") int studentId,
            @Body RemarksSendModel remarks);

    /**
     * examTypeId is an int here, the type ExamTypeModel stores it in.
     */
    @GET("api/marks/student")
    Call<List<SingleStudentResultModel>> getStudentMark(
            @Query("apiKey") String apiKey,
            @Query("studentId") int studentId,
            @Query("examTypeId") int examTypeId);

    /**
     * Takes the same filters as getStudentListForMarkEntry plus userId. The body is a list of the
     * model that call returns, with the marks set.
     */
    @POST("api/marks/save")
    Call<PutTeacherMarksEntryReturn> putSaveMarkEntry(
            @Query("apiKey") String apiKey,
            @Query("userId") int userId,
            @Query("classId") int classId,
            @Query("sectionId") int sectionId,
            @Query("examTypeId") int examTypeId,
            @Query("subjectId") int subjectId,
            @Body List<StudentListForMarkEntryModel> marks);

    @GET("api/marks/students")
    Call<List<StudentListForMarkEntryModel>> getStudentListForMarkEntry(
            @Query("apiKey") String apiKey,
            @Query("classId") int classId,
            @Query("sectionId") int sectionId,
            @Query("examTypeId") int examTypeId,
            @Query("subjectId") int subjectId);
}
