/*
 * Checks ActionLayer's progress bar, found by R.id.progress in the layer's own layout. It starts
 * invisible, showProgress and hideProgress switch its visibility, and setProgress applies both a
 * value and a maximum.
 */
package com.belrazo.binder.ui.page.layer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import com.belrazo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLayerTest {

    @Test
    public void showsSetsAndHidesItsProgressBar() {
        // The layer is built straight from the application context, with no activity or parent.
        ActionLayer layer = new ActionLayer(RuntimeEnvironment.getApplication());
        ProgressBar bar = layer.findViewById(R.id.progress);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        layer.showProgress();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // 150 is above the layout's max of 100: the new max is set first, so it is kept
        layer.setProgress(150, 200);
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());

        layer.hideProgress();
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
