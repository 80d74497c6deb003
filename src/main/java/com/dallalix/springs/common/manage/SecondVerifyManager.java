/*
 * Decides whether to offer a face or fingerprint prompt and prepares the cipher the prompt can be
 * tied to. Each isShow method first checks device support, then lazily creates an AES key in the
 * Android Keystore that needs user authentication and sets up an AES/CBC/PKCS7 cipher in encrypt
 * mode, then returns the matching on/off switch kept by the application. The keystore must be set
 * up before the cipher, because cipherInit reads keyStore and the key it holds.
 */
package com.dallalix.springs.common.manage;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dallalix.springs.app.CustomApplication;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecondVerifyManager {
    private static final String DEFAULT_KEY_NAME = "MyFingerAuth";
    
    private static SecondVerifyManager mInstance = null;

    private BiometricManager mBiometricManager;
    private FingerprintManager mFingerprintManager;
    /**
     * Public, so other code can read the cipher once an isShow method has set it up.
     */
    public Cipher cipher;
    private KeyStore keyStore;

    private SecondVerifyManager(){

    }

    public static SecondVerifyManager getInstance(){
        if (mInstance == null) {
            synchronized (SecondVerifyManager.class) {
                if (mInstance == null) {
                    mInstance = new SecondVerifyManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isSupportBiometric(Context context) {
        // The biometric check needs API 29 or later. It passes only when canAuthenticate reports
        // success, which fails when no biometric is enrolled or no hardware is present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        mBiometricManager = context.getSystemService(BiometricManager.class);
        return mBiometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public boolean isShowBiometricDialog(Context context) {
        if(isSupportBiometric(context)) {
            // The keystore and cipher are prepared only on supported devices and before the switch
            // is read, so they exist even when the switch is off.
            initData();
            return CustomApplication.getInstance().getFaceIDSwitch();
        }
        return false;
    }

    public boolean isShowFingerprintDialog(Context context) {
        if(isSupportFingerprint(context)) {
            initData();
            return CustomApplication.getInstance().getFingerprintSwitch();
        }
        return false;
    }

    public boolean isSupportFingerprint(Context context) {
        // Fingerprint support needs API 23 or later, fingerprint hardware, a secured lock screen
        // and at least one enrolled fingerprint, checked in that order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        mFingerprintManager = context.getSystemService(FingerprintManager.class);
        if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()) {
            return false;
        } else if (!keyguardManager.isKeyguardSecure()) {
            return false;
        } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }

    /**
     * Each part is built once per instance. Later calls reuse the existing keystore and cipher.
     */
    private void initData() {
        if (keyStore == null) {
            initKeyStore();
        }
        if (cipher == null) {
            cipherInit();
        }
    }

    /**
     * The KeyGenParameterSpec classes need API 23. Both callers reach this only after support
     * checks that fail below that level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(
                            DEFAULT_KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Any keystore or key-generation failure is rethrown unchecked, so it reaches the
            // caller of the isShow method.
            throw new RuntimeException(e);
        }


    }

    private void cipherInit() {
        try {
            // Android Keystore keys take no password, so null is passed. The key comes from the
            // alias created in initKeyStore.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
