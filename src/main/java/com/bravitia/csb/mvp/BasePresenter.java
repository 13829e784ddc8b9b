package com.bravitia.csb.mvp;

/**
 * Holds the model and the attached view; the screen attaches both on create and detaches on
 * destroy.
 */
public abstract class BasePresenter<M extends BaseModel, V extends BaseView> {

    protected M mModel;
    private V mView;

    public void attach(M model, V view) {
        mModel = model;
        mView = view;
    }

    public void detach() {
        mView = null;
        onViewDestroy();
    }

    public V getView() {
        return mView;
    }

    protected abstract void onViewDestroy();
}
