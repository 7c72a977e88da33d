/*
 * Runs a timed pause as an AsyncTask. onPreExecute shows a non-cancelable progress dialog with the
 * first message on the UI thread. doInBackground then waits on a private lock off the UI thread,
 * and onPostExecute closes both dialogs back on the UI thread.
 */
package sdt.barcode.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;

  /**
   * Shows a progress dialog for up to 3 seconds, then closes the license dialog and lets the reader
   * read again.
   */
  class LicenseWaitTask extends AsyncTask
    {

    final BarcodeReader reader;

    private String message = "";
    private String message2 = "";
    /**
     * Private and never notified within this class, so the wait ends only by its timeout or by an
     * interruption.
     */
    private Object lock = new Object( );

    ProgressDialog	progressDialog = null;

    public LicenseWaitTask( BarcodeReader reader, String msg_lic_server_is_busy, String msg_purchase_license )
    {
        this.reader = reader;
        message = msg_lic_server_is_busy;
        message2 = msg_purchase_license;
    }

@Override
protected Object doInBackground( Object... vs )
{
    synchronized ( lock )
    {
        try
        {
            lock.wait( 3000 );
        }
        catch ( InterruptedException ex )
        {
            ex.printStackTrace();
        }
    }

    return null;
}

@Override
protected void onPostExecute( Object obj )
{

    if ( progressDialog != null )
    {
        // dismiss may throw if the dialog's window is already gone; that is ignored so the license
        // dialog below is still closed.
        try { progressDialog.dismiss( );} catch ( Exception e ) {};
    }

    if ( reader.licenseDialog != null )
    {
        reader.licenseDialog.dismiss();
        // Cleared so both read methods decode again.
        reader.blocked = false;
    }
}

@Override
protected void onPreExecute()
{

    CharSequence msg =  message;


    // ProgressDialog.show needs a context that can host a window, such as an activity.
    progressDialog = ProgressDialog.show( reader.context,
            "", msg );
    progressDialog.setIcon( 0 );
    progressDialog.setCancelable( false );
}
}
