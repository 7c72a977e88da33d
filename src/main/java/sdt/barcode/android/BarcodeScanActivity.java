/*
 * Runs a full-screen barcode scan as an Android activity whose parameters travel through a static
 * in-process list instead of the Intent. ShowBarcodeScanActivityForResult builds a ScanRequest,
 * queues it in pendingRequests and puts only its id into the launching Intent. onCreate looks that
 * id up and builds the camera preview, the optional caller view and the overlay from the request.
 * Results reach ResultReturningListener, which sets the activity result and finishes. onDestroy
 * then drops the request from the list once the activity is really finishing.
 */
package sdt.barcode.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.util.Vector;

public class BarcodeScanActivity extends Activity
{

	// ===========================================================
	// Fields
	// ===========================================================

	ScanRequest request = null;
	private CameraPreviewView pv;
	private OverlayView ov;
	private AbsoluteLayout layout = null;
	/**
	 * Created with the field initializers, before onCreate hands it to the preview; it only reads
	 * request when results arrive, by which time request is set.
	 */
	private OnRecognitionListener rl = new ResultReturningListener( this );


	private static String INTENT_EXTRA_PARAMETERS_ID = "_parameters_id";

	/**
	 * Result extra keys: the count, then one value key and one type-name key per result with the
	 * index appended, e.g. "_result_as_string_0".
	 */
	public static String INTENT_EXTRA_RESULTS_COUNT = "_results_count";
	public static String INTENT_EXTRA_RESULT_VALUE_ = "_result_as_string_";
	public static String INTENT_EXTRA_RESULT_TYPE_NAME_ = "_result_type_name_";

	/**
	 * Requests waiting to be picked up by a starting activity, shared by all instances; every
	 * access in this class synchronizes on the list itself.
	 */
	private static Vector pendingRequests = null;
	static
	{
		pendingRequests = new Vector();
	}

	/**
	 * Does nothing when parent is null. The listener and view objects cannot be put into an
	 * Intent, so the request is queued here and only its id is passed; the result comes back to
	 * parent's onActivityResult with req_code.
	 */
	public static void ShowBarcodeScanActivityForResult( Activity parent, int req_code,
														 String licensekey,
														 int barcodeTypes,
														 boolean enableFlashlight,
														 boolean showActiveArea,
														 OnBarcodeScanActivityRecognitionListener recognition_listener,
														 View view )
	{
		if ( parent != null )
		{
			ScanRequest request = new ScanRequest();

			request.licenseKey = licensekey;

			request.showActiveArea = showActiveArea;
			request.barcodeTypes = barcodeTypes;
			request.listener = recognition_listener;
			request.view = view;
			request.flashlightEnabled = enableFlashlight;

			synchronized ( pendingRequests )
			{
				pendingRequests.add( request );
			}

			Intent starter = new Intent( parent, BarcodeScanActivity.class );
			starter.putExtra( INTENT_EXTRA_PARAMETERS_ID, request.id );

			parent.startActivityForResult( starter, req_code );
		}
	}


	@Override
	protected void onCreate( Bundle savedInstanceState

	)
	{
		// requestWindowFeature has to run before setContentView, so it comes first.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );

		if ( this.getIntent() != null && this.getIntent().getExtras() != null )
		{
			try
			{
				// getLong yields 0 when the extra is absent; the loop below then only matches a
				// request whose id is 0.
				long paramsid = this.getIntent().getExtras().getLong( INTENT_EXTRA_PARAMETERS_ID );

				synchronized ( pendingRequests )
				{
					for ( int i = 0; i < pendingRequests.size(); i++ )
					{
						ScanRequest test = (ScanRequest) pendingRequests.elementAt( i );

						if ( test != null && test.id == paramsid )
						{
							request = test;
							break;
						}
					}
				}
			}
			catch ( Exception ex )
			{
			}
		}

		// Without a queued request a default ScanRequest is used: empty license key, all 1D and 2D
		// types, no flashlight, no guides and no extra view.
		if ( request == null )
		{
			request = new ScanRequest( );
		}

		pv = new CameraPreviewView( this, request.licenseKey );
		pv.setBarcodeTypes( request.barcodeTypes );
		pv.setFlashEnabled( request.flashlightEnabled );
		pv.recognitionListener = rl;

		FrameLayout.LayoutParams cpv_params = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT,
																			android.view.ViewGroup.LayoutParams.FILL_PARENT );

		layout = new AbsoluteLayout( this );

		WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay( );

		//Add Camera Preview View
		layout.addView( pv, cpv_params );

		//Add Extra View
		if ( request.view != null )
		{
			// The caller's view gets the full display size and sits between the preview and the
			// overlay in drawing order.
			layout.addView( request.view, display.getWidth( ), display.getHeight( ) );
		}

		//Add Overlay View
		ov = new OverlayView( this, pv );
		// Added last, so the overlay draws on top of both the preview and the extra view.
		layout.addView( ov, cpv_params );

		ov.setVisibility( android.view.View.VISIBLE );
		ov.setGuidesEnabled( request.showActiveArea );

		setContentView( layout );

		WindowManager.LayoutParams attributes = getWindow().getAttributes();

		// Keeps the screen on for the whole scan.
		attributes.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		attributes.dimAmount = 0;

		getWindow().setAttributes( attributes );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
							  WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}


	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onDestroy( )
	{

		// A view can have only one parent, so the caller's view is detached here so that it can be
		// added again, for example in a later scan.
		if ( layout != null &&
			 request != null &&
			 request.view != null )
		{
			layout.removeView( request.view );
		}

		// The request is removed only when the activity truly finishes; if the activity is
		// recreated after a configuration change, the new instance must still find it by the same
		// id.
		if ( isFinishing( ) &&
			 request != null )
		{
			synchronized ( pendingRequests )
			{
				for ( int i = 0; i < pendingRequests.size( ); i++ )
				{
					ScanRequest test = (ScanRequest) pendingRequests.elementAt( i );

					if ( test != null && test.id == request.id )
					{
						pendingRequests.remove( i );
						break;
					}
				}
			}
		}

		super.onDestroy( );
	}

}
