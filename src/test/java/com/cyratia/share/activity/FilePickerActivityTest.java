package com.cyratia.share.activity;

import static com.cyratia.share.activity.Ui.dialog;
import static com.cyratia.share.activity.Ui.find;
import static com.cyratia.share.activity.Ui.idle;
import static com.cyratia.share.activity.Ui.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.cyratia.activity.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.ProgressDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    File home;

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Before
    public void makeFiles() throws Exception {
        Ui.freshFileProvider();
        home = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sTracks");
        write(new File(home, "b.gps"), "gps\n");
        write(new File(home, "A.trk"), "trk\n");
        write(new File(home, ".hidden"), "x\n");
        write(new File(home, "Tracks/2024/ride.trk"), "ride 1\nride 2\n");
        write(new File(home, "Courses/alps.trk"), "alps\n");
    }

    /** Started as ActionMenuHandler starts it: the extra file_path is the start folder. */
    private FilePickerActivity start(File folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        intent.putExtra("file_path", folder.getPath());
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /**
     * Adapter items must be File objects.
     */
    private static List<String> names(FileExplorerActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.listView.getAdapter().getCount(); i++)
            names.add(((File) activity.listView.getItemAtPosition(i)).getName());
        return names;
    }

    private static void tap(FileExplorerActivity activity, String name) {
        int i = names(activity).indexOf(name);
        // Child index equals position only while the list is not scrolled, which holds for these
        // short lists.
        activity.listView.performItemClick(activity.listView.getChildAt(i), i, i);
        idle();
    }

    /** A long press on the item, then the item of its menu. */
    private static void menu(FileExplorerActivity activity, String name, String item) {
        int i = names(activity).indexOf(name);
        // The long-click listener is called directly, because a long press is not simulated.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, activity.listView.getChildAt(i), i, i);
        pick(find(dialog(activity), ListView.class), item);
    }

    @Test
    public void listsFoldersFirstEntersThemOpensFilesAndReturnsTheSelectedPath() {
        FileExplorerActivity activity = start(home);
        // Folders come first, then files; ".hidden" is not listed.
        assertEquals(List.of("Courses", "Tracks", "A.trk", "b.gps"), names(activity));

        tap(activity, "Tracks");
        tap(activity, "2024");
        assertEquals(new File(home, "Tracks/2024"), activity.currentDir);
        assertTrue(activity.pathView.getText().toString().endsWith("/sTracks/Tracks/2024"));

        // A tap on a file opens the viewer and does not select the file; selection goes through
        // the menu.
        tap(activity, "ride.trk");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(home, "Tracks/2024/ride.trk").getPath(), viewer.getStringExtra("file_name"));

        menu(activity, "ride.trk", "Select-1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(new File(home, "Tracks/2024/ride.trk").getPath(), result.getStringExtra("file_path"));
        assertEquals("Select-1", result.getStringExtra("select_mode"));
        // file_mode is "file" here because a file, not a folder, was selected.
        assertEquals("file", result.getStringExtra("file_mode"));
    }

    @Test
    public void zipsAFolderIntoTmpThenDeletesItWithAllItHolds() throws Exception {
        FileExplorerActivity activity = start(home);

        menu(activity, "Tracks", "Export (zip)");
        // The zip is named after the folder, lies in files/tmp and is shared through the files
        // root of the provider.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp/Tracks.zip");
        // Export finishes off the main thread, so the test waits for the chooser before reading
        // the zip.
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        assertEquals("content://com.cyratia.stracks/files/tmp/Tracks.zip",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        try (ZipFile entries = new ZipFile(zip)) {
            // Entries keep the exported folder as their root: "Tracks/2024/ride.trk".
            assertEquals("ride 1\nride 2\n", new String(entries.getInputStream(entries.getEntry("Tracks/2024/ride.trk")).readAllBytes()));
        }

        menu(activity, "Tracks", "Delete");
        dialog(activity).getPositiveButton().performClick();
        // After confirmation a progress dialog shows while the delete runs in the background. The
        // folder goes with its nested 2024 folder and files.
        assertTrue(dialog(activity) instanceof ProgressDialogBuilder);
        Ui.waitFor(() -> !names(activity).contains("Tracks"));
        assertFalse(new File(home, "Tracks").exists());
        assertEquals(List.of("Courses", "A.trk", "b.gps"), names(activity));
    }

    @Test
    public void renamesAFileAndExportsItIntoTheChosenDocument() throws Exception {
        FileExplorerActivity activity = start(home);

        menu(activity, "b.gps", "Rename");
        Ui.answer(dialog(activity), "c.gps");
        // The renamed file keeps its place among files, ordered by the new name.
        assertEquals(List.of("Courses", "Tracks", "A.trk", "c.gps"), names(activity));

        menu(activity, "c.gps", "Export");
        // Export asks for a document named after the file; the returned URI gets the file's bytes.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("c.gps", create.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fc.gps");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures what the activity writes to the chosen document.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("gps\n", written.toString());
    }

    @Test
    public void aStartFolderThatDoesNotExistShowsNoItems() {
        // A missing start folder gives an empty list, but its path is still shown.
        FileExplorerActivity activity = start(new File(home, "no/such/folder"));
        assertEquals(List.of(), names(activity));
        assertTrue(activity.pathView.getText().toString().endsWith("/no/such/folder"));
    }
}
