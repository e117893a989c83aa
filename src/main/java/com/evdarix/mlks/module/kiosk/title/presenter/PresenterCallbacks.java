/*
 * Namespace for the callback a presenter uses to report a result or a failure.
 */
package com.evdarix.mlks.module.kiosk.title.presenter;

/**
 * How a presenter answers its view.
 */
public final class PresenterCallbacks {

    private PresenterCallbacks() {
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
