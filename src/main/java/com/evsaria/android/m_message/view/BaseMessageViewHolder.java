/*
 * Base for message list rows: each subclass fills its views from one model in bind, and can start
 * the screens it opens with a fresh bundle tagging the message list as entry and source.
 */
package com.evsaria.android.m_message.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsaria.android.m_message.data.BaseModel;

public abstract class BaseMessageViewHolder<T extends BaseModel> extends RecyclerView.ViewHolder {

    BaseMessageViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T entity);

    protected Bundle getBaseArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("enter_from", "message");
        bundle.putString("source", "message");
        return bundle;
    }

}
