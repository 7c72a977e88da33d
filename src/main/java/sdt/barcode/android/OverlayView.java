/*
 * Draws a translucent scan-guide layer and a watermark over the camera preview, taking the size
 * and barcode types from the CameraPreviewView passed in. onDraw first picks the drawing size,
 * then chooses guides from the scanner's barcode-type bits. Edge arrows come from drawEdgeMarkers
 * for 1D types, and also for PDF417 or Intellimail when no 1D type is set. A crosshair and frame
 * come from drawCrosshair for any 2D type, and the watermark text is drawn last. Each helper reads
 * the default display's rotation to place its shapes, and guides appear only while guidesEnabled
 * is true.
 */
package sdt.barcode.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import sdt.barcode.android.licensing.LicenseServiceConnector;

/**
 * Overlay view that draws the scan guides and the development mode watermark
 */
public class OverlayView extends View
{

    /**
     * Used only to look up the window service for the display rotation.
     */
    Context context = null;
    /**
     * Supplies the preview size and the barcode-type bit mask that onDraw uses to choose guides.
     */
    CameraPreviewView scanner = null;

    /**
     * Volatile, so a value set from another thread is seen by the drawing thread on the next
     * onDraw; while false, no arrows or crosshair are drawn.
     */
    private volatile boolean     guidesEnabled;

    /**
     * Creates a new overlay view
     *
     * @param context activity context
     */
    public OverlayView(Context context, CameraPreviewView scanner)
    {
        super(context);

        // Guides start hidden, so only the watermark can appear until setGuidesEnabled(true) is
        // called.
        guidesEnabled = false;

        this.context = context;
        this.scanner = scanner;
    }

    /**
     * Builds a straight path along one edge for the current rotation and writes the watermark text
     * along it with the caller's yellow paint; nothing is drawn when the display is null.
     */
    private void drawWatermark(Canvas canvas, Paint paint, int width, int height)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Path      textPath = new Path();
        if ( display != null )
        {
            // Rotations 0 and 180 run the text down or up the left edge, and 90 and 270 run it
            // along the top edge, each inset 10 pixels; for a 720x1280 view at rotation 0 the path
            // goes from (10,10) to (10,1270).
            switch (display.getRotation())
            {
                case Surface.ROTATION_0:
                {
                    textPath.moveTo(10, 10);
                    textPath.lineTo(10, height-10);
                }
                break;
                case Surface.ROTATION_90:
                {
                    textPath.moveTo(10, 10);
                    textPath.lineTo(width-10,10);
                }
                break;
                case Surface.ROTATION_180:
                {
                    textPath.moveTo(10, height-10);
                    textPath.lineTo(10,10);
                }
                break;
                case Surface.ROTATION_270:
                {
                    textPath.moveTo(10, 10);
                    textPath.lineTo(width-10, 10);
                }
                break;
                // An unknown rotation leaves the path empty, so drawTextOnPath has nothing to
                // follow.
                default:
                break;
            }


            // The text is drawn only when LicenseServiceConnector.isReady() returns true.
            if ( LicenseServiceConnector.isReady() )
                canvas.drawTextOnPath("{DEVELOPMENT MODE}", textPath, 0, 0, paint);
        }
    }

    /**
     * Places a pair of facing arrows at opposite edges: top and bottom for rotations 0 and 180,
     * left and right for 90 and 270. The arrow helpers make their own paint, so the paint argument
     * is not used here.
     */
    private void drawEdgeMarkers(Canvas canvas, Paint paint, int width, int height)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        if ( display != null )
        {
            switch (display.getRotation())
            {
                case Surface.ROTATION_0:
                {
                    if ( guidesEnabled )
                    {
                        // Arrow size scales with the width: the base is a sixth of it and the apex
                        // offset a twelfth, so x = width/2 - weight centres the apex. For width
                        // 720 that gives edgeSize 120, weight 60, x 300 and an apex at 360.
                        int edgeSize = width / 6;
                        int   weight = width / 12;

                        int x = (width / 2 - weight);
                        int y = 10;

                        drawVerticalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, false);

                        // bottom

                        x = (width / 2 - weight);
                        // Anchoring the bottom arrow one weight above the edge leaves room for its
                        // triangle, which points upward toward the centre.
                        y = height - weight;

                        drawVerticalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, true);
                    }
                }
                break;
                case Surface.ROTATION_90:
                {
                    if ( guidesEnabled )
                    {
                        // In landscape rotations the sizes come from the height; for height 720
                        // the arrows are 120 tall and centred at y 360, and the right arrow is
                        // anchored 10 pixels inside the right edge.
                        int edgeSize = height / 6;
                        int weight  = height / 12;

                        int x = 10;
                        int y = (height / 2 - weight);

                        drawHorizontalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, false);

                        x = width-10;
                        y = (height / 2 - weight);

                        drawHorizontalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, true );
                    }
                }
                break;
                case Surface.ROTATION_180:
                {
                    if ( guidesEnabled )
                    {
                        // Uses the same top and bottom layout and sizes as rotation 0.
                        int edgeSize = width / 6;
                        int weight  = width / 12;

                        int       x = (width / 2 - weight);
                        int       y = 10;

                        drawVerticalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, false);

                        //bottom

                        x = (width / 2 - weight);
                        y = height-weight;

                        drawVerticalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, true);

                    }
                }
                break;
                case Surface.ROTATION_270:
                {
                    if ( guidesEnabled )
                    {
                        int edgeSize = height / 6;
                        int weight  = height / 12;

                        int x = 10;
                        int y = (height / 2 - weight);

                        drawHorizontalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, false);

                        x = width-10;
                        y = (height / 2 - weight);

                         drawHorizontalArrow(canvas, x, y, edgeSize, weight, 0x6F000000, true);
                    }
                }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Draws a cross of two 80-pixel lines through the centre and a rectangle inset by gap from
     * every edge. For 720x1280 the cross spans x 320..400 and y 600..680, and the frame runs from
     * (40,40) to (680,1240).
     */
    private void drawCrosshair(Canvas canvas, Paint paint, int width, int height)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int gap = 40;

        if ( display != null )
        {
            // Every rotation, including unknown values, falls into the same branch, so the
            // crosshair does not depend on orientation.
            switch (display.getRotation())
            {

                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                default:
                {
                    if ( guidesEnabled )
                    {
                        // These calls change the paint passed in, which is why onDraw hands this
                        // method a copy.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(0x6F000000);

                        int centerX = width / 2;
                        int centerY = height / 2;

                        canvas.drawLine(centerX, centerY - gap, centerX, centerY + gap, paint);
                        canvas.drawLine(centerX - gap, centerY, centerX + gap, centerY, paint);

                        canvas.drawRect(gap, gap, width - gap, height - gap, paint);
                    }
                }
                break;
            }
        }
    }


    /**
     * Fills a triangle pointing toward the centre plus two gradient bands that fade toward the
     * centre: a band edgeSize wide and 200 pixels long, and a 2-pixel stem 400 pixels long on
     * column x+weight. down=false builds the triangle below y for a top arrow, and down=true
     * mirrors it above y for a bottom arrow.
     */
    void drawVerticalArrow(Canvas canvas, int x, int y, int edgeSize, int weight, int color, boolean down)
    {
        // Each array holds four (x,y) pairs that close back on the first point, with the apex
        // weight-10 pixels from the base; the 1-pixel offsets put the base just below or just
        // above y.
        float[] vPoints =  new float[] { x+1,      y+1,         x+weight,   y+weight-10, x+edgeSize, y+1, x+1, y+1 };
        float[] vPoints1 =  new float[] { x+1,      y-1,         x+weight,   y-weight+10, x+edgeSize, y-1, x+1, y-1 };

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        paint.setAntiAlias(true);

        Path path = new Path();

        // Each pass reads one pair: Java evaluates the two idx++ arguments left to right, so x
        // comes before y, and only the first pair starts the path with moveTo.
        for (int i = 0, idx = 0; i < vPoints.length; i += 2)
        {
            if (down == false)
            {
                if (idx == 0)
                    path.moveTo(vPoints[idx++], vPoints[idx++]);
                else
                    path.lineTo(vPoints[idx++], vPoints[idx++]);
            } else
            {
                if (idx == 0)
                    path.moveTo(vPoints1[idx++], vPoints1[idx++]);
                else
                    path.lineTo(vPoints1[idx++], vPoints1[idx++]);
            }
        }

        Shader gradient = null;
        if ( down == false  )
        {
            // Masking with 0x00FFFFFF keeps the colour's RGB and clears its alpha, so the band
            // fades from the given colour at y to fully transparent 200 pixels on; CLAMP holds it
            // transparent beyond that.
            gradient = new LinearGradient(x + 0, y + 0, x + 0, y + 200, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + 0, y + 0, x + edgeSize, y + 200, paint);

            gradient = new LinearGradient(x + 0, y + 0, x + 0, y + 400, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + weight - 1, y + 0, x + weight + 1, y + 400, paint);
        } else
        {
            // For an upward arrow the gradient runs the other way: transparent 200 pixels above y
            // and full colour at y.
            gradient = new LinearGradient(x + 0, y-200, x + 0, y, 0x00FFFFFF & color, color, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + 0, y - 200, x + edgeSize, y, paint);


            gradient = new LinearGradient(x + 0, y-400, x + 0, y, 0x00FFFFFF & color, color, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + weight - 1, y -400, x + weight + 1, y, paint);
        }


        // The triangle is filled with the paint as left by the last setShader call, so it takes
        // the stem's gradient rather than the plain colour.
        canvas.drawPath(path, paint);
    }

    /**
     * Takes effect at the next onDraw, because nothing here requests a redraw.
     */
    public void     setGuidesEnabled( boolean val )
    {
        this.guidesEnabled = val;
    }

    /**
     * Horizontal counterpart of drawVerticalArrow for landscape. right=false builds a triangle
     * right of x with its apex at (x+weight-10, y+weight), and right=true mirrors it left of x.
     * The band and the 2-pixel stem on row y+weight run 200 and 400 pixels toward the centre.
     */
    void drawHorizontalArrow(Canvas canvas, int x, int y, int edgeSize, int weight, int color, boolean right)
    {

        float[] vPoints =  new float[] { x+1,     y+1,         x+weight-10,   y+weight, x+1, y+edgeSize, x+1, y+1 };
        float[] vPoints1 =  new float[] { x-1,    y+1,        x-weight+10,   y+weight, x-1, y+edgeSize, x-1, y+1 };

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        paint.setAntiAlias(true);

        Path path = new Path();

        for (int i = 0, idx = 0; i < vPoints.length; i += 2)
        {
            if ( right == false )
            {
                if (idx == 0)
                    path.moveTo(vPoints[idx++], vPoints[idx++]);
                else
                    path.lineTo(vPoints[idx++], vPoints[idx++]);
            } else
            {
                if (idx == 0)
                    path.moveTo(vPoints1[idx++], vPoints1[idx++]);
                else
                    path.lineTo(vPoints1[idx++], vPoints1[idx++]);
            }
        }

        Shader gradient = null;
        if ( right == false  )
        {
            gradient = new LinearGradient(x + 0, y + 0, x + 200, y + 0, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + 0, y + 0, x + 200, y + edgeSize, paint);

            gradient = new LinearGradient(x + 0, y + 0, x + 400, y + 0, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x + 0,  y + weight - 1, x + 400, y + weight + 1, paint);
        } else
        {
            // Transparent at x-200 and full colour at x, so the band is strongest at the
            // right-edge anchor and fades toward the centre.
            gradient = new LinearGradient(x-200, y + 0, x, y + 0, 0x00FFFFFF & color, color, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x-200, y + 0,  x, y+edgeSize, paint);


            gradient = new LinearGradient(x-400, y + 0, x, y + 0, 0x00FFFFFF & color, color, Shader.TileMode.CLAMP );

            paint.setShader(gradient);

            canvas.drawRect(x - 400, y + weight - 1,       x, y + weight + 1, paint);
        }


        // As in drawVerticalArrow, the triangle uses the stem gradient still set on the paint.
        canvas.drawPath(path, paint);

    }


    /**
     * Draws the scan guides and the watermark
     *
     * @param canvas view canvas
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // yellow paint for the watermark text
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        paint.setAntiAlias(true);

        // The size falls back in order: canvas size, then the scanner's size, then the clip bounds
        // when getClipBounds returns a rectangle, with the last assignment winning.
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        if ( scanner != null )
        {
            w = scanner.getWidth();
            h = scanner.getHeight();

        }

        Rect clipRect = canvas.getClipBounds();
        if (clipRect != null )
        {
            w = clipRect.width();
            h = clipRect.height();
        }

        // Two bit tests on the scanner's mask decide the guides; with both 1D and 2D types set,
        // the edge markers are drawn once and the crosshair is drawn too.
        boolean has1D = (scanner.getBarcodeTypes() & BarcodeReader.SDTBARCODE_ALL_1D) != 0;
        boolean has2D=  (scanner.getBarcodeTypes() & BarcodeReader.SDTBARCODE_ALL_2D) != 0;

        if ( has1D   )
            drawEdgeMarkers(canvas, paint, w, h );

        if ( has2D )
        {
            // With no 1D type set, PDF417 or Intellimail still get the edge arrows in addition to
            // the crosshair.
            if ( (scanner.getBarcodeTypes() & BarcodeReader.SDTBARCODE_PDF417) != 0 && has1D == false  )
                drawEdgeMarkers(canvas, paint, w, h );

            else if ( (scanner.getBarcodeTypes() & BarcodeReader.SDTBARCODE_INTELLIMAIL) != 0 && has1D == false  )
                drawEdgeMarkers(canvas, paint, w, h );


            // A copy, so the crosshair's stroke style and color do not reach the watermark.
            drawCrosshair(canvas, new Paint(paint), w, h );
        }

        // Drawn last so the text sits above the guides, using the original paint that
        // drawCrosshair never touched.
        drawWatermark(canvas, paint, w, h);

        super.onDraw(canvas);
    }


}
