/*
 * Writes an input stream to a file under a base path chosen once, in the constructor: the external
 * storage root when mounted, otherwise the app's files directory. Existence checks use the same
 * base.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileSaver {
    private int bufferSize = 4096; //缓 冲区大小
    private String basePath;
    
    public FileSaver(Context context) {
        if (Environment.getExternalStorageState().equals("mounted"))
            this.basePath = Environment.getExternalStorageDirectory() + File.separator;
        else
            this.basePath = context.getFilesDir().getPath() + File.separator;
    }
    
    public final boolean fileExists(String fileName) {
        File file = new File(this.basePath + fileName);
        return file.exists();
    }

    public final File saveFile(String toSaveName, String fileName, InputStream in) {
        File file = null;
        OutputStream out = null;
        try {
            File filePath = new File(this.basePath + toSaveName);
            // mkdir makes only the last level, so the parent of toSaveName must already exist;
            // toSaveName also needs a trailing separator because the file name is appended
            // directly.
            filePath.mkdir();
            String filename = toSaveName + fileName;
            File newFile = new File(this.basePath + filename);
            newFile.createNewFile();
            file = newFile;
            out = new FileOutputStream(file);
            byte[] bs = new byte[bufferSize];
            int tmp;
            for (;;) {
                tmp = in.read(bs);
                // Stops on -1 and also on a read of 0 bytes.
                if (tmp <= 0)
                    break;
                out.write(bs, 0, tmp);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, but a partly written file stays on disk; the input stream
            // is left for the caller to close.
            file = null;
        } finally {
            //关 闭操作
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    
}
