/*
 * Receives the license server's reply to the request sent by ReaderLicenseListener and passes it
 * on to the BarcodeReader. For a reply of type 300001 it stores the license data. In every case it
 * then finishes the connector's request and calls onLicenseChecked on the reader.
 */
package sdt.barcode.android;

import android.util.Log;
import sdt.barcode.android.licensing.LicenseRequest;
import sdt.barcode.android.licensing.LicenseRequest2;
import sdt.barcode.android.licensing.LicenseResultListener;

        class LicenseResponseForwarder implements LicenseResultListener
        {
            final ReaderLicenseListener licenseListener;

            LicenseResponseForwarder( ReaderLicenseListener licenseListener )
            {
                this.licenseListener = licenseListener;
            }

            @Override
            public void onLicenseResponse( LicenseRequest req )
            {

                if ( req.type == 300001 )
                {
                    // licenseData is static, so it is shared by every BarcodeReader in the
                    // process.
                    BarcodeReader.licenseData = ( (LicenseRequest2) req ).licenseData;
                }

                licenseListener.reader.licenseConnector.finishRequest();

                Log.d( "SDTBRCS", "== 4.6" );

                licenseListener.reader.onLicenseChecked();
            }
        }
