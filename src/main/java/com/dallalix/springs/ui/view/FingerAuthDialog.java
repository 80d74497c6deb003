/*
 * Shows a dialog that the user cannot dismiss by the usual means and that runs fingerprint
 * authentication with a cipher wrapped in a CryptoObject. It reports success or a user cancel
 * through AuchCallback. setCipher must be called before the dialog resumes, because onResume
 * starts listening with mCipher, and onPause cancels the request, so listening happens only while
 * the dialog is in front. isSelfCancelled, set by stopListening, lets the error handler ignore the
 * error its own cancellation produces. Errors and hints go to errorMsg, and a lockout error also
 * closes the dialog.
 */
package com.dallalix.springs.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;

import javax.crypto.Cipher;

@TargetApi(Build.VERSION_CODES.M)
public class FingerAuthDialog extends DialogFragment {
    private FingerprintManager fingerprintManager;
    private TextView errorMsg;
    private BaseActivity mActivity;
    private Cipher mCipher;
    private CancellationSignal mCancellationSignal;
    private boolean isSelfCancelled;
    private AuchCallback auchCallback;

    public interface AuchCallback{
        void onSuccess();
        void onCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a BaseActivity host; any other host throws ClassCastException here.
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close it, so it closes only through the cancel
        // button, success with a callback set, or a lockout error.
        setCancelable(false);
        fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_finger_auth, container, false);
        errorMsg = view.findViewById(R.id.error_msg);
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before dismissing marks the cancellation as self-made, so the error
                // it triggers is not shown.
                stopListening();
                if (auchCallback!=null){
                    auchCallback.onCancel();
                }
                FingerAuthDialog.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening(mCipher);
    }

    private void startListening(Cipher cipher){
        // Reset so errors from this new request are shown again after an earlier stopListening.
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // A null handler makes the platform deliver these callbacks on the main thread's looper,
        // so views can be touched directly.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling the signal makes the platform report a cancellation error; this check
                // hides it when stopListening caused it.
                if (!isSelfCancelled){
                    errorMsg.setText(errString);
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                        Toast.makeText(mActivity, errString, Toast.LENGTH_SHORT).show();
                        FingerAuthDialog.this.dismiss();

                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                errorMsg.setText(helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.dialog_finger_auth_success),Toast.LENGTH_SHORT).show();
                // With no callback set, the success toast still shows but the dialog stays open.
                if (auchCallback!=null) {
                    auchCallback.onSuccess();
                    FingerAuthDialog.this.dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match does not end the request; only the message changes
                // while listening continues.
                errorMsg.setText(mActivity.getResources().getString(R.string.dialog_finger_auth_error));
            }
        },null);
    }

    private void stopListening(){
        // The null check makes repeat calls harmless, for example a cancel click followed by
        // onPause.
        if (mCancellationSignal!=null){
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            isSelfCancelled = true;
        }
    }

    /**
     * Call before show so onResume has a cipher to authenticate with; the callback may be null.
     */
    public void setCipher(Cipher cipher,AuchCallback callback){
        this.mCipher = cipher;
        this.auchCallback = callback;
    }

    public void show(FragmentManager fragmentManager, String tag){
        super.show(fragmentManager,tag);
    }

}
