/*
 * Wraps one public data string, null until a caller sets it.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

public class SaveLable {
    public String data;
    public SaveLable(){

    }
}
