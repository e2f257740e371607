/*
 * Shows the active user's alarm records as text lines in a ListView built in code. onCreateView
 * sets up an empty ArrayAdapter and starts getListAsync. getListAsync queries DataManager on a new
 * thread and posts the finished lines to the main thread, where they replace the adapter's
 * contents.
 */
package com.raltara.camera.fragment;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltara.camera.data.DataManager;
import com.raltara.camera.util.ValueUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list of the active user's alarm records.
 */
public class AlarmRecyclerFragment extends Fragment
{
    private ArrayAdapter<String> adapter;

    public static AlarmRecyclerFragment createInstance()
    {
        return new AlarmRecyclerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        getListAsync(0);
        return listView;
    }

    /**
     * Loads the records off the UI thread, then lists them; page 0 is the only page, it holds
     * every record.
     */
    public void getListAsync(int page)
    {
        // getActivity is asked on the calling thread before the worker starts, so this must be
        // called while the fragment is attached.
        final Context context = getActivity().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread()
        {
            @Override
            public void run()
            {
                final List<String> items = new ArrayList<>();
                DateFormat format = DateFormat.getDateTimeInstance();
                // Only records whose logicCode is 0 or 50 are listed, newest first, for the user
                // in ValueUtil.userId.
                for (ContentValues record : DataManager.findAlarmRecordByActiveUser(context, ValueUtil.userId, new int[]{0, 50}))
                {
                    // Each line is the camera id, two spaces, then the alarm time in the default
                    // locale's date-time format.
                    items.add(record.getAsString("deviceId") + "  "
                            + format.format(new Date(record.getAsLong("alarmTime"))));
                }
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clearing first makes a second call replace the list instead of appending
                        // to it.
                        adapter.clear();
                        adapter.addAll(items);
                    }
                });
            }
        }.start();
    }
}
