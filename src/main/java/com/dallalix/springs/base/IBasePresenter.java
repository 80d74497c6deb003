/*
 * Presenter contract: attachView binds a view before requests, and detachView releases it when the
 * view is destroyed.
 */
package com.dallalix.springs.base;

/**
 * MVP Presenter 基础接口
 */
public interface IBasePresenter<V extends IBaseView> {

    void attachView(V view);

    void detachView();
}
