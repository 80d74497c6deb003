/*
 * Push message record: id, type string and live broadcast flag.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class PushMessageModel implements Serializable {

    public String pushId;
    public String pushType;
    public boolean liveBroadcast;
}
