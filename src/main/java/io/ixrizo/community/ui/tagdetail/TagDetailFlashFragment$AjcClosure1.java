/*
 * Packs the fragment, inflater, container, saved state and join point into an around-closure so
 * the analytics aspect decides when view inflation proceeds; run unpacks them and calls
 * onCreateView_aroundBody0.
 */
package io.ixrizo.community.ui.tagdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TagDetailFlashFragment$AjcClosure1 extends AroundClosure {
	public TagDetailFlashFragment$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slots 0 to 4 must match the array order built in TagDetailFlashFragment.onCreateView.
		Object[] state = this.state;
		TagDetailFlashFragment ajc$this = (TagDetailFlashFragment) state[0];
		android.view.LayoutInflater inflater = (LayoutInflater) state[1];
		android.view.ViewGroup container = (ViewGroup) state[2];
		android.os.Bundle savedInstanceState = (Bundle) state[3];
		JoinPoint joinPoint = (JoinPoint) state[4];

		return TagDetailFlashFragment.onCreateView_aroundBody0(ajc$this, inflater, container,
				savedInstanceState, joinPoint);
	}
}
