package com.torririx.windbell.api.response;

import java.util.List;

/**
 * The server's reply envelope: success flag, message and the list of items.
 */
public class ApiResponse<T> {
    private boolean success;
    private String msg;
    private List<T> dataList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
