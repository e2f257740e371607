/*
 * Hosts the camera control pages in R.id.control_container and swaps them on broadcasts. onCreate
 * copies the contact extra into one Bundle that every page it creates shares as its arguments. It
 * adds the main page only on a fresh start and registers a receiver for two actions, which
 * onDestroy unregisters. A REPLACE_FRAG broadcast replaces the current page and puts the swap on
 * the back stack, so Back returns to the previous page; REPLACE_BACK_MAINACTIVITY closes the
 * activity.
 */
package com.raltara.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.raltara.camera.fragment.DeviceInfoFrag;
import com.raltara.camera.fragment.FaultFragment;
import com.raltara.camera.fragment.KeyboardFrag;
import com.raltara.camera.fragment.MainControlFrag;
import com.elvavik.miguardeu.R;

/**
 * The camera's control pages: opened with the extra "contact" (a Camera), it shows the main
 * control page, then the page each REPLACE_FRAG broadcast names.
 */
public class ControlActivity extends Activity
{
    private Bundle arguments;

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.elvavik.vcareeuREPLACE_FRAG"))
            {
                // A missing frag extra gives -1, which falls through to the not-available page.
                replaceFrag(intent.getIntExtra("frag", -1));
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuREPLACE_BACK_MAINACTIVITY"))
            {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        arguments = new Bundle();
        arguments.putSerializable("contact", getIntent().getSerializableExtra("contact"));
        // After a re-creation the fragment manager restores the pages itself, so adding here would
        // put a second main page on top.
        if (savedInstanceState == null)
        {
            Fragment main = new MainControlFrag();
            main.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.control_container, main).commit();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvavik.vcareeuREPLACE_FRAG");
        intentFilter.addAction("com.elvavik.vcareeuREPLACE_BACK_MAINACTIVITY");
        // The receiver stays registered from onCreate to onDestroy, so broadcasts are also handled
        // while the activity is in the background.
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 21 is the device info page, 5 the alarm records; any other page is not available here.
     */
    private void replaceFrag(int frag)
    {
        Fragment fragment;
        if (frag == 21)
        {
            fragment = new DeviceInfoFrag();
        }
        else if (frag == 5)
        {
            fragment = new KeyboardFrag();
        }
        else
        {
            FaultFragment fault = new FaultFragment();
            fault.setErrorText(getString(R.string.not_available));
            fragment = fault;
        }
        // Every page gets the same Bundle, so each one reads the same contact.
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.control_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
