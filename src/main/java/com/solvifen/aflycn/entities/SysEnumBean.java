/*
 * Serializable Lombok bean holding a list of integer-keyed string values.
 */
package com.solvifen.aflycn.entities;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SysEnumBean implements Serializable {

    private List<KeyValueBean> eSchoolRoll;


    @Data
    public static class KeyValueBean implements Serializable{
        private String value;
        private int key;
    }
}
