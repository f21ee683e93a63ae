/*
 * Checks the column table behind the More menu's Results row: the header's background and cells,
 * and how each feed item's columns fill fixed-width cells, each with its own text colour. results
 * opens the screen and waits for four adapter rows. cells renders a row of TextViews as one
 * text@width#colour string. row binds a list position into a view first made for position 1, so
 * every check runs on a reused row.
 */
package com.cx;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.feed.LIFeedItem;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More > Results: the column table. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTableTest extends CXScreen {

    /** Each cell as text@width#colour */
    private static String cells(ViewGroup columns) {
        // Widths come from getMaxWidth, and colours go through Integer.toHexString, so 0xFF000000
        // prints as ff000000 with its alpha and no leading 0x. Every cell ends with a bar.
        String shown = "";
        for (int i = 0; i < columns.getChildCount(); i++) {
            TextView cell = (TextView) columns.getChildAt(i);
            shown += cell.getText() + "@" + cell.getMaxWidth() + "#" + Integer.toHexString(cell.getCurrentTextColor()) + "|";
        }
        return shown;
    }

    /** The cells of the table's row at a list position, shown in a reused row (CX City's) */
    private static String row(LIFeedViewActivity results, int position) {
        ListView list = find(results.getWindow().getDecorView(), ListView.class);
        // The view built for position 1 is passed back as convertView for the requested position,
        // so any width, text or colour left over from CX City's binding would show in the result.
        View reused = list.getAdapter().getView(1, null, list);
        return cells(list.getAdapter().getView(position, reused, list).findViewById(R.id.list_item_columns));
    }

    private static LIFeedViewActivity results() throws Exception {
        LIFeedViewActivity results = (LIFeedViewActivity) menuRow("Results");
        // Four rows come back from the feed; the checks read positions 1 and 4, and the extra item
        // added later lands at 5.
        Launcher.run(10000, () -> results.getAdapter().getCount() == 4);
        return results;
    }

    @Test
    public void resultsShowTheItemsColumnsUnderTheColumnHeader() throws Exception {
        LIFeedViewActivity results = results();
        // The header row is the first child of the ListView's parent, placed above the list.
        ViewGroup header = (ViewGroup) ((ViewGroup) find(results.getWindow().getDecorView(), ListView.class).getParent()).getChildAt(0);
        assertEquals(0xFF455A64, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals("Team@150#ffffffff|P@40#ffffffff|W@40#ffffffff|Pts@50#ffffffff|", cells(header));
        // Rows keep the header's widths of 150, 40, 40 and 50. Only the last column's colour
        // differs between rows; the others are ff000000.
        assertEquals("CX City@150#ff000000|14@40#ff000000|11@40#ff000000|35@50#ff2e7d32|", row(results, 1));
        assertEquals("Old Town@150#ff000000|14@40#ff000000|2@40#ff000000|8@50#ffc62828|", row(results, 4));
    }

    /** An item with fewer columns than widths fills the first cells; a cell's colour is its column's */
    @Test
    public void fewerColumnsThanWidthsLeaveTheLastCellsEmpty() throws Exception {
        LIFeedViewActivity results = results();
        // Builds customItem, then columns, then one column with the value Newcomers and a color
        // attribute: one column for four widths.
        LIXMLNode columns = new LIXMLNode("columns");
        LIXMLNode column = new LIXMLNode("column");
        column.setValue("Newcomers");
        column.setAttribute("color", "#1565C0");
        columns.addChild(column);
        LIXMLNode custom = new LIXMLNode("customItem");
        custom.addChild(columns);
        LIFeedItem item = new LIFeedItem();
        item.setCustomItem(custom);
        // Adding straight to the first section's adapter puts the item after the four loaded rows,
        // at position 5.
        results.getAdapter().getLISections().get(0).getAdapter().add(item);
        // Only the first cell gets text and the column's #1565C0, printed lower-case with alpha
        // ff. The other three keep their widths and stay empty in ff000000.
        assertEquals("Newcomers@150#ff1565c0|@40#ff000000|@40#ff000000|@50#ff000000|", row(results, 5));
    }
}
