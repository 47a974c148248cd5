/*
 * An AsyncTask base that holds a FragmentActivity only through a WeakReference, so fragmentRef is
 * null before attachFragment and its get() may return null later.
 */
package com.welvelix.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Fragment被引用改为弱引用, 不会影响Fragment被回收
 */
public abstract class WeakFragmentTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected WeakReference<androidx.fragment.app.FragmentActivity> fragmentRef;

    public final void attachFragment(androidx.fragment.app.FragmentActivity fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    protected WeakFragmentTask() {
    }
}
