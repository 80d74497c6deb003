/*
 * Device info payload: two int switches and the list of the user's devices.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class GetUserDeviceInfoData implements Serializable {

    public int multiLogin;
    public int bindMultiWechat;
    public List<DeviceManageItemModel> userEquipmentList;
}
