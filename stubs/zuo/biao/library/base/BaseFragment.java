// Replacement for the ZuoBiao Android library's BaseFragment (not served by any registry): see
// README.md.
package zuo.biao.library.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * A fragment whose subclass calls super.onCreateView, then setContentView, and returns view.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity context;
    protected View view;
    private LayoutInflater inflater;
    private ViewGroup container;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public View findView(int id, View.OnClickListener listener) {
        View v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public void showShortToast(int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int stringResId) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, null, getString(stringResId));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}
