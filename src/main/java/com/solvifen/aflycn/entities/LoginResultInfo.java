/*
 * Gson-mapped login response carrying user data, a numeric status, a message and extra text.
 */
package com.solvifen.aflycn.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginResultInfo implements Serializable {
    @SerializedName("data")
    private LoginUserInfo data;

    /**
     * The JSON "status" value lands in this field; getCode turns it into text.
     */
    @SerializedName("status")
    private int error;

    @SerializedName("msg")
    private String msg;

    @SerializedName("extra")
    private String extra;

    /**
     * Compares the text form of status, so status 0 gives "0" and true; any other value, such as
     * 1, gives false.
     */
    public boolean isSuccess() {
        return "0".equals(getCode());
    }

    public String getCode() {
        return error+"";
    }

}
