/*
 * Fragment that shows a user's achievement layout and keeps that user's id. newInstance stores the
 * id in its argument Bundle, and onViewCreated reads it back into uid.
 */
package io.ixrizo.community.ui.member.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseFragment;

public class UserAchievementFragment extends BaseFragment {

    public static final String INTENT_UID = "uid";
    private String uid;

    public static UserAchievementFragment newInstance(String uid) {
        UserAchievementFragment fragment = new UserAchievementFragment();
        Bundle b = new Bundle();
        // The literal key "uid" equals INTENT_UID, so onViewCreated finds the id under the same
        // key.
        b.putString("uid", uid);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmeng_user_achievement, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on the fragment being built through newInstance, so that getArguments
        // returns the Bundle set there.
        uid = getArguments().getString(INTENT_UID);

    }
}
