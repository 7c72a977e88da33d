/*
 * Posted after a successful decode, it restarts scanning by requesting autofocus from the
 * processor's scanner.
 */
package sdt.barcode.android;

class PreviewRestarter implements Runnable
{
    final PreviewFrameProcessor processor;

    PreviewRestarter(PreviewFrameProcessor processor)
    {
        this.processor = processor;
    }

    @Override
    public void run()
    {
        processor.scanner.requestAutoFocus();
    }
}
