/*
 * Saves the final encoded bytes of a Fresco data source to a file under java.io.tmpdir and reports
 * the outcome through three abstract callbacks. The file name comes from a hash of the URI plus
 * its short extension. A finished result is copied through an 8 KB buffer and the file goes to
 * onSuccess; a null result, an IOException or a failed source goes to onFail. The volatile
 * mFinished flag is set before each outcome callback, after which onProgressUpdate and
 * onNewResultImpl do nothing more.
 */
package io.ixrizo.community.widget.bigImage;

import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives the encoded bytes of an image from Fresco's pipeline (fetchEncodedImage) and writes them
 * to a file in the temporary (cache) folder: onProgress gets percentages while loading, then
 * onSuccess the file, or onFail the cause. Callbacks run on the executor given to subscribe.
 */
public abstract class ImageDownloadSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
    private final File mTempFile;
    private volatile boolean mFinished;

    public ImageDownloadSubscriber(Uri uri) {
        String name = uri == null ? "" : uri.toString();
        String extension = "";
        String last = uri == null ? null : uri.getLastPathSegment();
        // The dot must not be the first character, and at most four characters may follow it. For
        // "photo.jpeg" the dot is at 5 of length 10, 10 - 5 = 5, so ".jpeg" is kept; ".hidden"
        // (dot at 0) gets no extension.
        if (last != null && last.lastIndexOf('.') > 0 && last.length() - last.lastIndexOf('.') <= 5) {
            extension = last.substring(last.lastIndexOf('.'));
        }
        mTempFile = new File(System.getProperty("java.io.tmpdir"),
                "big_image_" + Integer.toHexString(name.hashCode()) + extension);
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!mFinished) {
            // Fresco progress is a float from 0 to 1, and the cast truncates, so 0.537 becomes 53.
            onProgress((int) (dataSource.getProgress() * 100));
        }
    }

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Intermediate results are skipped: only the finished result is written, and only if no
        // outcome has been reported yet.
        if (!dataSource.isFinished() || mFinished) {
            return;
        }
        // getResult hands out a reference this method must close, which the finally block does on
        // every path.
        CloseableReference<PooledByteBuffer> reference = dataSource.getResult();
        if (reference == null) {
            mFinished = true;
            onFail(new IOException("no image data"));
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new PooledByteBufferInputStream(reference.get());
            out = new FileOutputStream(mTempFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closed before onSuccess so the file is complete when the subclass reads it; nulling
            // out keeps the finally block from closing it a second time.
            out.close();
            out = null;
            mFinished = true;
            onSuccess(mTempFile);
        } catch (IOException e) {
            mFinished = true;
            onFail(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            CloseableReference.closeSafely(reference);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        mFinished = true;
        Throwable cause = dataSource.getFailureCause();
        onFail(cause != null ? cause : new IOException("image download failed"));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }

    protected abstract void onProgress(int progress);

    protected abstract void onSuccess(File image);

    protected abstract void onFail(Throwable t);
}
