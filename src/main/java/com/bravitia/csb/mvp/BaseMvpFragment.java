/*
 * Gives a fragment the same create, attach and detach cycle for model, view and presenter.
 */
package com.bravitia.csb.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment counterpart of BaseMvpActivity.
 */
public abstract class BaseMvpFragment<M extends BaseModel, V extends BaseView, P extends BasePresenter>
        extends Fragment {

    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Attach runs in onCreate, before onCreateView, so the fragment's own layout does not
        // exist yet and Fragment.getView() returns null here.
        super.onCreate(savedInstanceState);
        M model = createModel();
        V view = createView();
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attach(model, view);
        }
    }

    @Override
    public void onDestroy() {
        // Detach waits for onDestroy, so the presenter stays attached across onDestroyView while
        // the fragment sits on the back stack.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    public abstract M createModel();

    public abstract V createView();

    public abstract P createPresenter();
}
