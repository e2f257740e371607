/*
 * Robolectric tests that build ControlActivity with a Camera under the extra contact and drive it
 * through clicks on its views and through broadcasts with the app's action strings that carry the
 * camera's replies. click and broadcast both idle the main looper, so fragment transactions,
 * receivers and dialogs have run before each assertion. Dialogs and toasts are read back through
 * Robolectric shadows. The rename tests answer the app's HTTP request from an HttpTestServer on
 * port 5582 and wait on the main looper for the reply to show.
 */
package com.raltara.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.miguardeu.R;
import com.elvavik.vcareeu.HttpTestServer;
import com.raltara.camera.entity.Camera;
import com.raltara.camera.fragment.DeviceInfoFrag;
import com.raltara.camera.fragment.FaultFragment;
import com.raltara.camera.fragment.KeyboardFrag;
import com.raltara.camera.fragment.MainControlFrag;
import com.raltara.camera.util.FList;
import com.raltara.camera.util.ValueUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.elvavik.vcareeu.HttpTestServer.form;
import static com.elvavik.vcareeu.HttpTestServer.waitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest
{
    /**
     * Its id 3141592 and name Porch are what the P2P log, the device-name view and FList are
     * checked against.
     */
    private final Camera camera = new Camera("3141592", "123", "Porch");
    private ControlActivity activity;

    @Before
    public void open()
    {
        // Set before each build; the alarm test writes rows under u1 and under another user, u2,
        // and checks how many the list shows.
        ValueUtil.userId = "u1";
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first page exist when each test starts.
        activity = Robolectric.buildActivity(ControlActivity.class,
                new Intent().putExtra("contact", camera)).setup().get();
    }

    /**
     * Each item click opens its page in control_container on the back stack, and popping returns
     * to MainControlFrag; the final count of 1 shows that the earlier pops each removed their
     * entry.
     */
    @Test
    public void mainControlItemsShowTheirPagesOnTheBackStack()
    {
        assertTrue(page() instanceof MainControlFrag);
        click(R.id.time_control);
        assertTrue(page() instanceof FaultFragment);
        assertEquals(activity.getString(R.string.not_available), text(R.id.default_text));
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(page() instanceof MainControlFrag);
        click(R.id.device_info);
        assertTrue(page() instanceof DeviceInfoFrag);
        // The page receives the same camera in its arguments under the key contact.
        assertEquals(camera, page().getArguments().getSerializable("contact"));
        activity.getFragmentManager().popBackStackImmediate();
        click(R.id.alarm_control);
        assertTrue(page() instanceof KeyboardFrag);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void checkUpdateAsksTheCameraAgainOn9998AndToastsThePasswordErrorOn9999()
    {
        // The click sends the first checkDeviceUpdate and shows a progress dialog.
        click(R.id.check_device_update);
        assertTrue(latestDialog().isShowing());
        broadcast(new Intent("com.elvavik.vcareeuACK_RET_CHECK_DEVICE_UPDATE").putExtra("result", 9998));
        // Two log lines: one from the click and one from the retry that result 9998 causes.
        assertEquals(2, ShadowLog.getLogsForTag("P2PHandler").stream()
                .filter(log -> log.msg.equals("checkDeviceUpdate 3141592")).count());
        // Kept so the test can check that result 9999 closes the dialog showing after the retry.
        AlertDialog progress = latestDialog();
        broadcast(new Intent("com.elvavik.vcareeuACK_RET_CHECK_DEVICE_UPDATE").putExtra("result", 9999));
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateShowsItsProgressAndSuccessReturnsToTheMainActivity()
    {
        click(R.id.check_device_update);
        broadcast(new Intent("com.elvavik.vcareeuRET_CHECK_DEVICE_UPDATE").putExtra("result", 1)
                .putExtra("cur_version", "V2.3.17").putExtra("upg_version", "V2.4.02"));
        // The message joins cur_version and upg_version, with no space after the comma.
        assertEquals("Current version: V2.3.17,can update to V2.4.02", message(latestDialog()));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog download = latestDialog();
        // The download dialog's message is this string, a newline, then the percent, starting at
        // 0%.
        String downloading = activity.getString(R.string.down_device_update_firmware) + "\n";
        assertEquals(downloading + "0%", message(download));
        broadcast(new Intent("com.elvavik.vcareeuRET_DO_DEVICE_UPDATE").putExtra("result", 1).putExtra("value", 40));
        assertEquals(downloading + "40%", message(download));
        broadcast(new Intent("com.elvavik.vcareeuRET_DO_DEVICE_UPDATE").putExtra("result", 7));
        assertEquals(activity.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        // Result 65 closes the download dialog and opens the success dialog, whose confirm button
        // finishes the activity.
        broadcast(new Intent("com.elvavik.vcareeuRET_DO_DEVICE_UPDATE").putExtra("result", 65));
        assertFalse(download.isShowing());
        assertEquals(activity.getString(R.string.device_update_success), message(latestDialog()));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button is clicked directly rather than through click(), so the looper is idled here
        // for the finish to take effect.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheFourVersionsOfTheCamerasReply()
    {
        click(R.id.device_info);
        assertEquals("Porch", text(R.id.pt_device_name));
        broadcast(new Intent("com.elvavik.vcareeuRET_GET_DEVICE_INFO").putExtra("result", 1).putExtra("cur_version", "13.0.1")
                .putExtra("iUbootVersion", 2).putExtra("iKernelVersion", 3).putExtra("iRootfsVersion", 4));
        // The four views are joined with spaces so one assertion checks them all; the integer
        // extras 2, 3 and 4 show as their decimal text.
        assertEquals("13.0.1 2 3 4", text(R.id.pt_current_version) + " " + text(R.id.pt_uboot_version)
                + " " + text(R.id.pt_kernel_version) + " " + text(R.id.pt_system_version));
        broadcast(new Intent("com.elvavik.vcareeuACK_RET_GET_DEVICE_INFO").putExtra("result", 9999));
        assertEquals(View.GONE, activity.findViewById(R.id.pt_system_version).getVisibility());
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceInfoOpensWithoutACamera()
    {
        // Rebuilt with no contact extra, so the device-info page opens without a camera and must
        // show an empty name.
        activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        click(R.id.device_info);
        assertTrue(page() instanceof DeviceInfoFrag);
        assertEquals("", text(R.id.pt_device_name));
    }

    @Test
    public void renamePostsTheNewNameAndResult1ShowsIt() throws Exception
    {
        // Registers the camera in FList, from which the renamed camera is read back at the end.
        FList.getInstance().update(camera);
        click(R.id.device_info);
        click(R.id.rl_device_name);
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        assertEquals("Porch", dialog.getInputEditText().getText().toString());
        // Confirming the unchanged name closes the dialog while no server is listening yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // Answers every path with result 1; try-with-resources closes the server after the block.
        try (HttpTestServer server = new HttpTestServer(5582, 0, path -> "{\"result\":1}"))
        {
            click(R.id.rl_device_name);
            dialog = (MaterialDialog) latestDialog();
            dialog.getInputEditText().setText("Gate");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The posted form's cameraName field carries the typed name.
            assertEquals("Gate", form(server.next()[1]).get("cameraName"));
            // The reply is handled asynchronously, so this polls the main looper until the name
            // view shows Gate rather than idling once.
            waitOnMainLooper(() -> "Gate".equals(text(R.id.pt_device_name)));
        }
        assertEquals("Gate", FList.getInstance().isContact("3141592").getCameraName());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getAction().equals("com.elvavik.vcareeurefresh.contants")));
        assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renameFailuresGiveTheirToastsAndKeepTheDialog() throws Exception
    {
        click(R.id.device_info);
        click(R.id.rl_device_name);
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        // The dialog is reused for all four attempts, so each failure must leave it open; each
        // name differs from Porch, since confirming an unchanged name closes the dialog.
        try (HttpTestServer server = new HttpTestServer(5582, 0, path -> "{\"result\":0}"))
        {
            rename(dialog, "Gate1", R.string.CheckPassWardActivity_password_change_error);
        }
        try (HttpTestServer server = new HttpTestServer(5582, 0, path -> "not json"))
        {
            rename(dialog, "Gate2", R.string.data_exception);
        }
        // No server is listening on 5582 here, so the request cannot connect and gives
        // network_error.
        rename(dialog, "Gate3", R.string.network_error);
        // Same reply as the success case, but with 7000 where the other servers have 0, and the
        // expected toast is time_out.
        try (HttpTestServer server = new HttpTestServer(5582, 7000, path -> "{\"result\":1}"))
        {
            rename(dialog, "Gate4", R.string.time_out);
        }
        assertTrue(dialog.isShowing());
        assertEquals("Porch", text(R.id.pt_device_name));
    }

    @Test
    public void alarmRecordsShowTheUsersRecordsAndClearDeletesThem() throws Exception
    {
        click(R.id.alarm_control);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l_no_alarm_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clear).getVisibility());

        // Opens the app's own camera.db; flags 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so
        // the file must already exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("camera.db").getPath(), null, 0);
        insert(db, "u1", 0);
        insert(db, "u1", 50);
        insert(db, "u1", 7);
        insert(db, "u2", 0);
        broadcast(new Intent("com.elvavik.vcareeuREFRESH_ALARM_RECORD"));
        assertEquals(View.GONE, activity.findViewById(R.id.l_no_alarm_record).getVisibility());
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.flAlarmFragment)).getChildAt(0);
        // The list fills asynchronously, so this polls until it shows 2 rows of the four inserted,
        // three of which are u1's.
        waitOnMainLooper(() -> list.getCount() == 2);

        activity.findViewById(R.id.clear).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l_no_alarm_record).getVisibility());
        // One of the four rows is left in the table after clearing.
        assertEquals(1, db.compileStatement("SELECT COUNT(*) FROM alarm_record").simpleQueryForLong());

        insert(db, "u1", 0);
        broadcast(new Intent("com.elvavik.vcareeuREFRESH_ALARM_MESSAGE"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flAlarmFragment).getVisibility());
        db.close();
    }

    /**
     * Writes one alarm_record row for device 3141592 at a fixed epoch-millisecond time; only the
     * user and logicCode vary between rows.
     */
    private static void insert(SQLiteDatabase db, String user, int logicCode)
    {
        ContentValues record = new ContentValues();
        record.put("activeUser", user);
        record.put("deviceId", "3141592");
        record.put("alarmTime", 1700000000000L);
        record.put("logicCode", logicCode);
        db.insert("alarm_record", null, record);
    }

    /**
     * Types the name, confirms, and polls until the latest toast equals the given string, since
     * the HTTP reply is handled asynchronously.
     */
    private void rename(MaterialDialog dialog, String name, int toast) throws InterruptedException
    {
        dialog.getInputEditText().setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String expected = activity.getString(toast);
        waitOnMainLooper(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Fragment page()
    {
        return activity.getFragmentManager().findFragmentById(R.id.control_container);
    }

    /**
     * Idles the main looper after the click so posted work, such as fragment commits and dialogs,
     * has run.
     */
    private void click(int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Robolectric delivers the broadcast to registered receivers when the main looper runs, so it
     * is idled at once.
     */
    private void broadcast(Intent intent)
    {
        activity.sendBroadcast(intent);
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * MaterialDialog dialogs appear here too, because the stub class extends AlertDialog.
     */
    private static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }
}
