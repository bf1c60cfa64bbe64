/*
 * Holds its view weakly so this reference does not keep it alive; getView yields null once the
 * view is collected.
 */
package com.pribetia.yrjc_login.net.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

    public Reference<T> reference;

    public BasePresenter(T view) {
        reference = new WeakReference<>(view);
    }

    public T getView() {
        return reference.get();
    }
}
