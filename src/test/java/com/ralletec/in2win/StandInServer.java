package com.ralletec.in2win;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Runs the REST API stand-in of stubs/api for a test class, on this machine, and points the app
 * at it through the in2win.api.url property (read when the app starts, so call start from
 * {@code @BeforeClass}). Each start gives a fresh server with no users.
 */
public final class StandInServer {

    private static final File CLASSES = new File("target/api-stand-in");
    private static Process server;

    private StandInServer() {
    }

    public static String start() {
        return start("2.0.0");
    }

    /**
     * @param minVersion the oldest app version the server serves
     * @return the base URL
     */
    public static synchronized String start(String minVersion) {
        if (server == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        }
        stop();
        try {
            String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
            File source = new File("stubs/api/ApiStandIn.java");
            if (!new File(CLASSES, "ApiStandIn.class").exists()
                    || new File(CLASSES, "ApiStandIn.class").lastModified() < source.lastModified()) {
                run(new ProcessBuilder(bin + "javac", "-d", CLASSES.getPath(), source.getPath()));
            }
            server = new ProcessBuilder(bin + "java", "-cp", CLASSES.getPath(), "ApiStandIn",
                    "--port", "0", "--min-version", minVersion, "--data", "stubs/api/promotions.json")
                    .redirectError(ProcessBuilder.Redirect.appendTo(new File("target/api-stand-in.log")))
                    .start();
            String line = new BufferedReader(new InputStreamReader(server.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            if (line == null || !line.startsWith("listening on ")) {
                throw new IllegalStateException("the API stand-in did not start: " + line);
            }
            String url = line.substring("listening on ".length());
            System.setProperty("in2win.api.url", url);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void stop() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    private static void run(ProcessBuilder command) throws IOException, InterruptedException {
        if (command.inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("failed: " + command.command());
        }
    }

    /**
     * Sends a call straight to the server, as a test's fixture or check.
     *
     * @param bearer the session token, or null
     * @return the status, then a space, then the body
     */
    public static String call(String method, String path, JSONObject body, String bearer) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("in2win.api.url") + path)
                    .openConnection();
            conn.setRequestMethod(method);
            if (bearer != null) {
                conn.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            StringBuilder text = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
            }
            return status + " " + text;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a user by email and password.
     *
     * @return the user's session token
     */
    public static String register(String email, String password) {
        try {
            JSONObject user = new JSONObject().put("email", email).put("password", password)
                    .put("fullName", "Sam Taylor").put("dob", "1990-3-5").put("gender", "FEMALE")
                    .put("mobile", "0412345678").put("postcode", "2000");
            String answer = call("POST", "end-users", new JSONObject().put("endUser", user), null);
            return new JSONObject(answer.substring(answer.indexOf(' ') + 1))
                    .getJSONObject("token").getString("value");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
