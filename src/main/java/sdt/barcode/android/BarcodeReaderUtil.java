/*
 * Image helpers for camera frames. One turns a YuvImage into an ARGB_8888 Bitmap through a native
 * YUV decoder; the other writes a YuvImage as a JPEG under the external storage root. Both absorb
 * their expected failures, returning null or writing nothing, instead of throwing.
 */
package sdt.barcode.android;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class
 *
 */
public class BarcodeReaderUtil {
    
    private static native void decodeYUV(int[] out, byte[] fg, int width, int height);

    /**
     * Decodes an image from YUV format to Bitmap format
     */
    public static Bitmap decodeImageToBitmap(YuvImage rawImage) {
      
      Bitmap rgbImage = null;
      
      if (rawImage != null) {
      
        java.nio.IntBuffer ibuff = null;
        // One int per pixel, so 640×480 gives 307200. A heap IntBuffer is used so array() exposes
        // the backing array for the native call.
        ibuff = java.nio.IntBuffer.allocate(rawImage.getWidth() * rawImage.getHeight());
      
        if (ibuff != null && ibuff.array() != null) {
          try {
              int rgb[] = ibuff.array();
              byte[] yuv = rawImage.getYuvData();
              int width = rawImage.getWidth();
              int height = rawImage.getHeight();

              decodeYUV(rgb, yuv, width, height);

              rgbImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              
              if (rgbImage != null) {
                // Stride equals width, so the int array is read as width×height pixels row by row.
                rgbImage.setPixels(ibuff.array(), 0, width, 0, 0, width, height);
              }
          } catch (Exception e) {
            android.util.Log.d("STD-BRC", "YUV Decode Exception: " + e.getMessage());
          }
        }
      }
      
      return rgbImage;
    }
    
    
    /**
     * Saves image in YUV format to file on SD card
     */
    public static void savePictureToJpegOnSDCard(YuvImage image, int quality,
            String directory, String filename) {
        FileOutputStream bitmapFOS = null;

        try {
            String flnm = null;

            // Path example: directory "scans" or "/scans" gives root + "/scans/" + filename,
            // "scans/" gets no extra separator, and a null directory puts the file directly under
            // the root.
            flnm = Environment.getExternalStorageDirectory().toString();
            if (directory != null)
            {
                if (directory.startsWith("/"))
                    flnm+=directory;
                else
                    flnm += "/" + directory;
            }

            File dir = new File(flnm);

            if (dir != null) {
                dir.mkdirs();
            }

            Rect r = new Rect(0, 0, image.getWidth(),
                    image.getHeight());

            if (flnm.charAt(flnm.length() - 1) != '/')
                flnm += '/';

            flnm += filename;

            bitmapFOS = new FileOutputStream(flnm);

            try {
                image.compressToJpeg(r, quality, bitmapFOS);
            } finally {
                // Closed in finally, even if compressToJpeg throws.
                bitmapFOS.close();
            }
            
        } catch (FileNotFoundException e) {
            // Only file errors are caught: an unopenable path prints a trace and returns without
            // writing a file.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
