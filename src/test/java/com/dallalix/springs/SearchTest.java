/*
 * Tests the home search screen: keyword search against the test server, the stored search history,
 * opening an activity from the results, and paged loading. Searches are fired as the keyboard
 * fires them, through the search IME action. Results are polled with await because they arrive
 * asynchronously. The row helpers force a measure and layout on a RecyclerView so that its rows
 * exist as child views, then read one TextView from each row. stored() reads the history saved as
 * JSON under home_search_history in springs_data.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.springs.model.HomeSearchHistoryListModel;
import com.dallalix.springs.ui.activity.HomeActivityDetailActivity;
import com.dallalix.springs.ui.activity.HomeSearchActivity;
import com.dallalix.springs.utils.PreferencesUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTest {

    /** The search screen, opened from the home tab's search icon. */
    private HomeSearchActivity open() throws Exception {
        // Signing in first gives the menu whose home fragment holds the search icon.
        View icon = signIn().getHomeFragment().getView().findViewById(R.id.img_home_search);
        tap(icon);
        return next(HomeSearchActivity.class);
    }

    private void search(HomeSearchActivity s, String key) {
        EditText input = s.findViewById(R.id.et_input_search);
        input.setText(key);
        // Triggers the search through the editor action, as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> rows(HomeSearchActivity s, int list, int title) {
        RecyclerView rv = s.findViewById(list);
        List<String> out = new ArrayList<>();
        // A hidden list yields no rows, so while the other list is on screen this one reads as
        // empty.
        if (!rv.isShown()) {
            return out;
        }
        // Lays the list out at 1080 by 20000 pixels so that every row in these small data sets
        // gets a child view; getChildCount only counts rows that have been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The title id differs between result rows and history rows, so callers pass the one
            // that matches the list.
            out.add(((TextView) rv.getChildAt(i).findViewById(title)).getText().toString());
        }
        return out;
    }

    private List<String> results(HomeSearchActivity s) {
        return rows(s, R.id.recycler_view_result, R.id.tv_title);
    }

    private List<String> history(HomeSearchActivity s) {
        return rows(s, R.id.recycler_view_history, R.id.tv_item_title);
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // With nothing stored, getByJson yields null, so this is only called after a search has
        // been saved.
        HomeSearchHistoryListModel model = (HomeSearchHistoryListModel) PreferencesUtils.getByJson(
                "springs_data", "home_search_history", HomeSearchHistoryListModel.class);
        model.historyList.forEach(item -> out.add(item.title));
        return out;
    }

    @Test
    public void keywordSearchListsServerResultsAndKeepsHistory() throws Exception {
        HomeSearchActivity s = open();
        // The surrounding spaces are trimmed, so history keeps the bare keyword.
        search(s, " 市场 ");
        await(() -> results(s).size() == 3);
        assertEquals(Arrays.asList("2024年中市场展望", "债券市场周报", "权益市场月度观点"), results(s));
        ((EditText) s.findViewById(R.id.et_input_search)).setText("");
        // Clearing the input brings the history list back in place of the results.
        assertEquals(Arrays.asList("市场"), history(s));
    }

    @Test
    public void historyIsMostRecentFirstUniqueDeletableAndClearable() throws Exception {
        HomeSearchActivity s = open();
        // Searches the first keyword, the second, then the first again; the repeat moves to the
        // front instead of being stored twice, so history reads first, second.
        for (String[] key : new String[][]{{"债券", "债券市场周报"}, {"直播", "2024年中投资策略直播"}, {"债券", "债券市场周报"}}) {
            search(s, key[0]);
            await(() -> results(s).equals(Arrays.asList(key[1])));
        }
        EditText input = s.findViewById(R.id.et_input_search);
        input.setText("");
        assertEquals(Arrays.asList("债券", "直播"), history(s));
        ((RecyclerView) s.findViewById(R.id.recycler_view_history)).getChildAt(0).findViewById(R.id.ll_item_delete).performClick();
        // Deleting the top row removes it from both the saved history and the shown list.
        assertEquals(Arrays.asList("直播"), stored());
        assertEquals(Arrays.asList("直播"), history(s));
        // Clearing removes every entry from storage and hides the whole history section.
        s.findViewById(R.id.img_history_clear).performClick();
        assertTrue(stored().isEmpty());
        assertFalse(s.findViewById(R.id.ll_search_history).isShown());
    }

    @Test
    public void historyEntryAndActivityResultLeadToActivityDetail() throws Exception {
        signIn();
        // Built directly through a controller rather than from the home icon, so this same
        // instance can be paused and resumed later.
        ActivityController<HomeSearchActivity> page = Robolectric.buildActivity(HomeSearchActivity.class).setup();
        HomeSearchActivity s = page.get();
        search(s, "直播");
        await(() -> results(s).size() == 1);
        ((EditText) s.findViewById(R.id.et_input_search)).setText("");
        assertEquals(Arrays.asList("直播"), history(s));
        ((RecyclerView) s.findViewById(R.id.recycler_view_history)).getChildAt(0).performClick();
        // Tapping a history entry runs that keyword's search again.
        await(() -> results(s).size() == 1);
        ((RecyclerView) s.findViewById(R.id.recycler_view_result)).getChildAt(0).performClick();
        HomeActivityDetailActivity detail = next(HomeActivityDetailActivity.class);
        // The detail URL ends with the id of the chosen result, 301.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&activityId=301"));
        // back from the detail page: the results are still there
        page.pause().resume();
        // After a pause and resume, modelling the return from the detail page, the results must
        // still be listed.
        assertEquals(1, results(s).size());
    }

    @Test
    public void emptyKeywordOnlyToasts() throws Exception {
        HomeSearchActivity s = open();
        // A keyword of only spaces counts as empty: it gives the home_search_key toast and saves
        // no history, so the stored value stays null.
        search(s, "  ");
        assertEquals(s.getString(R.string.home_search_key), toast());
        assertEquals(null, PreferencesUtils.getByJson("springs_data", "home_search_history", HomeSearchHistoryListModel.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadMoreAppendsAndNewKeywordStartsAtFirstPage() throws Exception {
        // With 16 articles matching "T", the first answer shows 15 rows, so loading one more page
        // must bring the total to 16.
        addArticles(16);
        HomeSearchActivity s = open();
        search(s, "T");
        await(() -> results(s).size() == 15);
        ((SmartRefreshLayout) s.findViewById(R.id.view_refresh_layout)).autoLoadMore();
        // Advancing the main looper by two seconds lets the load-more request and its delayed work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> results(s).size() == 16);
        // A new keyword must start again from the first page, so the list is replaced by the
        // single match rather than added to.
        search(s, "债券");
        // The wait also ends if the empty-reload view appears, so a failed search does not stall
        // it and the next assertion reports the list instead.
        await(() -> results(s).size() == 1 || s.findViewById(R.id.tv_empty_reload).isShown());
        assertEquals(Arrays.asList("债券市场周报"), results(s));
    }
}
