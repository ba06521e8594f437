package com.norrilia.andthecow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import taskserver.TaskServer;

/** Each test gets its own task server stand-in, named by the server setting, and a position. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String API = "http://203.0.113.10/task/index.php/home/";

    protected TaskServer server;
    private HttpServer front;
    /** How many requests the front has answered with its own reply. */
    protected final AtomicInteger brokenReplies = new AtomicInteger();
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = TaskServer.start(0);
        useStandIn();
        System.setProperty("andthecow.location", "30.2741,120.1551");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        stopFront();
    }

    private void stopFront() {
        if (front != null) {
            front.stop(0);
        }
    }

    /**
     * Points the app at a front of the stand-in: requests whose path and query match the pattern get this
     * status and body (an error page, a refusal), the others are handed on to the stand-in.
     */
    protected void breakPaths(String pattern, int status, String body) throws IOException {
        stopFront();
        String standIn = "http://127.0.0.1:" + server.port();
        Pattern broken = Pattern.compile(pattern);
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", ex -> {
            String target = ex.getRequestURI().toString();
            int code = status;
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            byte[] sent = ex.getRequestBody().readAllBytes();
            if (broken.matcher(target).find()) {
                brokenReplies.incrementAndGet();
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(standIn + target).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                if (sent.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(sent);
                }
                code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                reply = in == null ? new byte[0] : in.readAllBytes();
            }
            ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        front.start();
        System.setProperty(Mypath.SERVER_SETTING, "http://127.0.0.1:" + front.getAddress().getPort());
    }

    /** breakPaths with an error page that is not JSON, sent with status 200. */
    protected void pageFor(String pattern) throws IOException {
        breakPaths(pattern, 200, "<html>error</html>");
    }

    /** Points the app at the stand-in itself. */
    protected void useStandIn() {
        System.setProperty(Mypath.SERVER_SETTING, "http://127.0.0.1:" + server.port());
    }

    /** Runs the main looper until the condition holds: worker threads post their results to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets background work that changes nothing visible finish. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Calls the stand-in directly (test set-up and checks), as a form POST. */
    protected static JSONObject call(String path, String... keysAndValues) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(HttpService.post(API + path, params));
    }

    protected static JSONArray rows(String path, String... keysAndValues) throws Exception {
        return call(path, keysAndValues).getJSONArray("data");
    }

    /** A registered user; reviewed users have an 18-character ID, as the stand-in's review wants. */
    protected static UserBean.User newUser(String phone, boolean reviewed) throws Exception {
        JSONObject user = call("User/register", "telephone", phone, "password", "pw")
                .getJSONArray("data").getJSONObject(0);
        if (reviewed) {
            call("User/ChangeUserInfo", "userID", user.getString("userid"), "userName", "U" + phone,
                    "telephone", phone, "age", "30", "sex", "男", "address", "杭州",
                    "ID", "330102199001011234");
        }
        return GsonUtil.jsonToBean(call("User/login", "telephone", phone, "password", "pw").toString(),
                UserBean.class).getData().get(0);
    }

    /** Logs the user in on this device, as the login screen does. */
    protected void logIn(UserBean.User user) throws Exception {
        SharePrefUitl.saveStringData(app, "UserData",
                call("User/login", "telephone", user.getTelephone(), "password", "pw").toString());
    }

    protected void cacheClasses() throws Exception {
        SharePrefUitl.saveStringData(app, "result", call("task/requestAllClass").toString());
    }

    /** Posts an open task near the test position and returns its id. */
    protected static String postTask(UserBean.User poster, String class2id, String money, String content)
            throws Exception {
        return call("task/addTask", "userID", poster.getUserid(), "class2ID", class2id, "name", "张三",
                "telephone", poster.getTelephone(), "address", "杭州东站", "content", content,
                "money", money, "latitude", "30.2906", "longitude", "120.2127")
                .getJSONArray("data").getJSONObject(0).getString("taskid");
    }
}
