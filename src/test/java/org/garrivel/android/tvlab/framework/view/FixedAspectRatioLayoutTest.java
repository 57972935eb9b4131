/*
 * Measures FixedAspectRatioLayout at a fixed width and checks that the height follows the ratio
 * styled through attributes, or a default ratio without them.
 */
package org.garrivel.android.tvlab.framework.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View.MeasureSpec;

import org.garrivel.android.tvlab.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedAspectRatioLayoutTest {

    /**
     * The width is exact and the height unspecified, so the measured height comes only from the
     * ratio.
     */
    private static int measuredHeight(FixedAspectRatioLayout layout, int width) {
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    @Test
    public void heightFollowsWidthAtTheStyledRatioOrTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FixedAspectRatioLayout wide = new FixedAspectRatioLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioWidth, "16")
                .addAttribute(R.attr.aspectRatioHeight, "9")
                .build());
        // A 16:9 ratio at width 320 gives 320 × 9 / 16 = 180.
        assertEquals(180, measuredHeight(wide, 320));
        // Without attributes, width 300 gives height 400, four thirds of the width.
        assertEquals(400, measuredHeight(new FixedAspectRatioLayout(activity), 300));
    }
}
