/*
 * Adapts the around-closure protocol to onCreateView: the args array captured at construction
 * becomes state, and run unpacks the fragment, inflater, container, bundle and join point into
 * createViewAroundBody.
 */
package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FeatureFragmentCreateViewClosure extends AroundClosure {
    public FeatureFragmentCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FeatureFragment.createViewAroundBody((FeatureFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
