package io.ixrizo.community.utils.zxing;

/**
 * Barcode formats the app's Writer can be asked for. The app only makes QR codes.
 */
public enum BarcodeFormat {
    QR_CODE
}
