/*
 * Request parameters carrying only the font size string to switch to.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

public class SwitchTextSizeParams extends BaseRequest {

    public String fontSize;
}
