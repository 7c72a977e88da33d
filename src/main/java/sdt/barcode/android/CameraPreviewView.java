/*
 * Owns the legacy android.hardware.Camera for a scan screen and runs a focus-then-capture loop
 * over its preview frames. Surface callbacks open and configure the camera when the SurfaceView
 * appears, start the preview and request autofocus, and release the camera when the surface goes
 * away. Each autofocus completion registers the one-shot PreviewFrameForwarder, which hands the
 * next frame to the main thread for processing. Results collected in the results list go to
 * recognitionListener through notifyRecognitionResults. The BarcodeReader is bound at construction
 * to the static 800x600 frameBuffer that all instances share.
 */
package sdt.barcode.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class CameraPreviewView extends FrameLayout
		implements Camera.AutoFocusCallback, SurfaceHolder.Callback
{

	// ===========================================================
	// Fields
	// ===========================================================

	private final String logTag = "SDTBRC_PREVIEW";
	private int cameraRotation = 0;
	private Context context;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private boolean flashEnabled = false;

    //Camera Processing //
    Camera camera;

    Vector		results = new Vector( );
    private int 		idleCount = 0;
    private int 		errorCount = 0;
    /**
     * Blocks overlapping autofocus calls; it is written both from camera callbacks and from the UI
     * thread, hence volatile.
     */
    private volatile boolean focusing = false;
    BarcodeReader reader = null;

    /**
     * Set by PreviewTouchListener while a finger is down on the view.
     */
    volatile boolean touching = false;
    /**
     * Reset to 0 by every requestAutoFocus.
     */
    volatile int focusAttempts = 0;

    /**
     * Decode filter; starts as every 1D and 2D type.
     */
    int		barcodeTypes = ( BarcodeReader.SDTBARCODE_ALL_1D | BarcodeReader.SDTBARCODE_ALL_2D );
	OnRecognitionListener recognitionListener;

    private int 		displayWidth;
    private int 		displayHeight;

	/**
	 * One buffer shared by every instance and its reader: 800 * 600 = 480000 bytes, allocated once
	 * by the static initializer below.
	 */
	public static byte[] frameBuffer = null;

	/**
	 * Changing these after the class is loaded does not resize frameBuffer.
	 */
	public static int frameWidth = 800, frameHeight = 600;

	static
	{
		int size = ( frameWidth * frameHeight );

		frameBuffer = new byte[size];
	}

    private List			supportedSizes;
    private Camera.Size		previewSize;

	static boolean flag = false;

	/**
	 * Logs the time of each step of frame processing.
	 */
	static boolean dumpFrames = false;

    @SuppressWarnings( "deprecation" )
	public CameraPreviewView( Context context, String licensekey )
    {
        super( context );

        this.context = context;

        // Each view gets its own reader for the license key, but every reader is bound to the same
        // static frameBuffer with the fixed 800x600 size.
        reader = new BarcodeReader( this.context, licensekey );
		// Every 1D and 2D type, as barcodeTypes starts with.
		reader.setReadInputTypes( BarcodeReader.SDTBARCODE_ALL_1D | BarcodeReader.SDTBARCODE_ALL_2D );

        reader.readRGBBuffer( frameBuffer, frameWidth, frameHeight, 8 );

		// Run before the surface exists, so onMeasure already has the display size and
		// cameraRotation.
		updateRotation();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT );


        surfaceView = new SurfaceView( this.context );

        addView( surfaceView, params );

        surfaceView.setVisibility( android.view.View.VISIBLE );

        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.addCallback( this );
        // Older Android versions need push buffers for a camera preview surface; newer ones ignore
        // this setting.
        surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

        // The touch listener only records touch state and consumes every event.
        setOnTouchListener( new PreviewTouchListener(this) );

    }

	/**
	 * Writes the raw YUV bytes to external storage under brc/W<width>-H<height>.bin, e.g.
	 * W800-H600.bin, overwriting an earlier frame of the same size. I/O errors are printed and
	 * swallowed, and the finally block closes the stream even when write fails.
	 */
	final void saveYuvImage( YuvImage yuv_image )
	{

		FileOutputStream bos = null;

		try
		{
			try
			{
				String sdCardDirectory = Environment.getExternalStorageDirectory( ).toString( );

				File f = new File( sdCardDirectory + "/brc" );

				if ( f != null )
				{
					f.mkdirs( );
				}

				bos = new FileOutputStream( String.format( sdCardDirectory + "/brc/W%d-H%d.bin", yuv_image.getWidth( ), yuv_image.getHeight( ) ) );
				bos.write( yuv_image.getYuvData() );
				bos.close( );

				Log.d( logTag, "onPictureTaken - wrote bytes:" );
			}
			catch ( FileNotFoundException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

		}
		finally
		{
			try
			{
				if ( bos != null ) bos.close( );
			}
			catch ( IOException e )
			{
			}
		}


		Log.d( logTag, "onPictureTaken - yuv to bin" );
	}

    /**
     * Converts the display rotation into the angle used for the display orientation and the
     * picture rotation, and records the display size that onMeasure uses.
     */
    private void updateRotation()
    {
        // Determine the preview display rotation

        WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();

		if ( display != null )
		{
			// Stays 0 if getRotation returns something other than the four Surface constants.
			int rotation = 0;

			switch ( display.getRotation() )
			{
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}

            displayWidth = display.getWidth();
            displayHeight = display.getHeight();


			// Set up the camera properly
			if ( ( displayWidth < displayHeight ) )
			{
				if ( rotation == 0 || rotation == 180 )
				{
					cameraRotation = ( rotation + 90 ) % 360;
				}

				else
				{
					cameraRotation = rotation % 360;
				}

			}

			else
			{
				if ( rotation == 90 || rotation == 270 )
				{
					cameraRotation = ( rotation + 270 ) % 360;
				}

				else
				{
					cameraRotation = rotation % 360;
				}

			}

			Log.d( logTag, String.format( "Determine Camera Rotation: A:%d, B:%d, C:%d, W:%d H:%d",
										  display.getRotation( ),
										  rotation,
										  cameraRotation,
										  displayWidth,
										  displayHeight ) );

		}
    }

    /**
     * Callbacks are cleared before release so no frame is delivered for a released camera; camera
     * is then set to null so later calls skip it.
     */
    @SuppressWarnings( "deprecation" )
	private void releaseCamera()
    {
        if ( camera != null )
        {
            synchronized ( camera )
            {


                camera.setPreviewCallback( null );
                camera.setOneShotPreviewCallback( null );

                camera.release();
                // A focus still running on the released camera never calls back.
                focusing = false;
            }

            camera = null;
        }
    }

    @SuppressWarnings( "deprecation" )
	private void configureCamera()
    {
        if ( camera != null )
        {

			// Picks the supported preview size with the greatest width; on a tie the first one
			// listed wins, e.g. 1280x720 listed before 1280x960.
			supportedSizes = camera.getParameters().getSupportedPreviewSizes();

			if ( supportedSizes != null && supportedSizes.size( ) > 0 )
			{
				// Determine best preview resolution (widest supported size)
				int bestWidth = 0;
				int bestIndex = 0;

				for ( int i = 0; i < supportedSizes.size( ); i += 1 )
				{
					Camera.Size supportedSize = (Camera.Size) supportedSizes.get( i );

					if ( supportedSize != null && supportedSize.width > bestWidth )
					{
						bestWidth = supportedSize.width;
						bestIndex = i;
					}

				}

				previewSize = (Camera.Size) supportedSizes.get( bestIndex );

            }

			// A fresh Parameters copy is changed here and written back in a single setParameters
			// call.
			Camera.Parameters parameters = camera.getParameters( );

            parameters.setPreviewSize( previewSize.width, previewSize.height );
            parameters.setPreviewFormat( ImageFormat.NV21 );
            parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_MACRO );

			if ( flashEnabled )
			{
				// Torch keeps the flash on continuously while the preview runs; when the
				// flashlight is disabled the camera's flash mode is not touched.
				parameters.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH );

			}

			// Set Picture size
			List sizes = camera.getParameters( ).getSupportedPictureSizes( );

			if ( sizes.size( ) > 0 )
			{
				// The first listed picture size is used, whatever its dimensions.
				Camera.Size size = (Camera.Size) sizes.get( 0 );

				parameters.setPictureSize( size.width, size.height );
			}


            updateRotation();

            parameters.setRotation( cameraRotation );

            Log.d( "SDTBRC", "mPreviewResolution: " + previewSize.width + "x" + previewSize.height );

            Log.d( "SDTBRC", "mPreviewRotation:" + cameraRotation );

            parameters.set( "orientation", "landscape" );
            parameters.set( "rotation", cameraRotation );

            // If setDisplayOrientation or setParameters throws, configuration stops silently and
            // the camera keeps its previous parameters.
            try
            {
                camera.setDisplayOrientation( cameraRotation );
                camera.setParameters( parameters );
            }

            catch ( Exception e )
            {
                return;
            }
        }
    }

	/**
	 * Starts the frame flow, installs a repeating callback that ignores frames, and starts the
	 * first focus; frames for decoding come from the one-shot callback registered in onAutoFocus.
	 */
	@SuppressWarnings( "deprecation" )
	private void startPreview()
    {
        if ( camera != null )
        {
            try
            {
                camera.startPreview();
                camera.setPreviewCallback( new EmptyPreviewCallback( this ) );
                requestAutoFocus( );
            }
            catch ( Exception e )
            {
                System.out.println( "Faled to initialize Camera Preview. Exception: " + e.getMessage() );
            }
        }
    }

    /**
     * Skipped while a focus is running. focusing is set before autoFocus is called and cleared
     * again if the call throws, so a failed start does not block later requests.
     */
    final void requestAutoFocus( )
    {
        focusAttempts = 0;

        if ( camera != null && ! focusing )
        {
            try
            {
                focusing = true;
                camera.autoFocus( this );
            }

            catch ( Exception e )
            {
                focusing = false;
                return;
            }
        }
    }

    /**
     * Shares the camera lock with releaseCamera; the one-shot callback delivers just the next
     * preview frame to PreviewFrameForwarder.
     */
    private void requestOneShotPreview()
    {
        if ( camera != null )
        {
            synchronized ( camera )
            {
                camera.setOneShotPreviewCallback( oneShotCallback );
            }

        }
    }


	public int getBarcodeTypes( )
	{
		return barcodeTypes;
	}

	/**
	 * Change active barcode types
	 *
	 * @param types types
	 */
	public void setBarcodeTypes( int types )
	{
		this.barcodeTypes = types;
	}

	/**
	 * Passes the results list itself, not a copy, together with the frame; does nothing when no
	 * listener is set.
	 */
	public void notifyRecognitionResults( YuvImage img )
	{
        if ( recognitionListener != null )
        {
            recognitionListener.onRecognitionResults( results, img );
        }
	}


    /**
     * Configures the camera at once, before the preview display is attached in surfaceCreated.
     */
    @SuppressWarnings( "deprecation" )
	public void setCamera( Camera mCamera )
    {
        this.camera = mCamera;

        if ( this.camera != null )
        {
            configureCamera();
        }

    }


    /**
     *
     * @param enabled enables the flashlight on the device when scanning barcode
     */
    @SuppressWarnings( "deprecation" )
	public void setFlashEnabled( boolean enabled )
    {
        flashEnabled = enabled;
    }

    /**
     * A single forwarder is reused for every one-shot request.
     */
    @SuppressWarnings( "deprecation" )
	PreviewFrameForwarder oneShotCallback = new PreviewFrameForwarder( this );

	/**
	 * The camera calls this whether focus succeeded or not; in both cases the next frame is
	 * requested, and focusing is cleared so requestAutoFocus can start again.
	 */
	@Override
	public void onAutoFocus( boolean success, Camera camera )
	{
		focusing = true;

		Log.d( logTag, "onAutoFocus: success = " + success );

		requestOneShotPreview( );

		focusing = false;
	}

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        final int childCount = getChildCount();

        if ( changed && getChildCount() > 0 )
        {
            for ( int index = 0; index < childCount; index++ )
            {
                final View child = getChildAt( index );

                try
                {
                    // Every child fills the whole view.
                    child.layout( left, top, right, bottom );
                }
                catch ( Exception e )
                {
                }
            }
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Example: a 1080x1920 spec with cameraRotation 0 is swapped to 1920x1080, while with 90
        // it stays. Whenever the recorded display is not square the display size replaces both
        // values, so the swap only takes effect when displayWidth equals displayHeight, e.g. both
        // 0 when no display was found.
        int wi = View.MeasureSpec.getSize( widthMeasureSpec );
        int he = View.MeasureSpec.getSize( heightMeasureSpec );

		boolean flippedDimensions = ( ( cameraRotation == 90 ) ||
									  ( cameraRotation == 270 ) );


		// swap the measured sides depending on the camera orientation
		if ( ( wi < he && flippedDimensions == false ) ||
			 ( wi > he && flippedDimensions == true ) )
		{
			int t = wi;

			wi = he;
			he = t;
		}

		if ( displayWidth != displayHeight )
		{
			wi = displayWidth;
			he = displayHeight;
		}


        setMeasuredDimension( wi, he );

    }

    /**
     * Called after every size or format change; it reconfigures and restarts the preview, and each
     * restart resets focusAttempts and requests focus again.
     */
    @Override
    @SuppressWarnings( "deprecation" )
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
        configureCamera();

        startPreview();
    }

    /**
     * A camera left over from an earlier surface is released first, because Camera.open fails
     * while that camera is still held. Camera.open returns null when there is no back-facing
     * camera, and then no display is attached.
     */
    @Override
	@SuppressWarnings( "deprecation" )
	public void surfaceCreated( SurfaceHolder holder )
    {
		if ( camera != null )
		{
            releaseCamera();
		}

        try
        {
            if ( camera == null )
            {
                camera = Camera.open();
                setCamera( camera );
            }

            if ( camera != null )
            {
                camera.setPreviewDisplay( holder );
            }
        }
        catch ( Exception e )
        {
            Log.e( logTag, "Exception caused by setPreviewDisplay()", e );
        }
    }

    /**
     * Stops the preview and releases the camera so it can be opened elsewhere; the next
     * surfaceCreated opens it again.
     */
    @Override
	@SuppressWarnings( "deprecation" )
	public void surfaceDestroyed( SurfaceHolder holder )
    {

        if ( camera != null )
		{
			camera.stopPreview();
            releaseCamera();
		}
    }

}
