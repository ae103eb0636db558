/*
 * Holds the fragment, inflater, container, saved state and join point captured by
 * ExchangeRankFragment.onCreateView, and replays them into ExchangeRankFragment.onCreateViewAround
 * when the analytics aspect lets the wrapped call run.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExchangeRankFragment$AjcClosure1 extends AroundClosure {
    public ExchangeRankFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts rely on the exact order in which onCreateView fills the array: fragment,
        // inflater, container, bundle, join point.
        return ExchangeRankFragment.onCreateViewAround((ExchangeRankFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2],
                (Bundle) state[3], (JoinPoint) state[4]);
    }
}
