/*
 * Turns accepted recognition results into BarcodeScanActivity's result Intent and then finishes
 * the activity. The caller's OnBarcodeScanActivityRecognitionListener, if one is set, is asked
 * first and can return false to reject the results. Otherwise each result's value and type name
 * are put into extras keyed by index.
 */
package sdt.barcode.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.YuvImage;

import java.util.List;

 class ResultReturningListener implements OnRecognitionListener
        {
            final BarcodeScanActivity activity;

            ResultReturningListener( BarcodeScanActivity activity )
            {
                this.activity = activity;
            }

            @Override
            public void onRecognitionResults( List results,
                                              YuvImage frame )
            {

                // With no caller listener, or if the caller's listener throws, the results are
                // accepted.
                boolean consume = true;

                if ( activity.request.listener != null )
                {
                    try
                    {
                        consume = activity.request.listener.onActivityRecognitionResults( results, frame );
                    }
                    catch ( Exception ex )
                    {
                    }
                }

                // A rejection leaves the activity open and sets no result.
                if ( !consume )
                    return;


                Intent intent = new Intent();


                if ( intent != null )
                {

                    // An empty list still finishes with RESULT_OK but adds no count extra, so a
                    // missing count means no results.
                    if ( results.size() > 0 )
                    {
                        int results_count = results.size();

                        intent.putExtra( BarcodeScanActivity.INTENT_EXTRA_RESULTS_COUNT, results_count );

                        // Example: two results give _results_count 2, plus _result_as_string_0,
                        // _result_type_name_0, _result_as_string_1 and _result_type_name_1; a null
                        // entry is still counted but leaves a gap at its index.
                        for ( int i = 0; i < results.size(); i++ )
                        {
                            BarcodeReaderResult readerResult = (BarcodeReaderResult) results.get( i );

                            if ( readerResult != null )
                            {
                                String res = readerResult.getValue();
                                String typename = readerResult.getTypeName();

                                intent.putExtra( BarcodeScanActivity.INTENT_EXTRA_RESULT_VALUE_ + i, res );

                                intent.putExtra( BarcodeScanActivity.INTENT_EXTRA_RESULT_TYPE_NAME_ + i, typename );
                            }
                        }

                    }
                }

                // setResult must come before finish for the parent to receive this Intent.
                activity.setResult( Activity.RESULT_OK, intent );

                activity.finish();
            }
        }
