/*
 * Holds app-wide runtime settings as public static fields: login identity and token, database and
 * server names, photo and file paths, and app-update details. Any code reads and writes them
 * directly, with no synchronization, so values last for the process lifetime.
 */
package com.example.achc.achcapp.utils;

/**
 * Description: 全局参数，APP运行时的参数设定，存放一些全局变量
 */

public class F {

    public static String username = "";//用户登录的用户名称
    public static Integer level = 2;
    public static String ou1 = "";
    public static String ou2 = "";
    public static String token = "";
    public static Integer position = -1;
    public static String showfilepath = "";
    public static String phototype = "1";
    /**
     * Unlike the other strings, phone starts as null, so readers must handle null.
     */
    public static String phone;
    public static Object mapkey = -1;
    public static Object holder = null;
    public static String db_database = "";
    public static String db_vw = "";
    public static String db_server = "";
    public static String frmno = "";
    public static Object photonumbertag;
    public static String key = "";
    public static String type = "0";
    public static String qzdept = "";
    public static String checktype = "0";
    public static String checklocalfilepath = "";
    public static String loadurl = "";
    public static Integer showalbum = 8;
    public static String updateAppTitle = "";
    public static String updateAppapkUrl = "";
    public static String updateAppContent = "";
    /**
     * Both version numbers start at 0, so they compare equal until assigned.
     */
    public static Integer serverVersion = 0;
    public static Integer clientVersion = 0;
    public static String notesserver = "notes.example";
    public static String notesdatabase = "APDB/gongan/SafetyCheck.nsf";

}
