/*
 * Reads a whole stream into a UTF-8 string by copying 4096-byte chunks into an in-memory buffer
 * until read returns -1.
 */
package com.calmezo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtils
{
    public static String inputStream2String(InputStream in) throws IOException
    {
        String result = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        try
        {
            // The input stream is never closed here, only the buffer, so the caller keeps
            // ownership of it.
            while ((len = in.read(buffer)) != -1)
            {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            result = baos.toString("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // An unsupported charset is only printed and the method then returns null, while read
            // errors are rethrown to the caller.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (baos != null)
            {
                baos.close();
            }
        }
        return result;
    }
}
