/*
 * Carries the arguments of MarketSelfFragment.onCreateView and its join point into the
 * FragmentAspectj around-advice. When the advice proceeds, run unpacks the state array in the
 * fixed order it was packed and calls createViewBody to inflate and bind the view.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CreateViewClosure extends AroundClosure {
    public CreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarketSelfFragment fragment = (MarketSelfFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        ViewGroup container = (ViewGroup) state[2];
        Bundle savedInstanceState = (Bundle) state[3];
        JoinPoint point = (JoinPoint) state[4];
        return MarketSelfFragment.createViewBody(fragment, inflater, container, savedInstanceState, point);
    }
}
