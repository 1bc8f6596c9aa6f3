/*
 * Callback that a presenter's init uses to tell its view it is ready.
 */
package net.bravidor.base;

/**
 * 基础View接口
 */
public interface IView {

    void onReady();
}
