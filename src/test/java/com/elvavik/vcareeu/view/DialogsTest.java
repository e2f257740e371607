/*
 * Exercises the app's dialogs and the DrawCircle view on a GatewayProvingActivity, with
 * HttpTestServer on port 5580 as the platform. openScreen saves the gateway MAC and SID the
 * dialogs read. It also makes the server answer getappsyncinfo with a record holding USER_PHONE
 * and answer any other path with result 1. The inputDialog helper waits for that request, lets the
 * main looper handle the reply, then fills the dialog from a ConfigData parsed leniently by Gson
 * and opens it; confirm presses OK. Requests the dialog sends are read back from the server, and
 * messages it hands to its Handler are copied into messages.
 */
package com.elvavik.vcareeu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.elvavik.miguardeu.R;
import com.elvavik.vcareeu.GatewayProvingActivity;
import com.elvavik.vcareeu.HttpTestServer;
import com.elvavik.vcareeu.entity.ConfigData;
import com.elvavik.vcareeu.utils.SendDataRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.elvavik.vcareeu.HttpTestServer.form;
import static com.elvavik.vcareeu.HttpTestServer.waitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static final String USER_PHONE = "13800000000";
    private Activity activity;
    private HttpTestServer platform;
    /**
     * Copies of the messages the dialog under test sent to its handler.
     */
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void openScreen() throws Exception {
        activity = Robolectric.setupActivity(GatewayProvingActivity.class);
        // The dialogs are expected to send this gateway MAC as gwid or gwmac, and this SID, with
        // their requests; commit writes the values before any dialog reads them.
        activity.getSharedPreferences("gw_mac", Context.MODE_PRIVATE).edit()
                .putString("gwMac", "accf23000001").putString("SID", "sid-1").commit();
        // getappsyncinfo gets a result whose data.data is itself a JSON string of records; the
        // single record has phoneNum set to USER_PHONE, which the 010 test relies on.
        platform = new HttpTestServer(5580, 0, path -> path.endsWith("/getappsyncinfo")
                ? "{\"result\":1,\"data\":{\"data\":\"[{\\\"phoneNum\\\":\\\"" + USER_PHONE + "\\\"}]\"}}"
                : "{\"result\":1}");
    }

    @After
    public void closePlatform() {
        // Stops the server so the next test can bind port 5580 again.
        platform.close();
    }

    @Test
    public void inputDialogSendsTheTextAsHexThroughTheGatewayConfigCall() throws Exception {
        // The field starts with the command's name.
        InputDialog dialog = inputDialog("{id:3,type:'2',cmddata:{funcationCode:'017',name:'Door',data:'0044'}}");
        assertEquals("Door", dialog.getEt().getText().toString());
        dialog.getEt().setText("Ab");
        confirm(dialog);
        String[] sync = platform.next();
        assertEquals("/api.php/member/appsync", sync[0]);
        Map<String, String> form = form(sync[1]);
        assertEquals(Arrays.asList("accf23000001", "sid-1", "2"), Arrays.asList(form.get("gwid"), form.get("sid"), form.get("type")));
        ConfigData sent = new Gson().fromJson(form.get("data"), ConfigData.class);
        // Each character goes as four hex digits of its code: A is 0x41 and b is 0x62, which gives
        // 0041 and 0062.
        assertEquals("00410062", sent.getCmddata().getData());
        // The typed text, not hex, is expected in title.
        assertEquals("Ab", sent.getCmddata().getTitle());
        assertFalse(dialog.isShowing());
        waitOnMainLooper(() -> !messages.isEmpty());
        // 15 is what the dialog is expected to hand its handler after the send.
        assertEquals(15, messages.get(0).what);
    }

    @Test
    public void inputDialogEmptyTextGivesItsToastAndSendsNothing() throws Exception {
        // Empty data leaves the field empty, so OK is expected to refuse it.
        InputDialog dialog = inputDialog("{id:3,type:'2',cmddata:{funcationCode:'017',data:''}}");
        confirm(dialog);
        assertEquals(activity.getString(R.string.InputDialog_empty), ShadowToast.getTextOfLatestToast());
        // Waits 0.5 s to be sure no request was sent.
        assertTrue(platform.noRequestCame());
    }

    @Test
    public void inputDialog010AcceptsOnlyTheUsersPhoneNumber() throws Exception {
        String code010 = "{id:5,type:'2',cmddata:{funcationCode:'010',data:'x'}}";
        InputDialog dialog = inputDialog(code010);
        // For 010 the field opens empty even though data is x.
        assertEquals("", dialog.getEt().getText().toString());
        dialog.getEt().setText("13900000000");
        // A number other than the one from getappsyncinfo is refused with a toast.
        confirm(dialog);
        assertEquals(activity.getString(R.string.input_number), ShadowToast.getTextOfLatestToast());
        assertTrue(platform.noRequestCame());

        dialog = inputDialog(code010);
        dialog.getEt().setText(USER_PHONE);
        confirm(dialog);
        ConfigData sent = new Gson().fromJson(form(platform.next()[1]).get("data"), ConfigData.class);
        // Once the number matches, the data sent is this fixed text rather than the number.
        assertEquals("CLPS", sent.getCmddata().getData());
    }

    @Test
    public void inputDialogShowsTheToggleRowOnlyFor016AndItWritesBool() throws Exception {
        InputDialog dialog = inputDialog("{id:3,type:'2',cmddata:{funcationCode:'016',data:'x'}}");
        ToggleButton toggle = dialog.findViewById(R.id.tb_bool);
        ImageView image = dialog.findViewById(R.id.img_bool);
        // lin_bool is a field of the dialog, so its visibility is read without a lookup.
        assertEquals(View.VISIBLE, dialog.lin_bool.getVisibility());
        // The toggle starts on; one click turns it off and shows afs_c, and confirming then hands
        // 0 to the handler.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(R.drawable.afs_c, shadowOf(image.getDrawable()).getCreatedFromResId());
        confirm(dialog);
        assertEquals("/api.php/member/appsync", platform.next()[0]);
        waitOnMainLooper(() -> !messages.isEmpty());
        assertEquals("0", messages.get(0).obj);
        toggle.performClick();
        // Turning the toggle back on shows afs_b.
        assertEquals(R.drawable.afs_b, shadowOf(image.getDrawable()).getCreatedFromResId());

        dialog = inputDialog("{id:3,type:'2',cmddata:{funcationCode:'017',data:'x'}}");
        assertEquals(View.GONE, dialog.lin_bool.getVisibility());
    }

    @Test
    public void inputDialogFillsTheFieldAndLimitsItsLengthByFunctionCode() throws Exception {
        // Expected text source and maximum length per function code: 014 takes title over name,
        // 035 falls back to data when name is empty, 015 takes name, and 001 takes data.
        assertInit("{cmddata:{funcationCode:'014',name:'N',title:'T'}}", "T", 17);
        assertInit("{cmddata:{funcationCode:'035',name:'',data:'D'}}", "D", 14);
        assertInit("{cmddata:{funcationCode:'015',name:'N'}}", "N", 32);
        assertInit("{cmddata:{funcationCode:'001',data:'D'}}", "D", 20);
    }

    @Test
    public void inputDialogType8GoesIntoNameAndCmdtitleAndALocationIsHandedOn() throws Exception {
        // Type 8 puts the hex text in name instead of data, and the plain text in cmdtitle.
        InputDialog dialog = inputDialog("{id:3,type:'8',cmdtitle:'Zone',cmddata:{funcationCode:'017',name:'Door'}}");
        dialog.setLocation(4);
        dialog.getEt().setText("Gate");
        confirm(dialog);
        ConfigData sent = new Gson().fromJson(form(platform.next()[1]).get("data"), ConfigData.class);
        // Gate in four-digit hex is 0047, 0061, 0074, 0065.
        assertEquals("0047006100740065", sent.getCmddata().getName());
        assertEquals("Gate", sent.getCmdtitle());
        waitOnMainLooper(() -> !messages.isEmpty());
        assertEquals(0, messages.get(0).what);
        // Message 0 carries a list whose second item is the location set above.
        assertEquals(4, ((List<?>) messages.get(0).obj).get(1));
    }

    @Test
    public void inputDialogSendsPhoneInputAsTypedAndId49AlsoSendsTheAddress() throws Exception {
        InputDialog dialog = inputDialog("{id:49,type:'2',cmdtitle:'Phone:1',cmddata:{funcationCode:'017',data:'1'}}");
        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone input is sent trimmed and as typed, not as hex.
        dialog.getEt().setText(" 021555 ");
        confirm(dialog);
        // For id 49 the address call comes first, then appsync.
        String[] address = platform.next();
        assertEquals("/api.php/gw/setaddress", address[0]);
        assertEquals("021555", form(address[1]).get("addr"));
        assertEquals("accf23000001", form(address[1]).get("gwmac"));
        ConfigData sent = new Gson().fromJson(form(platform.next()[1]).get("data"), ConfigData.class);
        assertEquals("021555", sent.getCmddata().getData());
        // The text after the colon in cmdtitle is replaced with the number, and the label before
        // it is kept.
        assertEquals("Phone:021555", sent.getCmdtitle());
    }

    @Test
    public void normalInputDialogSetsTitlePasswordModeAndTheCallersButtons() {
        // NormalInputDialog leaves the buttons' actions to the caller, and its hint becomes the
        // tv_input label.
        NormalInputDialog dialog = new NormalInputDialog(activity);
        dialog.setHint("Name");
        dialog.setInputPw();
        List<String> clicked = new ArrayList<>();
        dialog.setOnPositiveListener(v -> clicked.add("sure"));
        dialog.setOnNegativeListener(v -> clicked.add("cancel"));
        dialog.show();
        assertEquals("Name", ((TextView) dialog.findViewById(R.id.tv_input)).getText().toString());
        assertTrue(dialog.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.GONE, dialog.findViewById(R.id.lin_bool).getVisibility());
        dialog.findViewById(R.id.input_sure).performClick();
        dialog.findViewById(R.id.input_cancel).performClick();
        // Each button ran the listener given for it, in click order.
        assertEquals(Arrays.asList("sure", "cancel"), clicked);
    }

    @Test
    public void loadingDialogShowsItsHintUntilStopLoading() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setHint("Loading");
        // startLoading shows the dialog and stopLoading dismisses it.
        dialog.startLoading();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.hint)).getText().toString());
        dialog.stopLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paymentDialogShowsEachChannelsToastAndCancelDismisses() {
        PaymentDialog dialog = new PaymentDialog(activity);
        dialog.show();
        // Each pair is a channel button and the toast text it is expected to show.
        int[][] channels = {{R.id.weixin, R.string.PaymentDialog_weixin}, {R.id.qq, R.string.PaymentDialog_qq},
                {R.id.sms, R.string.PaymentDialog_sms}, {R.id.email, R.string.PaymentDialog_email}};
        for (int[] channel : channels) {
            dialog.findViewById(channel[0]).performClick();
            assertEquals(activity.getString(channel[1]), ShadowToast.getTextOfLatestToast());
        }
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawCircleDrawsInTheColoursOfItsAttributes() {
        DrawCircle circle = new DrawCircle(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circle_color, "#ff00ff00").addAttribute(R.attr.number_color, "#ff0000ff").build());
        // Measured at exactly 40 by 40, so the expected radius is half the side, 20.
        circle.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        circle.setNumber("7");
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        circle.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(20f, drawn.getDrawnCircle(0).radius, 0f);
        // The circle takes circle_color and the number takes number_color.
        assertEquals(0xff00ff00, drawn.getDrawnCircle(0).paint.getColor());
        assertEquals("7", drawn.getDrawnTextEvent(0).text);
        assertEquals(0xff0000ff, drawn.getDrawnTextEvent(0).paint.getColor());
    }

    /** An InputDialog as a screen opens it, once the platform has answered its memberinfo request. */
    private InputDialog inputDialog(String configData) throws Exception {
        // Creating the dialog is expected to request getappsyncinfo at once.
        InputDialog dialog = new InputDialog(activity);
        assertEquals("/api.php/member/getappsyncinfo", platform.next()[0]);
        // Ten rounds of a 20 ms sleep and a looper idle give the reply time to arrive and be
        // handled on the main thread before init.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each dialog gets a new SendDataRunnable.
        dialog.init(new Gson().fromJson(configData, ConfigData.class), new SendDataRunnable());
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because Android recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        // open shows the dialog after init has filled it.
        dialog.open();
        return dialog;
    }

    private static void confirm(InputDialog dialog) {
        // input_sure is the dialog's OK button.
        dialog.findViewById(R.id.input_sure).performClick();
    }

    private void assertInit(String configData, String text, int maxLength) throws Exception {
        EditText field = inputDialog(configData).getEt();
        assertEquals(text, field.getText().toString());
        InputFilter[] filters = field.getFilters();
        // The length limit is expected as the last filter on the field.
        assertEquals(maxLength, ((InputFilter.LengthFilter) filters[filters.length - 1]).getMax());
    }
}
