/*
 * The whole body is downloaded into memory and decoded twice: the first pass reads only the image
 * bounds, and the second decodes pixels with the sample size those bounds give. Network, I/O and
 * decoding failures all end as null through the catch, and the finally block always disconnects.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image and decodes it sampled down to fit 1024 x 1024 (SampleSizeCalculator).
 */
final class BitmapDownloader
{
    /** Returns null when the image cannot be fetched or decoded. */
    static Bitmap download(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)new URL(url).openConnection();
            // Both timeouts are in milliseconds. A server that stalls for 15 s while connecting,
            // or 30 s between reads, causes an exception and so a null result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            final InputStream in = connection.getInputStream();
            // The bytes are kept whole because the same array is decoded twice.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            final byte[] data = out.toByteArray();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In this mode BitmapFactory only fills outWidth and outHeight and allocates no pixel
            // memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Non-positive bounds mean the bytes are not a decodable image.
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return null;
            options.inSampleSize = SampleSizeCalculator.computeSampleSize(options, 1024, 1024);
            // This flag must be cleared before the second pass, or that decode would again return
            // no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }
}
