/*
 * Tracks whether a finger is on the preview: it sets the view's touching flag on ACTION_DOWN and
 * clears it on ACTION_UP or ACTION_CANCEL.
 */
package sdt.barcode.android;

import android.view.MotionEvent;
import android.view.View;

 class PreviewTouchListener implements View.OnTouchListener
        {
            final CameraPreviewView preview;

            PreviewTouchListener( CameraPreviewView preview )
            {
                this.preview = preview;
            }

            @Override
            public boolean onTouch( View view, MotionEvent motionevent )
            {
                int action = motionevent.getAction( );

                if ( action == MotionEvent.ACTION_DOWN )
                {
                    preview.touching = true;
                }

                if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
                {
                    preview.touching = false;
                }

                // Consuming ACTION_DOWN is what makes Android deliver the later move and up events
                // to this listener.
                return true;
            }
        }
