/*
 * Fetches the live broadcast event linked to an entity by passing the id, type and expected
 * response type to the shared network helper, which reports to the constructor's callback rather
 * than the view.
 */
package com.dallalix.springs.presenter;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.ILiveBroadcastContract;
import com.dallalix.springs.model.GetlinkedEntityActivityIDResponseModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LiveBroadcastPresenter extends BasePresenter<ILiveBroadcastContract.View> implements ILiveBroadcastContract.Presenter {

    /**
     * Receives the request's result, set once in the constructor.
     */
    private NetworkCallback callback;

    public LiveBroadcastPresenter(NetworkCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void getLiveBroadcastEvent(String id, int activityType) {
        // Without an attached view, no request is sent.
        if (mView == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("linkedEntityId", id);
        params.put("linkedEntityType", activityType);
        // The anonymous TypeToken subclass keeps the response type available at runtime for
        // parsing into the model.
        Type type = new TypeToken<GetlinkedEntityActivityIDResponseModel>() {
        }.getType();
        Log.d("LiveBroadcastPresenter", "getLiveBroadcastEvent");
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getLiveBroadcastEvent.getUrl(), params, type, callback);

    }


}
