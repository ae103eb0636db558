/*
 * Upload helpers that take a quick fingerprint of a file from sampled blocks and choose the
 * extension for a picked item, from its path or else its mime type.
 */
package io.ixrizo.community.upload;

import android.text.TextUtils;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.manager.PathManager;
import io.ixrizo.community.utils.FileEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadUtil {

    /**
     * Hashes up to four 1024-byte blocks read at quarter offsets instead of the whole file. For a
     * 10000-byte file the blocks start at 0, 2500, 5000 and 7500. The sample goes to a temp file,
     * is hashed, and the file is then deleted.
     */
    public static String getSampleMD5(File mFile){
        long fileBytes = mFile.length();
        String samplePath = PathManager.instance().getTmpFilePath() + (System.currentTimeMillis() / 1000);

        try(FileOutputStream sampleOutputStream = new FileOutputStream(samplePath);
            RandomAccessFile randomFile = new RandomAccessFile(mFile, "r")){
            byte[] buffer = new byte[1024];
            long offsetPerRead = fileBytes / 4;
            for (int i = 0; i < 4; i++) {
                long offset = i * offsetPerRead;
                try {
                    randomFile.seek(offset);
                    int size = randomFile.read(buffer, 0, buffer.length);
                    // A short read ends sampling. For a 2000-byte file, the block at 1500 yields
                    // 500 bytes, so only three blocks are kept. A file under 1024 bytes gives an
                    // empty sample.
                    if (size != buffer.length) {
                        break;
                    }
                    sampleOutputStream.write(buffer, 0, buffer.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sampleOutputStream.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally, so a hash of whatever the sample file holds is returned even after
            // an I/O error.
            String sampleMD5 = FileEx.getFileMD5(new File(samplePath));
            File sampleFile = new File(samplePath);
            if(sampleFile.exists()){
                sampleFile.delete();
            }
            return sampleMD5;
        }
    }

    public static String getExtension(ResultItem item){
        String suffix = FileEx.getExtensionName(item.path);
        if(TextUtils.isEmpty(suffix)){
            if(!TextUtils.isEmpty(item.mimeType)){
                // Takes the first extension listed for the first matching mime type. Returns null
                // when neither the path nor the mime type yields one.
                for(MimeType mimeType : MimeType.ofAll()){
                    if(item.mimeType.equals(mimeType.mMimeTypeName) && mimeType.mExtensions != null){
                        for(String e : mimeType.mExtensions){
                            return e;
                        }
                    }
                }
            }
            return null;
        }
        return suffix;
    }
}
