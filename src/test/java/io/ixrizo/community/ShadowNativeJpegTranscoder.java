package io.ixrizo.community;

import com.facebook.imagepipeline.nativecode.NativeJpegTranscoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's JPEG transcoder (resize and rotate before decoding, e.g. a picked photo shown smaller)
 * in Java, as the JVM has no native pipeline library: the image is scaled by numerator/8, turned
 * as the angle or EXIF orientation says, and written as a JPEG of the given quality.
 */
@Implements(NativeJpegTranscoder.class)
public class ShadowNativeJpegTranscoder {

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
            int scaleNumerator, int quality) throws IOException {
        int orientation = rotationAngle == 90 ? 6 : rotationAngle == 180 ? 3 : rotationAngle == 270 ? 8 : 1;
        nativeTranscodeJpegWithExifOrientation(in, out, orientation, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out,
            int orientation, int scaleNumerator, int quality) throws IOException {
        BufferedImage source = ImageIO.read(in);
        if (source == null) {
            throw new IOException("not a JPEG");
        }
        int w = (source.getWidth() * scaleNumerator + 7) / 8;
        int h = (source.getHeight() * scaleNumerator + 7) / 8;
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        // EXIF orientations 5-8 swap the sides; each one mirrors x and/or y of the stored image.
        boolean swap = orientation >= 5;
        boolean mirrorX = orientation == 2 || orientation == 3 || orientation == 7 || orientation == 8;
        boolean mirrorY = orientation == 3 || orientation == 4 || orientation == 6 || orientation == 7;
        BufferedImage upright = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < upright.getHeight(); y++) {
            for (int x = 0; x < upright.getWidth(); x++) {
                int sx = swap ? y : x;
                int sy = swap ? x : y;
                upright.setRGB(x, y, scaled.getRGB(mirrorX ? w - 1 - sx : sx, mirrorY ? h - 1 - sy : sy));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(upright, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}
