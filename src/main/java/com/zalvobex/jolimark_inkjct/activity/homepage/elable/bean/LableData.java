/*
 * Holds one Gson-parsed page of label results: a data string, the LableInfo items and a total
 * count. MyLableFragment reads only the items, comparing their count with 20 to decide whether
 * more pages exist.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import java.util.List;

public class LableData {
    private String data;
    private List<LableInfo> items;
    private int totalCount;

    public String getData() {
        return data;
    }

    public List<LableInfo> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setItems(List<LableInfo> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
