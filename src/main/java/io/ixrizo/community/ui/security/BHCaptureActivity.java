package io.ixrizo.community.ui.security;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * QR code scan screen that ETHWalletActivity opens through IntentIntegrator to read a wallet
 * address: zxing-android-embedded's capture screen, held in portrait, with a Chinese prompt. The
 * result goes back to ETHWalletActivity.onActivityResult.
 */
public class BHCaptureActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asked before the capture manager locks the orientation it finds on start, so it locks
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected DecoratedBarcodeView initializeContent() {
        DecoratedBarcodeView barcodeView = super.initializeContent();
        // A prompt passed in the scan intent still replaces this text afterwards.
        barcodeView.setStatusText("将二维码放入框内，即可自动扫描");
        return barcodeView;
    }
}
