/*
 * Carries only a total count, which is exposed read-only through its getter.
 */
package com.evdazo.f3.android.corea.personalcentre.mc.bean;

/**
 * 适用商圈的分页数据
 * */
public class ShopBean {

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
