/*
 * Stand-in for the lab's server (not the real one), for the tests and the start command.
 *
 * It answers the paths the app calls through RestClient, ApiInterface (Retrofit) and
 * FileUploader, on 127.0.0.1 port 80 (HTTP) and 443 (HTTPS, when -Dlab.stub.keystore names a
 * keystore). It keeps its records in memory, seeded from stubs/data.json (-Dlab.stub.data), and
 * saves uploaded files to target/stub-files (-Dlab.stub.files). GET /stub/records/<collection>
 * shows a collection of the records to the tests.
 */
package labstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonStreamParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LabStubServer implements HttpHandler {

    /** Keys of the transactions answer: the values of Config.KEY_RESPONSE_STATUS, KEY_RESPONSE_MESSAGE and KEY_DATA. */
    static final String KEY_STATUS = "status", KEY_MESSAGE = "message", KEY_DATA = "data";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Upload keys that the downloads spell differently. */
    static final Map<String, String> RENAMES = new HashMap<>();
    static final Set<String> INT_KEYS = new HashSet<>(Arrays.asList("ID", "PatientID", "ControlNumber", "PortalID", "Sequence"));

    static {
        RENAMES.put("SEX", "Sex");
        RENAMES.put("ZONE", "Zone");
        RENAMES.put("email1", "Email1");
        RENAMES.put("BarcodeToScan", "BarcodetoScan");
    }

    /** The paths whose body is JSON rows. */
    static final Set<String> UPLOADS = new HashSet<>(Arrays.asList("/api/upload/setlabpatient",
            "/api/upload/setlabcustomervisitstep", "/api/upload/setlabpatientphoto", "/api/upload/setlabpatientdocumentphoto",
            "/api/upload/setlabpatientsignature", "/api/upload/setlabcustomervisitpayments",
            "/api/upload/setlabcustomervisitadditionalwoproduct", "/api/upload/createwo", "/api/upload/createadditionalproductswo",
            "/api/woupload/setlabpatient", "/api/woupload/setlabwopatient"));

    private static LabStubServer instance;

    final Map<String, JsonArray> records = new LinkedHashMap<>();
    final File filesDir;

    LabStubServer(File data, File filesDir) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    records.put(e.getKey(), e.getValue().getAsJsonArray());
                }
            }
        }
        this.filesDir = filesDir;
    }

    /** Starts the stand-in once per JVM; its threads are daemons, so it ends with the JVM. */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        final Object[] result = new Object[1];
        // Servers started from a daemon thread get daemon dispatcher threads.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = launch();
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        }, "lab-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (result[0] instanceof Exception) {
            throw new IllegalStateException("The lab server stand-in could not start", (Exception) result[0]);
        }
        instance = (LabStubServer) result[0];
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Lab server stand-in listening on 127.0.0.1:" + Integer.getInteger("lab.stub.port", 80)
                + (System.getProperty("lab.stub.keystore") != null ? " and :" + Integer.getInteger("lab.stub.https.port", 443) : ""));
        new CountDownLatch(1).await();
    }

    static LabStubServer launch() throws Exception {
        LabStubServer stub = new LabStubServer(new File(System.getProperty("lab.stub.data", "stubs/data.json")),
                new File(System.getProperty("lab.stub.files", "target/stub-files")));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lab-stub");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("lab.stub.ip", "127.0.0.1"), Integer.getInteger("lab.stub.port", 80)), 0);
        http.createContext("/", stub);
        http.setExecutor(pool);
        http.start();
        String keystore = System.getProperty("lab.stub.keystore");
        if (keystore != null) {
            try {
                char[] pass = System.getProperty("lab.stub.storepass", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                // Sets the JDK's TLS up now, before Robolectric puts Conscrypt first among the JVM's providers.
                ssl.createSSLEngine();
                HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("lab.stub.ip", "127.0.0.1"), Integer.getInteger("lab.stub.https.port", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", stub);
                https.setExecutor(pool);
                https.start();
            } catch (Exception e) {
                http.stop(0);
                throw e;
            }
        }
        return stub;
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            // "//api/x" arrives as a URI with authority "api": put it back into the path.
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + (uri.getRawPath() == null ? "" : uri.getRawPath());
            path = path.replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, path, query(uri.getRawQuery()), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(error(e.toString()));
            reply.code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply route(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.startsWith("/stub/records/")) {
            return records(path.substring("/stub/records/".length()));
        }
        if (p.startsWith("/uploads/")) {
            return file(path.substring("/uploads/".length()));
        }
        switch (p) {
            case "/api/security/getauthenticate":
                return json(login(q.get("username"), q.get("password")));
            case "/api/download/getlabcustomervisits":
                return json(ofActiveVisits("visits", "CustomerVisit", "CustomerVisitName", "PortalID", "CustomerName",
                        "CustomerLocation", "LabCustomerVisitID", "ControlNoToStartNoPatient"));
            case "/api/download/getlabcustomervisitssteps":
                return json(ofActiveVisits("visitSteps", "LabCustomerVisitStepID", "CustomerVisit", "CustomerVisitName",
                        "PatientID", "ControlNumber", "ServiceName", "Sequence", "StepName", "StepDescription", "StepAction",
                        "StepType", "StepTypeSpanish", "BarcodetoScan", "Status", "ServiceID"));
            case "/api/download/getlabcustomervisitstoservice":
                return json(visitsToService());
            case "/api/download/getlabcustomerservicestocssteps":
                return json(pickAll(all("serviceSteps"), "LabCustomerServicesToCSStepID", "CustomerServiceName", "Sequence",
                        "CustomerServiceStep"));
            case "/api/download/getlabpatients":
                return json(ofActiveVisits("patients", "CustomerVisitName", "CustomerName", "CustomerLocation", "PortalID", "ID",
                        "ControlNumber", "FirstName1", "FirstName2", "LastName1", "LastName2", "Sex", "Zone", "HomePhone",
                        "CellPhone", "Email1", "DOB", "PatientCompanyID", "PatientNationalID", "ServiceName", "PatientServiced",
                        "MarriedLastName", "PatientPhoto", "PatientAttechment", "Signature"));
            case "/api/download/getlabcustomermobileproducts":
                return json(mobileProducts());
            case "/api/download/getlabcustomervisitlist":
                return json(pickAll(all("visits"), "CustomerVisitName", "LabCustomerVisitID"));
            case "/api/upload/setlabcustomervisitactivation":
                return json(activateVisit(q.get("labcustomervisitid")));
            case "/api/download/gettransactionslist":
                return json(transactions(q.get("userid"), q.get("token")));
            case "/api/wodownload/getlabwodetails":
                return json(workOrder(q.get("wo")));
            case "/api/wodownload/getlabcustomerdefinition":
                return json(customerDefinitions(q.get("siteid")));
            case "/api/upload/photopost":
                return json(photoPost(ex, body));
            default:
                break;
        }
        if (!UPLOADS.contains(p)) {
            Reply r = json(error("No such path: " + path));
            r.code = 404;
            return r;
        }
        List<JsonObject> items;
        try {
            items = items(body);
        } catch (RuntimeException e) {
            Reply r = json(error("The body is not JSON: " + e));
            r.code = 400;
            return r;
        }
        switch (p) {
            case "/api/upload/setlabpatient":
                return json(uploadPatients(items));
            case "/api/upload/setlabcustomervisitstep":
                return json(uploadSteps(items));
            case "/api/upload/setlabpatientphoto":
                return json(uploadImages(ex, items, "patientPhotos", "PatientPhoto", "PatientPhoto"));
            case "/api/upload/setlabpatientdocumentphoto":
                return json(uploadImages(ex, items, "documentPhotos", "DocumentoIDPicture", "PatientAttechment"));
            case "/api/upload/setlabpatientsignature":
                return json(uploadImages(ex, items, "signatures", "Signature", "Signature"));
            case "/api/upload/setlabcustomervisitpayments":
                return json(store(items, "payments"));
            case "/api/upload/setlabcustomervisitadditionalwoproduct":
                return json(store(items, "additionalProducts"));
            case "/api/upload/createwo":
                return json(createWorkOrders());
            case "/api/upload/createadditionalproductswo":
                return json(createAdditionalProductWorkOrders());
            case "/api/woupload/setlabpatient":
                return json(uploadWoPatients(items));
            case "/api/woupload/setlabwopatient":
                return json(uploadWoPatientOfWorkOrder(items));
            default:
                throw new IllegalStateException(path);
        }
    }

    // ---------------------------------------------------------------- downloads

    JsonObject login(String user, String password) {
        JsonObject answer = new JsonObject();
        String result = "0";
        for (JsonObject u : each(all("users"))) {
            if (user != null && user.equalsIgnoreCase(str(u, "UserName")) && str(u, "Password").equals(password)) {
                result = str(u, "EmployeeNumber");
                answer.addProperty("Token", str(u, "Token"));
            }
        }
        answer.addProperty("Result", result);
        return answer;
    }

    Set<String> activeVisitNames() {
        Set<String> names = new HashSet<>();
        for (JsonObject v : each(all("visits"))) {
            if (v.has("Active") && v.get("Active").getAsBoolean()) {
                names.add(str(v, "CustomerVisitName"));
            }
        }
        return names;
    }

    JsonArray ofActiveVisits(String collection, String... keys) {
        Set<String> active = activeVisitNames();
        JsonArray out = new JsonArray();
        for (JsonObject o : each(all(collection))) {
            if (active.contains(str(o, "CustomerVisitName"))) {
                out.add(pick(o, keys));
            }
        }
        return out;
    }

    JsonArray visitsToService() {
        JsonArray out = new JsonArray();
        for (JsonObject s : each(ofActiveVisits("visitServices", "CustomerVisit", "CustomerVisitName", "ServiceName", "ServiceID"))) {
            JsonObject o = new JsonObject();
            o.add("CustomerVisitLinkLabCustomerVisit", s.get("CustomerVisit"));
            o.add("CustomerVisitNameLinkLabCustomerVisit", s.get("CustomerVisitName"));
            o.add("ServiceNameLinkLabCustomerService", s.get("ServiceName"));
            o.add("ServiceIDLinkLabCustomerService", s.get("ServiceID"));
            out.add(o);
        }
        return out;
    }

    JsonArray mobileProducts() {
        Set<String> ids = new HashSet<>();
        for (JsonObject v : each(all("visits"))) {
            if (activeVisitNames().contains(str(v, "CustomerVisitName"))) {
                ids.add(str(v, "LabCustomerVisitID"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : each(all("mobileProducts"))) {
            if (ids.contains(str(o, "LabCustomerVisitID"))) {
                out.add(pick(o, "LabCustomerVisitID", "ProductName", "MobileAppGroup", "Price"));
            }
        }
        return out;
    }

    JsonObject activateVisit(String id) {
        JsonObject visit = find("visits", "LabCustomerVisitID", id);
        if (visit == null) {
            return fail("Status", "Visit " + id + " not found");
        }
        visit.addProperty("Active", true);
        return ok("Status", "Visit " + str(visit, "CustomerVisitName") + " activated");
    }

    JsonObject transactions(String userId, String token) {
        JsonObject user = find("users", "EmployeeNumber", userId);
        JsonObject answer = new JsonObject();
        if (user == null || !str(user, "Token").equals(token)) {
            answer.addProperty(KEY_STATUS, "0");
            answer.addProperty(KEY_MESSAGE, "Unknown user or token");
            return answer;
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : each(all("transactions"))) {
            if (str(t, "EmployeeNumber").equals(userId)) {
                data.add(pick(t, "title", "CreatedTime", "type", "amount"));
            }
        }
        answer.addProperty(KEY_STATUS, "1");
        answer.addProperty(KEY_MESSAGE, data.size() + " transactions");
        answer.add(KEY_DATA, data);
        return answer;
    }

    JsonObject workOrder(String wo) {
        JsonObject order = find("workOrders", "WO", wo == null ? null : wo.trim());
        if (order == null) {
            JsonObject answer = fail("Status", "Work order " + wo + " not found");
            answer.add("Result", JsonNull.INSTANCE);
            return answer;
        }
        JsonObject patient = find("patients", "ID", str(order, "PatientID"));
        if (patient == null) {
            // The work order's person is not a patient of the lab yet: no ID and no control number.
            JsonObject visit = find("visits", "CustomerVisitName", str(order, "CustomerVisitName"));
            patient = pick(order, "CustomerVisitName", "CustomerName", "FirstName1", "FirstName2", "LastName1", "LastName2",
                    "Sex", "Zone", "HomePhone", "CellPhone", "Email1", "DOB", "PatientCompanyID", "PatientNationalID", "MarriedLastName");
            patient.addProperty("CustomerLocation", visit == null ? "" : str(visit, "CustomerLocation"));
            patient.addProperty("PortalID", visit == null ? 0 : num(str(visit, "PortalID")));
            patient.add("ID", JsonNull.INSTANCE);
            patient.add("ControlNumber", JsonNull.INSTANCE);
            patient.addProperty("PatientServiced", "No");
        }
        JsonObject result = new JsonObject();
        result.add("LabWOPatient", pick(order, "WO", "PatientID", "ControlNumber", "CustomerVisit", "CustomerVisitName",
                "CustomerName", "FirstName1", "FirstName2", "LastName1", "LastName2", "MarriedLastName", "Sex", "Zone",
                "HomePhone", "CellPhone", "Email1", "DOB", "PatientCompanyID", "PatientNationalID"));
        result.add("LabPatient", pick(patient, "CustomerVisitName", "CustomerName", "CustomerLocation", "PortalID", "ID",
                "ControlNumber", "FirstName1", "FirstName2", "LastName1", "LastName2", "Sex", "Zone", "HomePhone", "CellPhone",
                "Email1", "DOB", "PatientCompanyID", "PatientNationalID", "PatientServiced", "MarriedLastName", "PatientPhoto",
                "PatientAttechment", "Signature"));
        JsonObject answer = ok("Status", "Work order " + str(order, "WO"));
        answer.add("Result", result);
        return answer;
    }

    JsonObject customerDefinitions(String siteId) {
        JsonArray result = new JsonArray();
        for (JsonObject d : each(all("customerDefinitions"))) {
            if (str(d, "SiteID").equals(siteId == null ? "" : siteId.trim())) {
                result.add(pick(d, "ID", "CustomerName"));
            }
        }
        JsonObject answer = ok("Status", result.size() + " customers of site " + siteId);
        answer.add("Result", result);
        return answer;
    }

    Reply records(String collection) {
        for (Map.Entry<String, JsonArray> e : records.entrySet()) {
            if (e.getKey().equalsIgnoreCase(collection)) {
                return json(e.getValue());
            }
        }
        Reply r = json(error("No collection " + collection + "; there are " + records.keySet()));
        r.code = 404;
        return r;
    }

    Reply file(String name) throws IOException {
        File f = new File(filesDir, baseName(URLDecoder.decode(name, "UTF-8")));
        Reply r = new Reply();
        if (!f.isFile()) {
            r.code = 404;
            r.type = "text/plain; charset=utf-8";
            r.body = ("No file " + name).getBytes(StandardCharsets.UTF_8);
            return r;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        r.type = type == null ? "application/octet-stream" : type;
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    // ---------------------------------------------------------------- uploads

    /** api/upload/SetLabPatient: adds or updates each patient; Data gives the server ID of each. */
    JsonObject uploadPatients(List<JsonObject> items) {
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            JsonObject patient = savePatient(item);
            data.add(pick(patient, "ID", "ControlNumber", "CustomerVisitName"));
        }
        JsonObject answer = ok("Result", "Success");
        answer.add("Data", data);
        return answer;
    }

    /** api/WOUpload/SetLabPatient: the work order's patient, added or updated. */
    JsonObject uploadWoPatients(List<JsonObject> items) {
        if (items.isEmpty()) {
            return fail("Status", "No patient sent");
        }
        for (JsonObject item : items) {
            savePatient(item);
        }
        return ok("Status", items.size() + " patients saved");
    }

    JsonObject savePatient(JsonObject item) {
        JsonObject patient = patientOf(item);
        if (patient == null) {
            patient = new JsonObject();
            patient.addProperty("ID", nextNumber("patients", "ID"));
            patient.addProperty("PatientPhoto", "");
            patient.addProperty("PatientAttechment", "");
            patient.addProperty("Signature", "");
            all("patients").add(patient);
        }
        copy(item, patient, "PatientID");
        String visitName = str(patient, "CustomerVisitName");
        JsonObject visit = find("visits", "CustomerVisitName", visitName);
        if (visit != null) {
            if (!patient.has("CustomerLocation")) {
                patient.addProperty("CustomerLocation", str(visit, "CustomerLocation"));
            }
            if (!patient.has("PortalID")) {
                patient.add("PortalID", visit.get("PortalID"));
            }
        }
        if (num(str(patient, "ControlNumber")) == 0) {
            int max = 0;
            for (JsonObject o : each(all("patients"))) {
                if (str(o, "CustomerVisitName").equals(visitName)) {
                    max = Math.max(max, num(str(o, "ControlNumber")));
                }
            }
            patient.addProperty("ControlNumber", max + 1);
        }
        return patient;
    }

    /** api/upload/SetLabCustomerVisitStep: updates the patient's step, or adds it. */
    JsonObject uploadSteps(List<JsonObject> items) {
        for (JsonObject item : items) {
            JsonObject in = renamed(item);
            JsonObject step = null;
            for (JsonObject s : each(all("visitSteps"))) {
                if (str(s, "CustomerVisitName").equals(str(in, "CustomerVisitName"))
                        && str(s, "ControlNumber").equals(str(in, "ControlNumber"))
                        && str(s, "StepName").equals(str(in, "StepName"))
                        && str(s, "Sequence").equals(str(in, "Sequence"))) {
                    step = s;
                }
            }
            if (step == null) {
                step = new JsonObject();
                step.addProperty("LabCustomerVisitStepID", nextNumber("visitSteps", "LabCustomerVisitStepID"));
                all("visitSteps").add(step);
            }
            copy(item, step, null);
            JsonObject patient = patientOf(item);
            if (patient != null) {
                step.add("PatientID", patient.get("ID"));
            }
        }
        return ok("Result", "Success");
    }

    /** The photo, document and signature rows: kept, and the patient points at the file. */
    JsonObject uploadImages(HttpExchange ex, List<JsonObject> items, String collection, String fileKey, String patientKey) {
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/Uploads/";
        for (JsonObject item : items) {
            all(collection).add(item);
            JsonObject patient = patientOf(item);
            String name = str(item, fileKey);
            if (patient != null && !name.isEmpty()) {
                patient.addProperty(patientKey, base + name);
            }
        }
        return ok("Result", "Success");
    }

    JsonObject store(List<JsonObject> items, String collection) {
        for (JsonObject item : items) {
            all(collection).add(item);
        }
        return ok("Result", "Success");
    }

    /** api/upload/CreateWO: a work order for each patient with a completed step and none yet. */
    JsonObject createWorkOrders() {
        JsonArray created = new JsonArray();
        for (JsonObject patient : each(all("patients"))) {
            boolean completed = false;
            for (JsonObject s : each(all("visitSteps"))) {
                if (str(s, "PatientID").equals(str(patient, "ID")) && str(s, "Status").equalsIgnoreCase("Completed")) {
                    completed = true;
                }
            }
            if (completed && find("workOrders", "PatientID", str(patient, "ID")) == null) {
                created.add(newWorkOrder(patient));
            }
        }
        JsonObject answer = ok("Result", "Success");
        answer.add("Data", created);
        return answer;
    }

    /** api/upload/CreateAdditionalProductsWO: one work order for each patient's products that have none. */
    JsonObject createAdditionalProductWorkOrders() {
        JsonArray created = new JsonArray();
        Map<String, String> orders = new HashMap<>();
        for (JsonObject product : each(all("additionalProducts"))) {
            if (product.has("WO")) {
                continue;
            }
            JsonObject patient = patientOf(product);
            if (patient == null) {
                continue;
            }
            String wo = orders.get(str(patient, "ID"));
            if (wo == null) {
                wo = newWorkOrder(patient);
                orders.put(str(patient, "ID"), wo);
                created.add(wo);
            }
            product.addProperty("WO", wo);
        }
        JsonObject answer = ok("Result", "Success");
        answer.add("Data", created);
        return answer;
    }

    String newWorkOrder(JsonObject patient) {
        JsonObject order = pick(patient, "ControlNumber", "CustomerVisitName", "CustomerName", "FirstName1", "FirstName2",
                "LastName1", "LastName2", "MarriedLastName", "Sex", "Zone", "HomePhone", "CellPhone", "Email1", "DOB",
                "PatientCompanyID", "PatientNationalID");
        String wo = String.valueOf(nextNumber("workOrders", "WO"));
        order.addProperty("WO", wo);
        order.add("PatientID", patient.get("ID"));
        JsonObject visit = find("visits", "CustomerVisitName", str(patient, "CustomerVisitName"));
        order.addProperty("CustomerVisit", visit == null ? "" : str(visit, "CustomerVisit"));
        all("workOrders").add(order);
        return wo;
    }

    /** api/WOUpload/SetLabWOPatient: the person data of known work orders. */
    JsonObject uploadWoPatientOfWorkOrder(List<JsonObject> items) {
        if (items.isEmpty()) {
            return fail("Status", "No work order sent");
        }
        for (JsonObject item : items) {
            if (find("workOrders", "WO", str(item, "WO").trim()) == null) {
                return fail("Status", "Work order " + str(item, "WO") + " not found");
            }
        }
        for (JsonObject item : items) {
            copy(item, find("workOrders", "WO", str(item, "WO").trim()), "WO");
        }
        return ok("Status", items.size() + " work orders saved");
    }

    /** multipart/form-data to .../api/upload/PhotoPost: every file part is saved under its file name. */
    JsonObject photoPost(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(type == null ? "" : type);
        if (!m.find()) {
            return fail("Result", "Not multipart/form-data");
        }
        byte[] delimiter = ("--" + (m.group(2) != null ? m.group(2) : m.group(1))).getBytes(StandardCharsets.ISO_8859_1);
        List<String> saved = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int gap = 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                gap = 2;
            }
            if (headerEnd >= 0 && headerEnd + gap <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher f = Pattern.compile("(?i)\\bfilename=(\"([^\"]*)\"|[^;\\r\\n]+)").matcher(headers);
                String name = f.find() ? baseName(f.group(2) != null ? f.group(2) : f.group(1).trim()) : "";
                if (!name.isEmpty()) {
                    filesDir.mkdirs();
                    File out = new File(filesDir, name);
                    Files.write(out.toPath(), Arrays.copyOfRange(body, headerEnd + gap, end));
                    JsonObject record = new JsonObject();
                    record.addProperty("FileName", name);
                    record.addProperty("Size", end - headerEnd - gap);
                    record.addProperty("Host", ex.getRequestHeaders().getFirst("Host"));
                    record.addProperty("Path", out.getAbsolutePath());
                    all("files").add(record);
                    saved.add(name);
                }
            }
            at = next;
        }
        if (saved.isEmpty()) {
            return fail("Result", "No file in the request");
        }
        return ok("Result", "Success");
    }

    // ---------------------------------------------------------------- helpers

    /** The patient an upload row names: by PatientID when it is one, else by visit and control number. */
    JsonObject patientOf(JsonObject item) {
        int id = num(str(item, "PatientID"));
        JsonObject patient = id > 0 ? find("patients", "ID", String.valueOf(id)) : null;
        if (patient == null && num(str(item, "ControlNumber")) > 0) {
            for (JsonObject p : each(all("patients"))) {
                if (str(p, "CustomerVisitName").equals(str(item, "CustomerVisitName"))
                        && num(str(p, "ControlNumber")) == num(str(item, "ControlNumber"))) {
                    patient = p;
                }
            }
        }
        return patient;
    }

    /** Copies an upload row into a record, with the downloads' key names and numbers where they are numbers. */
    static void copy(JsonObject item, JsonObject record, String skip) {
        for (Map.Entry<String, JsonElement> e : renamed(item).entrySet()) {
            if (e.getKey().equals(skip)) {
                continue;
            }
            if (INT_KEYS.contains(e.getKey())) {
                record.addProperty(e.getKey(), num(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null));
            } else {
                record.add(e.getKey(), e.getValue());
            }
        }
    }

    static JsonObject renamed(JsonObject item) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            String key = RENAMES.containsKey(e.getKey()) ? RENAMES.get(e.getKey()) : e.getKey();
            out.add(key, e.getValue());
        }
        return out;
    }

    /** The objects of a body: one array, one object, or objects written one after another. */
    static List<JsonObject> items(byte[] body) {
        List<JsonObject> out = new ArrayList<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return out;
        }
        JsonStreamParser parser = new JsonStreamParser(text);
        while (parser.hasNext()) {
            JsonElement e = parser.next();
            for (JsonElement one : e.isJsonArray() ? e.getAsJsonArray() : single(e)) {
                if (one.isJsonObject() && one.getAsJsonObject().size() > 0) {
                    out.add(one.getAsJsonObject());
                }
            }
        }
        return out;
    }

    static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    JsonArray all(String collection) {
        JsonArray a = records.get(collection);
        if (a == null) {
            a = new JsonArray();
            records.put(collection, a);
        }
        return a;
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String collection, String key, String value) {
        for (JsonObject o : each(all(collection))) {
            if (value != null && o.has(key) && str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    int nextNumber(String collection, String key) {
        int max = 0;
        for (JsonObject o : each(all(collection))) {
            max = Math.max(max, num(str(o, key)));
        }
        return max + 1;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                out.add(k, o.get(k));
            } else {
                out.addProperty(k, "");
            }
        }
        return out;
    }

    static JsonArray pickAll(JsonArray a, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : each(a)) {
            out.add(pick(o, keys));
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject ok(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, key.equals("Result") ? "Success" : "true");
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject fail(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, key.equals("Status") ? "false" : "Fail");
        o.addProperty("Message", message);
        return o;
    }

    /** A failure in the words of both kinds of caller. */
    static JsonObject error(String message) {
        JsonObject o = fail("Result", message);
        o.addProperty("Status", "false");
        return o;
    }

    static Reply json(JsonElement e) {
        Reply r = new Reply();
        r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String baseName(String name) {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
