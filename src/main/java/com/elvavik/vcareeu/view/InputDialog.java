/*
 * Edits one command field held in a ConfigData and hands the result to a SendDataRunnable. The
 * constructor inflates the input layout and wires both buttons. It also requests "memberinfo" and
 * keeps the member's phone number from the reply. init must run before setBool or a confirm,
 * because both read cd. init shows the on/off row for code 016, sets a length limit for the
 * function code, prefills the text and later opens the keyboard. On confirm, the text is written
 * into cd, the runnable starts on a new thread, and an optional Handler receives either what 0 (cd
 * plus location) or what 15 (the bool flag).
 */
package com.elvavik.vcareeu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.miguardeu.R;
import com.elvavik.vcareeu.Zksmart;
import com.elvavik.vcareeu.entity.ConfigData;
import com.elvavik.vcareeu.entity.UserInfo;
import com.elvavik.vcareeu.http.ConnetionTools;
import com.elvavik.vcareeu.http.HttpResponseListener;
import com.elvavik.vcareeu.rev.SynchroRev;
import com.elvavik.vcareeu.utils.SendDataRunnable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InputDialog extends Dialog implements View.OnClickListener,
        HttpResponseListener {
    private WindowManager.LayoutParams lp;
    private TextView tv_title;
    private EditText et_content;

    private Button sure;
    private Button cancel;
    private ConfigData cd;
    private SendDataRunnable run;
    Context mContext;
    /**
     * Holds the last value given to setInputType; the phone class keeps the typed text raw instead
     * of hex-encoding it, and it also rewrites cmdtitle.
     */
    private int TYPE = 0;
    private boolean isCheck = false;
    /**
     * -1 means no list position was set, so a confirm sends what 15 with the bool flag instead of
     * what 0 with cd and location.
     */
    private int location = -1;
    // 开关按钮
    public LinearLayout lin_bool;
    private ToggleButton tb_bool;
    // 显示开关开或关
    private ImageView img_bool;
    private ImageButton delete;
    /**
     * Filled only by response() for request 19; while it is null, a code 010 confirm is always
     * rejected.
     */
    private String userPhone;
    private Handler handler;
    /**
     * Maximum text length: 20 until init picks a value by function code. Codes not listed keep the
     * previous value. setInput also truncates to it.
     */
    int et_length = 20;
    /**
     * The no-arg Handler binds to the constructing thread's looper; any message moves the cursor
     * to the end, focuses the field and asks for the soft keyboard.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            et_content.setSelection(et_content.getText().toString().length());
            et_content.setFocusable(true);
            et_content.setFocusableInTouchMode(true);
            et_content.requestFocus();
            InputMethodManager manager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(et_content, 0);
        }


    };


    public InputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input);
        mContext = context;
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);

        tv_title = (TextView) findViewById(R.id.tv_input);
        et_content = (EditText) findViewById(R.id.et_input);
        lin_bool = (LinearLayout) findViewById(R.id.lin_bool);
        tb_bool = (ToggleButton) findViewById(R.id.tb_bool);
        img_bool = (ImageView) findViewById(R.id.img_bool);
        sure = (Button) findViewById(R.id.input_sure);
        cancel = (Button) findViewById(R.id.input_cancel);
        delete = (ImageButton) findViewById(R.id.delete);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ConnetionTools tools = ConnetionTools.instean(mContext);
        tools.setListener(this);
        // The dialog is registered as listener first, so the reply to this SID-based request
        // arrives in response().
        tools.download("0", Zksmart.zksmart.getShareVlues("SID"), "memberinfo");
    }

    public void init(ConfigData cd, SendDataRunnable run) {

        this.cd = cd;
        this.run = run;

        // Code 016 starts with the toggle on; each change writes "1" or "0" into cmddata's bool
        // and swaps the indicator image to match.
        if ("016".equals(this.cd.getCmddata().getFuncationCode())) {
            setBool("1");
            tb_bool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (tb_bool.isChecked()) {
                        InputDialog.this.cd.getCmddata().setBool("1");
                        img_bool.setImageResource(R.drawable.afs_b);
                    } else {
                        InputDialog.this.cd.getCmddata().setBool("0");
                        img_bool.setImageResource(R.drawable.afs_c);
                    }
                }
            });
        } else {
            setBool("0");
        }

        // A filter is applied for any non-null code, so unlisted codes are still capped at the
        // current et_length.
        if (cd.getCmddata().getFuncationCode() != null) {
            switch (cd.getCmddata().getFuncationCode()) {
                case "014":
                    et_length = 17;
                    break;
                case "015":
                    et_length = 32;
                    break;
                case "016":
                    et_length = 32;
                    break;
                case "017":
                    et_length = 32;
                    break;
                case "018":
                    et_length = 32;
                    break;
                case "019":
                    et_length = 32;
                    break;


                case "035":
                    et_length = 14;
                    break;
                case "036":
                    et_length = 14;
                    break;
                case "039":
                    et_length = 14;
                    break;
            }


            et_content.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(et_length)});
        }

        // A non-null title always wins; otherwise a non-empty name is shown, else data.
        if (this.cd.getCmddata().getName() != null && !"".equals(this.cd.getCmddata().getName())) {
            if (this.cd.getCmddata().getTitle() != null) {
                et_content.setText(this.cd.getCmddata().getTitle());
            } else {
                et_content.setText(this.cd.getCmddata().getName());
            }
        } else {
            if (this.cd.getCmddata().getTitle() != null) {
                et_content.setText(this.cd.getCmddata().getTitle());
            } else {
                et_content.setText(this.cd.getCmddata().getData());
            }
        }
        // Code 010 always starts empty, because the confirm compares the typed text with the
        // member phone number.
        if ("010".equals(cd.getCmddata().getFuncationCode())) {
            et_content.setText("");
        }
        // Focus and keyboard are requested 300 ms later via mhandler, not at once.
        mhandler.sendEmptyMessageDelayed(0, 300);
    }

    public void setInputType(int t) {
        et_content.setInputType(t);
        TYPE = t;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.input_cancel:
                close();
                break;
            case R.id.input_sure:
                String str = "";
                // Phone input is sent as typed; other text becomes 4-digit hex per character. The
                // new 20-character filter only limits later edits, not the text already read.
                if (TYPE == InputType.TYPE_CLASS_PHONE) {
                    et_content.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(20)});
                    str = et_content.getText().toString().trim();
                } else {
                    str = string2Unicode(et_content.getText().toString().trim());
                }
                if ("".equals(str)) {
                    Toast.makeText(mContext, R.string.InputDialog_empty,
                            Toast.LENGTH_LONG).show();
                } else {
                    // temp is the raw trimmed text, stored as the title even when str holds its
                    // hex form.
                    final String temp = et_content.getText().toString().trim();
                    cd.getCmddata().setTitle(temp);
                    // Id 49 also sends the typed text and the stored gwMac via setAddress; the
                    // reply is ignored.
                    if (cd.getId() == 49) {
                        ConnetionTools tools = ConnetionTools.instean(mContext);
                        tools.setListener(new HttpResponseListener() {

                            @Override
                            public void response(int code, String result, int requestCode) {
                                System.out.println("");
                            }
                        });
                        tools.setAddress(temp,
                                Zksmart.zksmart.getShareVlues("gwMac"));
                    }
                    // The dialog closes before the 010 check, so on a mismatch the toast appears
                    // after closing and nothing is sent, though cd has already been changed.
                    close();
                    // For type "8" the encoded text becomes the name and the raw text the command
                    // title; other types store the encoded text as data.
                    if ("8".equals(cd.getType())) {
                        cd.getCmddata().setName(str);
                        cd.setCmdtitle(temp);
                    } else {
                        cd.getCmddata().setData(str);
                    }

                    if ("010".equals(cd.getCmddata().getFuncationCode())) {
                        if (userPhone != null && userPhone.equals(temp)) {
                            cd.getCmddata().setData("CLPS");
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.input_number), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if (TYPE == InputType.TYPE_CLASS_PHONE) {
                        // Keeps the title up to the first ':' and appends the new data:
                        // "Phone:123" with data "456" becomes "Phone:456"; a title with no ':' is
                        // kept whole before the colon.
                        String[] ss = cd.getCmdtitle().split(":");
                        cd.setCmdtitle(ss[0] + ":"
                                + cd.getCmddata().getData());
                    }
                    run.setConfigData(cd);
                    // Each confirm starts a new thread on the same runnable instance, which now
                    // carries this cd.
                    new Thread(run).start();

                    if (handler != null) {
                        // what 0 carries a two-item list, cd then the Integer position; what 15
                        // carries only the bool string.
                        if (location != -1) {
                            List list = new ArrayList();
                            list.add(cd);
                            list.add(location);
                            Message msg = new Message();
                            msg.obj = list;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = cd.getCmddata().getBool();
                            msg.what = 15;
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;
            default:
        }
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public ImageButton getDelete() {
        return delete;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    public EditText getEt() {
        return et_content;
    }

    public void setHint(String title) {
        tv_title.setText(title);
    }

    public void setMaxLength(int maxlength) {
        et_content.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxlength)});
    }

    /**
     * 关闭对话框
     */
    public void close() {
        // Outside taps are re-enabled before dismissing, undoing open(), which blocks them while
        // the dialog is shown.
        setCanceledOnTouchOutside(true);
        dismiss();
    }

    /**
     * 开启对话框
     */
    public void open() {
        setCanceledOnTouchOutside(false);
        show();

    }

    /**
     * Cuts the text to et_length and puts the cursor at the end: with a limit of 14, a
     * 20-character string keeps its first 14.
     */
    public void setInput(String data) {
        if (data.length() > et_length) {
            data = data.substring(0, et_length);
        }
        et_content.setText(data);
        et_content.setSelection(data.length());
    }

    /**
     * 字符串转为unicode码
     */
    public String string2Unicode(String str) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            unicode.append(padLeft(Integer.toHexString(str.charAt(i)), 4, "0"));
        }
        return unicode.toString().toUpperCase();
    }

    /**
     * Prepends ch (len - length) times; src already len or longer is returned unchanged, e.g. "41"
     * with len 4 gives "0041".
     */
    private String padLeft(String src, int len, String ch) {
        String str = "";
        int l = src.length();
        if (l < len) {
            for (int i = 0; i < len - l; i++) {
                str = ch + str;
            }
        }
        str += src;
        return str;
    }

    public void setBool(String isOpen) {

        // Only code 016 shows the toggle row; any other code hides it, whatever isOpen is.
        if ("016".equals(cd.getCmddata().getFuncationCode())) {
            lin_bool.setVisibility(View.VISIBLE);
            if ("1".equals(isOpen)) {
                tb_bool.setChecked(true);
                img_bool.setImageResource(R.drawable.afs_b);
            } else {
                tb_bool.setChecked(false);
                img_bool.setImageResource(R.drawable.afs_c);
            }
        } else {
            lin_bool.setVisibility(View.GONE);
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public void response(int responseCode, String result, int requestCode) {
        UserInfo mi;
        // Only a 200 reply to request 19 is used, and only when result is 1 and the inner data is
        // non-empty.
        if (responseCode == 200) {
            switch (requestCode) {
                case 19:
                    Type type = new TypeToken<SynchroRev>() {
                    }.getType();
                    SynchroRev mec = new Gson().fromJson(result, type);
                    if (mec.getResult() == 1
                            && mec.getData() != null
                            && !"".equals(mec.getData().getData())) {
                        type = new TypeToken<UserInfo>() {
                        }.getType();
                        // The first and last characters of the inner data string are dropped
                        // before the rest is parsed as one UserInfo.
                        String shr = mec.getData().getData()
                                .substring(1,
                                        mec.getData().getData().length() - 1);
                        mi = new Gson().fromJson(shr, type);
                        if (mi != null) {
                            userPhone = mi.getPhoneNum();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
