/*
 * Opens the reading screen from home grid cell 7 and checks that its list has four books and the
 * second row's title and download label. It then checks that tapping that row opens its detail
 * page with the right picture, and that back returns to the list. Native graphics mode lets
 * shownColour read real pixels from the image view.
 */
package com.veltetro.djzc.main.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetro.djzc.AppTestSupport;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J17 阅读: the books shipped with the app; a book opens its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures keep their pixels through Glide's scaling
public class ReadingTest extends AppTestSupport {

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBooksAndABookOpensItsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // The start intent for MainActivity is taken from the home activity's shadow, because
        // Robolectric does not start it.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ReadingFragment, 2000);
        ListView books = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.reading_list);
        assertEquals(4, books.getAdapter().getCount());
        // Row 1 is the second book, built fresh from the adapter.
        android.view.View second = books.getAdapter().getView(1, null, books);
        assertEquals("党的基础知识", text(second, R.id.item_reading_title));
        assertEquals("已下载", text(second, R.id.item_reading_xiazai));

        // The click goes to the row view itself, not through the list's item click.
        second.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BookDetailFragment, 2000);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The detail page's back button is labelled with the book's title.
        assertEquals("党的基础知识", text(page.getView(), R.id.back));
        // The page receives the Book as a serializable argument whose detail field names the
        // drawable shown.
        assertEquals(R.drawable.book_detail2, ((Model.Book) page.getArguments().getSerializable("book")).detail);
        ImageView picture = (ImageView) page.getView().findViewById(R.id.bookdetail_img);
        assertTrue(waitFor(() -> shownColour(picture) == 0xFFBBDEFB, 5000)); // book_detail2's placeholder colour
        // Back replaces the detail page with the reading list again within 2 s.
        page.getView().findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ReadingFragment, 2000));
    }
}
