/*
 * Closure that lets the FragmentAspectj aspect run DiscoverTagsFragment's real view-creation body;
 * run ignores its argument array and casts the five saved slots back in the order onCreateView
 * packed them: fragment, inflater, container, bundle, join point.
 */
package io.ixrizo.community.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DiscoverTagsFragment$AjcClosure1 extends AroundClosure {
    public DiscoverTagsFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        android.view.View ajc$result= DiscoverTagsFragment.onCreateView_aroundBody0((DiscoverTagsFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint)state[4]);
        return ajc$result;
    }
}
