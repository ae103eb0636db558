package io.ixrizo.community.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import io.ixrizo.community.utils.zxing.BarcodeFormat;
import io.ixrizo.community.utils.zxing.BitMatrix;
import io.ixrizo.community.utils.zxing.EncodeHintType;
import io.ixrizo.community.utils.zxing.Writer;
import io.ixrizo.community.utils.zxing.WriterException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes the QR code bitmaps of share cards: black modules on white, UTF-8 text, error correction
 * level M and a one-module quiet zone. The app's Writer does the encoding; its QR implementation
 * here runs zxing core's QRCodeWriter and converts between zxing's types and the app's own.
 */
public class QRCodeUtil {

    /** Side of the bitmap in pixels. */
    private static final int kSize = 400;

    /**
     * A kSize x kSize QR code of the text, or null when the text is empty or cannot be encoded.
     */
    public static Bitmap createQRImage(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, "M");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRWriter().encode(content, BarcodeFormat.QR_CODE, kSize, kSize, hints);
        } catch (WriterException | RuntimeException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The app's Writer for QR codes, on zxing core's QRCodeWriter.
     */
    private static final class QRWriter implements Writer {

        @Override
        public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
                throws WriterException {
            return encode(contents, format, width, height, null);
        }

        @Override
        public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                Map<EncodeHintType, ?> hints) throws WriterException {
            if (format != BarcodeFormat.QR_CODE) {
                throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
            }
            Map<com.google.zxing.EncodeHintType, Object> zxingHints = null;
            if (hints != null) {
                zxingHints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
                for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
                    zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
                }
            }
            com.google.zxing.common.BitMatrix encoded;
            try {
                encoded = new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
                        com.google.zxing.BarcodeFormat.QR_CODE, width, height, zxingHints);
            } catch (com.google.zxing.WriterException e) {
                throw new WriterException(e);
            }
            BitMatrix result = new BitMatrix(encoded.getWidth(), encoded.getHeight());
            for (int y = 0; y < encoded.getHeight(); y++) {
                for (int x = 0; x < encoded.getWidth(); x++) {
                    if (encoded.get(x, y)) {
                        result.set(x, y);
                    }
                }
            }
            return result;
        }
    }
}
