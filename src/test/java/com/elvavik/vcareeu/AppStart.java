/*
 * Drives the app's start under Robolectric and prints each shown screen as an indented tree of
 * views. It first fakes the Wi-Fi connection info with the chosen SSID and network id 1. It then
 * builds the launcher activity through create, start and resume, and prints it. With camera.id set
 * it does the same for ControlActivity, passing a Camera whose password defaults to empty and
 * whose name defaults to the id.
 */
package com.elvavik.vcareeu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltara.camera.ControlActivity;
import com.raltara.camera.entity.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: the README's start command runs it). The phone is
 * on the Wi-Fi named by -Dwifi.ssid (default AndroidWifi, as on the emulator); it opens the
 * launcher activity that the manifest names and prints its screen, then, given -Dcamera.id,
 * -Dcamera.password and -Dcamera.name, opens ControlActivity with that camera and prints its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // This is set before any activity starts, so code that reads the current SSID during
        // onCreate sees this network.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder()
                .setSsid(System.getProperty("wifi.ssid", "AndroidWifi").getBytes(StandardCharsets.UTF_8))
                .setNetworkId(1).build());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the package's launch intent at run time, so no
        // compile-time reference to it is needed.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(launcher, launch).setup().get());

        String cameraId = System.getProperty("camera.id");
        if (cameraId != null) {
            Camera camera = new Camera(cameraId, System.getProperty("camera.password", ""),
                    System.getProperty("camera.name", cameraId));
            print(Robolectric.buildActivity(ControlActivity.class,
                    new Intent(app, ControlActivity.class).putExtra("contact", camera)).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own package space, whose top byte is 0x7f, get a resource name;
        // framework ids and views without an id print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String line = view.getClass().getSimpleName() + id;
        if (view instanceof EditText) {
            line += ": \"" + ((TextView) view).getText() + "\" (" + ((TextView) view).getHint() + ")";
        } else if (view instanceof CompoundButton) {
            line += ": [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText();
        } else if (view instanceof TextView) {
            line += ": " + ((TextView) view).getText();
        } else if (view instanceof ProgressBar) {
            line += ": " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        // A view is printed only if it has an app id or shows text. Other views are passed
        // through, and their children keep the parent's indent, so nesting deepens only below
        // named views.
        if (id.length() > 0 || view instanceof TextView) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), id.length() > 0 ? indent + "  " : indent);
            }
        }
    }
}
