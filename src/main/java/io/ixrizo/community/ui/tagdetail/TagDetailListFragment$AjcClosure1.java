/*
 * Carries the saved onCreateView arguments for the analytics aspect. The constructor stores them
 * as AroundClosure state, and run unpacks fragment, inflater, container, bundle and join point in
 * that order to call onCreateView_aroundBody0.
 */
package io.ixrizo.community.ui.tagdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TagDetailListFragment$AjcClosure1 extends AroundClosure {
    public TagDetailListFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return TagDetailListFragment.onCreateView_aroundBody0((TagDetailListFragment) state[0],
                (LayoutInflater) state[1],
                (ViewGroup) state[2],
                (Bundle) state[3],
                (JoinPoint) state[4]);
    }
}
