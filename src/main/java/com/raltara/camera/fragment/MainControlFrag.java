/*
 * Shows a menu of device settings for one camera, plus a firmware update flow. Every menu click
 * except the update check broadcasts a REPLACE_FRAG intent with isEnforce set and a numeric "frag"
 * extra, and the receiver of that broadcast performs the page switch. The update check calls
 * P2PHandler.checkDeviceUpdate, and the replies arrive as broadcasts to mReceiver. A positive
 * check offers the update; confirming opens a progress dialog kept in materialDialog and starts
 * doDeviceUpdate. Later replies update the percentage, report success or report failure. mReceiver
 * is registered in onCreateView and unregistered in onDestroyView, which also cancels any update
 * for the camera.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltara.camera.entity.Camera;
import com.p2p.core.P2PHandler;
import com.elvavik.miguardeu.R;

import zuo.biao.library.base.BaseFragment;

/**
 * 主控制页
 */

public class MainControlFrag extends BaseFragment implements View.OnClickListener
{
    /**
     * Read from the "contact" argument. The update calls use it without a null check, while
     * onDestroyView checks it.
     */
    private Camera mContact;
    /**
     * Progress dialog of the running update. It is null until the user confirms an update and
     * keeps its reference after being dismissed.
     */
    private MaterialDialog materialDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_control_main);
        mContact = (Camera) getArguments().getSerializable("contact");
        initView();
        initData();
        initEvent();
        regFilter();
        return view;
    }

    @Override
    public void initView() {}

    @Override
    public void initData() {}

    @Override
    public void initEvent()
    {
        // All eight rows share onClick, which tells them apart by view id.
        findView(R.id.device_info, this);
        findView(R.id.time_control, this);
        findView(R.id.video_control, this);
        findView(R.id.security_control, this);
        findView(R.id.net_control, this);
        findView(R.id.alarm_control, this);
        findView(R.id.record_control, this);
        findView(R.id.check_device_update, this);
    }

    public void regFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvavik.vcareeuACK_RET_CHECK_DEVICE_UPDATE");
        intentFilter.addAction("com.elvavik.vcareeuRET_CHECK_DEVICE_UPDATE");
        intentFilter.addAction("com.elvavik.vcareeuACK_RET_DO_DEVICE_UPDATE");
        intentFilter.addAction("com.elvavik.vcareeuRET_DO_DEVICE_UPDATE");
        // Paired with the unregister in onDestroyView.
        context.registerReceiver(mReceiver, intentFilter);
    }

    //--------------------------------广播-----------------------------------------------
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        // Handles two pairs of actions. Each ACK action carries a status for the request, and each
        // RET action carries the result data.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int result;
            if (intent.getAction().equals("com.elvavik.vcareeuACK_RET_CHECK_DEVICE_UPDATE"))
            {
                result = intent.getIntExtra("result", -1);
                // 9999: 密码错误, 9998: 需要重新发送
                if (result == 9999)
                {
                    // Closes the "checking" progress dialog opened in onClick.
                    dismissProgressDialog();
                    showShortToast(zuo.biao.library.R.string.password_error);
                }
                else if (result == 9998)
                {
                    // Resends the check with the same arguments. There is no retry limit.
                    P2PHandler.getInstance().checkDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
                }
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuRET_CHECK_DEVICE_UPDATE"))
            {
                // The dialog is dismissed before the result is inspected, so any result other than
                // 1 closes it and shows nothing else.
                dismissProgressDialog();
                result = intent.getIntExtra("result", -1);
                String curVersion = intent.getStringExtra("cur_version");
                String upgVersion = intent.getStringExtra("upg_version");
                if (result == 1)
                {
                    // The text is current_version_is + cur_version + "," + can_update_to +
                    // upg_version. A missing extra appears as "null".
                    new MaterialDialog.Builder(context)
                            .content(getString(R.string.current_version_is) + curVersion + "," + getString(R.string.can_update_to) + upgVersion)
                            .positiveText(R.string.update_now)
                            .negativeText(R.string.next_time)
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which)
                                {
                                    // Kept in the field so that later RET_DO replies can update or
                                    // close it. It starts at "0%" with an indeterminate progress
                                    // bar.
                                    materialDialog = new MaterialDialog.Builder(context)
                                            .content(getString(R.string.down_device_update_firmware) + "\n" + 0 + "%")
                                            .negativeText(R.string.cancel)
                                            .canceledOnTouchOutside(false)
                                            .progress(true, 0)
                                            .onNegative(new MaterialDialog.SingleButtonCallback()
                                            {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                                {
                                                    dialog.dismiss();
                                                    // Cancel both closes the dialog and asks the device
                                                    // to cancel the update.
                                                    P2PHandler.getInstance().cancelDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
                                                }
                                            })
                                            .show();

                                    // The request is sent after show(), so the progress dialog
                                    // already exists when progress replies arrive.
                                    P2PHandler.getInstance().doDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
                                }
                            })
                            .show();
                }
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuACK_RET_DO_DEVICE_UPDATE"))
            {
                result = intent.getIntExtra("result", -1);
                if (result == 9999)
                {
                    if (materialDialog != null)
                    {
                        materialDialog.dismiss();
                    }
                    showShortToast(zuo.biao.library.R.string.password_error);
                }
                else if (result == 9998)
                {
                    P2PHandler.getInstance().doDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
                }
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuRET_DO_DEVICE_UPDATE"))
            {
                result = intent.getIntExtra("result", -1);
                // A missing "value" extra reads as -1 and would show as "-1%".
                int value = intent.getIntExtra("value", -1);
                // Result 1 is a progress report. For example, a value of 42 gives
                // down_device_update_firmware + "\n42%".
                if (result == 1)
                {
                    if (materialDialog != null)
                    {
                        materialDialog.setContent(getString(R.string.down_device_update_firmware) + "\n" + value + "%");
                    }
                }
                else if (result == 65)
                {
                    // Result 65 leads to the success dialog. Its button broadcasts the
                    // REPLACE_BACK_MAINACTIVITY action.
                    materialDialog.dismiss();
                    new MaterialDialog.Builder(context)
                            .content(R.string.device_update_success)
                            .positiveText(R.string.i_get_it)
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which)
                                {
                                    Intent intent = new Intent();
                                    intent.setAction("com.elvavik.vcareeuREPLACE_BACK_MAINACTIVITY");
                                    context.sendBroadcast(intent);
                                }
                            })
                            .show();
                }
                else
                {
                    // Any other result closes the progress dialog and reports failure. This
                    // includes -1, when "result" is missing.
                    if (materialDialog != null)
                    {
                        materialDialog.dismiss();
                    }
                    showShortToast(R.string.update_failed);
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        // Built before the switch. For check_device_update it is never sent, and an unlisted id
        // sends nothing.
        Intent intent = new Intent("com.elvavik.vcareeuREPLACE_FRAG");
        intent.putExtra("isEnforce", true);
        switch (v.getId())
        {
            case R.id.time_control:
                intent.putExtra("frag", 1);
                context.sendBroadcast(intent);
                break;

            case R.id.video_control:
                intent.putExtra("frag", 6);
                context.sendBroadcast(intent);
                break;

            case R.id.security_control:
                intent.putExtra("frag", 8);
                context.sendBroadcast(intent);
                break;

            case R.id.net_control:
                intent.putExtra("frag", 9);
                context.sendBroadcast(intent);
                break;

            case R.id.alarm_control:
                intent.putExtra("frag", 5);
                context.sendBroadcast(intent);
                break;

            case R.id.record_control:
                intent.putExtra("frag", 7);
                context.sendBroadcast(intent);
                break;

            case R.id.device_info:
                intent.putExtra("frag", 21);
                context.sendBroadcast(intent);
                break;

            case R.id.check_device_update:
                // Closed later by the RET_CHECK reply or by a 9999 ACK status.
                showProgressDialog(R.string.check_update);
                P2PHandler.getInstance().checkDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistered here rather than in onDestroy so that it pairs with the registration in
        // onCreateView.
        context.unregisterReceiver(mReceiver);
        if (mContact != null)
        {
            // The cancel is sent on every view teardown, even when no update was started.
            P2PHandler.getInstance().cancelDeviceUpdate(mContact.getCameraId(), mContact.getCameraPassword(), 0);
        }
    }
}
