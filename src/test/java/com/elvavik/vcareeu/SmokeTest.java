package com.elvavik.vcareeu;

import android.widget.TextView;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.raltara.camera.ControlActivity;
import com.raltara.camera.entity.Camera;
import com.elvavik.miguardeu.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        RouteProvingActivity a = Robolectric.setupActivity(RouteProvingActivity.class);
        System.out.println("SSID=" + ((TextView) a.findViewById(R.id.et_ssid)).getText());
        Intent i = new Intent().putExtra("contact", new Camera("1", "p", "n"));
        ControlActivity c = Robolectric.buildActivity(ControlActivity.class, i).setup().get();
        a.sendBroadcast(new Intent("com.elvavik.vcareeuREPLACE_FRAG").putExtra("frag", 21));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(c.getFragmentManager().findFragmentById(R.id.control_container));
    }
}
