/*
 * Builds the app's own TextEditTextView inside a plain AppCompatActivity and checks two things.
 * The app's string resource resolves to its text, and the keyboard-hide listener hears a Back key
 * only once, on release.
 */
package com.common.app.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The build's pipeline: AAR classes and resources, the app's R and the manifest's theme reach one of
 * the app's own views under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void editTextUnderTheManifestThemeShowsAppTextAndReportsBackOnce() {
        // setup() takes the activity through its lifecycle, so the view is built with the
        // activity's themed context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextEditTextView view = new TextEditTextView(activity);
        view.setText(R.string.app_name);
        List<Integer> heard = new ArrayList<>();
        view.setOnKeyBoardHideListener((keyCode, event) -> heard.add(event.getAction()));

        // Back is sent as a press and then a release. Only the release's action reaches the
        // listener, so the recorded list is exactly [ACTION_UP].
        view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals("Live video chat", view.getText().toString());
        assertEquals(List.of(KeyEvent.ACTION_UP), heard);
    }
}
