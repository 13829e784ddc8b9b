package com.bravitia.csb;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.notification.RunListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one replacement backend (stubs/server) for the whole test JVM, and the csb.server
 * setting pointing the app at it. Surefire builds this listener (pom.xml) before the first test, so
 * the app's hosts read the setting whichever test runs first; every Robolectric sandbox reaches the
 * same server through these static methods. It also sets java.vm.name to Dalvik, as on a device,
 * so that Retrofit hands its answers to the main looper; {@link #await} runs that looper.
 */
public class TestServer extends RunListener {
    private static final String KEY = "csb.server.instance";

    public TestServer() {
        server();
    }

    private static Object server() {
        synchronized (System.getProperties()) {
            Object server = System.getProperties().get(KEY);
            if (server == null) {
                System.setProperty("java.vm.name", "Dalvik");
                try {
                    server = BackendServer.start(0);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                System.getProperties().put(KEY, server);
                System.setProperty("csb.server", ((BackendServer) server).url());
            }
            return server;
        }
    }

    /** The server lives in whichever class loader started it, so it is called by name. */
    private static Object invoke(String method, Object... args) {
        Object server = server();
        try {
            for (java.lang.reflect.Method m : server.getClass().getMethods())
                if (m.getName().equals(method) && m.getParameterCount() == args.length)
                    return m.invoke(server, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(method);
    }

    /** The server's base address, e.g. http://127.0.0.1:PORT/ */
    public static String url() {
        return (String) invoke("url");
    }

    /** The last verification code the server "sent" to this phone. */
    public static String code(String mobile) {
        return (String) invoke("code", mobile);
    }

    /** One API call straight into the server (to set up or read its state); the envelope. */
    public static JsonObject call(String path, String token, Map<String, String> form) {
        return JsonParser.parseString(String.valueOf(invoke("call", path, token, form))).getAsJsonObject();
    }

    /** A form from key, value, key, value... */
    public static Map<String, String> form(String... kv) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            form.put(kv[i], kv[i + 1]);
        return form;
    }

    /** Registers a user on the server (code, then regiest); returns the Login reply's data. */
    public static JsonObject register(String mobile, String password) {
        Map<String, String> form = form("mobile", mobile);
        call("/App/v1_0/User/sendValidCode", null, form);
        form.put("code", code(mobile));
        form.put("password", password);
        return call("/App/v1_0/User/regiest", null, form).getAsJsonObject("data");
    }

    public static void setRelease(int id, String version, String desc, int force, byte[] apk) {
        invoke("setRelease", id, version, desc, force, apk);
    }

    public static void setOta(String version, byte[] bin) {
        invoke("setOta", version, bin);
    }

    /** Makes every later request to path answer this HTTP status (0: no answer); null undoes it. */
    public static void setFailure(String path, Integer status) {
        invoke("setFailure", path, status);
    }

    /** Runs the main looper (and its clock) until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        server();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }
}
