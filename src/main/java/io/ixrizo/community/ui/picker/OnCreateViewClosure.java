/*
 * Adapts AspectJ's around-advice closure: when woven advice proceeds, the packed state array is
 * unpacked and the fragment's own onCreateView runs with it.
 */
package io.ixrizo.community.ui.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {
    public OnCreateViewClosure(Object[] state_) {
        super(state_);
    }

    @Override
    public Object run(Object[] state) {
        // The slots are read in a fixed order: fragment, inflater, container, saved state. A
        // different packing order throws ClassCastException here.
        SearchFragment fragment = (SearchFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        ViewGroup container = (ViewGroup) state[2];
        Bundle savedInstanceState = (Bundle) state[3];
        return fragment.onCreateView(inflater, container, savedInstanceState);
    }
}
