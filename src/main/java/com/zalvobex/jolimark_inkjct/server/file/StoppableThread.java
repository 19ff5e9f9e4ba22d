/*
 * Thread subclass that adds an abort method to a plain Thread.
 */
package com.zalvobex.jolimark_inkjct.server.file;

public class StoppableThread extends Thread {

    public void abort() {
        throw null;
    }
}
