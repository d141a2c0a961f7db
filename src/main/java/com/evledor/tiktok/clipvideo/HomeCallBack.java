/*
 * Contract for reporting an outcome: finish with result data, or error with a message.
 */
package com.evledor.tiktok.clipvideo;

public interface HomeCallBack {

    void finish(Object data);
    void error(String error);

}
