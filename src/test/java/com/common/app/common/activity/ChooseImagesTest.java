/*
 * Drives the image chooser over images placed on the test device, once in multiple-pick mode with
 * a limit and once in single-pick mode with the folder popup. Each test launches the chooser,
 * waits for the grid to fill, taps cells or the toolbar's confirm item, and reads back toasts, the
 * toolbar title and the activity result. The grid helper waits until every adapter item has a
 * child view, so a child index is also an item index.
 */
package com.common.app.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The image chooser over the device's pictures: single pick, multiple pick within a limit, folders. */
@RunWith(RobolectricTestRunner.class)
public class ChooseImagesTest {

    @Test
    public void multiplePickReturnsTheChosenFilesWithinTheLimit() throws Exception {
        List<File> files = AppHost.putImages(3);
        // Starts with an empty preselection and a limit of 2, so the third pick below is refused
        // with a toast.
        Activity chooser = AppHost.launch(ChooseImagesActivity.newIntent(AppHost.app(), new ArrayList<FileBean>(), 2));
        RecyclerView grid = grid(chooser);

        // Confirming with nothing chosen shows a toast and leaves the chooser open.
        confirm(chooser);
        assertEquals("Choose at least one", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("You can choose at most 2", ShadowToast.getTextOfLatestToast());
        // Tapping cell 2 again deselects it, which frees a slot so cell 1 can be chosen. The picks
        // end as cells 0 and 1, which is why the result holds files 0 and 1 in that order.
        grid.getChildAt(2).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("Confirm (2)", menu(chooser).getItem(0).getTitle().toString());
        confirm(chooser);

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // In multiple mode the result extra is an ArrayList of FileBean. In single mode the same
        // key holds a single FileBean.
        ArrayList<FileBean> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("result_intent_data");
        assertEquals(2, chosen.size());
        assertEquals(files.get(0).getAbsolutePath(), chosen.get(0).getPath());
        assertEquals(files.get(1).getAbsolutePath(), chosen.get(1).getPath());
    }

    @Test
    public void singlePickReturnsTheTappedFileAndFoldersNarrowTheGrid() throws Exception {
        List<File> files = AppHost.putImages(2);
        Activity chooser = AppHost.launch(ChooseImagesActivity.newIntent(AppHost.app(), false, false));
        RecyclerView grid = grid(chooser);
        TextView folderName = chooser.findViewById(R.id.tv_name);
        assertEquals("All images", folderName.getText().toString());

        // The folder-name row opens the folder popup, which the app-wide shadow reports as the
        // latest popup.
        chooser.findViewById(R.id.ll_record_view).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.recyclerView);
        // Two rows are expected, and the second row is the folder that holds the placed images.
        // Picking it closes the popup and puts that folder's name in the title.
        AppHost.await(() -> folders.getChildCount() == 2);
        folders.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(files.get(0).getParentFile().getName(), folderName.getText().toString());

        // In single mode a tap on a cell ends the chooser at once, with no confirm step.
        grid.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        FileBean picked = shadowOf(chooser).getResultIntent().getParcelableExtra("result_intent_data");
        assertEquals(files.get(1).getAbsolutePath(), picked.getPath());
    }

    private static RecyclerView grid(Activity chooser) {
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // The wait needs a non-empty adapter and one laid-out child per item. Without it,
        // getChildAt could return null or a view for a different item.
        AppHost.await(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    private static android.view.Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void confirm(Activity chooser) {
        // Runs the toolbar's first menu item as if tapped. Its title reads "Confirm (n)" for n
        // chosen images.
        menu(chooser).performIdentifierAction(R.id.menu_item_one, 0);
    }
}
