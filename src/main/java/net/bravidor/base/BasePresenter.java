/*
 * Stores a context and a view; init tells the view it is ready, and release is an empty hook
 * called from BaseActivity.onDestroy.
 */
package net.bravidor.base;

import android.content.Context;

/**
 * Presenter基类
 */
public abstract class BasePresenter<T extends IView> {

    protected Context mContext;
    protected T iView;

    public BasePresenter(Context context,T iView) {
        this.mContext = context;
        this.iView = iView;
    }


    public void init(){
        iView.onReady();
    }

    public void release(){

    }


}
