/*
 * Browses the device's files in a list, starting at the app's files folder or at a folder passed
 * in the start intent. From the list the user can go into folders, open files in
 * FileViewerActivity, share them through FileProvider, or open rename and delete dialogs. onCreate
 * reads the start extras, builds the whole layout in code and wires the listeners. onResume and
 * showDirectory both call refresh, which reloads the shared items list from currentDir and
 * notifies the adapter. onActivityResult either returns a picked document to the caller (request
 * 888) or copies exportFile into a chosen document (request 999).
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

// =================================================================
public class FileExplorerActivity extends Activity
// =================================================================
{
    // display
    //
    int density     = 1;

    // handler for posting runnables in the activity thread
    //
    Handler handler;

    // this activity, used as context
    //
    FileExplorerActivity activity;

    // for developer version
    //
    boolean developer = false;

    // Menu Listeners
    //
    ListPopupMenu menu;

    // dialog & menu colors
    //
    int dialogStyle = 2;
    int bgColor     = 0xFF999999;  // title bar background
    int pressedColor = 0xFFeeee77;  // menu background
    int listColor   = 0xFFeeeeee;  // list item background
    int textColor   = 0xFF222222;  // list item text

    // views
    //
    TextView      pathView;
    ImageButton   menuButton;
    ListView      listView;

    // content (list items with files)
    //
    FileListAdapter         adapter;
    ArrayList<File>         items;

    // file locations
    //
    String packageName;

    /**
     * Removable storage folder found in onCreate or given by the "sd_external_path" extra; it
     * stays null when neither supplies one.
     */
    File sdCardDir;
    String sdCardPath;
    File externalDir;
    File filesDir;
    /**
     * Folder that refresh lists; it starts at filesDir and changes only through showDirectory.
     */
    File currentDir;
    /**
     * Scratch folder under the app files directory, created in onCreate only if it does not yet
     * exist.
     */
    File tmpDir;

    boolean showHidden = false;
    String selectName1   = "Select-1";
    String selectName2   = "Select-2";
    /**
     * Stays an empty array unless the "file_extensions" extra is given.
     */
    String[] extensions;  // extensions passed with the start intent
    boolean writable = true;  // Rename and Delete allowed
    /**
     * While this is null, a request 999 result copies nothing.
     */
    File exportFile;  // the file that Export copies into the chosen document


    // ============================================================
    // Activity lifecycle
    // ============================================================
    //
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = this;
        // The style is a static default, so it applies to every dialog built after this point,
        // including dialogs in other activities.
        DialogFragmentBuilder.defaultStyle = dialogStyle;

        // screen size
        //
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int maxDensity = metrics.densityDpi;
        // Rounds dpi divided by 160 to the nearest integer. For example, 420 dpi gives 2.625 + 0.5
        // = 3.125, so density is 3, and 240 dpi gives 2.
        density  = (int)((float)maxDensity/(float)DisplayMetrics.DENSITY_DEFAULT +0.5f);

        handler = new Handler();

        // file locations
        //
        externalDir = Environment.getExternalStorageDirectory();

        sdCardDir = null;
        try
        {
            // Each entry is an app-specific folder on one storage volume. Cutting the path at
            // "/Android" gives the volume root, for example "/storage/ABCD-1234" from
            // "/storage/ABCD-1234/Android/data/pkg/files". Any root that differs from primary
            // external storage is taken as the SD card, and a later match replaces an earlier one.
            // An exception ends the scan and keeps whatever was found so far.
            File sdCardDirs[] = getExternalFilesDirs(null);
            for (int i=0; i<sdCardDirs.length; i++)
            {
                String path = sdCardDirs[i].getPath();
                int androidIndex = path.indexOf("/Android");
                if (androidIndex != -1)
                {
                    path = path.substring(0, androidIndex);
                    File f = new File(path);
                    if (!f.getCanonicalPath().equals(externalDir.getCanonicalPath())) sdCardDir = sdCardDirs[i];

                    if (sdCardDir != null) sdCardPath = sdCardDir.getPath();
                }
            }
        }
        catch (Exception e) { }

        filesDir = getFilesDir();
        tmpDir = new File(filesDir, "tmp");
        if (!tmpDir.exists()) tmpDir.mkdir();



        extensions = new String[0];


        // check for additional start parameter
        //
        Intent intent = getIntent();
        if (intent.hasExtra("sd_external_path"))
        {
            // An explicit path from the caller overrides the detected SD card folder.
            sdCardPath = intent.getStringExtra("sd_external_path");
            sdCardDir = new File(sdCardPath);
        }

        // A caller-supplied "file_path" replaces filesDir. It then becomes the starting folder,
        // the stopping point for back navigation, the label of the root button and the place
        // checked for the developer marker file.
        if (intent.hasExtra("file_path")) filesDir = new File((String) intent.getStringExtra("file_path"));

        // developer mode
        //
        packageName = getPackageName();
        // Developer mode is on when the package name ends in "devel" or when a marker file exists
        // in filesDir. It only adds the red "New File" menu item.
        developer = packageName.endsWith("devel");
        if (new File(filesDir, "jane.doe").exists())
        {
            developer = true;
            showMessage("developer");
        }

        // This runs after the possible "file_path" override, so the list opens in the caller's
        // folder.
        currentDir = filesDir;


        // get additional intent parameters
        //
        if (intent.hasExtra("select_name1")) selectName1 = (String) intent.getStringExtra("select_name1");
        if (intent.hasExtra("select_name2")) selectName2 = (String) intent.getStringExtra("select_name2");
        if (intent.hasExtra("show_hidden_files")) showHidden = intent.getBooleanExtra("show_hidden_files", false);

        if (intent.hasExtra("file_extensions"))
        {
            ArrayList<String> list = intent.getStringArrayListExtra("file_extensions");
            extensions = list.toArray(new String[list.size()]);

            Log.v("FileExplorer", "extensions n = "+extensions.length);
            Log.v("FileExplorer", "ext = "+extensions[0]);
        }

        // build view
        //
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pathRow = new LinearLayout(this);
        pathRow.setOrientation(LinearLayout.HORIZONTAL);
        pathView = new TextView(this);
        pathView.setTextSize(19);
        pathView.setTextColor(Color.WHITE);
        pathView.setBackgroundColor(bgColor);
        pathView.setPadding(density*6, density*4, density*0, density*4);
        pathView.setGravity(Gravity.CENTER_VERTICAL);
        pathView.setClickable(true);
        // The same listener class serves the path view with 0 and the menu button with 1.
        pathView.setOnClickListener(new NavigationClickListener2(this, 0));
        pathRow.addView(pathView);
        ((LinearLayout.LayoutParams)pathView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)pathView.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)pathView.getLayoutParams()).weight = 1.0f;

        // Returns -1 here unless a subclass overrides it. With -1 no button is created, menuButton
        // stays null, and the popup menu below gets a null anchor.
        int menuImage = getMenuImage();
        if (menuImage != -1)
        {
            menuButton = new ImageButton(this);
            menuButton.setPadding(density*10, density*7, density*10, density*10);
            menuButton.setBackgroundColor(bgColor);
            menuButton.setImageResource(menuImage);
            menuButton.setOnTouchListener(new TouchHighlightListener(this, 1));
            menuButton.setOnClickListener(new NavigationClickListener2(this, 1));
            pathRow.addView(menuButton);
            ((LinearLayout.LayoutParams)menuButton.getLayoutParams()).leftMargin = density;
            ((LinearLayout.LayoutParams)menuButton.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        listView = new ListView(this);
        // Gives the list the platform's standard list id.
        listView.setId(android.R.id.list);

        // navigation buttons (the row is not attached to the layout)
        //
        LinearLayout buttonRow = new LinearLayout(this);

        FileExplorerDialog parentDirButton = new FileExplorerDialog(this, this, " .. ", 0);
        FileExplorerDialog rootDirButton   = new FileExplorerDialog(this, this, "/"+filesDir.getName(), 1);
        FileExplorerDialog exitButton      = new FileExplorerDialog(this, this, "exit", 2);

        rootLayout.addView(pathRow);
        ((LinearLayout.LayoutParams)pathRow.getLayoutParams()).height = density*40;

        rootLayout.addView(listView);
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1.0f;
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).leftMargin = 1;
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).rightMargin = 1;

        // The three buttons share one params object; width 0 with weight 1 splits the row into
        // equal thirds.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, density*42);
        buttonParams.weight = 1.0f;
        buttonParams.leftMargin = 1;
        buttonParams.rightMargin = 1;

        buttonRow.addView(parentDirButton, buttonParams);
        buttonRow.addView(rootDirButton, buttonParams);
        buttonRow.addView(exitButton, buttonParams);


        // Taps and long presses on file rows go to listener classes that receive this activity.
        listView.setOnItemClickListener(new FileItemClickListener(this));
        listView.setOnItemLongClickListener(new FileLongClickListener(this));

        // The adapter keeps this same list. refresh clears and refills it in place, so replacing
        // the list object would leave the adapter showing stale data.
        items = new ArrayList<File>();
        adapter = new FileListAdapter(this, this, items);
        listView.setAdapter(adapter);

        setContentView(rootLayout);


        // menu listener
        //
        menu = new ExplorerMenuListener(this, this, 0);
        menu.setAnchorView(menuButton);
        menu.setDismissOnClick(true);
        menu.setTextSize(19);
        menu.setWidth(175);

        menu.addItemWithIcon("Downloads", 0, 0);

        menu.addItemWithIcon("Root Folder", 0, 1);
        if (developer) menu.addItemWithColor("New File", Color.RED, 2);
        menu.addItemWithIcon("Exit", 0, 3);
    }

    @Override
    protected final void onResume()
    {
        // The list is reloaded on every resume, so files changed while another activity was in
        // front appear on return.
        refresh();
        super.onResume();
    }

    /**
     * Hooks for subclasses; -1 means no icon or image.
     */
    protected int getFileIcon() { return -1; };
    protected int getFolderIcon() { return -1; };
    protected int getMenuImage() { return -1; };


    // ============================================================
    // file navigation
    // ============================================================
    //
    final void showDirectory(File dir)
    {
        // A null folder is ignored, for example the parent of the filesystem root.
        if (dir == null) return;

        currentDir = dir;
        refresh();
    }

    @Override
    public final void onBackPressed()
    {
        File parent = currentDir.getParentFile();
        // Moves up one level unless the current folder has no parent, is filesDir itself, or is
        // named like the package; in those cases the activity closes. For example, pressing back
        // while in filesDir finishes the activity.
        if (parent != null && !currentDir.getPath().equals(filesDir.getPath()) && !currentDir.getName().equals(packageName)) showDirectory(parent);
        else finish();
    }


    // ============================================================
    // show it
    // ============================================================
    //
    final void handleFile(File file)
    {
        Bundle bundle = new Bundle();
        bundle.putString("file_name", file.getPath());
        // The viewer shows its menu button only for a positive id, so the default -1 hides it.
        bundle.putInt("menu_image", getMenuImage());

        Intent intent = new Intent(this, FileViewerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    // ============================================================
    // file share
    // ============================================================
    //
    final void share(File file, String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The package name is used as the authority. A FileProvider with that authority must be
        // declared, and the file must lie under its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, packageName, file);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share File"));
    }


    // ============================================================
    // file rename
    // ============================================================
    //
    public final void rename(File file)
    {
        // The dialog shows the old name as its message, starts with an empty input field, and
        // hands the field and file to RenameConfirmListener when OK is pressed.
        DialogFragmentBuilder inputBuilder = new DialogFragmentBuilder(this);

        inputBuilder.setTitleTextSize(20);
        inputBuilder.setTitle("Rename File");
        inputBuilder.setMessage(file.getName());

        EditText inputField = inputBuilder.createEditText();
        inputField.setText("");
        inputField.setTextSize(20);
        inputField.requestFocus();

        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.addView(inputField);
        // The layout params exist only after addView, which is why the margin is set here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)inputField.getLayoutParams();
        layoutParams.bottomMargin = 20;

        inputBuilder.addContentView(inputLayout);
        inputBuilder.setPositiveButton("OK", new RenameConfirmListener(this, inputField, file, 0));
        inputBuilder.setNegativeButton("Cancel", new CancelClickListener(this, 1));
        inputBuilder.displayDialog(false);
    }


    // ============================================================
    // file delete
    // ============================================================
    //
    static void deleteRecursive(File fileOrDirectory)
    {
        // Children are removed first because File.delete fails on a folder that still has entries.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }


    /**
     * Only asks for confirmation; the deletion itself is done by DeleteConfirmListener.
     */
    public final void confirmDelete(File file)
    {
        DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder(this);

        dialogBuilder.setTitleTextSize(20);

        if (file.isDirectory()) dialogBuilder.setTitle("Delete Folder");
        else dialogBuilder.setTitle("Delete File");

        dialogBuilder.setMessage(file.getName());

        dialogBuilder.setPositiveButton("OK", new DeleteConfirmListener(this, file, 0));
        dialogBuilder.setNegativeButton("Cancel", new CancelClickListener(this, 0));

        dialogBuilder.displayDialog(false);
    }


    // ============================================================
    // MediaType
    // ============================================================
    //
    static String getMimeType(File file)
    {
        // getFileExtensionFromUrl returns an empty string for names it rejects as URLs, such as
        // "my track.gpx". The fallback then takes the text after the last dot, giving "gpx".
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        if (extension == null || extension.equals(""))
        {
            String name = file.getName();
            int pos = name.lastIndexOf(".");
            if (pos != -1) extension = name.substring(pos+1);
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null)
        {
            // non-standard file types
            //
            if (extension.equals("fit")) mimeType = "application/vnd.dsi.fit";
            else mimeType = "*/*";

            if (extension.equals("gpx")) mimeType = "application/gpx+xml";
            if (extension.equals("log")) mimeType = "text/plain";
            if (extension.equals("gps")) mimeType = "text/plain";
            if (extension.equals("trk")) mimeType = "text/plain";
            if (extension.equals("txt")) mimeType = "text/plain";
        }
        return mimeType;
    }


    // ============================================================
    // file listview
    // ============================================================
    //
    protected final void refresh()
    {
        // display the path without the app data folder prefix
        //
        String path = currentDir.getPath().replace("/data/user/0/"+packageName, "");
        if (path.equals("")) path = "/";

        pathView.setText(path);

        // read filesystem and add items to list view
        //
        items.clear();

        // listFiles returns null for a non-folder or an unreadable folder. The list then stays
        // empty, but the adapter is still notified.
        File[] files = currentDir.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                // Hidden entries are shown only when show_hidden_files was set.
                if (!file.isHidden() || showHidden) items.add(file);
            }

            Collections.sort(items, new FileNameComparator());
        }

        adapter.notifyDataSetChanged();
    }


    // ================================================================
    // utilities
    // ================================================================
    //
    final void showMessage(String text)
    {
        // The handler was created on the main thread in onCreate, so showMessage can be called
        // from any thread and the toast still runs on the UI thread.
        handler.post(new ToastRunnable(this, text, 0));
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 888 && data != null)
        {
            Uri uri = data.getData();
            // This path is the URI's path component, which need not be a real filesystem path, so
            // the URI itself is also returned as the intent data.
            File file = new File(uri.getPath());


            Intent returnIntent = new Intent();
            returnIntent.putExtra("file_path", file.getAbsolutePath());
            returnIntent.putExtra("select_mode", selectName1);
            returnIntent.putExtra("file_mode", "uri");
            returnIntent.setData(uri);

            // The caller receives selectName1 as the select mode, and the activity closes.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        if (requestCode == 999 && data != null && exportFile != null)
        {
            try
            {
                InputStream in = new FileInputStream(exportFile);
                OutputStream out = getContentResolver().openOutputStream(data.getData());
                // Copies in 8 KB chunks until read returns -1. An IOException is reported as a
                // toast.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                in.close();
                out.close();
            }
            catch (IOException e) { showMessage("Export: "+e.getMessage()); }
        }
    }
}
