/*
 * Drives RouteProvingActivity under Robolectric against fake gateway modules. Each Module binds a
 * UDP socket on loopback, records every datagram it gets and answers through a per-test function,
 * while onWifi sets the SSID and network id the activity reads. A test picks a mode with the gwA,
 * gwB or gwAp button and presses start. nextScreen then runs the main looper until
 * GatewayProvingActivity is started, and assertNextScreen checks its extras and the saved gateway
 * and phone MACs. Every Module made through module() is closed after the test so its port can be
 * bound again.
 */
package com.elvavik.vcareeu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.miguardeu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteProvingActivityTest {

    /**
     * The gateway MAC every module reports; assertNextScreen compares the forwarded MAC with it
     * ignoring case, so both byte replies and text replies match.
     */
    private static final String MODULE_MAC = "ACCF23000001";
    private WifiManager wifi;
    private RouteProvingActivity activity;
    /**
     * Every module a test opens, closed in closeModules; the list is never cleared, so a module
     * closed mid-test is closed again, which DatagramSocket allows.
     */
    private final List<Module> modules = new ArrayList<>();

    @Before
    public void open() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The SSID must be set before the activity is created, as the first test expects it
        // already shown in et_ssid.
        onWifi("home");
        activity = Robolectric.setupActivity(RouteProvingActivity.class);
        // assertNextScreen expects this password to be forwarded, and the smart-link test expects
        // it in the sent payload.
        this.<EditText>view(R.id.et_psk).setText("secret1");
    }

    @After
    public void closeModules() {
        for (Module module : modules) {
            // Closing the socket makes the blocked receive in the module thread throw, which ends
            // that thread and frees the port.
            module.socket.close();
        }
    }

    @Test
    public void openShowsTheSsidWithoutQuotesAndTheEyeTogglesThePassword() {
        // onWifi stores the raw bytes, and WifiInfo.getSSID wraps a UTF-8 SSID in double quotes,
        // so this checks that the quotes are removed.
        assertEquals("home", textOf(R.id.et_ssid));
        EditText psk = view(R.id.et_psk);
        ImageView eye = view(R.id.ivViewPw);
        assertTrue(psk.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click flips between shown and hidden text and swaps the eye drawable.
        eye.performClick();
        assertFalse(psk.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.pwd_eye_blue, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(psk.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.pwd_eye_gray, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void modeChoiceChangesTipsButtonAndWhatIsEnabled() {
        CheckBox apMode = view(R.id.ap_mode);
        // gwAp, gwB and gwA pick a mode; the expected tips and start label differ per mode.
        view(R.id.gwAp).performClick();
        assertEquals(activity.getString(R.string.RouteProvingActivity_tips), textOf(R.id.tips));
        assertEquals(activity.getString(R.string.go_to_connect), textOf(R.id.start));

        view(R.id.gwB).performClick();
        assertEquals(activity.getString(R.string.old_gateway) + "\n\n"
                + activity.getString(R.string.activity_route_proving_xml_press), textOf(R.id.tips));
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
        // Choosing gwB disables the AP checkbox.
        assertFalse(apMode.isEnabled());

        view(R.id.gwA).performClick();
        assertTrue(apMode.isEnabled());
        assertEquals(activity.getString(R.string.activity_route_proving_xml_press), textOf(R.id.tips));
        // Checking ap_mode with gwA selected hides the gateway choice and switches to the AP
        // texts; choosing gwB afterwards unchecks it and shows the choice again.
        apMode.setChecked(true);
        assertEquals(View.GONE, view(R.id.select_gw).getVisibility());
        assertEquals(activity.getString(R.string.RouteProvingActivity_tips), textOf(R.id.tips));
        assertEquals(activity.getString(R.string.go_to_connect), textOf(R.id.start));
        view(R.id.gwB).performClick();
        assertFalse(apMode.isChecked());
        assertEquals(View.VISIBLE, view(R.id.select_gw).getVisibility());
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
    }

    @Test
    public void newGatewaySendsSsidAndPasswordBySmartLinkAndOpensTheNextScreen() throws Exception {
        // The module answers each packet with the text "ip,mac", and the activity is expected to
        // forward that IP and MAC.
        Module module = module(49999, p -> text("192.168.1.50," + MODULE_MAC));
        view(R.id.start).performClick();
        // While a mode runs, the button shows the running label; it goes back to the start label
        // once the next screen opens.
        assertEquals(activity.getString(R.string.butn_staring), textOf(R.id.start));
        Intent next = nextScreen();
        // The smart-link payload is the SSID and the password joined by a newline.
        assertEquals("home\nsecret1", module.received.get(0));
        assertNextScreen(next, "192.168.1.50", "new_wifi");
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
    }

    @Test
    public void smartLinkReplyWithIp0000RestartsSmartLink() throws Exception {
        // The first sender's port is kept in an array so that the lambda, which runs on the module
        // thread, can set it.
        final int[] firstPort = {0};
        Module module = module(49999, p -> {
            if (firstPort[0] == 0) {
                firstPort[0] = p.getPort();
            }
            return text((p.getPort() == firstPort[0] ? "0.0.0.0," : "192.168.1.51,") + MODULE_MAC);
        });
        view(R.id.start).performClick();
        Intent next = nextScreen();
        assertNextScreen(next, "192.168.1.51", "new_wifi");
        // At least the first packet and the one sent after the restart.
        assertTrue(module.received.size() >= 2);
    }

    @Test
    public void oldGatewayTakesIpAndMacFromA42ByteReply() throws Exception {
        byte[] reply = new byte[42];
        // These ten bytes are copied to offset 32 and fill bytes 32 to 41, the end of the 42-byte
        // reply; the IP and MAC asserted below are expected to be read from there.
        byte[] ipAndMac = {(byte) 192, (byte) 168, 1, 52, (byte) 0xAC, (byte) 0xCF, 0x23, 0x00, 0x00, 0x01};
        System.arraycopy(ipAndMac, 0, reply, 32, ipAndMac.length);
        // Port 49998 takes the old-gateway mode's packets, while 49999 serves smart link.
        Module module = module(49998, p -> reply);
        view(R.id.gwB).performClick();
        view(R.id.start).performClick();
        Intent next = nextScreen();
        // The old-gateway payload holds only the password, without the SSID.
        assertEquals("secret1", module.received.get(0));
        assertNextScreen(next, "192.168.1.52", "old_wifi");
    }

    @Test
    public void oldGatewayReplyOf6BytesGivesTheMacAndOtherLengthsGiveNothing() throws Exception {
        // A 6-byte reply is expected to be read as the MAC alone, so the next screen gets no ip
        // extra.
        module(49998, p -> new byte[]{(byte) 0xAC, (byte) 0xCF, 0x23, 0x00, 0x00, 0x01});
        view(R.id.gwB).performClick();
        view(R.id.start).performClick();
        assertNextScreen(nextScreen(), null, "old_wifi");
        // Frees port 49998 so that the second module can bind it.
        closeModules();

        activity = Robolectric.setupActivity(RouteProvingActivity.class);
        // A 7-byte reply matches neither the 42-byte form nor the 6-byte form.
        module(49998, p -> new byte[7]);
        view(R.id.gwB).performClick();
        view(R.id.start).performClick();
        // A fixed wait of 60 rounds, each with 50 ms of looper time and a 50 ms sleep, about 3 s
        // of each; no screen may have started by the end.
        waitFor(() -> false);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apModeOpensWifiSettingsThenFindsTheGatewayOnItsHotspot() throws Exception {
        // In AP mode the module answers with IP, MAC and a third field; only the first two are
        // expected to be forwarded.
        Module module = module(48899, p -> text("10.10.100.254," + MODULE_MAC + ",HF-LPB100"));
        view(R.id.gwAp).performClick();
        view(R.id.start).performClick();
        // Start first opens the Wi-Fi settings so the user can join the gateway's hotspot.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Switching the network and broadcasting a CONNECTED state acts as the user joining the
        // hotspot, which makes the activity look for the gateway.
        onWifi("alarm-system");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        Intent next = nextScreen();
        // The first datagram sent to the hotspot module is this fixed text.
        assertEquals("HF-A11ASSISTHREAD", module.received.get(0));
        // The ssid extra is still home, the network read when the activity opened, not the
        // hotspot.
        assertNextScreen(next, "10.10.100.254", "ap_mode");
        assertEquals(activity.getString(R.string.go_to_connect), textOf(R.id.start));
    }

    @Test
    public void progressRunningOutShowsTheTimeoutDialogAndStops() {
        view(R.id.start).performClick();
        // Advancing the looper 61 s is enough for the progress bar to run out when no module
        // answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.timeout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
        // After the timeout the progress is reset to zero.
        assertEquals(0, this.<ProgressBar>view(R.id.ProgressBar).getProgress());
    }

    @Test
    public void stopCancelAndBackStopTheStartedMode() throws Exception {
        // A module that never answers keeps the old-gateway mode running, so pressing start again
        // can stop it.
        Module module = module(49998, p -> null);
        view(R.id.gwB).performClick();
        view(R.id.start).performClick();
        // Waits for the first packet so the mode is surely sending before it is stopped.
        waitFor(() -> !module.received.isEmpty());
        view(R.id.start).performClick();
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
        assertEquals(0, this.<ProgressBar>view(R.id.ProgressBar).getProgress());

        view(R.id.start).performClick();
        // Starting again and then pressing cancel finishes the activity.
        view(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        // Lets any packet already in flight arrive before the count is taken.
        Thread.sleep(200);
        int sent = module.received.size();
        waitFor(() -> false);
        // An unchanged count over the fixed wait shows that cancel stopped the sending.
        assertEquals(sent, module.received.size());

        activity = Robolectric.setupActivity(RouteProvingActivity.class);
        view(R.id.start).performClick();
        // Back during a run finishes the activity and also resets the button.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
    }

    @Test
    public void apExplanationButtonShowsItsDialog() {
        view(R.id.ap_explanation).performClick();
        assertEquals(activity.getString(R.string.ap_explanation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withWifiOffStartShowsTheToastAndStartsNothing() {
        // With Wi-Fi off, start shows a toast and neither changes the label nor starts a screen.
        wifi.setWifiEnabled(false);
        view(R.id.start).performClick();
        assertEquals(activity.getString(R.string.RouteProvingActivity_no_connect_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.activity_route_proving_xml_start), textOf(R.id.start));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void onWifi(String ssid) {
        // The SSID goes in as raw UTF-8 bytes; network id 7 is what assertNextScreen expects as
        // ssid_saved.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder()
                .setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setNetworkId(7).build());
    }

    private void assertNextScreen(Intent next, String ip, String flag) {
        // Checks the extras the next screen receives, then checks that the gateway MAC and the
        // phone's Wi-Fi MAC were saved under gw_mac.
        assertEquals(GatewayProvingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("ssid"));
        assertEquals("secret1", next.getStringExtra("password"));
        assertEquals(7, next.getIntExtra("ssid_saved", -1));
        assertEquals(ip, next.getStringExtra("ip"));
        assertEquals(MODULE_MAC.toLowerCase(), next.getStringExtra("mac").toLowerCase());
        assertEquals(flag, next.getStringExtra("flag"));
        SharedPreferences saved = activity.getSharedPreferences("gw_mac", Context.MODE_PRIVATE);
        // The saved gateway MAC must equal the forwarded one exactly, in whatever case was used.
        assertEquals(next.getStringExtra("mac"), saved.getString("gwMac", null));
        assertEquals(wifi.getConnectionInfo().getMacAddress(), saved.getString("phoneMac", null));
    }

    /** Runs the main looper, 50 ms at a time, until a screen is started that is not the Wi-Fi settings. */
    private Intent nextScreen() throws InterruptedException {
        // A one-element array so the lambda can hand back the intent it found.
        final Intent[] next = new Intent[1];
        assertTrue("no next screen", waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so each intent is looked at
            // once; the Wi-Fi settings intent has only an action and no component, so it is passed
            // over.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        }));
        return next[0];
    }

    /**
     * Runs the looper for 50 ms and then checks, sleeping 50 ms between rounds so module threads
     * can answer. After 60 rounds it returns false instead of failing, which callers use as a
     * fixed wait.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) activity.findViewById(id);
    }

    private String textOf(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Adding the module to the list makes closeModules close it after the test.
     */
    private Module module(int port, Function<DatagramPacket, byte[]> answer) throws IOException {
        Module module = new Module(port, answer);
        modules.add(module);
        return module;
    }

    /** The device's part: on 127.0.0.1:port, keeps what it receives and answers it as answer says. */
    private static class Module {
        final DatagramSocket socket;
        /**
         * Synchronized because the module thread adds to it while the test thread reads it.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());

        Module(int port, Function<DatagramPacket, byte[]> answer) throws IOException {
            socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
            new Thread(() -> {
                try {
                    while (true) {
                        // A fresh 512-byte buffer for each datagram; a longer datagram is cut to
                        // 512 bytes.
                        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                        socket.receive(packet);
                        received.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        // The answer function sees the packet with its sender, so it can vary the
                        // reply by source port; null means nothing is sent back.
                        byte[] reply = answer.apply(packet);
                        if (reply != null) {
                            // The reply goes back to the sender's address and port.
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
        }
    }
}
