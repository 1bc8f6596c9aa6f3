/*
 * Carries the error code that AdvertTask posts on the event bus when an advert request fails.
 */
package net.bravidor.module.assistant.advert.model;

public class AdvertErrorEvent {
    /**
     * 错误码：
     * 1：请求失败
     */
    public int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
