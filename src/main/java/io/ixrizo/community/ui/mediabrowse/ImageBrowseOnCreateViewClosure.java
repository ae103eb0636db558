/*
 * Carries the arguments of ImageBrowseFragment.onCreateView through the analytics aspect's around
 * advice; run passes them to onCreateViewBody.
 */
package io.ixrizo.community.ui.mediabrowse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ImageBrowseOnCreateViewClosure extends AroundClosure {
    public ImageBrowseOnCreateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // args is ignored; the state array from onCreateView is unpacked by fixed index, so its
        // order must not change.
        Object[] state = this.state;
        return ImageBrowseFragment.onCreateViewBody((ImageBrowseFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
