/*
 * Builds a configurable dialog and shows it by adding itself as a fragment to the activity's
 * fragment manager. Callers first set the title, message, icons, buttons and content through
 * setters, which only store values or build views in a themed context, then call displayDialog.
 * When the fragment creates its dialog, buildContent turns the stored state into one vertical
 * layout: header row, accent line, message, content and a button row. Non-full-screen dialogs put
 * that layout into an AlertDialog from onCreateDialog, while full-screen ones return it from
 * onCreateView instead. The style index chooses both the platform theme and the light or dark
 * colours.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogFragmentBuilder extends DialogFragment
{
  /**
   * Window animation used only for full-screen dialogs whose own animationRes is 0. Being static,
   * it applies to every instance.
   */
  public static int dialogAnimation = 0;
  private int iconPadding = 0;
  ShapeDrawable fillDrawable;
  ShapeDrawable strokeDrawable;
  String title;
  String tag = "MyDialogFragment";
  Activity activity;
  ContextThemeWrapper context;
  boolean fullScreen = false;

  View.OnClickListener titleClickListener;

  boolean touchEnabled = true;

  boolean scrollable = true;

  LinearLayout contentContainer;

  /**
   * Index into THEME_STYLES, copied into style by the field initializer, so changing it affects
   * only builders created afterwards. buildContent treats values 2 and 4 as light styles.
   */
  public static int defaultStyle = 2;

  /**
   * Icon used when an instance's iconResId is still 0 at build time. It is static, so
   * setDefaultIcon changes it for all later dialogs.
   */
  private static int defaultIconResId = 0;

  int style = defaultStyle;
  /**
   * 0 means no colour was chosen, so buildContent falls back to the style's white or black. A
   * fully transparent background therefore cannot be requested through this field.
   */
  int backgroundColor = 0;

  int dividerColor = -5592321;

  int dividerHeight = 1;

  CharSequence message;

  DialogInterface.OnCancelListener cancelListener;

  DialogInterface.OnDismissListener dismissListener = null;

  DialogInterface.OnShowListener showListener;

  ListView listView;

  LayoutInflater inflater = null;

  /**
   * 0 means use defaultIconResId, and -1 (set by displayDialog for non-full-screen dialogs) means
   * no icon. A positive value is the drawable shown.
   */
  private int iconResId = 0;

  private int titleIconResId = 0;

  private ImageButton iconButton = null;

  private ImageButton titleIconButton = null;

  /**
   * Indexed by style: entry 0 holds 0, and entries 1 to 4 are Holo, Holo Light, Material and
   * Material Light. A style outside 0..4 makes init and onCreate throw
   * ArrayIndexOutOfBoundsException.
   */
  public static int[] THEME_STYLES = { 0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light,
      android.R.style.Theme_Material, android.R.style.Theme_Material_Light };
  int titleTextSize = 25;
  TextView titleView = null;

  int messageTextSize = 18;

  int buttonTextSize = 17;

  int checkBoxTextSize = 18;

  int radioTextSize = 18;

  String photoText = null;
  Button photoButton = null;
  DialogInterface.OnClickListener photoListener = null;

  String negativeText = null;
  Button negativeButton = null;
  DialogInterface.OnClickListener negativeListener = null;

  String positiveText = null;
  Button positiveButton = null;
  DialogInterface.OnClickListener positiveListener = null;

  /**
   * Incremented by each button setter. buildContent only compares it with zero, so setting the
   * same button twice still yields one button.
   */
  int buttonCount = 0;

  DialogInterface.OnClickListener iconClickListener = null;
  DialogInterface.OnClickListener titleIconListener = null;

  /**
   * Per-instance window animation. It takes precedence over dialogAnimation in onActivityCreated.
   */
  int animationRes = 0;

  /**
   * Public no-argument constructor that the fragment framework needs to re-create the fragment.
   * context stays null here, so onCreateDialog and onCreateView fall back to the host activity.
   */
  public DialogFragmentBuilder()
  {
  }

  public DialogFragmentBuilder(Activity activity)
  {
    init(activity, null, this.style);
  }

  public DialogFragmentBuilder(Activity activity, String title)
  {
    init(activity, title, this.style);
  }

  /**
   * Appends to the existing vertical container, or creates it through setCustomView when none
   * exists yet, so the first added view starts the container.
   */
  public final void addContentView(View child)
  {
    if (this.contentContainer == null) {
      setCustomView(child);
    } else {
      this.contentContainer.addView(child);
    }
  }

  public final void addDivider() {
    View v = new View(this.context);
    v.setBackgroundColor(-8947849);
    addContentView(v);
    // The layout params exist only because addContentView has just attached the view, which gives
    // it default params. The height is then 0.5dp rounded, e.g. 1px at 160dpi and 2px at 480dpi.
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.height = dpToPx(0.5F);
  }

  public final RadioButton createRadioButton() {
    RadioButton button = new RadioButton(this.context);
    button.setTextSize(this.radioTextSize);
    button.setPadding(dpToPx(0.0F), dpToPx(2.0F), dpToPx(0.0F), dpToPx(7.0F));
    styleRadioButton(button);
    return button;
  }

  public final CheckBox createCheckBox()
  {
    CheckBox cb = new CheckBox(this.context);
    styleCheckBox(cb);
    cb.setTextSize(this.checkBoxTextSize);
    return cb;
  }

  public final EditText createEditText() {
    return new EditText(this.context);
  }

  public final ListView createListView()
  {
    ListView lv = new ListView(this.context);
    lv.setDivider(new ColorDrawable(this.dividerColor));
    lv.setDividerHeight(this.dividerHeight);

    // An empty footer lets the list draw a divider below its last row as well.
    lv.addFooterView(new View(this.context));

    return lv;
  }

  public final ProgressBar createProgressBar()
  {
    // Horizontal bar whose progress layer is a rounded fill clipped from the left (gravity 3,
    // horizontal orientation 1), according to the drawable level the bar sets. The background is a
    // transparent rounded rectangle with a 1px border.
    ProgressBar pb = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);

    GradientDrawable grad = new GradientDrawable();
    grad.setColor(-5636096);
    grad.setCornerRadius(dpToPx(8.0F));

    ClipDrawable progress = new ClipDrawable(grad, 3, 1);
    pb.setProgressDrawable(progress);

    GradientDrawable back = new GradientDrawable();
    back.setColor(0);
    back.setCornerRadius(dpToPx(8.0F));
    back.setStroke(1, -16777216);

    pb.setBackground(back);

    return pb;
  }

  public final Button createButton(String text)
  {
    Button b = new Button(this.context);
    b.setSingleLine(true);
    b.setText(text);

    b.setTextSize(this.buttonTextSize);
    // Only the Holo styles 1 and 2 get the outline. Every such button shares the single
    // strokeDrawable instance, so changing its paint changes all of them.
    if (this.style == 2 || this.style == 1) {
      b.setBackground(this.strokeDrawable);
    }
    b.setOnTouchListener(new TouchListener(this, 1));

    return b;
  }

  /**
   * Returns the themed wrapper built by init rather than the host activity. It is null for an
   * instance made by the no-argument constructor until onCreateDialog assigns the activity.
   */
  @Override
  public final Context getContext()
  {
    return this.context;
  }

  public final Button getNegativeButton()
  {
    return this.negativeButton;
  }

  public final Button getPositiveButton()
  {
    return this.positiveButton;
  }

  public final ImageButton getTitleIconButton()
  {
    return this.titleIconButton;
  }

  public final SeekBar createSeekBar()
  {
    return new SeekBar(this.context);
  }

  public final TextView createTextView()
  {
    return new TextView(this.context);
  }

  /**
   * Searches only the content container and returns null when none exists. The id must belong to a
   * CheckBox, or the cast throws ClassCastException; a found box gets restyled by styleCheckBox.
   */
  public final CheckBox findCheckBox(int id) {
    if (this.contentContainer == null) {
      return null;
    }
    CheckBox cb = (CheckBox)this.contentContainer.findViewById(id);
    if (cb != null) {
      styleCheckBox(cb);
    }
    return cb;
  }

  /**
   * Same lookup as findCheckBox, for a RadioButton id.
   */
  public final RadioButton findRadioButton(int id) {
    if (this.contentContainer == null) {
      return null;
    }
    RadioButton rb = (RadioButton)this.contentContainer.findViewById(id);
    if (rb != null) {
      styleRadioButton(rb);
    }
    return rb;
  }

  /**
   * Sets up the themed context, inflater and button drawables. It must run before any create or
   * build method, since they all use context. The outline colour depends on whether style is 2,
   * and the fill drawable is built for every style.
   */
  final void init(Activity activity, String title, int theme)
  {
    this.activity = activity;
    this.title = title;
    this.style = theme;

    this.context = new ContextThemeWrapper(activity, THEME_STYLES[this.style]);
    this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();

    ShapeDrawable drawable = new ShapeDrawable(new RectShape());
    this.strokeDrawable = drawable;
    if (this.style == 2) {
      drawable.getPaint().setColor(-9408400);
    } else {
      drawable.getPaint().setColor(-11184811);
    }
    this.strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
    this.strokeDrawable.getPaint().setStrokeWidth(2.0F);

    this.fillDrawable = new ShapeDrawable(new RectShape());
    this.fillDrawable.getPaint().setColor(-16746548);
    this.fillDrawable.getPaint().setStyle(Paint.Style.FILL);

    // Each builder gets its own timestamp tag, e.g. "Diag-12345", so displayDialog replaces a
    // fragment only when this same tag is already present.
    this.tag = String.format("Diag-%d", Long.valueOf(System.currentTimeMillis()));
  }

  /**
   * Needs a live dialog: getDialog() must be non-null when this is called. Nothing happens when no
   * view in the dialog has focus.
   */
  public final void hideKeyboard()
  {
    View currentFocus = getDialog().getCurrentFocus();
    if (currentFocus != null)
    {
      InputMethodManager imm = (InputMethodManager)this.context.getSystemService("input_method");
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
  }

  /**
   * Stores a fixed animation resource id that onActivityCreated prefers over dialogAnimation.
   */
  public final void setWindowAnimation()
  {
    this.animationRes = 2131296260;
  }

  public static void setDefaultIcon()
  {
    defaultIconResId = 2130903107;
  }

  /**
   * Returns null without showing anything when the activity is finishing.
   */
  public final Dialog displayDialog(boolean isFullScreen)
  {
    if (this.activity.isFinishing()) {
      return null;
    }
    this.fullScreen = isFullScreen;

    // For a non-full-screen dialog with no icon set, -1 suppresses the icon: buildContent only
    // swaps in defaultIconResId for 0 and only draws ids above 0. A full-screen dialog keeps 0 and
    // so gets the default icon.
    if (!this.fullScreen && this.iconResId == 0) {
      this.iconResId = -1;
    }
    FragmentManager fm = this.activity.getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // An existing fragment with the same tag is removed in the same transaction, so a second call
    // does not stack two copies.
    Fragment prev = fm.findFragmentByTag(this.tag);
    if (prev != null) {
      ft.remove(prev);
    }
    ft.add(this, this.tag);
    // commitAllowingStateLoss runs the transaction later and does not throw after state is saved.
    // The dialog returned below therefore exists only if the fragment has already created it.
    ft.commitAllowingStateLoss();
    return getDialog();
  }

  public void displayDialogNormal() {
    displayDialog(false);
  }

  public final void setMessage(CharSequence message) {
    this.message = message;
  }

  public final void setDismissListener(DialogInterface.OnDismissListener listener) {
    this.dismissListener = listener;
  }

  public final void setShowListener(DialogInterface.OnShowListener listener) {
    this.showListener = listener;
  }

  public final void setCancelListener(DialogInterface.OnCancelListener listener)
  {
    this.cancelListener = listener;
  }

  public final View inflateCustomView(int customViewRes)
  {
    View v = this.inflater.inflate(customViewRes, null);
    setCustomView(v);
    return v;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Each call builds a new ListView and appends it to the content. listView then points at the
   * latest one, which also stops buildContent from wrapping the content in a ScrollView.
   */
  public final ListView setListAdapter(BaseAdapter adapter, DialogInterface.OnClickListener listener)
  {
    this.listView = createListView();
    this.listView.setAdapter(adapter);
    this.listView.setOnItemClickListener(new DialogItemClickListener(this, listener));
    addContentView(this.listView);

    return this.listView;
  }

  public final ListView setItems(CharSequence[] items, DialogInterface.OnClickListener itemListener)
  {
    return setListAdapter(new PopupItemAdapter(this, this.context, android.R.layout.simple_list_item_1, items, 0), itemListener);
  }

  public final void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
    this.negativeText = text;
    this.negativeListener = listener;
    this.buttonCount += 1;
  }

  public final void setPhotoButton(DialogInterface.OnClickListener listener) {
    this.photoText = "Foto";
    this.photoListener = listener;
    this.buttonCount += 1;
  }

  public final void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
    this.positiveText = text;
    this.positiveListener = listener;
    this.buttonCount += 1;
  }

  public final void setTitleClickListener(View.OnClickListener listener) {
    this.titleClickListener = listener;
  }

  public final void setIconPadding(int padding)
  {
    this.iconPadding = padding;
  }

  public final void setTitleIcon(int imageResId, DialogInterface.OnClickListener listener)
  {
    this.titleIconResId = imageResId;
    this.titleIconListener = listener;
  }

  public final void setIcon(int iconResId, DialogInterface.OnClickListener listener)
  {
    this.iconResId = iconResId;
    this.iconClickListener = listener;
  }

  /**
   * Replaces any earlier container, so views added before are dropped. Later addContentView calls
   * append below v in the new vertical layout.
   */
  public final void setCustomView(View v)
  {
    LinearLayout ll = new LinearLayout(this.context);
    ll.setOrientation(1);
    ll.addView(v);
    this.contentContainer = ll;
  }

  /**
   * Values are in dp. Does nothing when no content container exists yet, so call it after setting
   * content.
   */
  public final void setContentPadding(int left, int top, int right, int bottom)
  {
    if (this.contentContainer != null)
      this.contentContainer.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
  }

  /**
   * Scales by densityDpi/160 and rounds by adding 0.5 before truncating: 480dpi and 8dp give
   * 3*8+0.5 = 24.5, so 24px. Negative inputs are truncated toward zero after the 0.5 is added.
   */
  final int dpToPx(float dp)
  {
    Resources r = this.context.getResources();
    int density = r.getDisplayMetrics().densityDpi;
    return (int)(density / 160.0F * dp + 0.5);
  }

  /**
   * Called once per dialog creation, from onCreateDialog or, for full screen, from onCreateView.
   * It also fills iconButton, titleView, titleIconButton and the button fields that the getters
   * return.
   */
  private LinearLayout buildContent() {
    LinearLayout parent = new LinearLayout(this.context);

    int onePx = dpToPx(1.0F);

    if (this.iconResId == 0) {
      this.iconResId = defaultIconResId;
    }
    if (this.iconResId > 0) {
      ImageButton ib = new ImageButton(this.context);
      ib.setContentDescription("Fennly Logo");
      ib.setImageResource(this.iconResId);
      ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
      ib.setBackgroundColor(0);
      ib.setPadding(this.iconPadding, this.iconPadding, this.iconPadding, this.iconPadding);
      // The integer passed to DialogButtonListener tells the sources apart: 0 negative, 1 photo, 2
      // positive, 3 icon, 4 title icon.
      ib.setOnClickListener(new DialogButtonListener(this, 3));
      // The 48dp width and height set below override the wrap and match values given here.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
      lp.leftMargin = onePx * 2;
      lp.topMargin = onePx * 2;
      lp.height = (onePx * 48);
      lp.width = (onePx * 48);
      parent.addView(ib, lp);
      this.iconButton = ib;
    }
    if (this.title != null) {
      this.titleView = new TextView(this.context);
      this.titleView.setTextColor(-16746548);
      this.titleView.setTextSize(this.titleTextSize);
      if (this.iconButton != null) {
        this.titleView.setPadding(onePx * 6, 0, onePx * 4, onePx * 3);
      }
      else {
        this.titleView.setPadding(onePx * 8, 0, onePx * 4, 0);
      }
      // 16 is Gravity.CENTER_VERTICAL.
      this.titleView.setGravity(16);
      this.titleView.setText(this.title);
      this.titleView.setOnTouchListener(new DialogTouchListener(1, this));
      if (this.titleClickListener != null) {
        this.titleView.setOnClickListener(this.titleClickListener);
      }
      // Weight 1 lets the title take all width left in the row, pushing a title icon to the right
      // end.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1, 1.0F);
      parent.addView(this.titleView, lp);
    }
    if (this.titleIconResId != 0)
    {
      ImageButton ib = new ImageButton(this.context);
      ib.setContentDescription("Title Button Image");
      ib.setImageResource(this.titleIconResId);
      ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
      ib.setBackgroundColor(0);
      ib.setOnClickListener(new DialogButtonListener(this, 4));
      this.titleIconButton = ib;
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
      lp.topMargin = (onePx * 1);
      // The negative right margin pulls the title icon 8dp past the row's right edge.
      lp.rightMargin = (-8 * onePx);
      parent.addView(ib, lp);
    }

    LinearLayout l = new LinearLayout(this.context);
    l.setOrientation(1);
    // Styles 2 and 4 are the light themes and get white; all others, including 0, get black.
    if (this.backgroundColor != 0) {
      l.setBackgroundColor(this.backgroundColor);
    }
    else if ((this.style == 2) || (this.style == 4))
    {
      l.setBackgroundColor(-1);
    }
    else {
      l.setBackgroundColor(-16777216);
    }

    // The header row, with any icons built above, is attached only when a title exists. An icon
    // without a title is created but not shown.
    if (this.titleView != null) {
      l.addView(parent);
      parent.setMinimumHeight(onePx * 52);
    }
    View v = new View(this.context);
    v.setBackgroundColor(-16746548);
    l.addView(v);
    // The accent line's params come from addView's defaults. Its height is 1.5 times the rounded
    // 1dp, e.g. onePx 3 at 480dpi gives (int)4.5 = 4px.
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.height = ((int)(onePx * 1.5F));
    if (this.message != null) {
      TextView b = new TextView(this.context);
      if ((this.style == 2) || (this.style == 4))
      {
        b.setTextColor(-16777216);
      }
      else {
        b.setTextColor(-1);
      }
      b.setTextSize(this.messageTextSize);
      // Less bottom padding when content or buttons follow, more when the message ends the dialog.
      if ((this.contentContainer != null) || (this.buttonCount != 0))
        b.setPadding(onePx * 8, onePx * 5, onePx * 8, onePx * 4);
      else {
        b.setPadding(onePx * 8, onePx * 5, onePx * 8, onePx * 10);
      }
      b.setText(this.message);
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
      lp2.bottomMargin = 0;
      l.addView(b, lp2);
    }
    if (this.contentContainer != null)
    {
      // content is wrapped in a ScrollView only when buttons are shown and no list is used
      if (!this.scrollable || this.buttonCount <= 0 || this.listView != null)
      {
        // A ListView scrolls on its own, and scrollable is false after setCheckboxDisplayed or
        // setLargeDialog, so in these cases the container is added directly. Weight 1 lets it take
        // the height left by the other rows.
        l.addView(this.contentContainer);
        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams)this.contentContainer.getLayoutParams();
        clp.weight = 1.0F;
      }
      else {
        ScrollView sv = new ScrollView(this.context);
        sv.addView(this.contentContainer);
        l.addView(sv);

        LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)sv.getLayoutParams();
        slp.weight = 1.0F;
      }
    }

    // Buttons are laid out left to right as negative, photo, positive, each with weight 1 so they
    // share the width equally.
    if (this.buttonCount != 0)
    {
      LinearLayout buttons = new LinearLayout(this.context);
      buttons.setOrientation(0);
      if (this.negativeText != null) {
        this.negativeButton = createButton(this.negativeText);
        this.negativeButton.setOnClickListener(new DialogButtonListener(this, 0));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        // -1 overlaps each button by one pixel so neighbouring outlines meet as a single line.
        blp.leftMargin = -1;
        buttons.addView(this.negativeButton, blp);
      }
      if (this.photoText != null) {
        this.photoButton = createButton(this.photoText);
        this.photoButton.setOnClickListener(new DialogButtonListener(this, 1));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        blp.leftMargin = -1;
        buttons.addView(this.photoButton, blp);
      }
      if (this.positiveText != null) {
        this.positiveButton = createButton(this.positiveText);
        this.positiveButton.setOnClickListener(new DialogButtonListener(this, 2));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        blp.leftMargin = -1;
        buttons.addView(this.positiveButton, blp);
      }
      LinearLayout.LayoutParams blp2 = new LinearLayout.LayoutParams(-1, -2);
      // This 10 is raw pixels, unlike the dp-based spacing elsewhere.
      blp2.topMargin = 10;
      blp2.bottomMargin = 0;
      l.addView(buttons, blp2);
    }

    return l;
  }

  /**
   * Only styles 1 and 2 swap in the platform's btn_check drawable, looked up by name at run time.
   * Other styles keep the theme's default.
   */
  public final void styleCheckBox(CheckBox cb)
  {
    if ((this.style == 2) || (this.style == 1))
    {
      Resources resx = this.context.getResources();
      int options = resx.getIdentifier("btn_check", "drawable", "android");
      cb.setButtonDrawable(options);
    }
  }

  public final void styleRadioButton(RadioButton rb) {
    if ((this.style == 2) || (this.style == 1))
    {
      Resources resx = this.context.getResources();
      int options = resx.getIdentifier("btn_radio", "drawable", "android");
      rb.setButtonDrawable(options);
    }
  }

  public final void setBackgroundColor(int argb)
  {
    this.backgroundColor = argb;
  }

  public final void setButtonTextSize(int sp) {
    this.buttonTextSize = sp;
  }

  public final void setTitleTextSize(int sp) {
    this.titleTextSize = sp;
  }

  /**
   * True only while a dialog exists and is shown.
   */
  public final boolean isShowing2()
  {
    return (getDialog() != null) && (getDialog().isShowing());
  }

  public final void disableTouch() {
    this.touchEnabled = false;
  }

  public final void setMessageTextSize(int sp) {
    this.messageTextSize = sp;
  }

  /**
   * 2 is SOFT_INPUT_STATE_HIDDEN, keeping the keyboard closed when the dialog opens. A
   * per-instance animationRes wins; the static dialogAnimation applies only to full-screen
   * dialogs.
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Window window = getDialog().getWindow();
    window.setSoftInputMode(2);
    if (this.animationRes != 0) {
      window.getAttributes().windowAnimations = this.animationRes;
    }
    else if ((this.fullScreen) && (dialogAnimation != 0))
      window.getAttributes().windowAnimations = dialogAnimation;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);
    if (this.cancelListener != null)
      this.cancelListener.onCancel(dialog);
  }

  /**
   * 1 is STYLE_NO_TITLE, so the platform title bar is not used. The theme comes from the same
   * style index as init.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(1, THEME_STYLES[this.style]);
  }

  /**
   * Falls back to the host activity as context after re-creation through the no-argument
   * constructor, and returns null if not attached. Full-screen dialogs take the plain dialog here,
   * whose content comes from onCreateView.
   */
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    if ((this.context == null) && (
      (this.context = getActivity()) == null)) {
      return null;
    }
    if (this.fullScreen) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.setOnShowListener(this.showListener);
      return dialog;
    }
    AlertDialog.Builder b = new AlertDialog.Builder(this.context);

    View contentView = buildContent();
    b.setView(contentView);
    AlertDialog dialog = b.create();
    dialog.setOnShowListener(this.showListener);
    // 2 is FLAG_DIM_BEHIND, so the screen behind is not dimmed. The window then spans both
    // dimensions and gets a transparent background, so only the built layout's own colour shows.
    dialog.getWindow().clearFlags(2);
    Window w = dialog.getWindow();
    WindowManager.LayoutParams lp = w.getAttributes();
    lp.width = -1;
    lp.height = -1;
    w.setBackgroundDrawable(new ColorDrawable(0));

    return dialog;
  }

  /**
   * Also resolves the activity after re-creation. 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, set on the
   * activity's window, not the dialog's. Only full-screen dialogs get a view here; others return
   * the superclass result and build their content in onCreateDialog.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (this.activity == null)
    {
      this.activity = getActivity();
    }
    this.activity.getWindow().setSoftInputMode(3);

    if (this.fullScreen) {
      return buildContent();
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Hides the keyboard while the dialog's focused view still has a window token. It then notifies
   * the listener before the fragment's own dismissal handling.
   */
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    Dialog dialog2 = getDialog();
    if (dialog2 != null)
    {
      View currentFocus = dialog2.getCurrentFocus();
      if (currentFocus != null)
      {
        InputMethodManager imm = (InputMethodManager)this.context.getSystemService("input_method");
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
      }
    }

    if (this.dismissListener != null) {
      this.dismissListener.onDismiss(dialog);
    }

    super.onDismiss(dialog);
  }

  /**
   * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws once the
   * activity has saved its state.
   */
  @Override
  public final void dismiss() {
    super.dismissAllowingStateLoss();
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    getDialog().getWindow();
  }

  @Override
  public final void onStop()
  {
    super.onStop();
  }

  // sTracks' main screen: the waypoint dialog spans the width, the calibration dialog
  // centres its message and lays its checkbox rows out without a scroll view
  public final void setFullWidth() {
    // Only marks the dialog as full screen for the no-argument displayDialog, since
    // displayDialog(boolean) overwrites the flag.
    this.fullScreen = true;
  }

  /**
   * Must follow setMessage with a non-null message. It wraps the current text in a span that
   * centres every line, and a later setMessage replaces it uncentred.
   */
  public final void setMessageCentered() {
    android.text.SpannableString centered = new android.text.SpannableString(this.message);
    centered.setSpan(new android.text.style.AlignmentSpan.Standard(android.text.Layout.Alignment.ALIGN_CENTER), 0, centered.length(), 0);
    this.message = centered;
  }

  /**
   * Turns off the ScrollView wrapper in buildContent, the same effect as setLargeDialog.
   */
  public final void setCheckboxDisplayed() {
    this.scrollable = false;
  }

  public final void setView(View v) { setCustomView(v); }

  public final View setContentLayout(int customViewRes) { return inflateCustomView(customViewRes); }

  /**
   * Chooses the path from the current fullScreen flag, so calling setFullWidth before it selects
   * the full-screen dialog.
   */
  public final void displayDialog() { if (fullScreen) displayDialog(true); else displayDialogNormal(); }

  /** The content has its own ScrollView: no ScrollView around it. */
  public final void setLargeDialog() { this.scrollable = false; }

  /**
   * The scan button is the positive button and the action button the negative one. Both are null
   * until buildContent has run with that text set.
   */
  public final Button getScanButton() { return getPositiveButton(); }
  public final Button getActionButton() { return getNegativeButton(); }
  public final TextView newTextView() { return createTextView(); }
  /**
   * Null until buildContent has run with a title icon set.
   */
  public final ImageButton getMenuAnchor() { return getTitleIconButton(); }
  int secondaryIconRes = 0;
  public final void setSecondaryIconRes(int resId) { this.secondaryIconRes = resId; }
}
