// Replacement for material-dialogs on android.app.AlertDialog (its served build needs
// appcompat-v7 and recyclerview-v7, which no registry here serves): see README.md.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Extends AlertDialog, so ShadowAlertDialog.getLatestAlertDialog returns these dialogs; the
 * library's MaterialDialog extends Dialog through its own base class and is not an AlertDialog.
 */
public class MaterialDialog extends AlertDialog {
    private EditText inputEditText;

    MaterialDialog(Context context) {
        super(context);
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }

    public interface InputCallback {
        void onInput(@NonNull MaterialDialog dialog, CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private int inputType;
        private int inputMin;
        private int inputMax = Integer.MAX_VALUE;
        private boolean progress;
        private boolean indeterminate;
        private int progressMax;
        private boolean autoDismiss = true;
        private boolean canceledOnTouchOutside = true;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder content(int content) {
            return content(context.getText(content));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /** The positive button takes an input only of min to max characters. */
        public Builder inputRange(int min, int max) {
            inputMin = min;
            inputMax = max;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            this.indeterminate = indeterminate;
            progressMax = max;
            return this;
        }

        /** With false, the buttons leave the dialog open: their callbacks dismiss it. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder positiveText(int positiveText) {
            this.positiveText = context.getText(positiveText);
            return this;
        }

        public Builder negativeText(int negativeText) {
            this.negativeText = context.getText(negativeText);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (inputCallback != null) {
                dialog.inputEditText = new EditText(context);
                dialog.inputEditText.setInputType(inputType);
                dialog.inputEditText.setHint(inputHint);
                dialog.inputEditText.setText(inputPrefill);
                dialog.setView(dialog.inputEditText);
            } else if (progress) {
                ProgressBar bar = new ProgressBar(context, null, indeterminate
                        ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
                bar.setMax(progressMax);
                dialog.setView(bar);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, (DialogInterface.OnClickListener) null);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (DialogInterface.OnClickListener) null);
            }
            dialog.show();
            onButton(dialog, BUTTON_POSITIVE, DialogAction.POSITIVE, onPositive);
            onButton(dialog, BUTTON_NEGATIVE, DialogAction.NEGATIVE, onNegative);
            return dialog;
        }

        private void onButton(final MaterialDialog dialog, int button, final DialogAction action,
                              final SingleButtonCallback callback) {
            dialog.getButton(button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action == DialogAction.POSITIVE && inputCallback != null) {
                        CharSequence input = dialog.inputEditText.getText();
                        // With the length out of range, a click does nothing in this stub: no
                        // callback and no dismiss. The library instead disables the positive
                        // button while the input length is out of range.
                        if (input.length() < inputMin || input.length() > inputMax) {
                            return;
                        }
                        inputCallback.onInput(dialog, input);
                    }
                    if (callback != null) {
                        callback.onClick(dialog, action);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
