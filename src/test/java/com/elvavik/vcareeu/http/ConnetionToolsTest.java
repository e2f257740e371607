/*
 * Checks ConnetionTools against HttpTestServer instances on loopback, with port 5580 taking the
 * platform calls and 5581 the pay calls. Each test triggers a call through tools() and reads the
 * request the server recorded. It then runs the main looper until the listener has added its code,
 * result and call-number triple to replies.
 */
package com.elvavik.vcareeu.http;

import com.elvavik.vcareeu.HttpTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.elvavik.vcareeu.HttpTestServer.form;
import static com.elvavik.vcareeu.HttpTestServer.waitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnetionToolsTest {

    /**
     * Each entry holds the listener's HTTP code, the reply text and the integer that names which
     * call replied.
     */
    private final List<Object[]> replies = new ArrayList<>();

    private ConnetionTools tools() {
        // A new instance for each call, but all of them share one listener that appends to
        // replies.
        return ConnetionTools.instean(RuntimeEnvironment.getApplication())
                .setListener((code, result, url) -> replies.add(new Object[]{code, result, url}));
    }

    @Test
    public void callPostsItsFormAndVcodeToItsPathAndHandsTheReplyBackWithItsCode() throws Exception {
        try (HttpTestServer server = new HttpTestServer(5580, 0, path -> "{\"result\":1}")) {
            tools().register("phone-mac", "gw-mac", "Home & garden", "home", "192.168.1.2", "13800000000");
            String[] request = server.next();
            assertEquals("/api.php/member/create", request[0]);
            Map<String, String> form = form(request[1]);
            assertEquals("Home & garden", form.get("gwname"));
            assertEquals("192.168.1.2", form.get("gwip"));
            // The six arguments plus vcode make seven fields.
            assertEquals(7, form.size());
            // vcode is expected to be the MD5 of the encoded body without the vcode pair, with the
            // other pairs kept in sent order and joined by &.
            String withoutVcode = Arrays.stream(request[1].split("&"))
                    .filter(pair -> !pair.startsWith("vcode=")).collect(Collectors.joining("&"));
            assertEquals(md5(withoutVcode), form.get("vcode"));

            waitOnMainLooper(() -> !replies.isEmpty());
            // Code 200, the reply text unchanged, and 1 for register.
            assertEquals(Arrays.asList(200, "{\"result\":1}", 1), Arrays.asList(replies.get(0)));
        }
    }

    @Test
    public void formLeavesOutNullValues() throws Exception {
        try (HttpTestServer server = new HttpTestServer(5580, 0, path -> "{\"result\":1}")) {
            // The null arguments are expected to leave their fields out of the form rather than
            // send them empty.
            tools().log("sid-1", null, "2", null);
            String[] request = server.next();
            assertEquals("/api.php/member/savedelete", request[0]);
            Map<String, String> form = form(request[1]);
            assertEquals("sid-1", form.get("sid"));
            assertFalse(form.containsKey("gwid"));
            assertFalse(form.containsKey("id"));
            waitOnMainLooper(() -> !replies.isEmpty());
            assertEquals(16, replies.get(0)[2]);
        }
    }

    @Test
    public void feedbackGoesToItsOwnPathAndCode() throws Exception {
        try (HttpTestServer server = new HttpTestServer(5580, 0, path -> "{\"result\":1}")) {
            tools().feedback("sid-1", "Ann", "13800000000", "Works well");
            assertEquals("/api.php/member/feedback", server.next()[0]);
            waitOnMainLooper(() -> !replies.isEmpty());
            assertEquals(28, replies.get(0)[2]);
        }
    }

    @Test
    public void unreachableServerReachesTheListenerWithItsCode() throws Exception {
        // No server listens on 5580 in this test, so the call fails, yet the listener is still
        // called with a non-200 code and this call's number.
        tools().listDevice("sid-1");
        waitOnMainLooper(() -> !replies.isEmpty());
        assertNotEquals(200, replies.get(0)[0]);
        assertEquals(5, replies.get(0)[2]);
    }

    @Test
    public void registerGivesUpAfterItsFiveSecondTimeOut() throws Exception {
        // The server sleeps 8 s before answering, longer than the client waits.
        try (HttpTestServer server = new HttpTestServer(5580, 8000, path -> "{\"result\":1}")) {
            long start = System.nanoTime();
            tools().register("phone-mac", "gw-mac", "gw", "home", "192.168.1.2", "13800000000");
            waitOnMainLooper(() -> !replies.isEmpty());
            // -1 marks the timeout rather than an HTTP status.
            assertEquals(-1, replies.get(0)[0]);
            assertEquals(1, replies.get(0)[2]);
            // Whole seconds, truncated: 5.9 s counts as 5, so this accepts a give-up anywhere
            // between 5 and 8 s.
            long seconds = (System.nanoTime() - start) / 1_000_000_000L;
            assertTrue(seconds >= 5 && seconds < 8);
        }
    }

    @Test
    public void orderAndPayCallsGoToThePayServer() throws Exception {
        try (HttpTestServer payServer = new HttpTestServer(5581, 0, path -> "{\"result\":0}")) {
            tools().getWXOrderNo("order-1", "12", "30");
            String[] request = payServer.next();
            assertEquals("/payserver/wxpay/unifiedorder.php", request[0]);
            assertEquals("order-1", form(request[1]).get("orderno"));
            tools().pay("order-1");
            assertEquals("/payserver/alipay/notify_url_test.php", payServer.next()[0]);
            // The two replies may come in either order, so their call numbers are compared as a
            // set.
            waitOnMainLooper(() -> replies.size() == 2);
            for (Object[] reply : replies) {
                assertEquals("{\"result\":0}", reply[1]);
            }
            assertEquals(Set.of(33, 22), replies.stream().map(reply -> reply[2]).collect(Collectors.toSet()));
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so a digest starting with byte 0x0a prints as 0a rather than
        // a, matching a 32-digit hex vcode.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
