/*
 * Shows a non-cancelable captcha dialog with an image decoded from a Base64 string, a text field,
 * and cancel and OK buttons, and passes refresh and submit requests to a CaptchaListener. The host
 * sets the listener and calls showCaptcha whenever a new image arrives. The values are stored but
 * drawn only while the fragment is started, so an image supplied before the dialog appears is
 * rendered from onStart. Cancel and OK each log an authentication-submit event tagged with the
 * page name taken from the arguments.
 */
package com.evsaria.android.m_account.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsaria.android.m_account.R;
import com.evsaria.android.m_account.analytics.AccountAnalytics;
import com.evsaria.android.uikit.base.ToastUtils;

public class CaptchaDialogFragment extends DialogFragment {

    /**
     * Callbacks to the host: tapping the image asks for a new captcha, and OK hands over the typed
     * text only when it is non-empty.
     */
    public interface CaptchaListener {
        void onCaptchaRefresh();
        void onCaptchaSubmit(String captcha);
    }

    /**
     * Latest values from showCaptcha, kept so onStart can redraw them once the views exist.
     */
    private String captchaBase64;
    private String captchaToken;
    private ImageView captchaImage;
    private EditText captchaInput;
    private CaptchaListener listener;
    private String eventPage;
    /**
     * True between onStart and onStop; showCaptcha touches the views only while it is set.
     */
    private boolean started;

    /**
     * Shared by the cancel and OK buttons. OK logs the submit event before checking the input, so
     * an empty entry is still logged as true, and then a toast is shown instead of calling the
     * listener. Cancel dismisses first and then logs false.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.iv_captcha == id) {
                if (listener != null) listener.onCaptchaRefresh();
            } else if (R.id.tv_cancel == id) {
                dismiss();
                AccountAnalytics.INSTANCE.logAuthenticationSubmit(false, eventPage);
            } else if (R.id.tv_ok == id) {
                AccountAnalytics.INSTANCE.logAuthenticationSubmit(true, eventPage);
                if (listener != null) {
                    if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                        ToastUtils.showResourceDefault(getContext(), R.string.account_error_captcha_empty);
                    } else {
                        listener.onCaptchaSubmit(captchaInput.getText().toString());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog; only the cancel button does.
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to login when the key is missing; if there is no arguments bundle at all,
            // eventPage stays null.
            eventPage = args.getString("event_page", "login");
        }
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and asks for the soft keyboard to show with the dialog. The returned
        // view is the default one, so the layout comes from onCreateDialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.custom_dialog_fragment);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog builder attaches it, which is why the
        // InflateParams lint warning is suppressed.
        View view = inflater.inflate(R.layout.mobile_input_captcha_dialog, null);

        captchaImage = view.findViewById(R.id.iv_captcha);
        captchaInput = view.findViewById(R.id.et_captcha);

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCaptchaRefresh();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.tv_ok).setOnClickListener(buttonClickListener);

        builder.setView(view);
        return builder.create();
    }

    public void showCaptcha(String base64, String captchaToken) {
        this.captchaBase64 = base64;
        this.captchaToken = captchaToken;
        // Before onStart, or before onCreateDialog has bound the views, the values are only
        // stored. Each render clears the previous answer from the input.
        if (started && captchaImage != null) {
            captchaInput.setText("");
            try {
                // A decode error is caught and logged and the old image stays; bytes that are not
                // an image give a null bitmap, which clears the view.
                byte[] byteArray = Base64.decode(captchaBase64, Base64.NO_PADDING);
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                captchaImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Draws whatever showCaptcha stored while the fragment was stopped or not yet shown.
        showCaptcha(this.captchaBase64, this.captchaToken);
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Sets the dialog to three quarters of the screen width, with height fitted to
                    // the content; a 1080 px wide screen gives 810 px. This runs after
                    // super.onStart so the dialog window exists.
                    window.setLayout((int) (dm.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Later showCaptcha calls only store their values until the next onStart.
        started = false;
    }
}
