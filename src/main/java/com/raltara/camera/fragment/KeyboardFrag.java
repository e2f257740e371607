/*
 * Shows the active user's alarm records in a child AlarmRecyclerFragment, or an empty-state layout
 * when there are none. onCreateView builds the views, sets visibility from the record count and
 * registers mReceiver, which stays registered until onDestroy. Either refresh broadcast and the
 * clear button lead to refreshList. refreshList recounts the records with the same logic codes as
 * initData and, when any exist, asks the child fragment to reload. The clear button calls
 * DataManager.clearAlarmRecord for the user after a confirmation dialog.
 */
package com.raltara.camera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltara.camera.data.DataManager;
import com.raltara.camera.util.ValueUtil;
import com.elvavik.miguardeu.R;

import zuo.biao.library.base.BaseFragment;

/**
 * 告警信息
 */

public class KeyboardFrag extends BaseFragment
{
    private LinearLayout l_no_alarm_record;
    private FrameLayout flAlarmFragment;
    private ImageView clear;
    /**
     * Child list fragment, created once in initView. refreshList reloads it through
     * getListAsync(0).
     */
    private AlarmRecyclerFragment alarmRecyclerFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_keyboard);
        initView();
        initData();
        initEvent();
        // Registered once per view creation and unregistered in onDestroy.
        regFilter();
        return view;
    }

    public void regFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvavik.vcareeuREFRESH_ALARM_RECORD");
        intentFilter.addAction("com.elvavik.vcareeuREFRESH_ALARM_MESSAGE");
        context.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void initView()
    {
        l_no_alarm_record = (LinearLayout) findView(R.id.l_no_alarm_record);
        alarmRecyclerFragment = AlarmRecyclerFragment.createInstance();
        // The child transaction is committed asynchronously. The container belongs to this
        // fragment's own layout, so the findView of flAlarmFragment below finds it either way.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.flAlarmFragment, alarmRecyclerFragment)
                .show(alarmRecyclerFragment)
                .commit();
        flAlarmFragment = (FrameLayout) findView(R.id.flAlarmFragment);
        // findView with a listener both looks up the view and attaches the click handler.
        clear = (ImageView) findView(R.id.clear, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new MaterialDialog.Builder(context)
                        .title(R.string.delete_alarm_records)
                        .content(R.string.confirm_clear)
                        .positiveText(R.string.clear)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                            {
                                DataManager.clearAlarmRecord(context, ValueUtil.userId);
                                // After the clear, refreshList finds no records, so it switches to
                                // the empty layout and hides the clear button.
                                refreshList();
                            }
                        }).show();
            }
        });
    }

    @Override
    public void initData()
    {
        // These logic codes must match the ones in refreshList, or the first screen and later
        // refreshes would count different records.
        int[] logicCodes = new int[]{0, 50};
        // Unlike refreshList, this only sets visibility and does not call getListAsync on the
        // child.
        if (DataManager.findAlarmRecordByActiveUser(context, ValueUtil.userId, logicCodes).size() <= 0)
        {
            l_no_alarm_record.setVisibility(View.VISIBLE);
            flAlarmFragment.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }
        else
        {
            l_no_alarm_record.setVisibility(View.GONE);
            flAlarmFragment.setVisibility(View.VISIBLE);
            clear.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList()
    {
        int[] logicCodes = new int[]{0, 50};
        if (DataManager.findAlarmRecordByActiveUser(
                context, ValueUtil.userId, logicCodes).size() <= 0)
        {
            l_no_alarm_record.setVisibility(View.VISIBLE);
            flAlarmFragment.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }
        else
        {
            l_no_alarm_record.setVisibility(View.GONE);
            flAlarmFragment.setVisibility(View.VISIBLE);
            clear.setVisibility(View.VISIBLE);
            // The child reloads only when records exist. When there are none, its container is
            // simply hidden.
            alarmRecyclerFragment.getListAsync(0);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both actions are handled the same way, with a full recount through refreshList.
            if (intent.getAction().equals("com.elvavik.vcareeuREFRESH_ALARM_RECORD"))
            {
                refreshList();
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuREFRESH_ALARM_MESSAGE"))
            {
                refreshList();
            }
        }
    };

    @Override
    public void onDestroy()
    {
        // Paired with regFilter, which runs in onCreateView.
        context.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void initEvent() {}
}
