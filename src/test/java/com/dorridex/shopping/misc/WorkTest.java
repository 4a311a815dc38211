/*
 * Robolectric tests that the five-item works grid, both on its own screen and on the home page,
 * starts the right screen for each item. clickWork taps an item and returns the started class name
 * and a string extra joined by a space. clickAndOpenTemp taps an item and opens the resulting
 * TempActivity so that its picture can be compared.
 */
package com.dorridex.shopping.misc;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.TempActivity;
import com.dorridex.shopping.activity.ui.WorkActivity;
import com.dorridex.shopping.activity.ui.errands.ErrandsListActivity;
import com.dorridex.shopping.activity.ui.twohour.TwoHourActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WorkTest extends AppTestSupport {

    /** WorkActivity: each work of the grid opens its screen; the property and transport works show their pictures. */
    @Test
    public void worksGridOpensEachWork() {
        WorkActivity work = open(WorkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class));
        GridView grid = work.findViewById(R.id.workGridView);
        // The grid holds five works, and the one at position 1 carries the takeaway label.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("外卖", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.work_name)).getText());

        assertEquals(TwoHourActivity.class.getName() + " TWO_HOURS", clickWork(grid, 0, "busiType"));
        assertEquals(TwoHourActivity.class.getName() + " TAKEAWAY", clickWork(grid, 1, "busiType"));
        // The errands screen gets no busiType extra, so the extra shows as the text null.
        assertEquals(ErrandsListActivity.class.getName() + " null", clickWork(grid, 2, "busiType"));
        assertPicture(clickAndOpenTemp(grid, 3), R.drawable.wuye_bg);
        assertPicture(clickAndOpenTemp(grid, 4), R.drawable.jiaotongchuxing_bg);
        // The clicks started no screen beyond the ones already taken.
        assertNull(nextStarted());
    }

    /** The home page's works grid opens the same screens. */
    @Test
    public void homeWorksGridOpensTheSameWorks() {
        loginAs("13800000001");
        MainFragmentActivity main = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        idle();
        GridView grid = main.findViewById(R.id.workGridView);
        // The intents the home page started on its own are drained, so the next one taken comes
        // from the grid click.
        while (nextStarted() != null) {
            // the screens the home page itself started
        }
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(ErrandsListActivity.class.getName() + " null", clickWork(grid, 2, "busiType"));
        assertPicture(clickAndOpenTemp(grid, 4), R.drawable.jiaotongchuxing_bg);
    }

    private static String clickWork(GridView grid, int position, String extra) {
        // The row view, position and id are passed the way the adapter would pass them; here
        // position and id are equal.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent started = nextStarted();
        return started.getComponent().getClassName() + " " + started.getStringExtra(extra);
    }

    private static TempActivity clickAndOpenTemp(GridView grid, int position) {
        // No row view is passed, so the tap is identified by its position alone.
        grid.performItemClick(null, position, position);
        return open(TempActivity.class, nextStarted());
    }

    private static void assertPicture(TempActivity temp, int drawable) {
        ImageView image = temp.findViewById(R.id.imageview);
        // Drawables loaded from the same resource share a ConstantState, so equal states mean the
        // picture is that resource.
        assertEquals(temp.getDrawable(drawable).getConstantState(), image.getDrawable().getConstantState());
    }
}
