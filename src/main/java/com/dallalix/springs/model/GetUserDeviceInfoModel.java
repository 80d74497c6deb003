/*
 * Response for device info; getData returns GetUserDeviceInfo, whose data field carries the
 * GetUserDeviceInfoData payload.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetUserDeviceInfoModel extends BaseResponse {

    private GetUserDeviceInfo data;

    @Override
    public GetUserDeviceInfo getData() {
        return data;
    }

    public class GetUserDeviceInfo implements Serializable {

        public GetUserDeviceInfoData data;
    }
}
