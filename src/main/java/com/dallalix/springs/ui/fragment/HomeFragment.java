/*
 * Builds the home screen's top tabs from the dynamic menu held by the application object. Each
 * menu entry becomes a tab title plus a child fragment: entries whose content is "/activityList"
 * get HomeActivityListFragment, and the others get HomeArticleListFragment keyed by the entry's
 * column id. initView fills tabList and fragmentList through initData before it sets the pager
 * adapter, then gives every tab a custom view and colours the selected tab through updateTabView,
 * which the selection listener keeps calling. The search icon opens the search route through
 * ARouter, and the status bar is set up again whenever the fragment is shown.
 */
package com.dallalix.springs.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.model.DynamicMenuItemModel;
import com.dallalix.springs.ui.adapter.HomeViewPagerAdapter;
import com.dallalix.springs.ui.view.HomeViewPager;
import com.dallalix.springs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

    private ImageView imgHomeSearch;
    private LinearLayout tabLayoutParent;
    private TabLayout tabLayout;
    private HomeViewPager viewPager;

    private List<Fragment> fragmentList;
    private String[] tabList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView(View view) {
        imgHomeSearch = view.findViewById(R.id.img_home_search);
        imgHomeSearch.setOnClickListener(this);

        tabLayoutParent = view.findViewById(R.id.tab_layout_parent);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setNoScroll(false);//取消禁止ViewPager滑动

        //读取动态菜单数据
        initData();

        // The adapter gets the titles and fragments at matching indexes, and child fragments go
        // through getChildFragmentManager so they belong to this fragment.
        viewPager.setAdapter(new HomeViewPagerAdapter(getChildFragmentManager(), tabList, fragmentList));
        tabLayout.setupWithViewPager(viewPager);
        //自定义setSelectedTabIndicator
        tabLayout.setSelectedTabIndicator(getResources().getDrawable(R.drawable.img_home_tab_indicator));

        // Custom views are set after setupWithViewPager has created the tabs, one per tab index,
        // with the title taken from tabList at that index.
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){
                tab.setCustomView(getTabView(i));
            }
        }

        //设置当前项选中状态（没有顶部菜单时无选中项）
        if (tabLayout.getTabCount() > 0) {
            // The listener is only added afterwards and so never fires for the tab already
            // selected, so its checked colour is set by hand here.
            updateTabView(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
        }
        //设置TabLayout监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //被选中
                updateTabView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //未选中
                updateTabView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //重复选中
            }
        });

        initStatusBar(getActivity(), tabLayoutParent, 0);
    }

    /**
     * Inflates the tab layout without a parent; position must be a valid index into tabList, which
     * holds one title per menu entry.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_tab_view, null);
        TextView textView = view.findViewById(R.id.tv_tab_item);
        textView.setText(tabList[position]);
        return view;
    }

    /**
     * Expects the custom view from getTabView; checked tabs get color_ff6b6182 and the others
     * color_4d000000, and the text is re-set from the tab's own title.
     */
    private void updateTabView(TabLayout.Tab tab, boolean isChecked) {
        View tabView = tab.getCustomView();
        TextView textView = tabView.findViewById(R.id.tv_tab_item);
        int color = isChecked ? getResources().getColor(R.color.color_ff6b6182) : getResources().getColor(R.color.color_4d000000);
        textView.setTextColor(color);
        textView.setText(tab.getText());
    }

    /**
     * fragmentList is reused and cleared, but on a null or empty menu the method returns early,
     * leaving tabList as it was (null the first time) and the pager with no fragments.
     */
    private void initData(){
        if(fragmentList == null){
            fragmentList = new ArrayList<>();
        }else{
            fragmentList.clear();
        }

        List<DynamicMenuItemModel> listTop = CustomApplication.getInstance().getDynamicMenuTop();
        if(listTop == null || listTop.size() == 0){
            return;
        }

        tabList = new String[listTop.size()];
        for(int i = 0; i < listTop.size(); i++){
            tabList[i] = listTop.get(i).title;
            // Only an exact "/activityList" match selects the activity list; any other content,
            // including null, falls through to an article list for the entry's column.
            if("/activityList".equals(listTop.get(i).content)){
                fragmentList.add(HomeActivityListFragment.newInstance(listTop.get(i).title));
            }else{
                fragmentList.add(HomeArticleListFragment.newInstance(listTop.get(i).columnId, listTop.get(i).title));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A second tap that AppUtils.isFastDoubleClick reports as too quick is dropped, so the
        // search page is not opened twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if(view == imgHomeSearch){
            //搜索
            ARouter.getInstance().build("/app/homeSearch").navigation();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar setup is only repeated when the fragment becomes visible, not when it is
        // hidden.
        if(!hidden){
            initStatusBar(getActivity(), tabLayoutParent, 0);
        }
    }
}
