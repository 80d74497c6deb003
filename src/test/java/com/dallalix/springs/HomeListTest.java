/*
 * Runs the home screen's column tabs against the StubServer seed after signIn. It covers tabs
 * built from the server's columns, the article list's first page and its file cache, load-more
 * paging and pull refresh, the cached page while the server is down, the error, empty and
 * no-network views, the live tag on activities, and the detail pages that rows open. The helpers
 * select a tab and fetch its fragment, lay the RecyclerView out tall enough to read every row's
 * title, and run the paused main looper so delayed refresh-layout work gets done.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalix.springs.ui.activity.HomeActivityDetailActivity;
import com.dallalix.springs.ui.activity.HomeArticleDetailActivity;
import com.dallalix.springs.ui.activity.LiveBroadcastActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.fragment.HomeArticleListFragment;
import com.dallalix.springs.utils.FileUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeListTest extends AppTest {
    private static final String WEB = "https://www.webapp.example/app/index.html#/";
    private static final String LIVE = "https://www.webapp-host.example/app/index.html#/liveBroadcast?browser=android&id=9001";

    /** Selects home tab i and returns its list fragment. */
    private Fragment tab(MainMenuActivity menu, int i) {
        View home = menu.getHomeFragment().getView();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(i).select();
        // Idling runs the tab selection's queued work before the pager's adapter is asked for page
        // i.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(i);
    }

    /** Titles of the rows a list shows, "top" for the carousel. */
    private List<String> rows(Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        // A fixed 1080 by 20000 layout gives every bound row room to become a child, so the loop
        // below reads the whole list rather than whatever an unmeasured view would hold.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
            // Any row without a tv_title view is recorded as top, which is how the carousel
            // appears at index 0.
            out.add(t == null ? "top" : t.getText().toString());
        }
        return out;
    }

    private View row(Fragment list, int i) {
        return ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getChildAt(i);
    }

    private boolean shown(Fragment f, int id) {
        return f.getView().findViewById(id).isShown();
    }

    private String url(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private String title(android.app.Activity page) {
        return ((TextView) page.findViewById(R.id.navigation_bar_center_title)).getText().toString();
    }

    private void settle() {
        // Two seconds of looper time run the refresh layout's delayed posts, such as finishing a
        // load-more or a refresh, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeTabsFollowServerColumnsAndListFirstPage() {
        MainMenuActivity menu = signIn();
        TabLayout tabs = menu.getHomeFragment().getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("产品公告", tabs.getTabAt(1).getText());
        Fragment list = tab(menu, 0);
        // The first page is polled until it has four rows: the carousel plus three articles.
        await(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList("top", "2024年中市场展望", "债券市场周报", "权益市场月度观点"), rows(list));
        // Loading the first page leaves a cache file named from column 11 and language zh_CN under
        // the app's external files dir.
        assertTrue(new File(FileUtils.getExternalFileDir(app), "cache_home_page/article_list_11_zh_CN.txt").exists());
    }

    @Test
    public void identityWithoutHomeColumnsShowsNoTabs() throws Exception {
        // Emptying the seed's top menu list leaves the server with no home columns, so the tab
        // layout builds none.
        this.<Map<String, List<?>>>seed("menus").get("top").clear();
        TabLayout tabs = signIn().getHomeFragment().getView().findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void loadMoreAppendsUntilNoMoreAndPullRefreshStartsOver() throws Exception {
        // With 16 articles added to the 3 already in column 11, the column holds 19: the first
        // page shows 16 rows (the carousel plus 15), load-more adds the last 4 for 20, a second
        // load-more finds nothing and the footer says so, and refresh goes back to the first 16.
        addArticles(16);
        Fragment list = tab(signIn(), 0);
        await(() -> rows(list).size() == 16);
        SmartRefreshLayout layout = list.getView().findViewById(R.id.view_refresh_layout);
        layout.autoLoadMore();
        settle();
        await(() -> rows(list).size() == 20);
        layout.autoLoadMore();
        settle();
        TextView footer = list.getView().findViewById(R.id.refresh_footer).findViewById(R.id.srl_classics_title);
        assertEquals(layout.getContext().getString(R.string.srl_footer_nothing), footer.getText().toString());
        layout.autoRefresh();
        settle();
        await(() -> rows(list).size() == 16);
    }

    @Test
    public void cachedFirstPageShowsWhileServerIsDown() {
        await(() -> rows(tab(signIn(), 0)).size() == 4);
        server.stop();
        // A new menu built after the server stops must show the rows from the cache file written
        // by the first load, before any network answer.
        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Fragment list = tab(again, 0);
        assertEquals(Arrays.asList("top", "2024年中市场展望", "债券市场周报", "权益市场月度观点"), rows(list));
        // Waits for the failure toast, then checks that the failed request left the cached rows in
        // place.
        toast();
        assertEquals(4, rows(list).size());
    }

    @Test
    public void failedRequestShowsErrorViewAndReloadRecovers() {
        Fragment list = tab(signIn(), 0);
        await(() -> rows(list).size() == 4);
        // Overwriting the saved token makes the refresh fail; the wait also needs the token to
        // change from stale, so the reload below goes out with whatever token the app saved
        // instead.
        PreferencesUtils.saveString("springs_data", "token", "stale");
        ((SmartRefreshLayout) list.getView().findViewById(R.id.view_refresh_layout)).autoRefresh();
        settle();
        await(() -> shown(list, R.id.tv_reload) && !"stale".equals(PreferencesUtils.getString("springs_data", "token", "")));
        list.getView().findViewById(R.id.tv_reload).performClick();
        await(() -> shown(list, R.id.recycler_view) && rows(list).size() == 4);
    }

    @Test
    public void emptyColumnShowsEmptyView() {
        MainMenuActivity menu = signIn();
        // Column 99 is added straight into the menu's content frame with commitNow so its view
        // exists at once; the test expects its first page to come back empty.
        Fragment list = HomeArticleListFragment.newInstance(99, "空");
        menu.getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, list).commitNow();
        await(() -> shown(list, R.id.tv_empty_reload));
    }

    @Test
    public void activityListTagsLiveOneWhichOpensBroadcast() {
        Fragment list = tab(signIn(), 2);
        // Tab 2 lists activities: the carousel and two rows, only the first of which shows its
        // live tag.
        await(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("top", "2024年中投资策略直播", "客户答谢会"), rows(list));
        assertTrue(row(list, 1).findViewById(R.id.tv_live_tag).isShown());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_live_tag).getVisibility());
        row(list, 1).performClick();
        LiveBroadcastActivity live = next(LiveBroadcastActivity.class);
        await(() -> url(live) != null);
        assertEquals(LIVE, url(live));
        assertEquals("2024年中投资策略直播", title(live));
    }

    @Test
    public void activityListOfflineShowsNoNetworkAndReloads() {
        MainMenuActivity menu = signIn();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is cleared before the tab is selected, so the list's first load sees
        // the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Fragment list = tab(menu, 2);
        await(() -> shown(list, R.id.tv_reload_network));
        // The saved NetworkInfo is restored before reload is tapped, so the second request can
        // reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        list.getView().findViewById(R.id.tv_reload_network).performClick();
        await(() -> rows(list).size() == 3);
    }

    @Test
    public void liveBroadcastWithEventIdLoadsItsPage() {
        Intent intent = new Intent(app, LiveBroadcastActivity.class).putExtra("id", "9001");
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class, intent).setup().get();
        assertEquals(LIVE, url(live));
        // Launched with only an id extra, the page builds the same live URL and falls back to the
        // detail_title string for its title.
        assertEquals(live.getString(R.string.detail_title), title(live));
    }

    @Test
    public void articleAndActivityRowsOpenTheirDetailPages() {
        MainMenuActivity menu = signIn();
        Fragment articles = tab(menu, 0);
        await(() -> rows(articles).size() == 4);
        // Row 2 is the second article because row 0 is the carousel; its detail URL carries
        // articleId 102, and the second activity row carries activityId 302.
        row(articles, 2).performClick();
        HomeArticleDetailActivity article = next(HomeArticleDetailActivity.class);
        assertEquals(WEB + "homePage/detail?browser=android&articleId=102", url(article));
        assertEquals("市场观点", title(article));
        Fragment activities = tab(menu, 2);
        await(() -> rows(activities).size() == 3);
        row(activities, 2).performClick();
        HomeActivityDetailActivity activity = next(HomeActivityDetailActivity.class);
        assertEquals(WEB + "activity/detail?browser=android&activityId=302", url(activity));
    }
}
