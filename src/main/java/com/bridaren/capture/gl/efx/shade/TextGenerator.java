/*
 * Renders a text string into a fixed-size image for use as a GL texture. setText configures an
 * inflated TextView. generateBitmapFromText lays the view out at the scene size, draws it, mirrors
 * it vertically, writes it to a PNG in the internal cache folder and decodes that file into a
 * direct RGBA ByteBuffer. The scene size lives in static fields that every constructor call
 * overwrites, so the static getPadding uses whatever the last constructed instance loaded. The
 * result is either the Bitmap or a {buffer, width, height} array, so callers must check which one
 * they got.
 */
package com.bridaren.capture.gl.efx.shade;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.Helper;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextGenerator {
    // Text area reserved in scene (pixels)
    private static int WIDTH = 720;
    /**
     * These defaults hold only until a constructor runs. Each constructor replaces both values
     * from the scene_width and scene_height dimensions, and because the fields are static the
     * change reaches every instance and getPadding.
     */
    private static int HEIGHT = 360;
    // border space
    private static int PAD = 1;

    // instance variables
    private TextView _tv;
    /**
     * Scales y by -1, mirroring about the x axis when the drawn bitmap is copied.
     */
    private Matrix _matrix;
    private String _text;
    private int _textColor;
    private Context _context;
    private File _workingFolder;

    public TextGenerator(Context context) {
        // init width and height
        WIDTH = context.getResources().getDimensionPixelSize(R.dimen.scene_width);
        HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.scene_height);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent and is never attached to a window, so
        // generateBitmapFromText must measure and lay it out by hand before drawing.
        _tv = (TextView)inflater.inflate(R.layout.scene_text, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTH, HEIGHT);
        params.gravity = Gravity.CENTER;
        _tv.setLayoutParams(params);
        _tv.setPadding(PAD, PAD, PAD, PAD);
        _matrix = new Matrix();
        _matrix.preScale(1, -1);
        _text = null;
        _textColor = Color.WHITE;
        _context = context;
        _workingFolder = Helper.getInternalCacheFolder(context);
    }

    /**
     * A null txt clears the stored text, so hasText becomes false, but the view keeps showing its
     * previous text. A null typeface keeps the view's current typeface.
     */
    public void setText(String txt, int color, @Nullable Typeface typeface) {
        _text = txt;
        _textColor = color;
        if (_text != null) {
            _tv.setText(_text, TextView.BufferType.SPANNABLE);
            _tv.setTextColor(_textColor);
            if (typeface != null) _tv.setTypeface(typeface);
        }
    }

    /**
     *
     * @param videoWidth, sample 1920
     * @param screenWidth, sample 1080
     */
    public static float getPadding(int videoWidth, int screenWidth) {
        // Example with the default WIDTH of 720, videoWidth 1920 and screenWidth 1080: (1200 /
        // 1920) * 1080 / 2 - 2 = 337.5 - 2 = 335.5. A videoWidth of 0 gives an infinite value
        // instead of an exception, because the division is done in float.
        return ((float) (videoWidth - WIDTH)) / ((float) videoWidth) * screenWidth / 2 - (float) (PAD*2);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    public Object generateBitmapFromText() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY);
        // EXACTLY specs force the view to WIDTH by HEIGHT whatever its text, so the bitmap drawn
        // below matches that size.
        _tv.measure(widthSpec, heightSpec);
        _tv.layout(0, 0, WIDTH, HEIGHT);

        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        _tv.draw(canvas);
        // flipped vertically for GL texture orientation
        Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), _matrix, true);
        bmp.recycle();

        // Save to new cache file
        File file = new File(_workingFolder, "title.png");
        // Deleting first means that if the write below fails before creating the file, the exists
        // check will not pick up an image left by an earlier call.
        FileHelper.deleteSingleFile(file.getAbsolutePath());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            flipped.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileInputStream fis = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Load PNG
        ByteBuffer pixels = null;
        int width = -1;
        int height = -1;
        if (fis != null) {
            try {
                PNGDecoder decoder = new PNGDecoder(fis);
                width = decoder.getWidth();
                height = decoder.getHeight();
                Log.d("", "PNG HAS ALPHA CH: " + decoder.hasAlpha());
                pixels = ByteBuffer.allocateDirect(4 * width * height).order(ByteOrder.nativeOrder());
                // Rows are width * 4 bytes apart to fit the RGBA layout. The flip that follows
                // sets the limit to the bytes written and the position to 0. Calling flip through
                // Buffer keeps the call working on runtimes whose ByteBuffer has no covariant
                // flip.
                decoder.decode(pixels, width * 4, PNGDecoder.Format.RGBA);
                ((Buffer) pixels).flip();
            } catch (IOException e) {
                e.printStackTrace();
                pixels = null;
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Object result = flipped;
        // flipped is recycled only when the pixel buffer replaces it as the result.
        if (pixels != null && width > 0 && height > 0) {
            flipped.recycle();
            // The elements are the ByteBuffer, then width and height autoboxed to Integer.
            result = new Object[] {pixels, width, height};
        }

        return result;
    }

    public boolean hasText() {
        return (_text != null && !_text.isEmpty());
    }

}
