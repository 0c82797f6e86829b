/*
 * Checks that an AGrid shows its message text only while it has no items. Each check draws onto a
 * recording Canvas and compares the texts drawn, in order. The setup builds a two-column grid and
 * lays it out at 400 by 400 before each test.
 */
package ALib.AWidget.AGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import grid.GridColumn;
import model.ArItem;

/** The order and notice lists' grid: the message of an empty list. */
@RunWith(RobolectricTestRunner.class)
public class AGridTest {
    AGrid grid;

    @Before
    public void twoColumnGrid() {
        // Set up as FunctionAct's notice list, with 40 px rows (the header is one row too).
        grid = new AGrid(RuntimeEnvironment.getApplication(), null);
        grid.setRowHeight(40, true);
        grid.addColumn(new GridColumn(100, "시간"));
        grid.addColumn(new GridColumn(300, "제목"));
        grid.applyColumns();
        grid.layout(0, 0, 400, 400);
    }

    ArrayList<ArItem> rows(String... titles) {
        ArrayList<ArItem> items = new ArrayList<ArItem>();
        for (String t : titles)
            items.add(new ArItem(new String[]{"09:30", t, "내용"}));
        return items;
    }

    /** The texts the grid draws. */
    ArrayList<String> drawn() {
        final ArrayList<String> texts = new ArrayList<String>();
        // The Canvas subclass records every drawText call in order, so the assertions also check
        // the order of header, cells and message.
        grid.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void theMessageShowsOnlyWhileTheGridIsEmpty() {
        // The empty grid draws the two header titles, then the message.
        grid.setMessage("자료가 존재하지 않습니다.");
        assertEquals(Arrays.asList("시간", "제목", "자료가 존재하지 않습니다."), drawn());
        grid.setItems(rows("공지"));
        // Only the first two of the row's three values appear, one for each column.
        assertEquals(Arrays.asList("시간", "제목", "09:30", "공지"), drawn());
        grid.clearItems();
        assertEquals(0, grid.getItemCount());
        assertTrue(drawn().contains("자료가 존재하지 않습니다."));
        grid.setMessage("");
        // Setting the message to empty must not draw an empty string.
        assertFalse(drawn().contains(""));
    }
}
