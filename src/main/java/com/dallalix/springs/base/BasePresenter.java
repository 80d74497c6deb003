/*
 * Holds the view between attachView and detachView. mView is null before attach and after detach,
 * so asynchronous callbacks must check it or keep their own reference.
 */
package com.dallalix.springs.base;

public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {

    protected V mView;

    public BasePresenter() {

    }

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
