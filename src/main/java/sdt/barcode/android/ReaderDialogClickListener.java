/*
 * Handles every button of the reader's dialog the same way: it starts a new LicenseWaitTask with
 * the reader's two messages, which shows a wait dialog and then closes the license dialog.
 */
package sdt.barcode.android;

import android.content.DialogInterface;

 class ReaderDialogClickListener implements DialogInterface.OnClickListener
        {
            final BarcodeReader reader;

            ReaderDialogClickListener( BarcodeReader reader )
            {
                this.reader = reader;
            }

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // show a short progress dialog, then close the license dialog
                LicenseWaitTask lwt = new LicenseWaitTask( reader,
                        reader.serverBusyMessage, reader.purchaseLicenseMessage );

                // An AsyncTask must be executed on the UI thread, which is where dialog clicks
                // arrive.
                lwt.execute();
            }
        }
