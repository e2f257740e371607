/*
 * Shows a camera's name and four firmware version fields, and lets the user rename the camera.
 * onCreateView reads the Camera from the "contact" argument, binds the views and, when a camera is
 * present, asks P2PHandler for the device version. The answer comes back as a broadcast that
 * mReceiver handles only while the fragment is resumed, because onResume registers it and onPause
 * unregisters it. A version reply fills the ProgressTextViews, a 9999 status hides them, and a
 * 9998 status repeats the query. Clicking the name row opens an input dialog that saves the new
 * name through HttpRequest.modifyCamera and, on success, updates FList and the shown name.
 */
package com.raltara.camera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltara.camera.entity.Camera;
import com.raltara.camera.util.FList;
import com.raltara.camera.util.HttpRequest;
import com.raltara.camera.util.StringUtil;
import com.raltara.camera.util.ValueUtil;
import com.raltara.camera.widget.ProgressTextView;
import com.p2p.core.P2PHandler;
import com.elvavik.miguardeu.R;
import com.elvavik.vcareeu.rev.Result;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * 设备信息Frag
 */

public class DeviceInfoFrag extends BaseFragment implements View.OnClickListener
{
    /**
     * Camera taken from the "contact" argument. It may be null, in which case no version query is
     * sent and the name row gets no click listener.
     */
    private Camera contact;
    private ImageView deviceNameArrow;
    private TextView deviceName;
    /**
     * Fields that show the four version values once the device replies.
     */
    private ProgressTextView currentVersion, uBootVersion, kernelVersion, systemVersion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_device_info);
        // The fragment must be created with an arguments Bundle, or this line throws. The camera
        // is read before initView because initView decides from it whether the name row is
        // clickable.
        contact = (Camera) getArguments().getSerializable("contact");
        initView();
        initData();
        initEvent();

        //查询设备信息
        if (contact != null)
        {
            // The reply is not returned here. It arrives later as a broadcast, and mReceiver
            // handles it only while registered between onResume and onPause.
            P2PHandler.getInstance().getDeviceVersion(contact.getCameraId(), contact.getCameraPassword(), 0);
        }
        return view;
    }

    @Override
    public void initView()
    {
        deviceNameArrow = (ImageView) findView(R.id.device_name_arrow);
        deviceName = (TextView) findView(R.id.pt_device_name);
        currentVersion = (ProgressTextView) findView(R.id.pt_current_version);
        uBootVersion = (ProgressTextView) findView(R.id.pt_uboot_version);
        kernelVersion = (ProgressTextView) findView(R.id.pt_kernel_version);
        systemVersion = (ProgressTextView) findView(R.id.pt_system_version);
        if (contact != null)
        {
            deviceNameArrow.setVisibility(View.VISIBLE);
            // onClick dereferences contact without a check. Attaching the listener only when a
            // camera exists keeps onClick from running with a null camera.
            findView(R.id.rl_device_name, this);
        }

        //设置ProgressTextView模式
        currentVersion.setProgressPosition(2);
        // All four fields get the same progress position before any data arrives.
        uBootVersion.setProgressPosition(2);
        kernelVersion.setProgressPosition(2);
        systemVersion.setProgressPosition(2);
    }

    @Override
    public void initData() {}

    @Override
    public void initEvent() {}

    //---------------------------------------广播------------------------------------------

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        // Dispatches on the action. The ACK action carries a status code and the RET action
        // carries the version data. A missing "result" extra reads as -1, which matches neither
        // status branch, so nothing happens.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int result;
            if (intent.getAction().equals("com.elvavik.vcareeuACK_RET_GET_DEVICE_INFO"))
            {
                result = intent.getIntExtra("result", -1);
                // 9999: 密码错误, 9998: 需要重新发送
                if (result == 9999)
                {
                    // Hides the name as well as the four version fields.
                    goneProgressTextView();
                    showShortToast(zuo.biao.library.R.string.password_error);
                }
                else if (result == 9998)
                {
                    // Resends the same query with the same arguments. There is no retry limit, so
                    // every repeated 9998 status triggers another request.
                    P2PHandler.getInstance().getDeviceVersion(contact.getCameraId(), contact.getCameraPassword(), 0);
                }
            }
            else if (intent.getAction().equals("com.elvavik.vcareeuRET_GET_DEVICE_INFO"))
            {
                result = intent.getIntExtra("result", -1);
                String curVersion = intent.getStringExtra("cur_version");
                // Missing numeric extras default to 0 and are shown as "0". A missing cur_version
                // passes null on to setModeStatde.
                int iUBOOT = intent.getIntExtra("iUbootVersion", 0);
                int iKernel = intent.getIntExtra("iKernelVersion", 0);
                int iRootFs = intent.getIntExtra("iRootfsVersion", 0);
                setProgressTextViewData(curVersion, iUBOOT, iKernel, iRootFs);
            }
        }
    };

    /**
     * 注册广播
     */
    private void regFilter()
    {
        // Called from onResume and undone in onPause, so the two must stay paired. An
        // unregisterReceiver call with no matching registration throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvavik.vcareeuACK_RET_GET_DEVICE_INFO");
        intentFilter.addAction("com.elvavik.vcareeuRET_GET_DEVICE_INFO");
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 隐藏progress
     */
    private void goneProgressTextView()
    {
        deviceName.setVisibility(View.GONE);
        currentVersion.setVisibility(View.GONE);
        uBootVersion.setVisibility(View.GONE);
        kernelVersion.setVisibility(View.GONE);
        systemVersion.setVisibility(View.GONE);
    }

    /**
     * 设备信息放到progresstextview
     */
    private void setProgressTextViewData(String cur_version, int iUBOOT, int iKernel, int iRootFs)
    {
        // Each field gets mode 1. The integers are converted with String.valueOf, so an iKernel of
        // 3 shows as "3".
        currentVersion.setModeStatde(1, cur_version);
        uBootVersion.setModeStatde(1, String.valueOf(iUBOOT));
        kernelVersion.setModeStatde(1, String.valueOf(iKernel));
        systemVersion.setModeStatde(1, String.valueOf(iRootFs));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (contact != null)
        {
            // The name is reloaded from contact on every resume. Because onClick also writes the
            // new name into contact, a saved rename still shows after returning to this screen.
            deviceName.setText(contact.getCameraName());
        }
        regFilter();
    }

    @Override
    public void onPause()
    {
        // Paired with regFilter in onResume. While the fragment is paused, device-info broadcasts
        // are not received.
        context.unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The CONTROL_BACK action is broadcast on every destruction, whether or not anything was
        // changed.
        Intent intent = new Intent();
        intent.setAction("com.elvavik.vcareeuCONTROL_BACK");
        context.sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * Only the name row is wired to this listener, so v is not inspected. inputRange limits the
     * accepted name to 1 to 64 characters.
     */
    @Override
    public void onClick(View v)
    {
        //改变名称
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(R.string.edit).content("ID: " + contact.getCameraId())
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 64)
                .input(getString(R.string.please_input_device_name), contact.getCameraName(), new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input)
                    {
                    }
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    // Because autoDismiss is off, the dialog closes only where this handler
                    // dismisses it: when the name is unchanged or the save succeeds. After a
                    // server refusal, a parse failure or a network error, it stays open so the
                    // user can try again.
                    @Override
                    public void onClick(@NonNull final MaterialDialog materialDialog, @NonNull DialogAction which)
                    {
                        // An unchanged name closes the dialog without sending any request.
                        final String name = StringUtil.get(materialDialog.getInputEditText());
                        if (name.equals(contact.getCameraName()))
                        {
                            materialDialog.dismiss();
                            return;
                        }
                        // The contact is renamed before the request because this same object is
                        // what modifyCamera receives.
                        contact.setCameraName(name);
                        showProgressDialog(R.string.ConfigActivity_running);
                        HttpRequest.modifyCamera(ValueUtil.userId, contact, new OnHttpResponseListener()
                        {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception e)
                            {
                                // The progress dialog is dismissed before any branch, so it closes
                                // on every response. This includes request codes other than
                                // MODIFY_CAMERA, which the switch ignores.
                                dismissProgressDialog();
                                if (e == null)
                                {
                                    switch (requestCode)
                                    {
                                        case HttpRequest.MODIFY_CAMERA:
                                            try
                                            {
                                                // A parse failure, or a null parse result that fails
                                                // at getResult, lands in the catch and shows
                                                // data_exception.
                                                Result result = JSON.parseObject(resultJson, Result.class);
                                                if (result.getResult() == 1)
                                                {
                                                    // FList is updated only if it already holds this
                                                    // camera id. In that case the contacts refresh
                                                    // action is broadcast afterward.
                                                    if (FList.getInstance().isContact(contact.getCameraId()) != null)
                                                    {
                                                        FList.getInstance().update(contact);
                                                        context.sendBroadcast(new Intent("com.elvavik.vcareeurefresh.contants"));
                                                    }
                                                    deviceName.setText(name);
                                                    showShortToast(R.string.modify_success);
                                                    materialDialog.dismiss();
                                                }
                                                else
                                                {
                                                    showShortToast(R.string.CheckPassWardActivity_password_change_error);
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                showShortToast(R.string.data_exception);
                                            }
                                            break;
                                    }
                                }
                                else
                                {
                                    // Timeouts get their own message. Any other exception shows
                                    // the general network error.
                                    if (e instanceof SocketTimeoutException)
                                    {
                                        showShortToast(R.string.time_out);
                                    }
                                    else
                                    {
                                        showShortToast(R.string.network_error);
                                    }
                                }
                            }
                        });
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // Needed because autoDismiss is off; without it, Cancel would leave the
                        // dialog open.
                        dialog.dismiss();
                    }
                })
                .show();

        // Runs 100 ms after show() on a Handler tied to the calling thread's looper. It selects
        // the pre-filled name so that typing replaces it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                materialDialog.getInputEditText().selectAll();
            }
        }, 100);
    }
}
