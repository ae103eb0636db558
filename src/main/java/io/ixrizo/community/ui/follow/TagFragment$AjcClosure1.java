/*
 * Closure that lets the FragmentAspectj aspect run TagFragment's real view-creation body; run
 * ignores its own argument array and casts the five saved slots back in the order onCreateView
 * stored them.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TagFragment$AjcClosure1 extends AroundClosure {
    public TagFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        android.view.View ajc$result= TagFragment.onCreateView_aroundBody0((TagFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint)state[4]);
        return ajc$result;
    }
}
