/*
 * Generic response envelope whose Gson names bind the data, error, msg and extra keys.
 */
package com.solvifen.aflycn.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class RespondInfo<T> implements Serializable{

    @SerializedName("data")
    private T data;
    @SerializedName("error")
    private int error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("extra")
    private String extra;

    /**
     * True only when error is 0. For example, 0 becomes "0" and passes, while 404 becomes "404"
     * and fails.
     */
    public boolean isSuccess() {
        return "0".equals(getCode());
    }

    /**
     * Returns the int error as text; Lombok's getError still returns the int.
     */
    public String getCode() {
        return String.valueOf(error);
    }

}
