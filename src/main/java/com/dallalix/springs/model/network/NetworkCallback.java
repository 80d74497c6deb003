/*
 * Callback pair: onSuccess receives the result object, onFailure a code and exception.
 */
package com.dallalix.springs.model.network;

public abstract class NetworkCallback {

    public abstract void onSuccess(Object object);

    public abstract void onFailure(int code, Exception e);
}
