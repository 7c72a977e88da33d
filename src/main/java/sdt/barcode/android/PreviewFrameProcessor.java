/*
 * Decodes one camera preview frame and drives the next step of the scanning loop on the
 * CameraPreviewView whose state it shares. run wraps the NV21 bytes in a YuvImage, configures the
 * scanner's reader and calls readRGBBuffer, then copies each non-null result into scanner.results.
 * On success it notifies the scanner with the image and posts a PreviewRestarter to the main
 * thread after 500 ms. On failure it re-arms the one-shot preview callback for the first two
 * attempts and then asks for autofocus. While scanner.touching is set, the frame is also saved as
 * a JPEG before and after decoding.
 */
package sdt.barcode.android;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

class PreviewFrameProcessor implements Runnable
{
    /**
     * Raw preview bytes in NV21 layout, interpreted with the preview size currently set on the
     * camera.
     */
    byte[]              frameData = null;
    Camera              camera =  null;
    final CameraPreviewView    scanner;

    public PreviewFrameProcessor(CameraPreviewView scanner, byte[] data, Camera camera)
    {
        this.scanner = scanner;

        this.frameData = data;
        this.camera = camera;
    }

    @Override
    public void run()
    {
        // A missing frame or camera ends the run with no callback re-armed and no autofocus
        // requested.
        if (this.frameData == null)
            return;

        if (this.camera == null)
            return;

        try
        {
            // Timing starts only when dumpFrames is set, and each logged step shows the
            // milliseconds since the previous step.
            long t = 0;
            if ( CameraPreviewView.dumpFrames )
                t = System.currentTimeMillis();

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            YuvImage image = new YuvImage(frameData, ImageFormat.NV21, size.width, size.height, null);

            //----------------------------------------------------------------------------------------------
            // NOTE: THIS SAVES THE FRAME IMAGES ON SD CARD
            //----------------------------------------------------------------------------------------------
            if ( scanner.touching )
            {
                String sFileName = "brc/";
                // The "P_" prefix marks the frame before decoding, for example "P_<millis>.jpg" in
                // "brc/" at quality 100.
                String sImageName = String.format("%s%d.jpg", "P_", System.currentTimeMillis());

                BarcodeReaderUtil.savePictureToJpegOnSDCard( image, 100, sFileName, sImageName);

                scanner.saveYuvImage(image);
            }


            if ( CameraPreviewView.dumpFrames )
            {
                long nt = System.currentTimeMillis();
                Log.d("SDTBRC_PREVIEW", "Cam preview Step 1, Time: " + (nt-t));

                t = nt;
            }

            boolean bRes = false;
            boolean bResultsWithEmptyData = false;
            try
            {
                // Results from the previous frame are cleared, so after a read the list holds only
                // this frame's codes.
                if ( scanner.results != null )
                    scanner.results.clear();

                if ( scanner.reader != null )
                {
                    scanner.reader.setCameraSource(true);

                    scanner.reader.setReadInputDirections( BarcodeReader.SDTREADDIRECTION_LTR |
                                                           BarcodeReader.SDTREADDIRECTION_RTL );

                    scanner.reader.setReadInputTypes( scanner.barcodeTypes );

                    // Limits decoding to the frame inset by 10 pixels on each side; for a 640x480
                    // preview that is (10,10) to (630,470).
                    scanner.reader.setActiveScanRectangle(10, 10, size.width - 10, size.height - 10);

                    if ( CameraPreviewView.dumpFrames )
                    {
                        long nt = System.currentTimeMillis();
                        Log.d("SDTBRC_PREVIEW", "Cam preview Step 2.b, Time: " + (nt-t));

                        t = nt;
                    }

                    int numBarcodes = scanner.reader.readRGBBuffer(frameData, size.width, size.height, 8);

                    if ( CameraPreviewView.dumpFrames )
                    {
                        long nt = System.currentTimeMillis();
                        Log.d("SDTBRC_PREVIEW", "Cam preview Step 3.b, Time: " + (nt-t));

                        t = nt;
                    }

                    bRes = numBarcodes > 0;
                    if ( !bRes )
                        bResultsWithEmptyData = false;

                    for (int idx = 0; idx < numBarcodes; idx++)
                    {

                        BarcodeReaderResult currentResult = scanner.reader.getResultAt(idx);

                        if ( currentResult != null )
                        {
                            // A result with a null or empty value adds "EMPTY_" to the name of the
                            // image saved afterward.
                            if ( currentResult.getValue() == null || "".equals(currentResult.getValue())  )
                                bResultsWithEmptyData = true;

                            Log.d("SDTBRC_PREVIEW", "brcResult: [" + currentResult.getTypeName() + "]" + currentResult.getValue() );
                            scanner.results.add(currentResult);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // A reader exception is only logged, and bRes keeps its last value, so a failure
                // while collecting results after a positive count still takes the success path.
                Log.d("SDTBRC_PREVIEW", "Exception: " + e.getMessage());
            }

            // Counts every processed frame, decoded or not; after the increment, values 1 and 2
            // re-arm the callback, and 3 or more request autofocus.
            scanner.focusAttempts++;

            if (bRes)
            {

                if ( CameraPreviewView.dumpFrames )
                {
                    long nt = System.currentTimeMillis();
                    Log.d("SDTBRC_PREVIEW", "Cam preview Step 4, Time: " + (nt-t));

                    t = nt;
                }

                scanner.notifyRecognitionResults(image);

                if ( CameraPreviewView.dumpFrames )
                {
                    long nt = System.currentTimeMillis();
                    Log.d("SDTBRC_PREVIEW", "Cam preview Step 5, Time: " + (nt-t));

                    t = nt;
                }

                Handler handler = new Handler(Looper.getMainLooper());

                // After 500 ms on the main looper, PreviewRestarter requests autofocus and so
                // starts the next scan.
                handler.postDelayed(new PreviewRestarter(this), 500);
            } else
            {
                if ( scanner.focusAttempts < 3 )
                    scanner.camera.setOneShotPreviewCallback(scanner.oneShotCallback);
                else
                    scanner.requestAutoFocus();
            }

            //----------------------------------------------------------------------------------------------
            // NOTE: THIS SAVES THE FRAME IMAGES ON SD CARD
            //----------------------------------------------------------------------------------------------
            if ( scanner.touching )
            {
                String sFileName = "brc/";
                String sImageName = "";
                // Names use "S_" after a decode and "F_" otherwise, with "EMPTY_" in front when
                // any result lacked a value.
                String sPrefix = (bRes == true) ? "S_" : "F_";

                if ( bResultsWithEmptyData == false )
                    sImageName = String.format("%s%d.jpg", sPrefix, System.currentTimeMillis());
                else
                    sImageName = String.format("EMPTY_%s%d.jpg", sPrefix, System.currentTimeMillis());

                BarcodeReaderUtil.savePictureToJpegOnSDCard( image, 100, sFileName, sImageName);

                scanner.saveYuvImage(image);
            }

        }
        catch (Exception e){}

    }
}
