/*
 * Stand-in for the school portal's server, which can't be had here. It answers every call that
 * the app makes (see shared server-api notes: paths after the base URL, form-encoded POSTs, JSON
 * answers) from the data in school-data.tsv beside this file, filtered by the request's
 * parameters; logins, password changes, leaves, acknowledgements, device tokens and payments
 * change that data for later calls. It also serves the files that the data names (photos, album
 * images, report cards, circulars, assignments, receipts) as small generated placeholders.
 *
 * Standalone: java stubs/server/schoolserver/SchoolServer.java [port]   (from the repository root)
 * Tests start it in-process on a free loopback port.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SchoolServer {

    public static final String DEFAULT_DATA = "stubs/server/schoolserver/school-data.tsv";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.US);
    private static final Pattern TOKEN = Pattern.compile("@(d[+-]?\\d+|m\\d\\d|p\\d\\d)");
    private static final String MERCHANT_ID = "SCHOOL00000000000001";
    private static final String MERCHANT_KEY = "stand-in-merchant-key";

    private final Path mDataFile;
    private final Map<String, List<Map<String, String>>> mTables = new LinkedHashMap<>();
    private final List<Map<String, String>> mRequests = new ArrayList<>();
    private HttpServer mServer;

    public SchoolServer(Path dataFile) throws IOException {
        mDataFile = dataFile;
        reload();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(Paths.get(DEFAULT_DATA));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server stand-in at " + server.baseUrl());
    }

    /**
     * Reads the data file again, dropping every change made since.
     */
    public synchronized void reload() throws IOException {
        mTables.clear();
        mRequests.clear();
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(mDataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                row.put(cells[i].substring(0, eq), resolveDates(cells[i].substring(eq + 1), today));
            }
            rows(cells[0]).add(row);
        }
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * The stored rows of one table, live: changing them changes what later calls answer.
     */
    public synchronized List<Map<String, String>> rows(String table) {
        return mTables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /**
     * The parameters of each call made so far to a path (after the base URL), oldest first.
     */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> calls = new ArrayList<>();
        for (Map<String, String> request : mRequests) {
            if (request.get("_path").equals(path)) {
                Map<String, String> params = new LinkedHashMap<>(request);
                params.remove("_path");
                calls.add(params);
            }
        }
        return calls;
    }

    private static String resolveDates(String value, LocalDate today) {
        Matcher matcher = TOKEN.matcher(value);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String token = matcher.group(1);
            int number = Integer.parseInt(token.substring(1).replace("+", ""));
            LocalDate date = token.startsWith("d") ? today.plusDays(number)
                    : token.startsWith("m") ? today.withDayOfMonth(number)
                    : today.minusMonths(1).withDayOfMonth(number);
            matcher.appendReplacement(out, date.format(DATE));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (exchange.getRequestMethod().equals("GET") && !path.isEmpty()) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            synchronized (this) {
                Map<String, String> logged = new LinkedHashMap<>(params);
                logged.put("_path", path);
                mRequests.add(logged);
                answer = answer(path, params, base);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String body = answer instanceof String ? (String) answer : Json.write(answer);
                send(exchange, 200, answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                        body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- calls ----

    private Object answer(String path, Map<String, String> p, String base) {
        switch (path) {
            case "": return acknowledge(p);
            case "parentapi/parentlogin": return login(p);
            case "parentapi/getcurrentappversion": return appVersion();
            case "parentapi/getcurrentyearandcount": return currentYear(p);
            case "parentapi/getchildren": return children(p, base);
            case "parentapi/myprofile": return profile(p, base);
            case "parentapi/changepassword": return changePassword(p);
            case "parentapi/attendancelistnew": return attendance(p);
            case "parentapi/notificationlist": return notifications(p);
            case "parentapi/leaveslist": return leaves(p);
            case "parentapi/applyleave": return applyLeave(p);
            case "parentapi/eventslist": return events(p);
            case "parentapi/updategcmid": return updateDevice(p);
            case "parentapi/feehistory": return feeHistory(p, base);
            case "parentapi/currentfeeparticulars": return feeParticulars(p);
            case "parentapi/schoolfeepayment_paytm": return payment("school", p, path, base);
            case "parentapi/societyfeepayment_paytm": return payment("society", p, path, base);
            case "parentapi/transportfeepayment_paytm": return payment("transport", p, path, base);
            case "parentapi/onlineAttendance": return timetable(p);
            case "parentapi/getyears": return years(p);
            case "examination_api/exam_list":
            case "montessori_api/exam_list": return exams(p);
            case "adminapi/parent_circular": return circulars(p);
            case "adminapi/assignment": return assignments(p);
            case "mastersapi/academicyearList": return academicYears(p);
            case "mastersapi/gallerycategory_list": return albums(p);
            case "mastersapi/gallery_list": return galleryImages(p);
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> parent = first("parent", "username", p.get("username"));
        if (parent == null || !parent.get("password").equals(p.get("password"))) {
            return status("status", "failure", "msg", "Invalid username or password");
        }
        parent.put("gcm_id", p.getOrDefault("gcmid", ""));
        Map<String, Object> answer = status("status", "success", "msg", "Login successful");
        answer.put("user_id", parent.get("id"));
        answer.put("school_id", parent.get("school_id"));
        answer.put("branch_id", parent.get("branch_id"));
        return answer;
    }

    private Map<String, Object> appVersion() {
        Map<String, String> app = rows("app").get(0);
        return status("message", "success", "result", List.of(pick(app, "version", "mandatory")));
    }

    private Map<String, Object> currentYear(Map<String, String> p) {
        Map<String, Object> answer = status("message", "success", "result", rows("app").get(0).get("current_year"));
        answer.put("childcnt", String.valueOf(where("student", "parent", p.getOrDefault("parentid", "")).size()));
        return answer;
    }

    private Map<String, Object> children(Map<String, String> p, String base) {
        Map<String, String> parent = first("parent", "id", p.get("parentid"));
        if (parent == null) {
            return status("status", "failure", "msg", "No such parent");
        }
        List<Object> children = new ArrayList<>();
        for (Map<String, String> child : where("student", "parent", parent.get("id"))) {
            Map<String, Object> row = new LinkedHashMap<>(pick(child, "id", "name", "class", "section"));
            row.put("photo", fileUrl(base, child.get("photo")));
            children.add(row);
        }
        Map<String, Object> details = new LinkedHashMap<>(pick(parent, "fathername", "mothername", "fatherphonenumber", "motherphonenumber"));
        details.put("fatherphoto", fileUrl(base, parent.get("fatherphoto")));
        details.put("motherphoto", fileUrl(base, parent.get("motherphoto")));
        Map<String, Object> answer = status("status", "success", "childlist", children);
        answer.put("parentdetails", List.of(details));
        return answer;
    }

    private Map<String, Object> profile(Map<String, String> p, String base) {
        Map<String, String> student = first("student", "id", p.get("studentid"));
        if (student == null) {
            return status("status", "failure", "msg", "No such student");
        }
        Map<String, String> parent = first("parent", "id", student.get("parent"));
        Map<String, String> teacher = first("teacher", "id", student.get("teacher"));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("studentname", student.get("name"));
        profile.put("studentid", student.get("id"));
        profile.put("address", student.get("address"));
        profile.put("studentrollno", student.get("rollno"));
        profile.put("classname", student.get("class"));
        profile.put("sectionname", student.get("section"));
        profile.put("fathername", parent.get("fathername"));
        profile.put("mothername", parent.get("mothername"));
        profile.put("dob", student.get("dob"));
        profile.put("classteachername", teacher.get("name"));
        profile.put("bloodgroup", student.get("bloodgroup"));
        profile.put("fatherphoneno", parent.get("fatherphonenumber"));
        profile.put("motherphoneno", parent.get("motherphonenumber"));
        profile.put("emailid", student.get("emailid"));
        profile.put("gender", student.get("gender"));
        profile.put("studentphoto", fileUrl(base, student.get("photo")));
        profile.put("fatherphoto", fileUrl(base, parent.get("fatherphoto")));
        profile.put("motherphoto", fileUrl(base, parent.get("motherphoto")));
        profile.put("classteacherphoto", fileUrl(base, teacher.get("photo")));
        return status("status", "success", "myprofile", profile);
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, String> student = first("student", "id", p.get("studentid"));
        Map<String, String> parent = student == null ? null : first("parent", "id", student.get("parent"));
        if (parent == null) {
            return status("status", "failure", "msg", "No such student");
        }
        if (!parent.get("password").equals(p.get("oldpassword"))) {
            return status("status", "failure", "msg", "Old password is incorrect");
        }
        if (p.getOrDefault("newpassword", "").isEmpty()) {
            return status("status", "failure", "msg", "New password is empty");
        }
        parent.put("password", p.get("newpassword"));
        return status("status", "success", "msg", "Password changed successfully");
    }

    private Map<String, Object> attendance(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("attendance", "student", p.get("studentid"))) {
            LocalDate date = LocalDate.parse(row.get("date"), DATE);
            if (String.valueOf(date.getYear()).equals(p.get("year"))
                    && String.format("%02d", date.getMonthValue()).equals(p.get("month"))) {
                list.add(Map.of("attendance", row.get("attendance"), "attendance_date", row.get("date")));
            }
        }
        return status("status", "success", "attendancelist", list);
    }

    private Map<String, Object> notifications(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("notification", "student", p.get("studentid"), "year", p.get("current_year"))) {
            list.add(pick(row, "message", "sent_datetime"));
        }
        return status("status", "success", "notificationlist", list);
    }

    private Map<String, Object> leaves(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("leave", "student", p.get("studentid"), "year", p.get("year"))) {
            list.add(pick(row, "from_date", "to_date", "addeddate", "status"));
        }
        return status("status", "success", "leaveslist", list);
    }

    private Map<String, Object> applyLeave(Map<String, String> p) {
        if (first("student", "id", p.get("studentid")) == null) {
            return status("status", "failure", "msg", "No such student");
        }
        LocalDate from = parseDate(p.get("fromdate"));
        LocalDate to = parseDate(p.get("todate"));
        if (from == null || to == null || to.isBefore(from) || p.getOrDefault("message", "").isBlank()) {
            return status("status", "failure", "msg", "Please give a message and valid dates");
        }
        Map<String, String> leave = new LinkedHashMap<>();
        leave.put("student", p.get("studentid"));
        leave.put("year", p.getOrDefault("year", ""));
        leave.put("from_date", from.format(DATE));
        leave.put("to_date", to.format(DATE));
        leave.put("addeddate", LocalDateTime.now().format(DATE_TIME));
        leave.put("status", "PENDING");
        leave.put("message", p.get("message"));
        rows("leave").add(leave);
        return status("status", "success", "msg", "Leave applied successfully");
    }

    private Map<String, Object> events(Map<String, String> p) {
        LocalDate monthStart = LocalDate.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")), 1);
        LocalDate monthEnd = monthStart.plusMonths(1).minusDays(1);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("event", "school", p.get("school_id"))) {
            LocalDate from = LocalDate.parse(row.get("from_date"), DATE);
            LocalDate to = LocalDate.parse(row.get("to_date"), DATE);
            if (!from.isAfter(monthEnd) && !to.isBefore(monthStart)) {
                list.add(pick(row, "title", "from_date", "to_date", "category"));
            }
        }
        return status("status", "success", "eventslist", list);
    }

    private Map<String, Object> updateDevice(Map<String, String> p) {
        Map<String, String> device = first("device", "deviceid", p.get("deviceid"));
        if (device == null) {
            device = new LinkedHashMap<>();
            device.put("deviceid", p.get("deviceid"));
            rows("device").add(device);
        }
        device.put("gcmid", p.get("gcmid"));
        return status("status", "success", "msg", "Device token saved");
    }

    private Map<String, Object> feeHistory(Map<String, String> p, String base) {
        Map<String, String> student = first("student", "id", p.get("studentid"));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("feehistory", "student", p.get("studentid"), "year", p.get("year"))) {
            Map<String, Object> record = new LinkedHashMap<>(pick(row, "feeid", "feetype", "year"));
            record.put("studentid", row.get("student"));
            record.put("classname", student.get("class"));
            record.put("section", student.get("section"));
            record.putAll(pick(row, "paydate", "receiptno", "paytype", "chequeno", "chequedate", "bank", "transactionid", "penality", "amount"));
            record.put("receipturl", base + "receipts/" + row.get("receiptno") + ".html");
            record.put("receiptpdf", base + "receipts/" + row.get("receiptno") + ".pdf");
            list.add(record);
        }
        return status("status", "success", "feehistory", list);
    }

    // ---- fees ----

    private Map<String, Object> feeParticulars(Map<String, String> p) {
        String student = p.get("studentid");
        String year = p.get("year");
        LocalDate today = LocalDate.now();
        Map<String, Object> particulars = new LinkedHashMap<>();
        switch (p.getOrDefault("feetype", "")) {
            case "school": {
                List<Object> fees = new ArrayList<>();
                boolean[] overdue = new boolean[4];
                for (Map<String, String> fee : where("schoolfee", "student", student, "year", year)) {
                    Map<String, Object> row = new LinkedHashMap<>(pick(fee, "feeid", "feename"));
                    int amount = 0, paid = 0;
                    for (int i = 1; i <= 3; i++) {
                        String name = new String[]{"", "one", "two", "three"}[i];
                        int instAmount = number(fee.get("inst" + i + "amt"));
                        int instPaid = number(fee.get("inst" + i + "paid"));
                        LocalDate last = parseDate(fee.get("inst" + i + "date"));
                        row.put("install" + name + "amt", String.valueOf(instAmount));
                        row.put("install" + name + "date", fee.get("inst" + i + "date"));
                        row.put("install" + name + "paid", String.valueOf(instPaid));
                        row.put("install" + name + "due", String.valueOf(instAmount - instPaid));
                        overdue[i] |= instAmount > instPaid && last != null && last.isBefore(today);
                        amount += instAmount;
                        paid += instPaid;
                    }
                    row.put("feeamount", String.valueOf(amount));
                    row.put("totalpaid", String.valueOf(paid));
                    row.put("totalbalance", String.valueOf(amount - paid));
                    fees.add(row);
                }
                if (fees.isEmpty()) {
                    return status("status", "failure", "msg", "No school fee is due");
                }
                // An instalment's penalty applies once its last date has passed with some of it unpaid.
                Map<String, String> penalty = first("schoolpenalty", "student", student, "year", year);
                particulars.put("first_penality_amount", overdue[1] ? penalty.get("first") : "0");
                particulars.put("second_penality_amount", overdue[2] ? penalty.get("second") : "0");
                particulars.put("third_penality_amount", overdue[3] ? penalty.get("third") : "0");
                particulars.put("schoolfee", fees);
                break;
            }
            case "transport": {
                Map<String, String> fee = first("transport", "student", student, "year", year);
                if (fee == null) {
                    return status("status", "failure", "msg", "No transport fee is due");
                }
                int amount = transportAmount(fee, fee.get("opted"));
                int paid = number(fee.get("paid"));
                Map<String, Object> row = new LinkedHashMap<>(pick(fee, "stageid", "stagename", "opted", "pickamount", "dropamount", "pickdropamount"));
                row.put("feeamount", String.valueOf(amount));
                row.put("totalpaid", String.valueOf(paid));
                row.put("totalbalance", String.valueOf(amount - paid));
                particulars.put("transportfee", row);
                particulars.putAll(pick(fee, "blocking_date", "intial_penality_date", "intial_paypercent", "finalpay_penality_date"));
                // Once an option is chosen nothing is blocked any more.
                particulars.put("blocking_amount", fee.get("opted").isEmpty() ? fee.get("blocking_amount") : "0");
                boolean initialLate = LocalDate.parse(fee.get("intial_penality_date"), DATE).isBefore(today)
                        && paid * 100 < amount * number(fee.get("intial_paypercent"));
                boolean finalLate = LocalDate.parse(fee.get("finalpay_penality_date"), DATE).isBefore(today) && paid < amount;
                particulars.put("intial_penality_amount", initialLate ? fee.get("intial_penality_amount") : "0");
                particulars.put("finalpay_penality_amount", finalLate ? fee.get("finalpay_penality_amount") : "0");
                break;
            }
            case "society": {
                List<Object> fees = new ArrayList<>();
                int penalty = 0;
                for (Map<String, String> fee : where("societyfee", "student", student, "year", year)) {
                    int balance = number(fee.get("feeamount")) - number(fee.get("paid"));
                    Map<String, Object> row = new LinkedHashMap<>(pick(fee, "feeid", "feename", "feeamount"));
                    row.put("totalpaid", fee.get("paid"));
                    row.put("totalbalance", String.valueOf(balance));
                    fees.add(row);
                    if (balance > 0 && LocalDate.parse(fee.get("due_date"), DATE).isBefore(today)) {
                        penalty += number(fee.get("penalty"));
                    }
                }
                if (fees.isEmpty()) {
                    return status("status", "failure", "msg", "No society fee is due");
                }
                particulars.put("societyfee", fees);
                particulars.put("penality_amount", String.valueOf(penalty));
                break;
            }
            default:
                return status("status", "failure", "msg", "Unknown fee type");
        }
        return status("status", "success", "currentfeeparticulars", particulars);
    }

    private static int transportAmount(Map<String, String> fee, String option) {
        switch (option) {
            case "Pick only": return number(fee.get("pickamount"));
            case "Drop only": return number(fee.get("dropamount"));
            default: return number(fee.get("pickdropamount"));
        }
    }

    /**
     * The first call for a payment records an order and answers the gateway's order parameters;
     * the gateway's result, posted back to the order's callback url (the same path), settles it.
     */
    private Map<String, Object> payment(String type, Map<String, String> p, String path, String base) {
        if (p.containsKey("ORDERID")) {
            return settle(p);
        }
        int amount = number(p.get("amount"));
        int penalty = number(p.get("penalty"));
        if (amount <= 0 || first("student", "id", p.get("studentid")) == null) {
            return status("status", "failure", "msg", "Nothing to pay");
        }
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("order_id", "ORD" + (1001 + rows("order").size()));
        order.put("type", type);
        order.put("total", String.valueOf(amount + penalty));
        order.put("state", "CREATED");
        rows("order").add(order);

        Map<String, String> gateway = new LinkedHashMap<>();
        gateway.put("MID", MERCHANT_ID);
        gateway.put("ORDER_ID", order.get("order_id"));
        gateway.put("CUST_ID", p.get("studentid"));
        gateway.put("TXN_AMOUNT", order.get("total"));
        gateway.put("CALLBACK_URL", base + path);
        gateway.put("CHECKSUMHASH", checksum(gateway));
        return status("status", "success", "order", gateway);
    }

    private Map<String, Object> settle(Map<String, String> p) {
        Map<String, String> order = first("order", "order_id", p.get("ORDERID"));
        if (order == null || !order.get("state").equals("CREATED")) {
            return status("status", "failure", "msg", "Unknown order");
        }
        if (!"TXN_SUCCESS".equals(p.get("STATUS")) || !order.get("total").equals(p.get("TXNAMOUNT"))) {
            order.put("state", "FAILED");
            return status("status", "failure", "msg", p.getOrDefault("RESPMSG", "Transaction failed"));
        }
        order.put("state", "PAID");
        String student = order.get("studentid");
        String year = order.get("year");
        switch (order.get("type")) {
            case "school":
                for (int row = 0; order.containsKey("feeid[" + row + "]"); row++) {
                    Map<String, String> fee = first("schoolfee", "student", student, "year", year, "feeid", order.get("feeid[" + row + "]"));
                    String instalment = order.get("instalment[" + row + "]");
                    int left = number(order.get("feeamount[" + row + "]"));
                    // A chosen instalment takes the whole amount; "all" fills the instalments in order.
                    for (int i = 1; i <= 3 && left > 0; i++) {
                        if (instalment.equals(String.valueOf(i)) || instalment.equals("all")) {
                            int due = number(fee.get("inst" + i + "amt")) - number(fee.get("inst" + i + "paid"));
                            int part = instalment.equals("all") && i < 3 ? Math.min(left, due) : left;
                            fee.put("inst" + i + "paid", String.valueOf(number(fee.get("inst" + i + "paid")) + part));
                            left -= part;
                        }
                    }
                }
                break;
            case "society":
                for (int row = 0; order.containsKey("feeid[" + row + "]"); row++) {
                    Map<String, String> fee = first("societyfee", "student", student, "year", year, "feeid", order.get("feeid[" + row + "]"));
                    fee.put("paid", String.valueOf(number(fee.get("paid")) + number(order.get("feeamount[" + row + "]"))));
                }
                break;
            default:
                Map<String, String> fee = first("transport", "student", student, "year", year);
                if (fee.get("opted").isEmpty()) {
                    fee.put("opted", order.get("opted"));
                }
                fee.put("paid", String.valueOf(number(fee.get("paid")) + number(order.get("amount"))));
        }

        Map<String, String> record = new LinkedHashMap<>();
        record.put("feeid", String.valueOf(9001 + rows("feehistory").size()));
        record.put("student", student);
        record.put("year", year);
        record.put("feetype", Character.toUpperCase(order.get("type").charAt(0)) + order.get("type").substring(1) + " fee");
        record.put("paydate", LocalDate.now().format(DATE));
        record.put("receiptno", "R" + (2001 + rows("feehistory").size()));
        record.put("paytype", "card");
        record.put("chequeno", "");
        record.put("chequedate", "");
        record.put("bank", "");
        record.put("transactionid", p.getOrDefault("TXNID", ""));
        record.put("penality", order.get("penalty"));
        record.put("amount", order.get("total"));
        rows("feehistory").add(record);
        return status("status", "success", "msg", "Payment recorded. Receipt " + record.get("receiptno"));
    }

    private static String checksum(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        params.keySet().stream().sorted().forEach(key -> text.append(key).append('=').append(params.get(key)).append('|'));
        text.append(MERCHANT_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- timetable, report cards, school content ----

    private Map<String, Object> timetable(Map<String, String> p) {
        Map<String, String> student = first("student", "id", p.get("student_id"));
        List<Object> periods = new ArrayList<>();
        for (Map<String, String> period : student == null ? List.<Map<String, String>>of()
                : where("period", "class", student.get("class"), "section", student.get("section"))) {
            if (!Arrays.asList(period.get("days").split(",")).contains(p.get("day_no"))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(pick(period, "from_time", "to_time", "period_type", "period_name"));
            int total = 0, present = 0;
            List<Object> marks = new ArrayList<>();
            for (Map<String, String> mark : where("period_att", "period", period.get("id"), "date", p.get("date"))) {
                total++;
                present += mark.get("att_text").equals("P") ? 1 : 0;
                if (mark.get("student").equals(student.get("id"))) {
                    marks.add(Map.of("id", mark.get("id"), "type", "period", "attend_date", mark.get("date"), "att_text", mark.get("att_text")));
                }
            }
            row.put("total", String.valueOf(total));
            row.put("present_total", String.valueOf(present));
            row.put("absent_total", String.valueOf(total - present));
            row.put("attendance", marks.isEmpty() ? null : marks);
            periods.add(row);
        }
        if (periods.isEmpty()) {
            return status("status", "no", "msg", "No timetable for this day");
        }
        return status("status", "yes", "periods", periods);
    }

    private Map<String, Object> years(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> year : where("year", "school", p.get("school_id"))) {
            list.add(Map.of("year", year.get("name"), "id", year.get("id")));
        }
        return status("message", "success", "result", list);
    }

    /**
     * Answers the literal text null when the student has no exams in that year.
     */
    private Object exams(Map<String, String> p) {
        Map<String, String> parent = first("parent", "id", p.get("parent_login_id"));
        if (parent != null && parent.get("active").equals("0")) {
            return status("status", "yes", "msg", "Parent app deactivated. Please contact the school.");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> exam : where("exam", "student", p.get("student_id"), "year", p.get("year"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("exam_id", exam.get("id"));
            row.put("label", exam.get("label"));
            row.putAll(pick(exam, "exam_start", "exam_end", "ack_by", "ack", "view_link", "reportcard_id", "reportcard_path"));
            list.add(row);
        }
        if (list.isEmpty()) {
            return "null";
        }
        Map<String, Object> answer = status("status", "yes", "msg", "Exam list");
        answer.put("examList", list);
        return answer;
    }

    private String acknowledge(Map<String, String> p) {
        Map<String, String> exam = first("exam", "id", p.get("examination"), "student", p.get("student"), "reportcard_id", p.get("reportcard_id"));
        Map<String, String> parent = first("parent", "id", p.get("parent"));
        if (exam == null || parent == null) {
            return "Report card not found";
        }
        exam.put("ack_by", parent.get("fathername"));
        exam.put("ack", LocalDateTime.now().format(DATE_TIME));
        return "Report card acknowledged";
    }

    private Map<String, Object> circulars(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : where("circular", "school", p.get("school_id"))) {
            list.add(pick(row, "title", "category", "description", "date", "pdf"));
        }
        return status("status", "success", "circulars", list);
    }

    private Map<String, Object> assignments(Map<String, String> p) {
        Map<String, String> student = first("student", "id", p.get("student_id"));
        List<Object> list = new ArrayList<>();
        if (student != null) {
            for (Map<String, String> row : where("assignment", "class", student.get("class"), "section", student.get("section"), "year", p.get("year"))) {
                list.add(pick(row, "title", "teacher", "date", "content", "file"));
            }
        }
        return status("status", "success", "assignments", list);
    }

    private Map<String, Object> academicYears(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> year : where("year", "school", p.get("school_id"))) {
            list.add(pick(year, "id", "name"));
        }
        return status("status", "success", "yearlist", list);
    }

    private Map<String, Object> albums(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> album : where("album", "year", p.get("academic_year_id"), "branch", p.get("branch_id"))) {
            list.add(pick(album, "id", "cname", "image"));
        }
        return status("status", list.isEmpty() ? "no" : "yes", "gallerycategory_list", list);
    }

    private Map<String, Object> galleryImages(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> image : where("gallery", "cat_id", p.get("cat_id"))) {
            list.add(pick(image, "image"));
        }
        return status("status", list.isEmpty() ? "no" : "yes", "gallery_list", list);
    }

    // ---- files ----

    /**
     * Serves a file that the data names, or a receipt of a fee-history record, as a small
     * generated placeholder: an image in a colour of its own, a one-page PDF, or the receipt page.
     */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Map<String, String> receipt = null;
        boolean known;
        synchronized (this) {
            if (path.startsWith("receipts/")) {
                receipt = first("feehistory", "receiptno", path.substring(9).replaceAll("\\.(html|pdf)$", ""));
                known = receipt != null;
            } else {
                known = mTables.values().stream().flatMap(List::stream).anyMatch(row -> row.containsValue(path));
            }
        }
        if (!known) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (receipt != null && path.endsWith(".html")) {
            String page = "<html><body><h2>Fee receipt " + receipt.get("receiptno") + "</h2><p>" + receipt.get("feetype")
                    + " paid on " + receipt.get("paydate") + " by " + receipt.get("paytype") + ": Rs. " + receipt.get("amount")
                    + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            String text = receipt != null ? "Receipt " + receipt.get("receiptno") + " Rs. " + receipt.get("amount") : path;
            send(exchange, 200, "application/pdf", pdf(text));
        }
    }

    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- data helpers ----

    private List<Map<String, String>> where(String table, String... keyValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= keyValues[i + 1] != null && keyValues[i + 1].equals(row.get(keyValues[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    private Map<String, String> first(String table, String... keyValues) {
        List<Map<String, String>> found = where(table, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    private static Map<String, Object> status(String key, String value, String key2, Object value2) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, value);
        answer.put(key2, value2);
        return answer;
    }

    private static String fileUrl(String base, String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }

    private static int number(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    private static LocalDate parseDate(String text) {
        try {
            return text == null || text.isEmpty() ? null : LocalDate.parse(text, DATE);
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Writes maps, lists, strings, numbers and null as JSON text.
     */
    static final class Json {
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean firstEntry = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(firstEntry ? "" : ",");
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    firstEntry = false;
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    out.append(i == 0 ? "" : ",");
                    write(((List<?>) value).get(i), out);
                }
                out.append(']');
            } else {
                out.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            }
        }
    }
}
