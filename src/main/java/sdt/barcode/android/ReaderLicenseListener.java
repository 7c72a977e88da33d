/*
 * Reacts to license status changes from the reader's connector. Status 2 sends a LicenseRequest2
 * for product code SDTBRC, whose reply comes back through LicenseResponseForwarder; any other
 * status is ignored. If sendRequest returns false, onLicenseChecked is called at once, so the
 * reader carries on either way.
 */
package sdt.barcode.android;

import android.util.Log;
import sdt.barcode.android.licensing.LicenseRequest2;
import sdt.barcode.android.licensing.LicenseStatusListener;

 class ReaderLicenseListener implements LicenseStatusListener
        {
            final BarcodeReader reader;

            ReaderLicenseListener( BarcodeReader reader )
            {
                this.reader = reader;
            }

            @Override
            public void onStateChanged( int status )
            {

                if ( status == 2 )
                {
                    LicenseRequest2 req = new LicenseRequest2();

                    if ( req != null )
                    {
                        req.setListener( new LicenseResponseForwarder( this ) );
                    }

                    req.productCode = "SDTBRC";

                    boolean requested = reader.licenseConnector.sendRequest( req );

                    if ( !requested )
                    {
                        Log.d( "SDTBRCS", "== 4.5" );
                        reader.onLicenseChecked();
                    }
                }
            }
        }
