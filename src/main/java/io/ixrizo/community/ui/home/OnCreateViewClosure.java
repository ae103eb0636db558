/*
 * Wraps the onCreateView arguments for the around advice. run ignores its own argument and unpacks
 * the stored state in the order onCreateView packs it: fragment, inflater, container, bundle, join
 * point.
 */
package io.ixrizo.community.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {
    public OnCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return NewsFragment.onCreateViewAroundBody((NewsFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
