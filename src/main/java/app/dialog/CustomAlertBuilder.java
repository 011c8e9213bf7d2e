package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds an AlertDialog with a hand-made title, message and, for the Holo themes, its own button
 * row. The theme is read from defaultTheme once, in the constructor. Changing defaultTheme later
 * affects only builders created afterwards.
 */
public final class CustomAlertBuilder extends AlertDialog.Builder
{
    private ContextThemeWrapper themedContext;
    private String message;
    private String title;
    private TextView titleView;
    private TextView messageView;
    private int theme, titleTextSize, titleStyle, messageColor, messageTextSize, buttonTextSize;
    boolean cancelable;
    private CharSequence[] items;
    private String neutralText;
    private Button neutralButton;
    private String negativeText;
    private Button negativeButton;
    private String positiveText;
    private Button positiveButton;
    DialogInterface.OnClickListener neutralListener, negativeListener, positiveListener;
    ShapeDrawable buttonBackground, titleBackground;  // Button border and a blue fill
    AlertDialog dialog;
    // The 5 visual themes available:
    // Dark Holo, Holo Light, Dark Material, Material Light (and No theme)
    public static int[] themeIds = { 0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light, android.R.style.Theme_Material, android.R.style.Theme_Material_Light };
    // Default theme
    public static int defaultTheme = 3;

    public CustomAlertBuilder(Context context)
    {
        // Gets its own wrapper, separate from themedContext, but built from the same defaultTheme.
        super(new ContextThemeWrapper(context, themeIds[defaultTheme]));
        message = null;
        title = null;
        titleView = null;
        messageView = null;
        titleTextSize = 23;  // Default size
        titleStyle = 0;      // Default font
        messageColor = 0xFF000000;  // Default color (black)
        messageTextSize = 19;       // Default size
        buttonTextSize = 17;        // Default size
        items = null;
        neutralText = null;
        neutralButton = null;
        negativeText = null;
        negativeButton = null;
        positiveText = null;
        positiveButton = null;
        theme = defaultTheme;
        cancelable = true;
        themedContext = new ContextThemeWrapper(context, themeIds[theme]);
        // Default dialog title, to be retitled by caller
        title = "Bookmarks";
        this.theme = theme;
        // Get the screen size
        ((WindowManager) themedContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(new Point());
        // Defaults
        this.messageTextSize = 19;
        this.titleTextSize = 23;
        this.titleStyle = 0;               // Default font
        // Replaces the black set above. Themes 2 and 4 set it back to black below, for their white
        // background.
        this.messageColor = 0xEEEEEEEE;    // Default text color
        // Material themes use a smaller, bold title
        if (theme == 4 || theme == 3)
        {
            titleTextSize = 20;
            titleStyle = 1;                               // Bold font
        }

        if (theme == 2 || theme == 4)
        {
            messageColor = 0xFF000000;
        }
        // One drawable, shared by every button that createButton makes.
        buttonBackground = new ShapeDrawable(new RectShape());
        if (this.theme == 2)  // Holo Light
        {
            buttonBackground.getPaint().setColor(0xFF999999);
        }
        else   // Other themes
        {
            buttonBackground.getPaint().setColor(0xFF555555);
        }
        buttonBackground.getPaint().setStyle(Paint.Style.STROKE);
        buttonBackground.getPaint().setStrokeWidth(2.0f);
        titleBackground = new ShapeDrawable(new RectShape());
        titleBackground.getPaint().setColor(0xFF0099CC);  // Blue
        titleBackground.getPaint().setStyle(Paint.Style.FILL);
        // Allow an AlertDialog to be dismissed via the back key
        setCancelable(true);
    }

    @Override
    public final AlertDialog create()
    {
        // Set title
        if (titleView != null)
        {
            // On a second create(), this reuses the title view built by the first.
            setCustomTitle(titleView);
        }
        else if (title != null)
        {
            // The constructor sets a title and setTitle ignores null, so on the first create()
            // this branch always runs.
            titleView = new TextView(themedContext);
            titleView.setSingleLine(false);
            titleView.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(6));  // L,T,R,B
            titleView.setClickable(true);
            titleView.setTextSize(titleTextSize);
            titleView.setTypeface(null, titleStyle);  // Set bold if needed
            if (theme == 0) {
                titleView.setBackgroundColor(0xFF333333);  // Dark gray
                titleView.setTextColor(0xFFFFFFFF);
            }
            if (theme == 1) {
                titleView.setTextColor(0xFF00DDFF); // Blue
            }
            if (theme == 2) {
                titleView.setTextColor(0xFF0099CC); // Darker blue, visible on light backgrounds
            }
            if (theme == 3) {
                titleView.setTextColor(0xFFFFFFFF);
            }
            if (theme == 4) {
                titleView.setTextColor(0xFF000000);
            }
            titleView.setText(title);
            titleView.setOnTouchListener(new DialogTouchListener(0, this));
            titleView.setOnClickListener(new DialogButtonClickListener(this, 4));
            setCustomTitle(titleView);
        }
        // Scheme: a layout to encase the message, then a linear layout for the buttons on the bottom
        LinearLayout layout = new LinearLayout(themedContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (theme == 2 || theme == 4) {
            layout.setBackgroundColor(0xFFFFFFFF);  // White
        }
        else {
            layout.setBackgroundColor(0xFF000000);  // Black
        }
        // Create and add message view
        if (message != null)
        {
            messageView = new TextView(themedContext);
            boolean noButtons = (items == null && negativeText == null && positiveText == null);
            // Theme 0 never gets the clickable, button-like message, even when there are no
            // buttons.
            if (theme == 0)
            {
                messageView.setPadding(dpToPx(10), dpToPx(5), 0, dpToPx(15));
            }
            else
            {
                // Check if no buttons.  If none, give the message view a button-like appearance and listener.
                if (noButtons)
                {
                    ShapeDrawable background = new ShapeDrawable(new RectShape());
                    background.getPaint().setColor(0xFF0099CC);  // Same blue as the title
                    background.getPaint().setStyle(Paint.Style.FILL);
                    messageView.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(12));  // L,T,R,B
                    messageView.setOnTouchListener(new HighlightTouchListener(this, background, 0));
                    messageView.setOnClickListener(new DialogButtonClickListener(this, 3));
                }
                else
                {
                    messageView.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), 0);  // L,T,R,B
                }
            }
            messageView.setTextSize(messageTextSize);
            messageView.setTextColor(messageColor);
            String safeMessage = message;
            // Crop the message if it's too long. Crop it at a period if possible.
            if (safeMessage.length() > 500)
            {
                int index = 500 - 1;
                // Look for a period
                while (index >= 400 && safeMessage.charAt(index) != '.')
                {
                    index--;
                }
                // No period found, look for a space
                if (index < 400)
                {
                    index = 500 - 1;
                    while (index >= 400 && safeMessage.charAt(index) != ' ')
                    {
                        index--;
                    }
                    if (index < 400)
                    {
                        index = 500 - 1;
                    }
                }
                safeMessage = safeMessage.substring(0, index + 1);
            }
            messageView.setText(safeMessage);
            layout.addView(messageView);
        }
        // Button row, shown when a negative, neutral or positive button is set
        LinearLayout buttonsFrame;
        // These texts are only set by the button setters under themes 1 and 2, so other themes
        // never get this row.
        if (negativeText != null || neutralText != null || positiveText != null)
        {
            buttonsFrame = new LinearLayout(themedContext);
            buttonsFrame.setOrientation(LinearLayout.HORIZONTAL);
            if (negativeText != null)
            {
                negativeButton = createButton(negativeText);
                negativeButton.setOnClickListener(new DialogButtonClickListener(this, 0));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);  // Width, height, weight
                // Shifts the button one pixel left, onto its neighbour's border.
                params.leftMargin = -1;
                buttonsFrame.addView(negativeButton, params);
            }
            if (neutralText != null)
            {
                neutralButton = createButton(neutralText);
                neutralButton.setOnClickListener(new DialogButtonClickListener(this, 1));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);  // Width, height, weight
                params.rightMargin = 0;
                buttonsFrame.addView(neutralButton, params);
            }
            if (positiveText != null)
            {
                positiveButton = createButton(positiveText);
                positiveButton.setOnClickListener(new DialogButtonClickListener(this, 2));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);  // Width, height, weight
                params.leftMargin = -1;
                buttonsFrame.addView(positiveButton, params);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   // Width, height
            // Raw pixels, not dp.
            params.topMargin = 15;
            params.bottomMargin = 0;
            layout.addView(buttonsFrame, params);
        }
        // Add the encasing view to the alert dialog
        if (layout.getChildCount() > 0)
        {
            setView(layout);
        }
        // Create the AlertDialog object and return it
        dialog = super.create();
        // Store the dialog in the message view's tag
        if (messageView != null) {
            // Lets code holding only the message view reach its dialog.
            messageView.setTag(dialog);
        }
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   // Undim the background
        return dialog;
    }

    /**
     * Buttons all share buttonBackground, so they are drawn with the same border.
     */
    public final Button createButton(String text)
    {
        Button button = new Button(themedContext);
        button.setSingleLine(true);           // Avoid text wrapping
        button.setText(text);
        button.setTextSize(buttonTextSize);
        button.setBackground(buttonBackground);  // Set border
        button.setOnTouchListener(new TouchListener(this, 0));
        return button;
    }
    @Override
    public final Context getContext()
    {
        // Returns the wrapper built with the builder's theme, so callers inflate with the same
        // theme.
        return themedContext;
    }
    @Override
    public final AlertDialog.Builder setItems(CharSequence[] items, android.content.DialogInterface.OnClickListener listener)
    {
        // Kept so create() knows the dialog has a list when deciding whether the message acts as a
        // button.
        this.items = items;
        super.setItems(items, listener);
        return this;
    }
    @Override
    public final AlertDialog show()
    {
        // Create the dialog
        dialog = create();
        // Show it
        dialog.show();
        return dialog;
    }
    @Override
    public final AlertDialog.Builder setMessage(CharSequence message)
    {
        // A null message is ignored and keeps any earlier one.
        if (message != null)
        {
            this.message = message.toString();
        }
        return this;
    }
    @Override
    public final AlertDialog.Builder setNegativeButton(CharSequence text, android.content.DialogInterface.OnClickListener listener)
    {
        // Holo themes (1, 2) get the custom button row built in create(). Here the text must not
        // be null, or toString throws. Other themes use the stock buttons.
        if (theme == 2 || theme == 1)  // Holo themes
        {
            negativeText = text.toString();
            this.negativeListener = listener;
        }
        else   // Other themes
        {
            super.setNegativeButton(text, listener);
        }
        return this;
    }
    @Override
    public final AlertDialog.Builder setNeutralButton(CharSequence text, android.content.DialogInterface.OnClickListener listener)
    {
        if (theme == 2 || theme == 1)  // Holo themes
        {
            neutralText = text.toString();
            this.neutralListener = listener;
        }
        else   // Other themes
        {
            super.setNeutralButton(text, listener);
        }
        return this;
    }
    @Override
    public final AlertDialog.Builder setPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener)
    {
        if (theme == 2 || theme == 1)  // Holo themes
        {
            positiveText = text.toString();
            this.positiveListener = listener;
        }
        else   // Other themes
        {
            super.setPositiveButton(text, listener);
        }
        return this;
    }
    @Override
    public final AlertDialog.Builder setTitle(CharSequence title)
    {
        if (title != null)
        {
            this.title = title.toString();
        }
        return this;
    }
    // Helper conversion function used in building the custom dialog.
    private int dpToPx(float dp)
    {
        int conversionDPI = themedContext.getResources().getDisplayMetrics().densityDpi;
        // This is the equivalent of converting from DP to pixels and adding 0.5 for rounding
        return (int)(((dp * ((float)conversionDPI / DisplayMetrics.DENSITY_DEFAULT)) + 0.5));
    }
}
