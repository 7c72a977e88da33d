/*
 * Receives the single frame delivered after each autofocus and posts a PreviewFrameProcessor,
 * built from the view, the frame bytes and the camera, to the main thread. An exception while
 * building or posting is logged, and that frame is dropped.
 */
package sdt.barcode.android;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

@SuppressWarnings( "deprecation" )
 class PreviewFrameForwarder implements Camera.PreviewCallback
        {
            final CameraPreviewView preview;

            PreviewFrameForwarder( CameraPreviewView preview )
            {
                this.preview = preview;
            }

            @Override
            public void onPreviewFrame( byte[] data, Camera camera )
            {
                try
                {
                    PreviewFrameProcessor pfp = new PreviewFrameProcessor( preview, data, camera );



                    // Posting to the main looper runs the processor on the UI thread, whatever
                    // thread delivered the frame.
                    Handler handler = new Handler( Looper.getMainLooper() );
                    handler.post( pfp );

                }
                catch ( Exception ex )
                {
                    Log.d( "API CAM", ex.getMessage() );
                }
            }
		};
