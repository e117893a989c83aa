/*
 * Holds the ApiService fixed at construction and the callback that subclasses answer to. The
 * callback can be replaced at any time.
 */
package com.evdarix.mlks.module.kiosk.title.presenter;

import com.evdarix.mlks.data.ApiService;

/**
 * A loader of the title screen: it asks its service for REQ and answers RES to its view (the
 * callback set with setCallback).
 */
public abstract class BasePresenter<REQ, RES> {

    protected final ApiService service;
    /**
     * Null until setCallback runs, and each call replaces the previous callback.
     */
    protected PresenterCallbacks.Callback<RES> view;

    protected BasePresenter(ApiService service) {
        this.service = service;
    }

    public void setCallback(PresenterCallbacks.Callback<RES> callback) {
        this.view = callback;
    }
}
