package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;
import app.net.Hosts;

public final class ApiUrls {

    public static String baseUrl = Hosts.get("host.elabel", "http://api.example");

    /**
     * Each path begins with a slash and baseUrl has no trailing one.
     */
    public static String tokenPath = "/api/accounts/token";
    public static String iconsPath = "/api/icons";
    public static String labelsPath = "/api/labels";
    public static String queryPath = "/api/printtasks/query";

}
