/*
 * Reads an input stream to its end, either into an in-memory byte buffer or into a UTF-8 string.
 */
package lv.cube.daba.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {

    /**
     *
     * @param inputStream stream to read until its end
     * @return output stream holding everything read from the input stream
     */
    public static ByteArrayOutputStream copyOfInputStream(InputStream inputStream) {
        final int bufferSize = 1024;
        byte[] buf;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int len;
        try {
            // The buffer is at least 1024 bytes, and larger when available() already reports more,
            // so a small stream needs fewer reads. The loop still runs until read returns -1.
            buf = new byte[Math.max(inputStream.available(), bufferSize)];
            while ((len = inputStream.read(buf)) > -1){
                byteArrayOutputStream.write(buf,0,len);
            }
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            // On an IOException the bytes read so far are returned. The stream stays open, and the
            // caller must close it.
            e.printStackTrace();
        }


        return byteArrayOutputStream;
    }

    public static String inputStreamAsString(InputStream stream) {
        StringBuilder sb = new StringBuilder();

        try {
            String line ;
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // Lines are appended without separators, so the line break between two lines is lost.
            // Closing the reader also closes the given stream.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
