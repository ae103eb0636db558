package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure through which FragmentAspectj runs the view creation of TagFeatureFragment or
 * TagGidFragment; state holds the fragment, inflater, container, saved state and join point.
 */
public class OnCreateViewClosure extends AroundClosure {
  public OnCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    LayoutInflater inflater = (LayoutInflater) state[1];
    ViewGroup container = (ViewGroup) state[2];
    Bundle savedInstanceState = (Bundle) state[3];
    JoinPoint point = (JoinPoint) state[4];
    // Each fragment runs its own body, chosen by the type of the fragment in state[0].
    if (state[0] instanceof TagGidFragment) {
      return TagGidFragment.onCreateViewAroundBody((TagGidFragment) state[0], inflater, container, savedInstanceState, point);
    }
    TagFeatureFragment fragment = (TagFeatureFragment) state[0];
    return TagFeatureFragment.onCreateViewAroundBody(fragment, inflater, container, savedInstanceState, point);
  }
}
