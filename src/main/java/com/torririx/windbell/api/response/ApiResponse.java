package com.torririx.windbell.api.response;

import java.util.List;

/**
 * The server's reply envelope: success flag and the list of items.
 */
public class ApiResponse<T> {
    private boolean success;
    private List<T> dataList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
