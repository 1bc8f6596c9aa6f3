/*
 * An AsyncTask that holds one ChildChangeListener: it calls onChildRemoved when execution starts
 * and onChildAdded with itself once the result arrives, after which it drops the listener.
 */
package net.bravidor.engine;

import android.os.AsyncTask;

public abstract class ListenableTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ChildChangeListener listener;

    public final ListenableTask<Params, Progress, Result> executeWith(Params ... params) {
        this.execute(params);
        return this;
    }

    /**
     * A finished task keeps no listener and returns false, since no further callback would reach
     * it.
     */
    public final boolean attachListener(ChildChangeListener listener) {
        switch (super.getStatus()) {
            case PENDING:
                this.listener = listener;
                break;
            case RUNNING:
                this.listener = listener;
                break;
            case FINISHED:
                // already finished
                this.listener = null;
                break;
        }
        return this.listener != null;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onChildAdded(this);
            listener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onChildRemoved(this);
        }
    }
}
