/*
 * Lets the analytics aspect proceed with onCreateView. run unpacks the state array, in the order
 * that onCreateView built it, into a call to createFragmentView.
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {
    public OnCreateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return ExchangeMarketFragment.createFragmentView((ExchangeMarketFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
