package io.ixrizo.community.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure through which FragmentAspectj runs TagFeatureFragment's view creation.
 */
public class OnCreateViewClosure extends AroundClosure {
  public OnCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    TagFeatureFragment fragment = (TagFeatureFragment) state[0];
    LayoutInflater inflater = (LayoutInflater) state[1];
    ViewGroup container = (ViewGroup) state[2];
    Bundle savedInstanceState = (Bundle) state[3];
    JoinPoint point = (JoinPoint) state[4];
    return TagFeatureFragment.onCreateViewAroundBody(fragment, inflater, container, savedInstanceState, point);
  }
}
