/*
 * Response to unbinding a device; getData returns a wrapper whose boolean data holds the result,
 * false when unset.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

public class UnboundUserDeviceModel extends BaseResponse {


    @Override
    public UnboundUserDevice getData() {
        return data;
    }

    public class UnboundUserDevice {
        public boolean data;
    }

    private UnboundUserDevice data;
}
