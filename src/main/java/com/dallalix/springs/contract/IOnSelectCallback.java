package com.dallalix.springs.contract;

/**
 * 用户选择回调
 * */
public interface IOnSelectCallback {
    /**
     * 当前选择的索引
     * @param position 选中项的索引
     * */
    public void onSelectIndex(int position);
}
