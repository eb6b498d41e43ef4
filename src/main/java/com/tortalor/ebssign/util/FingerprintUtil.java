/*
 * Runs a fingerprint check through FingerprintManagerCompat and reports every outcome to one
 * listener. callFingerPrint first tests for hardware, a secure lock screen and enrolled
 * fingerprints, and stops at the first failure with the matching listener call. Otherwise it
 * signals the start and begins authentication. The static cancellationSignal links that scan to
 * cancel(), so cancel() can stop only the most recently started scan.
 */
package com.tortalor.ebssign.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.tortalor.ebssign.system.MyApplication;

/**
 * 指纹识别：检查硬件、锁屏、已录入指纹，然后开始认证
 */
public class FingerprintUtil {
    private static CancellationSignal cancellationSignal;

    public static void callFingerPrint(final OnCallBackListenr listener) {
        // Uses the application context, so MyApplication must already have been created.
        Context context = MyApplication.getContext();
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (!manager.isHardwareDetected()) {
            listener.onSupportFailed();
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            listener.onInsecurity();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onEnrollFailed();
            return;
        }
        listener.onAuthenticationStart();
        // Each scan gets a fresh signal because a CancellationSignal stays cancelled once cancel()
        // has been called on it.
        cancellationSignal = new CancellationSignal();
        // With no crypto object and flags set to 0, the result only reports that an enrolled
        // finger matched; each callback is passed to the listener unchanged.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                listener.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.onAuthenticationSucceeded(result);
            }
        }, null);
    }

    /**
     * 取消指纹识别
     */
    public static void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // The field is cleared after cancelling, so a second call does nothing.
            cancellationSignal = null;
        }
    }

    /**
     * The first three methods end the attempt before any scan starts; the rest come only after
     * onAuthenticationStart.
     */
    public interface OnCallBackListenr {
        void onSupportFailed();

        void onInsecurity();

        void onEnrollFailed();

        void onAuthenticationStart();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }
}
