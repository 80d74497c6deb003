package com.dallalix.springs.base;

/**
 * MVP View 基础接口
 */
public interface IBaseView {
}
