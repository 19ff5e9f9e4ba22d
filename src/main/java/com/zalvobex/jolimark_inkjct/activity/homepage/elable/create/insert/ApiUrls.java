package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;
import app.net.Hosts;

public final class ApiUrls {

    public static String BASE_URL = Hosts.get("host.elabel", "http://api.example");

    /**
     * Each path begins with a slash and BASE_URL has no trailing one.
     */
    public static String PATH_TOKEN = "/api/accounts/token";
    public static String LOAD_LABELS_PATH = "/api/icons";
    public static String LABEL_PATH = "/api/labels";
    public static String PRINT_ORDER_PATH = "/api/printtasks/query";

}
