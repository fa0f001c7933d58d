package dynamic.school.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the school's REST server: answers the teacher app's calls on 127.0.0.1 from the
 * records in seed.json and from what earlier calls saved, all kept in memory.
 */
public class SchoolServer {

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final HttpServer http;
    /** class|section|date|student to present */
    private final Map<String, Boolean> attendance = new HashMap<>();
    /** tran|student to the remarks given when the submission was checked */
    private final Map<String, String> checked = new HashMap<>();
    /** exam type|subject|student to obtained mark */
    private final Map<String, Double> marks = new HashMap<>();
    private final JsonArray remarks = new JsonArray();

    public SchoolServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonElement body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonElement reply = answer(exchange.getRequestURI().getPath(), query, body);
        byte[] bytes = (reply == null ? "{\"responseMSG\":\"Not found\"}" : gson.toJson(reply))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, Map<String, String> q, JsonElement body) {
        switch (path) {
            case "/api/teacher/classes":
                return select("classes", "employeeId", q.get("employeeId"));
            case "/api/attendance/students":
                return studentsOf(q.get("classId"), q.get("sectionId"), (student, id) -> student.addProperty("present",
                        attendance.getOrDefault(q.get("classId") + "|" + q.get("sectionId") + "|" + q.get("date") + "|" + id, false)));
            case "/api/attendance/save":
                return saveAttendance(q, body.getAsJsonArray());
            case "/api/exam/types":
                return seed.get("examTypes");
            case "/api/remarks/types":
                return seed.get("remarksTypes");
            case "/api/class/schedule":
                return select(select("timetable", "classId", q.get("classId")), "sectionId", q.get("sectionId"));
            case "/api/homework/pending":
                return pendingHomework(q);
            case "/api/homework/submissions":
                return submissions(q.get("tranId"));
            case "/api/homework/submit":
                return checkSubmissions(body.getAsJsonArray());
            case "/api/remarks/send":
                return sendRemarks(q, body.getAsJsonObject());
            case "/api/marks/students":
                return studentsOf(q.get("classId"), q.get("sectionId"), (student, id) -> student.addProperty("obtainedMark",
                        marks.getOrDefault(q.get("examTypeId") + "|" + q.get("subjectId") + "|" + id, 0.0)));
            case "/api/marks/save":
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject entry = e.getAsJsonObject();
                    marks.put(q.get("examTypeId") + "|" + q.get("subjectId") + "|" + entry.get("studentId").getAsString(),
                            entry.get("obtainedMark").getAsDouble());
                }
                return result(true, "Saved " + body.getAsJsonArray().size() + " marks");
            case "/api/marks/student":
                return studentMarks(q.get("studentId"), q.get("examTypeId"));
            default:
                return null;
        }
    }

    private JsonElement saveAttendance(Map<String, String> q, JsonArray students) {
        String date = q.get("date");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            return result(false, "Attendance date " + date + " is not a date (yyyy-MM-dd)");
        }
        for (JsonElement e : students) {
            JsonObject student = e.getAsJsonObject();
            attendance.put(q.get("classId") + "|" + q.get("sectionId") + "|" + date + "|" + student.get("studentId").getAsString(),
                    student.get("present").getAsBoolean());
        }
        return result(true, "Attendance saved for " + students.size() + " students on " + date);
    }

    private JsonElement pendingHomework(Map<String, String> q) {
        JsonArray pending = new JsonArray();
        for (JsonElement e : select(select(select("homework", "classId", q.get("classId")),
                "sectionId", q.get("sectionId")), "subjectId", q.get("subjectId"))) {
            String tranId = e.getAsJsonObject().get("tranId").getAsString();
            for (JsonElement s : select("submissions", "tranId", tranId)) {
                if (!checked.containsKey(tranId + "|" + s.getAsJsonObject().get("studentId").getAsString())) {
                    pending.add(e);
                    break;
                }
            }
        }
        return pending;
    }

    private JsonElement submissions(String tranId) {
        JsonArray homework = select("homework", "tranId", tranId);
        if (homework.size() == 0) {
            return homework;
        }
        JsonObject work = homework.get(0).getAsJsonObject();
        JsonArray submitted = select("submissions", "tranId", tranId);
        return studentsOf(work.get("classId").getAsString(), work.get("sectionId").getAsString(), (student, id) -> {
            JsonArray own = select(submitted, "studentId", id);
            student.addProperty("tranId", Integer.parseInt(tranId));
            student.addProperty("submissionDate",
                    own.size() == 0 ? "" : own.get(0).getAsJsonObject().get("submissionDate").getAsString());
        });
    }

    /** Refused whole when an entry names no submission that was made. */
    private JsonElement checkSubmissions(JsonArray params) {
        for (JsonElement e : params) {
            JsonObject param = e.getAsJsonObject();
            if (select(select("submissions", "tranId", param.get("tranid").getAsString()),
                    "studentId", param.get("studentId").getAsString()).size() == 0) {
                return result(false, "Student " + param.get("studentId") + " has not submitted homework " + param.get("tranid"));
            }
        }
        for (JsonElement e : params) {
            JsonObject param = e.getAsJsonObject();
            checked.put(param.get("tranid").getAsString() + "|" + param.get("studentId").getAsString(),
                    param.get("remarks").getAsString());
        }
        return result(true, "Checked " + params.size() + " submissions");
    }

    private JsonElement sendRemarks(Map<String, String> q, JsonObject remark) {
        if (select("students", "studentId", q.get("studentId")).size() == 0) {
            return result(false, "Unknown student " + q.get("studentId"));
        }
        String type = remark.has("remarksTypeId") ? remark.get("remarksTypeId").getAsString() : "";
        if (select("remarksTypes", "remarksTypeId", type).size() == 0) {
            return result(false, "Unknown remarks type " + type);
        }
        JsonObject stored = remark.deepCopy();
        stored.addProperty("date", q.get("date"));
        remarks.add(stored);
        return result(true, "Remarks saved");
    }

    private JsonElement studentMarks(String studentId, String examTypeId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            JsonObject subject = e.getAsJsonObject();
            Double mark = marks.get(examTypeId + "|" + subject.get("subjectId").getAsString() + "|" + studentId);
            if (mark != null) {
                JsonObject row = new JsonObject();
                row.add("subjectName", subject.get("subjectName"));
                row.addProperty("obtainedMark", mark);
                rows.add(row);
            }
        }
        return rows;
    }

    private interface Fill {
        void into(JsonObject student, String studentId);
    }

    /** The students of a class and section, each with its id, name and what fill adds. */
    private JsonArray studentsOf(String classId, String sectionId, Fill fill) {
        JsonArray list = new JsonArray();
        for (JsonElement e : select(select("students", "classId", classId), "sectionId", sectionId)) {
            JsonObject student = new JsonObject();
            student.add("studentId", e.getAsJsonObject().get("studentId"));
            student.add("studentName", e.getAsJsonObject().get("studentName"));
            fill.into(student, student.get("studentId").getAsString());
            list.add(student);
        }
        return list;
    }

    private JsonArray select(String records, String field, String value) {
        return select(seed.getAsJsonArray(records), field, value);
    }

    private static JsonArray select(JsonArray records, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : records) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("isSuccess", success);
        result.addProperty("responseMSG", message);
        return result;
    }
}
