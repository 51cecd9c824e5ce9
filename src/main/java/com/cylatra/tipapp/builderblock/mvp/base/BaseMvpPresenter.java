/*
 * Keeps a final reference to its view and calls view.setPresenter(this) in the constructor, so a
 * presenter is wired to its view as soon as it exists.
 */
package com.cylatra.tipapp.builderblock.mvp.base;

/**
 * A presenter holds its view and hands itself to it: the views drop what they construct in
 * createPresenter(), so this is how they get their presenter.
 */
public abstract class BaseMvpPresenter<CV extends BaseMvpContractorView> implements BaseMvpContractorPresenter {

    private final CV view;

    @SuppressWarnings("unchecked")
    protected BaseMvpPresenter(CV view) {
        this.view = view;
        view.setPresenter(this);
    }

    public CV getView() {
        return view;
    }
}
