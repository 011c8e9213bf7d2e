/*
 * Lets the user pick an opaque colour in one of two ways. One is a horizontal row of numbered
 * swatch buttons built from the "predefined" integer list. The other is the nested
 * ColorPickerView, a scrollable hue bar above a saturation/value field. onCreate reads the title,
 * the initial colour and param1 from the extras, sizes each swatch to a quarter of the screen
 * width, and stacks the label, ColorPreviewView, the swatch row and Cancel/OK. The swatch row is
 * left out when the list is empty. highlightSelected links the swatch row to a colour by RGB
 * match. ColorPickerView keeps hue, field shift and touch state in fields and reports each change
 * through onColorChanged.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPickerActivity extends Activity {
    /**
     *    ColorPickerActivity lets the user select a color from a given color table.
     *    The color table is stored in "predefined" as a list of colors (integers).
     *    In "color" the previously selected color can be passed.
     */
    private ColorPickerActivity activity;

    /**
     * Swatch width in px: a quarter of the screen width.
     */
    int buttonWidth;
    private int buttonHeight;
    /**
     * Raw list of Integer colours. Position i matches swatchButtons[i] and the Integer tag of that
     * button.
     */
    ArrayList predefinedColors;
    /**
     * Initial colour from the extras, black when absent.
     */
    int color;
    ColorPreviewView colorView;
    private Button[] swatchButtons;
    /**
     * Only ever set by highlightSelected and never cleared.
     */
    Button selectedButton;
    TextView labelView;
    HorizontalScrollView swatchScroll;
    private int screenWidth;
    String title;
    /**
     * Extra "param1", -1 when absent.
     */
    int initialParam;

    Button cancelButton;
    Button okButton;
    Button gradientButton;


    // marks the swatch button matching the given color (ignoring alpha) and scrolls to it
    static void highlightSelected(ColorPickerActivity activity, int color) {
        // Only the low 24 bits are compared, so alpha never matters; for example 0x80ff0000
        // matches a swatch stored as 0xffff0000.
        for (int i = 0; i < activity.swatchButtons.length; i++) {
            Button button = activity.swatchButtons[i];
            int rgb = ((Integer) activity.predefinedColors.get(i)).intValue() & 0xffffff;
            // The label is black or white, taken from contrastColor. The matching swatch shows it
            // fully opaque and bold, while the others use alpha 0x50 so their numbers fade.
            int textRgb = ColorPickerView.contrastColor(rgb) & 0xffffff;
            if ((color & 0xffffff) == rgb) {
                button.setTextColor(0xff000000 | textRgb);
                button.setTypeface(null, Typeface.BOLD);
                // With no match, selectedButton keeps its earlier value, which may be null.
                activity.selectedButton = button;
            } else {
                button.setTextColor(0x50000000 | textRgb);
                button.setTypeface(null, Typeface.NORMAL);
            }
        }
        if (activity.selectedButton != null) {
            // Posted to the scroll view's queue, so TaskRunnable runs later on the UI thread
            // rather than inside this call.
            activity.swatchScroll.post(new TaskRunnable(0, activity));
        }
    }


    /**
     * Converts dp to px against the 160 dpi baseline, rounding to nearest: at 480 dpi, 60 dp gives
     * 3 × 60 + 0.5 = 180.5, which truncates to 180. It reads the activity field, so that field
     * must be set first.
     */
    private int dpToPx(float dp)
    {
        Resources r = activity.getResources();
        return (int)((r.getDisplayMetrics().densityDpi / 160f) * dp + 0.5);
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before the dpToPx calls below, which use this field.
        activity = this;


        // Get screen width
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        screenWidth = size.x;
        buttonHeight = dpToPx(60.f);
        dpToPx(65.f);
        // For example, a 1080 px screen gives 270 px per swatch, so four are visible at once.
        buttonWidth = screenWidth / 4;

        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        color = extras.getInt("color", Color.BLACK);
        initialParam = extras.getInt("param1", -1);
        if (title == null) {
            title = "";
        }

        predefinedColors = extras.getIntegerArrayList("predefined");
        // Without a list the row is empty, and Cancel/OK become 65 dp tall instead of 60.
        if (predefinedColors == null) {
            predefinedColors = new ArrayList();
            buttonHeight = dpToPx(65.f);
            dpToPx(70.f);
        }

        // Label
        labelView = new TextView(activity);
        labelView.setPadding(15, 7, 15, 7);
        labelView.setBackgroundColor(0xff505050);
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(19);
        labelView.setTextColor(Color.WHITE);
        labelView.setTypeface(Typeface.MONOSPACE);
        labelView.setOnClickListener(new ViewClickListener(0, this));

        // Cancel button
        cancelButton = new Button(activity);
        cancelButton.setBackgroundColor(0xffa0a0a0);
        cancelButton.setTextSize(18);
        cancelButton.setText("Cancel");
        // Cancel, OK and Gradient carry tags -1, -2 and -3. Swatches carry their non-negative
        // index, so one Integer tag tells them apart.
        cancelButton.setTag(new Integer(-1));

        // OK button
        okButton = new Button(activity);
        okButton.setBackgroundColor(0xffa0a0a0);
        okButton.setTextSize(18);
        okButton.setText("OK");
        okButton.setTag(new Integer(-2));

        // Gradient button
        gradientButton = new Button(activity);
        gradientButton.setBackgroundColor(0xffa0a0a0);
        gradientButton.setTextSize(18);
        gradientButton.setText("Gradient2");
        gradientButton.setTag(new Integer(-3));

        colorView = new ColorPreviewView(this, activity);

        // touch event listener
        View.OnTouchListener touchListener = new TouchHighlightListener(this, 0);
        cancelButton.setOnTouchListener(touchListener);
        okButton.setOnTouchListener(touchListener);
        gradientButton.setOnTouchListener(touchListener);

        // swatch scroll view
        swatchScroll = new HorizontalScrollView(activity);
        swatchScroll.setSmoothScrollingEnabled(true);
        swatchScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout scrollLayout = new LinearLayout(activity);
        scrollLayout.setBackgroundColor(0xff808080);

        int n = predefinedColors.size();
        swatchButtons = new Button[n];
        for (int i=0; i<n; i++) {
            Button button = new Button(activity);
            // The stored colour is used as the background including its alpha. The label is the
            // 1-based position.
            button.setBackgroundColor((Integer)predefinedColors.get(i));
            button.setTextColor(Color.WHITE);
            button.setTextSize(20);
            button.setText(String.format("%d", i + 1));
            button.setTag(new Integer(i));
            button.setOnClickListener(new SwatchClickListener(this));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            params.topMargin = 1;
            params.bottomMargin = 1;
            scrollLayout.addView(button, params);
            swatchButtons[i] = button;
        }
        swatchScroll.addView(scrollLayout);

        // button layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        params.weight = 1.0f;
        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.addView(cancelButton, params);
        buttonLayout.addView(okButton, params);

        // main layout
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(labelView);


        // Weight 1 lets the picker fill the height left after the label, the swatch row and the
        // buttons.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.f;
        mainLayout.addView(colorView, params);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        // The swatch row is added only when there is at least one colour.
        if (predefinedColors.size() > 0) {
            mainLayout.addView(swatchScroll, params);
        }
        mainLayout.addView(buttonLayout);

        setContentView(mainLayout);


        // final initialization
        final View v = findViewById(android.R.id.content);
        // ColorApplyRunnable runs 500 ms later on the UI thread, after onCreate has returned.
        v.postDelayed(new ColorApplyRunnable(this), 500);
    }


    /**
     * ColorPickerView shows a hue bar and a saturation/value field which let the user select a color.
     *
     * The view is touch sensitive.
     * The user may also scroll the hue bar to the left and right.
     * Changing the color results in a call to "onColorChanged(int color)". This function
     * must be overwritten in subclasses.
     */
    static class ColorPickerView extends View {
        /**
         * Hue bar bitmap, built on the first draw and then kept.
         */
        private Bitmap cache;
        /**
         * Width in px of one full hue cycle. It stays 600 until onSizeChanged sets the view width.
         */
        private int width = 600;
        /**
         * Hue bar height: 60 dp converted to px in init.
         */
        private int barHeight = 0;
        private int pickerWidth = 0;
        private int pickerHeight = 0;
        /**
         * Hue bar position after finished drags. During a drag dragStartX holds the current finger
         * x, and their sum is the draw offset.
         */
        private float scrollOffset = 0;
        private float dragStartX = 0;
        private float hue = 0;
        private int color = 0;
        private Context	context;
        /**
         * offsetX/offsetY hold the field shift after finished touches, and touchX/touchY the live
         * finger position during a press. Their sums give the total shift.
         */
        private float offsetX = 0;
        private float offsetY = 0;
        private float touchX = 0;
        private float touchY = 0;
        /**
         * True from a press in the bar until it is released. While true, every event goes to the
         * hue path, even outside the bar.
         */
        private boolean scrolling = false;

        /**
         * No-op hook here. Both updateColor and setColor call it with the new colour.
         */
        public void onColorChanged(int colr) {
            // Override me!
        }

        /**
         * Maps the total shift to saturation 0.5 − relX/pickerWidth and value 0.5 +
         * relY/pickerHeight. With pickerWidth 600 and relX −150, saturation is 0.75. The clamp in
         * onTouchEvent keeps both in [0, 1].
         */
        private void updateColor() {
            float relX = offsetX + touchX;
            float relY = offsetY + touchY;
            color = hsvToArgb(hue, 0.5f - relX / pickerWidth, 0.5f + relY / pickerHeight);
            onColorChanged(color);
            invalidate();
        }

        final void init(Context c) {
            context = c;
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            final float dpi = context.getResources().getDisplayMetrics().densityDpi;
            // Bar height is 60 dp in px, rounded the same way as dpToPx.
            barHeight = (int)(dpi / 160.f * 60.f + 0.5);  // px
        }

        public ColorPickerView(Context c) {
            super(c);
            init(c);
        }

        public ColorPickerView(Context c, AttributeSet attrs) {
            super(c, attrs);
            init(c);
        }

        public ColorPickerView(Context c, AttributeSet attrs, int defStyle) {
            super(c, attrs, defStyle);
            init(c);
        }

        public final int getColor() {
            return color;
        }

        /**
         * Inverse of updateColor and of the hue drag, so passing the result back through
         * updateColor yields the same HSV.
         */
        public final void setColor(int colr) {
            color = colr;
            float hsv[] = new float[3];
            android.graphics.Color.colorToHSV(color, hsv);

            // Assign hsv parameters
            hue = hsv[0];
            // For example, width 600 and hue 120 give 300 − 200 = 100. The drag formula then maps
            // the centre back to hue 120.
            scrollOffset = (width / 2) - (hue * width / 360f);
            // pickerWidth and pickerHeight come from onSizeChanged. Before the first layout they
            // are 0, so both offsets come out 0.
            offsetX = (0.5f - hsv[1]) * pickerWidth;
            offsetY = (hsv[2] - 0.5f) * pickerHeight;
            touchX = 0;
            touchY = 0;
            onColorChanged(color);
            invalidate();
        }

        static int hsvToArgb(float h, float s, float v) {
            final float hsv[] = new float[3];
            hsv[0] = h;
            hsv[1] = s;
            hsv[2] = v;
            // Alpha is forced to opaque whatever HSVToColor returns.
            return 0xff000000 | android.graphics.Color.HSVToColor(hsv);
        }

        /**
         * Returns black when R+G+B exceeds 400 and white otherwise. Yellow gives 510, so black;
         * pure red gives 255, so white.
         */
        public static int contrastColor(int argb) {
            int w = 0;
            float sum = Color.red(argb) + Color.green(argb) + Color.blue(argb);
            if (sum > 400) {
                w = 0xff000000;
            } else {
                w = 0xffffffff;
            }
            return w;
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // These locals shadow the fields of the same names. pickerHeight here is the canvas
            // height minus the bar.
            final int width = canvas.getWidth();
            final int height = canvas.getHeight();
            final int pickerHeight = height - barHeight;
            final int pickerWidth = width;

            Shader gradientShader;
            Shader hueShader;
            Shader compositeShader;
            Paint paint = new Paint();

            // clear background
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffbbbbbb);
            canvas.drawRect(0, 0, width, height, paint);

            // build shaders
            int hueColor = hsvToArgb(hue, 1, 1);
            // A vertical white→black gradient is multiplied by a horizontal white→hue gradient.
            // The result is white at top-left, full hue at top-right and black along the bottom.
            gradientShader = new LinearGradient(0, 0, 0, pickerHeight, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            hueShader = new LinearGradient(0, 0, pickerWidth, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            compositeShader = new ComposeShader(gradientShader, hueShader, PorterDuff.Mode.MULTIPLY);

            // draw color gradient
            canvas.save();
            // The field moves under a fixed centre cursor, so the colour under the crosshair is
            // the chosen one.
            canvas.translate(offsetX + touchX, barHeight + offsetY + touchY);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(compositeShader);
            canvas.drawRect(0, 0, pickerWidth, pickerHeight, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.f);
            paint.setColor(0xff000000);
            canvas.drawRect(0, 0, pickerWidth, pickerHeight, paint);
            canvas.restore();

            // draw cursor
            final float dpi = getResources().getDisplayMetrics().densityDpi;
            int w = contrastColor(color);
            // Cursor radius is 6 dp. The crosshair lines stop csize short of the circle.
            float csize = 3.f * 2.f * dpi / 160.f;
            float cx = pickerWidth / 2 + 1;
            float cy = barHeight + pickerHeight / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(w);
            paint.setStrokeWidth(1.f);
            canvas.drawCircle(cx, cy, csize, paint);

            canvas.drawLine(cx, cy - pickerHeight / 2, cx, cy - csize, paint);
            canvas.drawLine(cx, cy + csize, cx, cy + pickerHeight / 2, paint);

            canvas.drawLine(cx - pickerWidth / 2, cy, cx - csize, cy, paint);
            canvas.drawLine(cx + csize, cy, cx + pickerWidth / 2, cy, paint);

            // prepare cache
            if (cache == null) {
                final int pickerBarHeight = barHeight;
                final int pickerBarWidth = 2 * this.width;
                cache = Bitmap.createBitmap(pickerBarWidth, pickerBarHeight, Bitmap.Config.ARGB_8888);
                Canvas pickerCanvas = new Canvas(cache);
                Paint pickerPaint = new Paint();
                pickerPaint.setStyle(Paint.Style.STROKE);
                pickerPaint.setStrokeWidth(1.f);
                for (int i=0; i<pickerBarWidth; i++) {
                    float h = 360.f * i / this.width;
                    // Wraps the second cycle back to 0..360. At i = width, h is exactly 360, the
                    // same hue as 0.
                    if (h > 360) {
                        h -= 360;
                    }
                    pickerPaint.setColor(hsvToArgb(h, 1, 1));
                    pickerCanvas.drawLine(i, 0, i, pickerBarHeight, pickerPaint);
                }
            }

            // draw cache
            float x = scrollOffset + dragStartX;
            while (x > 0) {
                x -= this.width;
            }
            while (x < -this.width) {
                x += this.width;
            }
            canvas.drawBitmap(cache, x, 0, null);

            // draw axis
            paint.setColor(0xff000000);
            paint.setStrokeWidth(1.5f * dpi / 160.f);
            // This line marks the hue under the centre, the one currently selected.
            canvas.drawLine(cx, 0, cx, barHeight, paint);
            paint.setStrokeWidth(1.f);
            canvas.drawRect(0, 0, pickerWidth, barHeight, paint);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes whatever sizes the parent offers, regardless of the measure mode.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
            // width and pickerWidth both become the view width. pickerHeight leaves room for the
            // bar.
            width = w;
            pickerWidth = w;
            pickerHeight = h - barHeight;

            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();

            // The hue path runs while a bar drag is active, or when a press lands inside the bar.
            if (scrolling || (action == MotionEvent.ACTION_DOWN && y < barHeight)) {
                // scroll hue
                if (action == MotionEvent.ACTION_DOWN) {
                    scrolling = true;
                    // Subtracting x here and storing it in dragStartX keeps their sum unchanged,
                    // so the bar does not jump. On release, the final x is folded back in.
                    scrollOffset -= x;
                    dragStartX = x;
                }
                if (action == MotionEvent.ACTION_UP) {
                    scrolling = false;
                    scrollOffset += x;
                    dragStartX = 0;
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    dragStartX = x;
                    // xx is the bar position under the centre line, wrapped into [0, pickerWidth].
                    // With pickerWidth 600, x 80 and scrollOffset 50, xx = 300 − 130 = 170, so hue
                    // = 102.
                    int xx = (int)(pickerWidth / 2 - (x + scrollOffset));
                    while (xx < 0) {
                        xx += pickerWidth;
                    }
                    while (xx > pickerWidth) {
                        xx -= pickerWidth;
                    }
                    hue = 360.f * xx / pickerWidth;
                    updateColor();
                    return true;
                }
                return true;
            }


            // color matrix
            if (action == MotionEvent.ACTION_DOWN) {
                // Same idea as the bar: the total shift offset+touch stays unchanged at the press,
                // and release folds x back in.
                touchX = x;
                touchY = y;
                offsetX -= x;
                offsetY -= y;
                invalidate();
                return true;
            }

            if (action == MotionEvent.ACTION_UP) {
                touchX = 0;
                touchY = 0;
                offsetX += x;
                offsetY += y;
                updateColor();
                return true;
            }

            if (action == MotionEvent.ACTION_MOVE) {
                touchX = x;
                touchY = y;

                // limit offset
                if (offsetX + x > pickerWidth / 2) {
                    offsetX = pickerWidth / 2 - x;
                }
                if (offsetX + x < -pickerWidth / 2) {
                    offsetX = -pickerWidth / 2 - x;
                }
                if (offsetY + y > pickerHeight / 2) {
                    offsetY = pickerHeight / 2 - y;
                }
                if (offsetY + y < -pickerHeight / 2) {
                    offsetY = -pickerHeight / 2 - y;
                }
                updateColor();
                return true;
            }

            // Every other action is consumed too.
            return true;
        }
    }


}
