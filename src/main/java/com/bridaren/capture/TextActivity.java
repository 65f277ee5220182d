/*
 * Lets the user edit a line of text and choose its typeface and color, then hands those choices
 * back to the caller as a result. Setup in onCreate runs only when the starting intent carries all
 * four extras; if any is missing, the activity closes at once. Typefaces are pages of a ViewPager
 * whose position indexes TYPEFACES, and the arrows and swipes both end in onPageSelected, which
 * applies the font. Color swatches start from a resource array and then gain the complements of
 * colors sampled from the project thumbnail, which is loaded from disk or generated in the
 * background first. The OK menu item returns the text, font path and color with RESULT_OK.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.capture.custom.CircularHeightRelativeLayout;
import com.bridaren.capture.gl.efx.shade.TextGenerator;
import com.bridaren.capture.helper.CameraHelper;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TextActivity extends AppCompatActivity {

    /**
     * Maps each font path to the label shown on its pager page. A path in TYPEFACES with no entry
     * here would give the page a null label.
     */
    private static HashMap<String, String> TYPEFACES_NAME = new LinkedHashMap<>();

    static {
        TYPEFACES_NAME.put(FontFactory.ROBOTO_CONDENSED_BOLD, "Roboto Condensed Bold");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_CONDENSED_REG, "Roboto Condensed Regular");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_LIGHT, "Roboto Light");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_MEDIUM, "Roboto Medium");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_BOLD, "Roboto Bold");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_MONO_BOLD, "Roboto Mono Bold");
        TYPEFACES_NAME.put(FontFactory.ROBOTO_MONO, "Roboto Mono");
        TYPEFACES_NAME.put(FontFactory.HALIS_BOLD, "Halis");
        TYPEFACES_NAME.put(FontFactory.KNEWAVE, "Knewave");
        TYPEFACES_NAME.put(FontFactory.PACIFICO, "Pacifico");
        TYPEFACES_NAME.put(FontFactory.SEASIDE_RESORT, "Seaside Resort");
        TYPEFACES_NAME.put(FontFactory.BANGER, "Banger");
        TYPEFACES_NAME.put(FontFactory.CARTER_ONE, "Carter");
        TYPEFACES_NAME.put(FontFactory.LUCKIEST_GUY, "Luckiest Guy");
        TYPEFACES_NAME.put(FontFactory.PERMANENT_MARKER, "Permanent Marker");
        TYPEFACES_NAME.put(FontFactory.LOBSTER_TWO, "Lobster II");
        TYPEFACES_NAME.put(FontFactory.HOLTWOOD_ONE, "Holtwood");
        TYPEFACES_NAME.put(FontFactory.ABRIL_FATFACE, "Abril Fatface");
        TYPEFACES_NAME.put(FontFactory.ARVO, "Avro");
        TYPEFACES_NAME.put(FontFactory.ANTON, "Anton");
        TYPEFACES_NAME.put(FontFactory.MONOTON, "Monoton");
        TYPEFACES_NAME.put(FontFactory.FREDOKA_ONE, "Fredoka");
        TYPEFACES_NAME.put(FontFactory.ALFA_SLAB_ONE, "Alfa Slab");
        TYPEFACES_NAME.put(FontFactory.ULTRA, "Ultra");
        TYPEFACES_NAME.put(FontFactory.RACING_SANS_ONE, "Racing Sans");
        TYPEFACES_NAME.put(FontFactory.ORBITRON_BLACK, "Orbitron Black");
    }

    /**
     * The caller's request extras and the returned result use these same keys, so callers should
     * refer to the constants rather than literal strings.
     */
    public static final String BUNDLE_KEY_TEXT = "BUNDLE_KEY_TEXT";
    public static final String BUNDLE_KEY_PROJECT_NAME = "BUNDLE_KEY_PROJECT_NAME";
    public static final String BUNDLE_KEY_FONT_PATH = "BUNDLE_KEY_FONT_PATH";
    public static final String BUNDLE_KEY_TEXT_COLOR = " BUNDLE_KEY_TEXT_COLOR";

    public static final int REQUEST_CODE_TEXT = 1241;
    private ViewPager _typefacePager;
    private Button _left;
    private Button _right;
    private CoordinatorLayout _coordinator;
    private Toolbar _toolbar;
    private ImageView _imv;
    private EditText _editText;
    private String _title = "";
    private String _fontPath;
    private String _projectName = "";
    private int _textColor = Color.WHITE;
    private LinearLayout _colorLayout;
    /**
     * Holds every color value already shown as a swatch. It is checked before each addView, so a
     * color in both the resource array and the palette appears only once.
     */
    private ArrayList<Integer> _colorAdded;
    /**
     * The order here is the pager page order: page position k shows TYPEFACES[k]. The arrow
     * bounds, the initial page and onPageSelected all index this array.
     */
    private String[] TYPEFACES = {
            FontFactory.ROBOTO_CONDENSED_BOLD,
            FontFactory.ROBOTO_CONDENSED_REG,
            FontFactory.ROBOTO_LIGHT,
            FontFactory.ROBOTO_MEDIUM,
            FontFactory.ROBOTO_BOLD,
            FontFactory.ROBOTO_MONO_BOLD,
            FontFactory.ROBOTO_MONO,
            FontFactory.HALIS_BOLD,
            FontFactory.KNEWAVE,
            FontFactory.PACIFICO,
            FontFactory.SEASIDE_RESORT,
            FontFactory.BANGER,
            FontFactory.CARTER_ONE,
            FontFactory.LUCKIEST_GUY,
            FontFactory.PERMANENT_MARKER,
            FontFactory.LOBSTER_TWO,
            FontFactory.HOLTWOOD_ONE,
            FontFactory.ABRIL_FATFACE,
            FontFactory.ARVO,
            FontFactory.ANTON,
            FontFactory.MONOTON,
            FontFactory.FREDOKA_ONE,
            FontFactory.ALFA_SLAB_ONE,
            FontFactory.ULTRA,
            FontFactory.RACING_SANS_ONE,
            FontFactory.ORBITRON_BLACK

    };

    /**
     * One listener is shared by every swatch view; the view's tag holds the color int that
     * generateColorView stored there.
     */
    private View.OnClickListener _ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _textColor = (int) view.getTag();
            _editText.setTextColor(_textColor);

            // Walks all swatches so that only the tapped one, matched by view identity, shows its
            // tick.
            for (int k = 0; k < _colorLayout.getChildCount(); k++) {
                ImageView selected = (ImageView) _colorLayout.getChildAt(k).findViewById(R.id.selected);
                if (view == _colorLayout.getChildAt(k)) {
                    selected.setVisibility(View.VISIBLE);
                } else {
                    selected.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Presence of each extra is checked first, so the white fallback in getIntExtra applies
        // only if the color extra is not an int.
        if (getIntent().hasExtra(BUNDLE_KEY_TEXT) && getIntent().hasExtra(BUNDLE_KEY_FONT_PATH) && getIntent().hasExtra(BUNDLE_KEY_PROJECT_NAME) && getIntent().hasExtra(BUNDLE_KEY_TEXT_COLOR)) {
            String title = getIntent().getStringExtra(BUNDLE_KEY_TEXT);
            // Null strings become "" so that setText and the indexOf lookup below get a non-null
            // value.
            _title = title == null ? "" : title;
            String fontPath = getIntent().getStringExtra(BUNDLE_KEY_FONT_PATH);
            _fontPath = fontPath == null ? "" : fontPath;
            _projectName = getIntent().getStringExtra(BUNDLE_KEY_PROJECT_NAME);
            _textColor = getIntent().getIntExtra(BUNDLE_KEY_TEXT_COLOR, Color.WHITE);
            setContentView(R.layout.activity_text);

            // Created before the thumbnail and palette work begins, because both the resource loop
            // and the palette task's onPostExecute check it.
            _colorAdded = new ArrayList<>();

            _coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            _toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
            setSupportActionBar(_toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(0);
            }

            _imv = (ImageView) findViewById(R.id.imageView1);
            _editText = (EditText) findViewById(R.id.editText1);
            _editText.setTypeface(FontFactory.getTypeface(_fontPath, getAssets()));
            _editText.setText(_title);
            _editText.setTextColor(_textColor);

            // Not removed after the first call, so this runs on every layout pass and keeps the
            // image at the camera aspect ratio. For a 4:3 camera, a height of 600 px gives a width
            // of 800 px. A new layout is asked for only when that width differs from the image's,
            // so the passes settle.
            _imv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float ratio = (float) CameraHelper.WIDTH / CameraHelper.HEIGHT;
                    ViewGroup.LayoutParams lp = _imv.getLayoutParams();
                    int width = (int) (_imv.getHeight() * ratio);
                    if (lp.width != width) {
                        lp.width = width;
                        _imv.setLayoutParams(lp);
                    }
                }
            });


            // Scales the text to the view's size relative to the camera frame, so the preview
            // wraps and sizes text like the full frame. If the box is half the camera height, the
            // font becomes half of scene_text_size. This listener is not removed, so it runs on
            // every layout pass.
            _editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Side padding comes from TextGenerator given the camera width and the view's
                    // current width.
                    int padding = (int) TextGenerator.getPadding(CameraHelper.WIDTH, _editText.getWidth());
                    _editText.setPadding(padding, _editText.getPaddingTop(), padding, _editText.getPaddingBottom());

                    float heightRatio = (float) _editText.getHeight() / CameraHelper.HEIGHT;
                    int fontSize = (int) (getResources().getDimension(R.dimen.scene_text_size) * heightRatio);
                    _editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            });

            // If a thumbnail file exists, it is shown and sampled now; otherwise one is generated
            // off the UI thread, and that task's onPostExecute repeats this check. _colorLayout is
            // assigned only below, which works because onPostExecute runs on the main thread only
            // after onCreate returns.
            if (!showThumbnail()) {
                new GenerateThumbnailAsyncTask().execute();
            } else {
                detectColors();
            }

            _colorLayout = (LinearLayout) findViewById(R.id.colors);
            int[] colors = getResources().getIntArray(R.array.scene_colors);
            // Resource colors go in first, so palette-derived swatches always follow them;
            // repeated values are skipped.
            for (int k = 0; k < colors.length; k++) {
                int currentColorVal = colors[k];
                if (!_colorAdded.contains(currentColorVal)) {
                    _colorAdded.add(currentColorVal);
                    _colorLayout.addView(generateColorView(currentColorVal));
                }
            }

            _left = (Button) findViewById(R.id.textViewLeft);
            _right = (Button) findViewById(R.id.textViewRight);

            _left.setTypeface(FontFactory.getSymbol(getAssets()));
            _right.setTypeface(FontFactory.getSymbol(getAssets()));

            _typefacePager = (ViewPager) findViewById(R.id.typefaces);
            _typefacePager.setAdapter(new TypefacePagerAdapter());
            // Keeps three pages alive on each side of the current one; pages further away go
            // through destroyItem.
            _typefacePager.setOffscreenPageLimit(3);
            _typefacePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    _fontPath = TYPEFACES[position];
                    _editText.setTypeface(FontFactory.getTypeface(_fontPath, getAssets()));

                    updateFontArrows();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // indexOf gives -1 for a path not in TYPEFACES, including "", and that is clamped to
            // page 0. The page listener is attached before setCurrentItem, so moving to a nonzero
            // page applies that font and updates the arrows.
            int firstIndex = Arrays.asList(TYPEFACES).indexOf(_fontPath);
            if (firstIndex <= 0) {
                firstIndex = 0;
            }
            _typefacePager.setCurrentItem(firstIndex);

            _left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamps at the first page; pressing left on page 0 stays on 0.
                    int i = _typefacePager.getCurrentItem() > 0 ? _typefacePager.getCurrentItem() - 1 : 0;
                    _typefacePager.setCurrentItem(i, true);
                }
            });

            _right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamps at the last page: with 26 fonts, pressing right on index 25 stays on
                    // 25.
                    int i = _typefacePager.getCurrentItem() >= TYPEFACES.length - 1 ? TYPEFACES.length - 1 : _typefacePager.getCurrentItem() + 1;
                    _typefacePager.setCurrentItem(i, true);
                }
            });

            // Keeps a touch outside the window from dismissing the activity and discarding the
            // edit.
            setFinishOnTouchOutside(false);
        } else {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is prepared, so clearing first stops the
        // items from being added twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_audio_picker, menu);

        MenuItem ok = menu.findItem(R.id.action_ok);
        Helper.tintIcon(ok, getResources().getColor(R.color.black));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Home finishes with no result set, so the caller receives a cancel; only action_ok sends
        // the edited values.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithTransition();
                handled = true;
                break;
            case R.id.action_ok:
                finishWithTransitionAndResult();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Hides the arrow that cannot move any further. INVISIBLE keeps its space in the layout, so
     * the font label does not shift.
     */
    private void updateFontArrows() {
        if (_typefacePager.getCurrentItem() == 0) {
            _left.setVisibility(View.INVISIBLE);
            _right.setVisibility(View.VISIBLE);
        } else if (_typefacePager.getCurrentItem() == TYPEFACES.length - 1) {
            _left.setVisibility(View.VISIBLE);
            _right.setVisibility(View.INVISIBLE);
        } else {
            _left.setVisibility(View.VISIBLE);
            _right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one swatch whose tag carries the color for _ocl. The tick color is picked for
     * contrast with the swatch fill.
     */
    private View generateColorView(int currentColorVal) {
        View color = getLayoutInflater().inflate(R.layout.color_item, null);
        color.setTag(currentColorVal);
        color.setOnClickListener(_ocl);
        CircularHeightRelativeLayout square = (CircularHeightRelativeLayout) color.findViewById(R.id.square);
        square.setCircularColor(currentColorVal);
        ImageView selected = (ImageView) color.findViewById(R.id.selected);
        Drawable tick = getResources().getDrawable(R.drawable.ic_done_black_24dp);
        int tickColor;

        // Yellow (255,255,0) gives 225.93, so its tick is black; blue (0,0,255) gives 29.07, so
        // its tick is white.
        if (yiq(Color.red(currentColorVal), Color.green(currentColorVal), Color.blue(currentColorVal)) > 128) {
            tickColor = Color.BLACK;
        } else {
            tickColor = Color.WHITE;
        }

        DrawableCompat.setTint(tick, tickColor);
        selected.setImageDrawable(tick);
        // Only the swatch equal to the current text color starts ticked, which matches the state
        // _ocl keeps after a tap.
        if (_textColor == currentColorVal) {
            selected.setVisibility(View.VISIBLE);
        } else {
            selected.setVisibility(View.GONE);
        }

        return color;
    }

    private void finishWithTransition() {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishWithTransitionAndResult() {
        Intent intent = new Intent();
        // Reuses the request keys so the caller reads the result back with the same constants.
        intent.putExtra(BUNDLE_KEY_TEXT, _editText.getText().toString());
        intent.putExtra(BUNDLE_KEY_FONT_PATH, _fontPath);
        intent.putExtra(BUNDLE_KEY_TEXT_COLOR, _textColor);
        setResult(RESULT_OK, intent);
        finishWithTransition();
    }

    /**
     * Each page is a TextView that shows a font's label drawn in that font. isViewFromObject can
     * compare by identity because instantiateItem returns the view itself as the page key.
     */
    private class TypefacePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.scene_font, null);

            String fontPath = TYPEFACES[position];
            textView.setText(TYPEFACES_NAME.get(fontPath));
            textView.setTypeface(FontFactory.getTypeface(fontPath, getAssets()));
            collection.addView(textView);

            return textView;
        }

        @Override
        public int getCount() {
            return TYPEFACES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Called for pages beyond the offscreen limit; removing the view is the counterpart of the
         * addView in instantiateItem.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The background step crops the bitmap and extracts four swatches; the UI step adds the
     * complement of each non-null swatch as a new color choice.
     */
    private class GeneratePaletteAsyncTask extends AsyncTask<Bitmap, Void, Palette.Swatch[]> {
        @Override
        protected void onPostExecute(Palette.Swatch[] swatches) {
            super.onPostExecute(swatches);

            if (swatches != null) {
                for (Palette.Swatch swatch : swatches) {
                    if (swatch != null) {
                        // Color.rgb rebuilds the swatch color with full alpha before its hue is
                        // rotated, so the new swatch is opaque.
                        int currentColorVal = complementaryColor(Color.rgb(Color.red(swatch.getRgb()), Color.green(swatch.getRgb()), Color.blue(swatch.getRgb())));
                        if (!_colorAdded.contains(currentColorVal)) {
                            _colorAdded.add(currentColorVal);

                            _colorLayout.addView(generateColorView(currentColorVal));
                        }
                    }
                }
            }
        }

        @Override
        protected Palette.Swatch[] doInBackground(Bitmap... bitmaps) {
            Palette.Swatch[] res = null;
            // The crop keeps the middle half horizontally and a middle third vertically: for
            // 800x600, ux=200 and uy=200, giving a 400x200 region at (200,200). Images under 4 px
            // wide or 3 px tall are not sampled, and the task returns null.
            int ux = (int) (bitmaps[0].getWidth() / 4F);
            int uy = (int) (bitmaps[0].getHeight() / 3F);
            if (ux > 0 && uy > 0) {
                Bitmap currentBmp = Bitmap.createBitmap(bitmaps[0], ux, uy, ux * 2, uy);
                Palette palette = Palette.from(currentBmp).generate();
                if (palette != null) {
                    // Any of these four swatches may be null when the palette finds no match;
                    // onPostExecute skips those entries.
                    res = new Palette.Swatch[]{palette.getLightMutedSwatch(), palette.getLightVibrantSwatch(), palette.getDarkVibrantSwatch(), palette.getDarkMutedSwatch()};
                }
                // Frees only the cropped copy; the source bitmap is still shown by the ImageView.
                if (currentBmp != null) {
                    currentBmp.recycle();
                }
            }
            return res;
        }
    }

    /**
     * Turns the hue 180 degrees and keeps saturation and value: pure red (hue 0) becomes cyan (hue
     * 180).
     */
    public int complementaryColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = addDegrees(180, hsv[0]);
        return Color.HSVToColor(hsv);
    }

    /**
     * Wraps a sum over 360 back by one turn: 270 + 180 = 450 becomes 90.
     */
    public float addDegrees(float addDeg, float staticDeg) {
        float sum = staticDeg + addDeg;

        if (sum > 360) {
            sum = sum - 360;
        } else if (sum < 0) {
            sum *= -1;
        }

        return sum;
    }

    // Perceived brightness (YIQ luma) of an RGB color, 0..255
    private float yiq(int r, int g, int b) {
        // The weights add up to 1000, so white (255,255,255) gives exactly 255.
        return ((r * 299) + (g * 587) + (b * 114)) / 1000F;
    }

    /**
     * Shows the first existing file in the project's thumbnail folder and reports whether it did.
     * As a side effect, the image is loaded for detectColors to sample.
     */
    private boolean showThumbnail() {
        File thumbnailFolder = Helper.getInternalProjectSubFolder(_projectName, Helper.PROJECT.THUMBNAIL);
        if (thumbnailFolder.exists()) {
            File[] thumbnailFiles = thumbnailFolder.listFiles();
            for (int k = 0; k < thumbnailFiles.length; k++) {
                if (thumbnailFiles[k].exists()) {
                    _imv.setImageURI(Uri.fromFile(thumbnailFiles[k]));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generating the thumbnail runs off the UI thread; afterwards the disk lookup is tried again.
     */
    private class GenerateThumbnailAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            CameraHelper.generateThumbnail(_projectName);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If still no thumbnail is found, no palette colors are added and only the resource
            // colors remain.
            if (showThumbnail()) {
                detectColors();
            }
        }
    }

    /**
     * Only a BitmapDrawable exposes pixels to sample; any other drawable adds no colors.
     */
    private void detectColors() {
        Drawable d = _imv.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            new GeneratePaletteAsyncTask().execute(bmp);
        }
    }
}
