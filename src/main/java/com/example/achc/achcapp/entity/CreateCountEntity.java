/*
 * Holds a reply's status code and message, with getters only; no code here assigns the fields.
 */
package com.example.achc.achcapp.entity;

/**
 * The server's reply to the SMS code and registration requests.
 */
public class CreateCountEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
