/*
 * Holds a script request's id and callback name; toString shows both fields.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bean;

public class CallBaseParameter {
    public int id;
    public String callback;


    @Override
    public String toString() {
        return "CallBaseParameter{" +
                "id=" + id +
                ", callback='" + callback + '\'' +
                '}';
    }
}
