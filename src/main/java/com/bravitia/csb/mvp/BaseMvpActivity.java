/*
 * Builds the screen's model, view and presenter in onCreate, attaches them, and detaches the
 * presenter in onDestroy so it drops its view.
 */
package com.bravitia.csb.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Creates the screen's model, view and presenter and attaches them before the subclass sets up
 * its views.
 */
public abstract class BaseMvpActivity<M extends BaseModel, V extends BaseView, P extends BasePresenter>
        extends AppCompatActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M model = createModel();
        V view = createView();
        // Model and view are made first; a null presenter skips attach and detach, leaving model
        // and view unused.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attach(model, view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    public abstract M createModel();

    public abstract V createView();

    public abstract P createPresenter();
}
