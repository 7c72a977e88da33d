/*
 * Discards every preview frame; CameraPreviewView.startPreview installs it as the repeating
 * preview callback, while decoding uses the one-shot callback instead.
 */
package sdt.barcode.android;

import android.hardware.Camera;

@SuppressWarnings( "deprecation" )
 class EmptyPreviewCallback implements Camera.PreviewCallback
        {
            final CameraPreviewView preview;

            EmptyPreviewCallback( CameraPreviewView preview )
            {
                this.preview = preview;
            }

            @Override
            public void onPreviewFrame( byte[] bytes, Camera camera )
            {
            }
		};
