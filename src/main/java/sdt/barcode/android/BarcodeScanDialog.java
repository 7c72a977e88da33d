/*
 * Runs the same camera scan inside an AlertDialog, with results going straight to a
 * caller-supplied OnRecognitionListener instead of an activity result. The constructors and
 * setters only store options, and onCreate reads them once to build the CameraPreviewView, the
 * optional extra view and the OverlayView. Because of this, setRecognitionListener, showActiveArea
 * and enableFlashlight take effect only if called before the dialog is first shown.
 * setBarcodeTypes is the one setter that also forwards its value to the preview once it exists.
 */
package sdt.barcode.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.util.Vector;

public class BarcodeScanDialog extends AlertDialog
{

	// ===========================================================
	// Fields
	// ===========================================================

	private CameraPreviewView pv;
	private OverlayView ov;

	private String licenseKey = null;
	private Vector results = new Vector( );

	private boolean activeAreaVisible = true;
	/**
	 * Default filter: every 1D and every 2D type.
	 */
	private int barcodeTypes = ( BarcodeReader.SDTBARCODE_ALL_1D | BarcodeReader.SDTBARCODE_ALL_2D );
	private boolean flashlightEnabled = false;

	private OnRecognitionListener recognitionListener = null;
	private Context context;
	private View extrav;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BarcodeScanDialog( Context context, String licensekey )
	{
		super( context );

		this.context = context;
		this.licenseKey = licensekey;
	}

	public BarcodeScanDialog( Context context, String licensekey, View extraView )
	{
		super( context );

		this.context = context;
		this.licenseKey = licensekey;
		this.extrav = extraView;
	}


	/**
	 * Read only in onCreate, so a change after the dialog has been created does not reach the
	 * preview.
	 */
	public void enableFlashlight( boolean enable )
	{
		flashlightEnabled = enable;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );


		//set up image view
		pv = new CameraPreviewView( this.getContext(), licenseKey );
		pv.setBarcodeTypes( barcodeTypes );
		pv.setFlashEnabled( flashlightEnabled );

		// The preview keeps this reference; a listener set afterwards is stored here but not
		// passed on.
		pv.recognitionListener = recognitionListener;

		FrameLayout.LayoutParams cpv_params = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT,
																			android.view.ViewGroup.LayoutParams.FILL_PARENT );

		AbsoluteLayout myLayout = new AbsoluteLayout( this.context );

		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay( );

		//Add Camera Preview View
		myLayout.addView( pv, cpv_params );

		//Add Extra View
		if ( extrav != null )
		{
			// The extra view spans the whole display and lies between the preview and the overlay.
			myLayout.addView( extrav, display.getWidth( ), display.getHeight( ) );
		}

		//Add Overlay View
		ov = new OverlayView( context, pv );
		myLayout.addView( ov, cpv_params );

		ov.setVisibility( android.view.View.VISIBLE );
		ov.setGuidesEnabled( activeAreaVisible );


		setContentView( myLayout );
		setTitle( "* --- *" );


		// WRAP_CONTENT lets the window take the size CameraPreviewView measures, which is the
		// display size whenever the display is not square.
		getWindow( ).setLayout( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
		// FLAG_DIM_BEHIND is set, but dimAmount 0 below makes the dimming fully transparent.
		getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND );

		WindowManager.LayoutParams attributes = getWindow().getAttributes();

		attributes.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		attributes.dimAmount = 0;


		getWindow().setAttributes( attributes );
	}


	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Filter barcode types
	 *
	 * @param types barcode types
	 */
	public void setBarcodeTypes( int types )
	{
		// Before onCreate pv is null, so the value is only stored here and applied when the
		// preview is built.
		if ( pv != null )
		{
			pv.setBarcodeTypes( types );
		}
		barcodeTypes = types;
	}

	/**
	 * Recognition Notification
	 *
	 * @param listener recognition listener
	 */
	public void setRecognitionListener( OnRecognitionListener listener )
	{
		this.recognitionListener = listener;
	}


	/**
	 * Show grids and active area
	 *
	 * @param visible whether the active area is shown
	 */
	public void showActiveArea( boolean visible )
	{
		activeAreaVisible = visible;
	}
}
