/*
 * Wraps the fragment's view-inflating body in an AspectJ AroundClosure, so the FragmentAspectj
 * advice can run it later through run().
 */
package io.ixrizo.community.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarketNewRankFragment$AjcClosure1 extends AroundClosure {
    public MarketNewRankFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state slots are cast back in the exact order onCreateView packs them.
        return MarketNewRankFragment.onCreateView_aroundBody0((MarketNewRankFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2], (Bundle) this.state[3], (JoinPoint) this.state[4]);
    }
}
