/*
 * Carries onCreateView's arguments into the around advice. run ignores its args parameter, unpacks
 * the state array captured at construction and returns TagDcpFragment.onCreateViewBody's view.
 */
package io.ixrizo.community.ui.tagdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TagDcpFragmentOnCreateViewClosure extends AroundClosure {
	public TagDcpFragmentOnCreateViewClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Indexes 0 to 4 follow the order built in TagDcpFragment.onCreateView. Reordering that
		// array breaks these casts.
		Object[] state =  this.state;
		TagDcpFragment castThis = (TagDcpFragment) state[0];
		LayoutInflater stateInflater = (LayoutInflater) state[1];
		ViewGroup stateContainer = (ViewGroup) state[2];
		Bundle stateSavedInstanceState = (Bundle) state[3];
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		return TagDcpFragment.onCreateViewBody(castThis, stateInflater, stateContainer, stateSavedInstanceState, thisJoinPoint);
	}
}
