/*
 * Carries a BaseFragment and its onCreateView arguments through the FragmentAspectj around advice.
 * run ignores the args the aspect passes and unpacks the saved state array in the index order set
 * by BaseFragment.onCreateView. It then builds the view through BaseFragment.onCreateViewBody.
 */
package io.ixrizo.community.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BaseFragmentOnCreateViewClosure extends AroundClosure {
    public BaseFragmentOnCreateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BaseFragment aspectTarget = (BaseFragment) state[0]; //target
        LayoutInflater inflater = (LayoutInflater) state[1]; //method-args
        ViewGroup container = (ViewGroup) state[2]; //method-args
        Bundle savedInstanceState = (Bundle) state[3]; //method-args
        JoinPoint joinPoint = (JoinPoint) state[4];

        return BaseFragment.onCreateViewBody(aspectTarget, inflater, container, savedInstanceState, joinPoint);
    }
}
