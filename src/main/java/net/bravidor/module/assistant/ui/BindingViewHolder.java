/*
 * Base RecyclerView holder that binds its annotated view fields through ButterKnife on
 * construction; subclasses then fill those views from one item in bind.
 */
package net.bravidor.module.assistant.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BindingViewHolder<T> extends RecyclerView.ViewHolder {
    public BindingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(T val);
}
