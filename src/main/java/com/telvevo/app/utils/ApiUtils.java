package com.telvevo.app.utils;

/**
 * The server's addresses, form keys and mode values. The server is the system property
 * telvevo.server, this machine's port 8080 when unset.
 */
public class ApiUtils {

    public static final String HOST = System.getProperty("telvevo.server", "http://localhost:8080");

    /**
     * Each address is HOST plus a fixed path with no trailing slash. API_UPDATE_LOG is the only
     * one that sits outside /api.
     */
    public static final String API = HOST + "/api";
    public static final String API_DATA = HOST + "/api/data";
    public static final String API_RESTORE = HOST + "/api/restore";
    public static final String API_UPDATE_LOG = HOST + "/update_log";
    public static final String API_POEM = HOST + "/api/poem";
    public static final String API_CONTRIBUTORS = HOST + "/api/contributors";

    /**
     * Form field names only; the values are supplied by each caller.
     */
    public static final String MODE = "mode";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String TRADE_NO = "trade_no";
    public static final String REPORT = "report";
    public static final String CONTACT = "contact";
    public static final String CONTENT = "content";
    public static final String NAME = "name";
    public static final String PKG = "pkg";
    public static final String PATH = "path";
    public static final String INF = "inf";
    public static final String PAGE = "page";
    public static final String SIZE = "size";

    /**
     * Plain string values; they are separate from the field names above.
     */
    public static final String PERMISSION = "permission";
    public static final String ADD = "add";
    public static final String GET = "get";
    public static final String COUNT = "count";
    public static final String MIGRATION = "migration";
}
