/*
 * Shows a guide screen with two choices and a banner ad, and restarts the app into the chosen
 * module. onCreateView inflates the layout, shows the banner in guide_native_ad_layout and wires
 * both choice views to onClick. onResume, onPause and AdEvent posts keep the banner manager in
 * step with the fragment. A click logs an analytics event and calls chooseModule, which saves the
 * module number in the User singleton and then, after a short delay on the main-thread handler,
 * starts EmptyActivity and finishes the host activity.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdEvent;
import unnamed.Analytics;
import unnamed.DownloadUtils;
import unnamed.BannerAdManager;

public class GuideFragment extends Fragment implements View.OnClickListener {

	private LinearLayout adLayout;
	/**
	 * Module number saved for guide_facebook; guide_instagram derives its value from this field,
	 * so changing it shifts both choices.
	 */
	private final int facebookModule = 1;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	public GuideFragment() {
	}

	/**
	 * Stores type under the key "index" in the arguments bundle; the empty public constructor is
	 * still needed so Android can re-create the fragment.
	 */
	public static GuideFragment newInstance(int type) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt("index", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide, null);

		// Registered here (once, as a new view may follow) and unregistered in onDestroy. This
		// pairing must be kept so no detached instance keeps receiving AdEvent.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		adLayout = rootView.findViewById(R.id.guide_native_ad_layout);
		BannerAdManager.getInstance().show(getActivity(), adLayout);

		rootView.findViewById(R.id.guide_instagram).setOnClickListener(this);
		rootView.findViewById(R.id.guide_facebook).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		BannerAdManager.getInstance().onResume();
		// Each resume also asks the manager to preload the next banner for the host activity.
		BannerAdManager.getInstance().preloadNext(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();

		BannerAdManager.getInstance().onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guide_facebook:
				Analytics.logEventWithLabel(getContext(), "guide_fragment","click guide facebook", "");
				chooseModule(facebookModule);
				break;
			case R.id.guide_instagram:
				Analytics.logEventWithLabel(getContext(), "guide_fragment","click guide instagram", "");
				// facebookModule is 1, so facebook selects module 1 and instagram selects module 0.
				chooseModule(facebookModule - 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Saves the module to storage before the restart is scheduled, so it is persisted before the
	 * activity is replaced. The Runnable runs 36 ms later on the main thread, when the fragment
	 * may already be detached; any exception from starting or finishing is printed and dropped.
	 */
	private void chooseModule(int module) {
		User.getInstance(getContext()).setCurrentModule(module);
		User.getInstance(getContext()).save(getContext());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					DownloadUtils.setRebooting();
					Intent intent = new Intent(getActivity(), EmptyActivity.class);
					startActivity(intent);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 36);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!isAdded()) {
			return;
		}
		// 菜单
		MenuItem defaultItem = menu.add(0, Menu.FIRST, 0, "");
		MenuItemCompat.setShowAsAction(defaultItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		DownloadUtils.setupLightHouseMenu(getActivity(), defaultItem);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AdEvent adEvent) {
		// Only value 2 re-shows the banner, and only while the fragment still has an activity and
		// a created ad container.
		if (adEvent.value == 2) {
			if (getActivity() != null && adLayout != null) {
				BannerAdManager.getInstance().show(getActivity(), adLayout);
			}
		}
	}
}
