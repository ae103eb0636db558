/*
 * Shows a fixed list of ShowJson items in a BHRefreshLayout with pull-to-refresh and load-more
 * turned off. newInstance stores the list in the arguments Bundle, and onViewCreated reads it back
 * into a TagDcpAdapter. onCreateView does not inflate the layout itself. It builds an AspectJ join
 * point and a closure and hands them to FragmentAspectj's fragmentOnCreateViewMethod. Running that
 * closure calls onCreateViewBody, which inflates the layout and binds refreshLayout.
 */
package io.ixrizo.community.ui.tagdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;
import io.ixrizo.community.json.tagdetail.ShowJson;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TagDcpFragment extends BaseFragment {
	public static final String INTENT_LIST = "list";
	/**
	 * Describes onCreateView's execution. It is built once by initJoinPoints in the static
	 * initializer and reused on every call.
	 */
	private static JoinPoint.StaticPart onCreateViewJoinPoint = null;
	private ArrayList<ShowJson> list = new ArrayList<>();

	@BindView(R.id.refreshlayout)
	BHRefreshLayout refreshLayout;

	static {
		initJoinPoints();
	}

	public TagDcpFragment() {
	}

	public static TagDcpFragment newInstance(ArrayList<ShowJson> list) {
		TagDcpFragment fragment = new TagDcpFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(INTENT_LIST, list);
		fragment.setArguments(args);
		return fragment;
	}

	static final View onCreateViewBody(TagDcpFragment fragment, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, JoinPoint joinPoint) {
		View view = inflater.inflate(R.layout.fragment_tag_dcp, null);
		ButterKnife.bind(fragment, view);
		return view;
	}

	// View creation is routed through the analytics aspect.
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this,
					new Object[]{inflater, container, savedInstanceState});
			FragmentAspectj aspectj = FragmentAspectj.aspectOf();
			// The order must match the indexes that TagDcpFragmentOnCreateViewClosure.run reads:
			// fragment, inflater, container, saved state, join point.
			Object[] closureState = {this, inflater, container, savedInstanceState, joinPoint};
			return (View) aspectj.fragmentOnCreateViewMethod(new TagDcpFragmentOnCreateViewClosure(closureState)
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Any throwable from the advice, checked or not, propagates unchanged. rethrow never
			// returns, and the throw only gives this path a way out.
			throw rethrow(thrown);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Replaces the empty default list with the one newInstance stored, so the fragment must be
		// created through newInstance.
		list = getArguments().getParcelableArrayList(INTENT_LIST);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadmore(false);
		TagDcpAdapter adapter = new TagDcpAdapter(getActivity());
		adapter.setData(list);
		refreshLayout.setAdapter(adapter);
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("TagDcpFragment.java", TagDcpFragment.class);
		onCreateViewJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.tagdetail.TagDcpFragment",
				"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
				"inflater:container:savedInstanceState", "", "android.view.View"), 37);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable leaves with its own type and no throws
		// clause.
		throw (T) thrown;
	}
}
