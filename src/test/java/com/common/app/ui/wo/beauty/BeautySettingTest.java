/*
 * Opens the beauty settings screen from the Me page with only the camera permission granted, moves
 * the whiten slider to 72 and finishes the screen. It then presses Beauty again and expects the
 * new screen's slider to read 72.
 */
package com.common.app.ui.wo.beauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.common.app.AppHost;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.MineHost;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The beauty settings screen opens without a working camera, and a changed level shows when it opens again. */
@RunWith(RobolectricTestRunner.class)
public class BeautySettingTest {

    /**
     * The whiten slider is taken as the second child of the effect panel; if the layout puts any
     * other view at that index, the cast throws ClassCastException.
     */
    private static SeekBar whiten(BeautySettingActivity beauty) {
        ViewGroup panel = beauty.findViewById(R.id.effect_panel_container);
        return (SeekBar) panel.getChildAt(1);
    }

    @Test
    public void levelIsKeptAcrossVisits() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        BeautySettingActivity beauty = MineHost.pressTo(main, "Beauty", BeautySettingActivity.class);
        MineHost.awaitText(beauty, "Whiten");
        whiten(beauty).setProgress(72);
        beauty.finish();

        BeautySettingActivity again = MineHost.pressTo(main, "Beauty", BeautySettingActivity.class);
        assertEquals(72, whiten(again).getProgress());
    }
}
