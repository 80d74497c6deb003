/*
 * Response for the multi-device switch setting; getData returns the wrapper, whose inner data is a
 * boolean result.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class MultiDeviceSwitchSettingModel extends BaseResponse {

    private MultiDeviceSwitchSettingData data;

    @Override
    public MultiDeviceSwitchSettingData getData() {
        return data;
    }

    public class MultiDeviceSwitchSettingData implements Serializable {

        public boolean data;
    }
}
