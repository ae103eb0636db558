/*
 * Closure the analytics aspect runs to carry out onCreateView: run ignores its args and calls
 * onCreateViewBody with the stored state, in the order onCreateView packed it.
 */
package io.ixrizo.community.ui.market.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {
    public OnCreateViewClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return CoinFundFragment.onCreateViewBody((CoinFundFragment) state[0], (LayoutInflater) state[1],
                (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
