/*
 * Response for a device binding check; getData returns a wrapper whose data field holds the
 * binding result, read as data.data.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class VerifyBindDeviceResponseModel extends BaseResponse {


    @Override
    public VerifyBindResponseData getData() {
        return data;
    }

    public class VerifyBindResponseData implements Serializable {

        public VerifyBindDevicModel data;
    }

    /**
     * Public here, unlike the private data fields in the other responses, so it can also be read
     * directly.
     */
    public VerifyBindResponseData data;

}
