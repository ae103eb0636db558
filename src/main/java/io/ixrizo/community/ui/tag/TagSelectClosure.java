/*
 * Around-closure through which FragmentAspectj's advice runs TagSelectFragment's real onCreateView
 * body. run unpacks the state array in the exact order TagSelectFragment.onCreateView builds it
 * (fragment, inflater, container, saved state, join point), so the two places must change
 * together.
 */
package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TagSelectClosure extends AroundClosure {
    public TagSelectClosure( Object[] args ) {
        super( args );
    }

    @Override
    public Object run( Object[] args ) {
        Object[] state = this.state;
        // A change in the array order would fail here with a ClassCastException.
        TagSelectFragment fragment  = ( TagSelectFragment ) state[ 0 ];
        LayoutInflater inflater  = ( LayoutInflater ) state[ 1 ];
        ViewGroup container  = ( ViewGroup ) state[ 2 ];
        Bundle savedInstanceState  = ( Bundle ) state[ 3 ];
        JoinPoint point  = ( JoinPoint ) state[ 4 ];
        View ret = TagSelectFragment.onCreateViewAroundBody(fragment, inflater, container, savedInstanceState, point);
        return ret;
    }
}
