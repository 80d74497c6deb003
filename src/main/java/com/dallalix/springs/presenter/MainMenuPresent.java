/*
 * Builds the bottom tab bar from the cached bottom-menu list and opens live-broadcast events. In
 * doRequestData, each item whose content is one of four known routes fills a title, a normal icon,
 * a selected icon and a fragment at the same index, and the trimmed arrays go to setMenuData.
 * getlinkedEntityActivityID looks up the event for a linked entity and asks the view to show it in
 * a web view.
 */
package com.dallalix.springs.presenter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IMainMenuContract;
import com.dallalix.springs.model.DynamicMenuItemModel;
import com.dallalix.springs.model.GetlinkedEntityActivityIDResponseModel;
import com.dallalix.springs.model.LinkedEntityActivityIDData;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.CheckNetworkUtils;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainMenuPresent extends BasePresenter<IMainMenuContract.View> implements IMainMenuContract.Presenter {


    @Override
    public void doRequestData(Context context) {

        IMainMenuContract.View view = mView;
        if (view == null)
            return;

        List<DynamicMenuItemModel> dynamicMenuItemModelList = CustomApplication.getInstance().getDynamicMenuBottom();
        // A missing or empty list returns without calling setMenuData.
        if (dynamicMenuItemModelList == null || dynamicMenuItemModelList.size() == 0) {
            return;
        }

        // The arrays are sized for every item, but n counts only recognized items, so just the
        // first n slots are filled.
        String[] titles = new String[dynamicMenuItemModelList.size()];
        int[] normalIcons = new int[dynamicMenuItemModelList.size()];
        int[] selectedIcons = new int[dynamicMenuItemModelList.size()];
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.clear();
        // 已识别的菜单数：未知路径的菜单不占位，标题、图标与页面一一对应
        int n = 0;

        for (int i = 0; i < dynamicMenuItemModelList.size(); i++) {
            DynamicMenuItemModel dynamicMenuItemModel = dynamicMenuItemModelList.get(i);

            // A null item aborts the whole build, so setMenuData is not called even for items
            // already read.
            if (dynamicMenuItemModel == null)
                return;

            String componentPath = dynamicMenuItemModel.content;

            // Each case fills slot n and adds exactly one fragment, which keeps
            // fragmentList.size() equal to n after the title write below.
            switch (componentPath) {
                case "/app/home": {
                    normalIcons[n] = R.mipmap.icon_menu_home;
                    selectedIcons[n] = R.mipmap.icon_menu_home_selected;
                    fragmentList.add(view.getHomeFragment());
                    break;
                }
                case "/app/indicator": {
                    normalIcons[n] = R.mipmap.icon_menu_kpi;
                    selectedIcons[n] = R.mipmap.icon_menu_kpi_selected;
                    fragmentList.add(view.getIndicatorMainFragment());
                    break;
                }
                case "/app/account": {
                    normalIcons[n] = R.mipmap.icon_menu_account;
                    selectedIcons[n] = R.mipmap.icon_menu_account_selected;
                    fragmentList.add(view.getAccountMainFragment());
                    break;
                }
                case "/app/mine": {
                    normalIcons[n] = R.mipmap.icon_menu_mine;
                    selectedIcons[n] = R.mipmap.icon_menu_mine_selected;
                    fragmentList.add(view.getMineFragment());
                    break;
                }
                // continue skips the title write and n++, so an unknown path leaves no gap.
                // Example: home, an unknown path and mine give n = 2, with home at 0 and mine at
                // 1.
                default:
                    continue;
            }
            titles[n++] = dynamicMenuItemModel.title;
        }

        Log.i("aa", "=====menu size==="+fragmentList.size());

        // Arrays.copyOf trims each array to n so all three match the fragment list's length.
        view.setMenuData(Arrays.copyOf(titles, n), Arrays.copyOf(normalIcons, n), Arrays.copyOf(selectedIcons, n), fragmentList);

    }

    /**
     * Sends linkedEntityId and linkedEntityType as GET parameters. A non-null response with
     * non-null data opens the event page; failures produce no callback.
     */
    @Override
    public void getlinkedEntityActivityID(String id, int type) {
        IMainMenuContract.View view = mView;
        if (view == null)
            return;

        CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext());

        HashMap<String, Object> params = new HashMap<>();
        // event Id
        params.put("linkedEntityId", id);
        params.put("linkedEntityType", type);

        Type resType = new TypeToken<GetlinkedEntityActivityIDResponseModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getLiveBroadcastEvent.getUrl(), params, resType, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.i("aa", "=====onSuccess==");
                if(result == null)
                    return;
                GetlinkedEntityActivityIDResponseModel responseModel =
                        (GetlinkedEntityActivityIDResponseModel)result;
                LinkedEntityActivityIDData data = responseModel.getData();
                if(data != null){
                    // Example: data.id 42 gives "/liveBroadcast?browser=android&id=42", shown with
                    // the WEBVIEW_TYPE_LIVE_ACTIVITY type.
                    String liveBroadcastUrl = "/liveBroadcast?browser=android&id=" + data.id;

                    view.showWebView(liveBroadcastUrl, "WEBVIEW_TYPE_LIVE_ACTIVITY");
                }
            }

            @Override
            public void onFailure(int error_code, Exception e) {

            }
        });
    }


}
