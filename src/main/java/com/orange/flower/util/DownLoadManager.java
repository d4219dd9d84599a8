/*
 * Streams a URL's body into update.apk at the root of external storage and moves a ProgressBar by
 * the bytes written; any exception yields null.
 */
package com.orange.flower.util;

import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

    /**
     * Downloads url to update.apk in external storage, moving pb along. Null on any failure.
     */
    public static File getFileFromServer(String url, ProgressBar pb) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            // The bar's maximum is the length the server reports, and it is -1 when no length is
            // sent.
            pb.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Writes only len bytes per pass because a read may fill the buffer only partly: a
            // 2500-byte body arrives as 1024, 1024 and 452.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pb.setProgress(total);
            }
            fos.close();
            is.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
