/*
 * Shows a text file, passed as the "file_name" extra, as a scrollable list of lines. A title bar
 * holds the file name and an optional menu button, and a status bar holds the line count.
 * applyFilter reads the file into the fixed lines array, keeping only lines that contain filter
 * when one is set. search steps cyclically from the last match and uses scrollToLine to move the
 * list there. The popup menu offers Export, Filter, Find and Exit through ExplorerMenuListener in
 * mode 1.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

// ================================================================
public class FileViewerActivity extends Activity
// ================================================================
{
    // views
    //
    LinearLayout    rootLayout;
    TextView    titleView;
    ImageButton menuButton;

    ListView      listView;
    LinearLayout titleBar;
    LinearLayout statusBar;
    TextView     lineCountView;
    TextView     positionView;
    ListPopupMenu menu;

    BaseAdapter adapter;

    // colors
    //
    int   titleColor = 0xFF003d8f;
    int   pressedColor = 0xFFeeee77;

    // settings
    //
    int   menuImage = 0;
    String   filePath;
    File     file;
    /**
     * Null keeps every line. Lines are lowercased before comparison, so only a lowercase filter
     * can match.
     */
    String   filter = null;

    /**
     * An empty search text disables search. Lines are lowercased before matching.
     */
    String   searchText = "";
    /**
     * Holds at most 65536 lines. Lines beyond that are counted but not stored.
     */
    String[] lines = new String[65536];
    int     lineCount = 0;
    int     matchIndex = -1;
    /**
     * Adds the line length plus one for the newline, counted in chars rather than encoded bytes.
     */
    long    byteCount = 0;


    final void applyFilter()
    {
        // The title is set before the existence check, so a missing file shows its name alongside
        // the previous contents.
        titleView.setText(file.getName());

        if (!file.exists()) return;

        // Old array entries are not cleared; lineCount alone limits what is shown.
        lineCount = 0;
        byteCount = 0;
        try
        {
            FileReader reader = new FileReader(file);
            BufferedReader buffer = new BufferedReader(reader);
            String s;
            while ((s=buffer.readLine()) != null)
            {
                // Matching is case-insensitive on the line side only. For example, filter "err"
                // matches "ERROR x".
                if (filter == null || s.toLowerCase().indexOf(filter) != -1)
                {
                    if (lineCount < lines.length) lines[lineCount] = s;
                    lineCount++;
                    byteCount += (s.length() + 1);
                }
            }
            reader.close();
            buffer.close();
        }
        catch (IOException e) { Toast.makeText(this, "FileViewer: "+e.toString(), Toast.LENGTH_SHORT).show(); }

        // For example, 70000 kept lines show a "70000  Lines" toast, and the count is clipped to
        // 65536.
        if (lineCount > lines.length)
        {
            Toast.makeText(this, ""+lineCount+"  Lines", Toast.LENGTH_SHORT).show();
            lineCount = lines.length;
        }

        lineCountView.setText(""+lineCount);
        adapter.notifyDataSetChanged();
    }
    final void scrollToLine(int line)
    {
        adapter.notifyDataSetChanged();
        // Posting to the list makes the scroll run after the list has handled the changed data.
        listView.post(new ListScrollRunnable(this, line));
    }
    final void search()
    {
        if (searchText.equals("")) return;

        int start = matchIndex;
        matchIndex = -1;
        for (int i=0; i<lineCount; i++)
        {
            start++;
            start %= lineCount;
            if (lines[start].toLowerCase().indexOf(searchText) != -1)
            {
                matchIndex = start;
                break;
            }
        }

        if (matchIndex == -1)
        {
            Toast.makeText(this, "Pattern not found", Toast.LENGTH_SHORT).show();
            return;
        }

        scrollToLine(matchIndex);
        adapter.notifyDataSetChanged();
    }
    // ============================================================
    // Activity lifecycle
    // ============================================================
    //
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Sets a static default that applies to every dialog built afterwards.
        DialogFragmentBuilder.defaultStyle = 2;

        // requestWindowFeature must come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A status bar color takes effect only with system bar backgrounds drawn and translucent
        // status cleared, as the two lines above arrange.
        window.setStatusBarColor(0xFF00285e);

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The "file_name" extra is required.
        filePath = extras.getString("file_name");
        menuImage = extras.getInt("menu_image", 0);
        file = new File(filePath);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Truncates instead of rounding. For example, 420 dpi gives 2 here, while the explorer
        // computes 3.
        int density = (int)((float)metrics.densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT*1f);

        titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setBackgroundColor(titleColor);
        titleView.setPadding(10*density, 2*density, 2*density, 3*density);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setClickable(true);
        titleView.setOnClickListener(new NavigationClickListener(this, 0));
        titleBar.addView(titleView);
        ((LinearLayout.LayoutParams)titleView.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)titleView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)titleView.getLayoutParams()).weight = 1.0f;

        // The explorer passes -1 by default, which leaves menuButton null and the menu without an
        // anchor.
        if (menuImage > 0)
        {
            menuButton = new ImageButton(this);
            menuButton.setPadding(density*10, density*7, density*10, density*10);
            menuButton.setBackgroundColor(titleColor);
            menuButton.setImageResource(menuImage);
            menuButton.setOnTouchListener(new TouchHighlightListener(this, 2));
            // The same listener class handles the title with 0 and the menu button with 1.
            menuButton.setOnClickListener(new NavigationClickListener(this, 1));
            titleBar.addView(menuButton);
            ((LinearLayout.LayoutParams)menuButton.getLayoutParams()).leftMargin = density;
            ((LinearLayout.LayoutParams)menuButton.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // create status bar
        //
        statusBar = new LinearLayout(this);
        statusBar.setOrientation(LinearLayout.HORIZONTAL);

        lineCountView = new TextView(this);
        lineCountView.setTextSize(18);
        lineCountView.setSingleLine(true);
        lineCountView.setTextColor(0xFF222222);
        lineCountView.setBackgroundColor(0xFFdddddd);
        lineCountView.setPadding(10*density, 2*density, 2*density, 3*density);
        lineCountView.setGravity(Gravity.CENTER_VERTICAL);

        positionView = new TextView(this);
        positionView.setTextSize(18);
        positionView.setSingleLine(true);
        positionView.setTextColor(0xFF222222);
        positionView.setBackgroundColor(0xFFdddddd);
        positionView.setPadding(2*density, 2*density, 12*density, 3*density);
        positionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        statusBar.addView(lineCountView);
        ((LinearLayout.LayoutParams)lineCountView.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)lineCountView.getLayoutParams()).weight = 1.0f;

        statusBar.addView(positionView);
        ((LinearLayout.LayoutParams)positionView.getLayoutParams()).width = 200*density;


        listView = new ListView(this);
        adapter = new TextLineAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new FileViewerScrollListener(this));

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(titleBar);
        // Weight 1 makes the list fill the space between the title bar and the status bar.
        rootLayout.addView(listView);
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1.0f;

        rootLayout.addView(statusBar);

        setContentView(rootLayout);


        // Mode 1 separates this menu from the explorer's mode 0 menu, and its items use the
        // numbers 3 to 6.
        menu = new ExplorerMenuListener(this, this, 1);
        menu.setAnchorView(menuButton);
        menu.setDismissOnClick(true);
        menu.setTextSize(19);
        menu.setWidth(175);

        menu.addItemWithIcon("Export", 0, 3);
        menu.addItemWithIcon("Filter", 0, 4);
        menu.addItemWithIcon("Find", 0, 5);
        menu.addItemWithIcon("Exit", 0, 6);


        // This must come after the views exist, because applyFilter writes to titleView,
        // lineCountView and the adapter.
        applyFilter();
    }


    @Override
    public final void onBackPressed()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("file_viewer", "ok");
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, returnIntent);

        super.onBackPressed();
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected final void onPause()
    {
        super.onPause();
    }
    @Override
    protected final void onRestart()
    {
        super.onRestart();
    }
    @Override
    protected final void onResume()
    {
        super.onResume();
    }
    @Override
    protected final void onStart()
    {
        super.onStart();
    }
    @Override
    protected final void onStop()
    {
        super.onStop();
    }


}
