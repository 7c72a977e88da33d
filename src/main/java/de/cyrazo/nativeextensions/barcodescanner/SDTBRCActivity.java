/*
 * Hosts a camera scan dialog that reads DataMatrix codes and passes each result back through
 * SDTBRCExtension. onCreate opens the dialog, and a result, any dismissal, onStop and the back key
 * all lead to finish(). mCamDlg is the shared state: showCameraDlg sets it, and hideCameraDialog
 * hides, dismisses and clears it, so repeated hides do nothing.
 */
package de.cyrazo.nativeextensions.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import sdt.barcode.android.BarcodeReader;
import sdt.barcode.android.BarcodeReaderResult;
import sdt.barcode.android.BarcodeScanDialog;
import sdt.barcode.android.OnRecognitionListener;

public class SDTBRCActivity extends Activity implements
  OnRecognitionListener, DialogInterface.OnDismissListener {

  BarcodeScanDialog mCamDlg = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity creation");
      try {
        // getActionBar can return null when the theme has no action bar; the exception is caught
        // and logged so the scanner still opens.
        this.getActionBar().hide();
        SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity ActionBar hidden.");
      } catch (Exception e) {
        e.printStackTrace();
        SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "SDTBRCActivity Cannot hide ActionBar.");
      }

      showCameraDlg();
      SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity created.");
  }

  @Override
  protected void onStop() {
      super.onStop();
      // Dismissing the dialog fires onDismiss, so stopping the activity also finishes it.
      this.hideCameraDialog();
      SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity stopped");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity stopped by back button.");
      this.finish();
    }
    return super.onKeyDown(keyCode, event);
  }

    protected void hideCameraDialog() {
        if (mCamDlg != null) {
            mCamDlg.hide();
            mCamDlg.dismiss();
            mCamDlg = null;
        }
    };

  protected void showCameraDlg() {
    SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity.showCameraDlg()");
    View camView = null;
    try {
      LayoutInflater camViewInfl = (LayoutInflater) this
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (camViewInfl != null) {
        camView = camViewInfl.inflate(R.layout.camera_overlay, null);
      }

      mCamDlg = new BarcodeScanDialog(this,
          "YOUR-SDT-LICENSE-KEY", camView);
      
      if (mCamDlg != null) {
        mCamDlg
            .setBarcodeTypes(BarcodeReader.SDTBARCODE_DATAMATRIX);
        mCamDlg.showActiveArea(true);
        // Blocks outside taps, which would otherwise dismiss the dialog and, through onDismiss,
        // end the activity.
        mCamDlg.setCanceledOnTouchOutside(false);
        mCamDlg.setOnDismissListener(this);
        mCamDlg.setRecognitionListener(this);
        mCamDlg.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Construction or setup errors are only logged; the activity then stays open without a
      // dialog.
      SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "SDTBRCActivity.showCameraDlg() failed:"+e.getMessage());
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "Dialog dismissed, finishing SDTBRCActivity");
    this.finish();
  }

  @Override
  public void onRecognitionResults(List brcResults,
      YuvImage lastPreviewImage) {
    for (BarcodeReaderResult br : (List<BarcodeReaderResult>) brcResults) {
      // For type name "X" and value "123" the text is "[X]123".
      String scanned = "[" + br.getTypeName() + "]" + br.getValue();
      SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "Scanned: " + scanned);
      try {
        // After the first result mCamDlg is null, so for any further results in the same list this
        // does nothing, yet each one is still finished and sent on.
        hideCameraDialog();
        this.finish();                              
        SDTBRCExtension.log(SDTBRCExtension.LOG_INFO, "SDTBRCActivity Finishing.");
        SDTBRCExtension.returnScannedValue(scanned);
      } catch (Exception e) {
        e.printStackTrace();
        SDTBRCExtension.log(SDTBRCExtension.LOG_ERROR, "onRecognitionResults exception:"+e.getMessage());
      }
    }
  }
}
