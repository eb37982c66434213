/*
 * Returns the same instance given at construction on every get call, ignoring params, and is keyed
 * by the class passed alongside it.
 */
package com.evsaria.ies.sm.service.creator;

public class ServiceCreator<T> implements ICreator<T> {
    private T mInstance;
    private Class<T> mCls;

    public ServiceCreator(T instance, Class<T> cls){
        this.mInstance = instance;
        this.mCls = cls;
    }

    @Override
    public T get(Object... params) {
        return mInstance;
    }

    @Override
    public Class<T> getKey() {
        return mCls;
    }
}
