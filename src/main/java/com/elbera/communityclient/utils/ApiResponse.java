/*
 * Holds a parsed server reply: an error code and message plus optional payload fields.
 * getCode/setCode and getMsg/setMsg read and write the public error and message fields under other
 * names, so both routes reach the same values.
 */
package com.elbera.communityclient.utils;

import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.Shop;

import java.util.List;

public class ApiResponse {
    //错误码
    public String error;
    //错误信息
    public String message;

    public DataInfos data;

    public List<Shop> datas;

    public String data1;

    public String money;

    public String url;

    public String getCode() {
        return error;
    }

    public void setCode(String code) {
        this.error = code;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public DataInfos getData() {
        return data;
    }

    public void setData(DataInfos data) {
        this.data = data;
    }
}
