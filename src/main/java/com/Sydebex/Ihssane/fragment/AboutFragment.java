/*
 * Shows an about screen. It inflates the layout, displays the app's version name, and turns taps
 * on the share, rate, other-apps, feedback and social buttons into intents for outside activities,
 * each wrapped in a chooser. The action-bar home item pops the back stack.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.utils.ImageUtils;

public class AboutFragment extends CommonFragment implements
		OnClickListener {
	public AboutFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		initLayout(rootView);
		return rootView;
	}

	private void initLayout(View rootView) {
		ImageView shareButton = (ImageView) rootView
				.findViewById(R.id.btn_share);
		ImageView feedbackButton = (ImageView) rootView
				.findViewById(R.id.btn_feedback);
		ImageView otherAppsButton = (ImageView) rootView
				.findViewById(R.id.btn_other_apps);
		ImageView rateButton = (ImageView) rootView.findViewById(R.id.btn_rate);
		
		// Both buttons get a bitmap built from the about_flag drawable with an angle argument of
		// 180.
		otherAppsButton.setImageBitmap(ImageUtils.rotateBitmap(getActivity(),
				R.drawable.about_flag, 180f));
		feedbackButton.setImageBitmap(ImageUtils.rotateBitmap(getActivity(),
				R.drawable.about_flag, 180f));
		
		ImageView facebookButton = (ImageView) rootView
				.findViewById(R.id.btn_facebook);
		ImageView rootDevButton = (ImageView) rootView
				.findViewById(R.id.btn_rootdev);
		ImageView twitterButton = (ImageView) rootView
				.findViewById(R.id.btn_twitter);

		TextView AppVersionTV = (TextView) rootView
				.findViewById(R.id.app_version);
		// The version name is appended directly to the label with no separator, and it is empty
		// when the lookup fails.
		AppVersionTV.setText(getActivity().getString(R.string.app_version)
				+ getAppVersionName());

		shareButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		otherAppsButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		rootDevButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
	}

	/**
	 * Reads versionName from this package's PackageInfo and returns "" when NameNotFoundException
	 * is thrown.
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * Home pops one back-stack entry; every other item is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			itemHandled = true;
			break;
		default:
			itemHandled = super.onOptionsItemSelected(item);
			break;
		}
		return itemHandled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// The app_url string is followed directly by the package name, so the shared link ends
			// with this app's id.
			String shareBody = getString(R.string.about_share_body_1) + " "
					+ getString(R.string.app_name) + " "
					+ getString(R.string.about_share_body_2) + " "
					+ getString(R.string.app_url) + getActivity().getPackageName();
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.about_share_subject));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			// Every intent here is wrapped in a chooser with the same title string, so the user
			// picks the handling app each time.
			startActivity(Intent.createChooser(sharingIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_other_apps:
			Intent appsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:\"Sample Studio\""));
			startActivity(Intent.createChooser(appsIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_rate:
			// A market details URI built from the package name opens this app's store listing.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ getActivity().getPackageName()));
			startActivity(Intent.createChooser(rateIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_feedback:
			Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
			// The subject carries the feedback title, the app name, and "v" followed by the
			// version name.
			String subject = getString(R.string.about_feedback_title) + " "
					+ getString(R.string.app_name) + " v" + getAppVersionName();
			// ACTION_SENDTO with a mailto URI limits the handlers to email apps.
			feedbackIntent.setData(Uri.parse("mailto:feedback@devteam.example"));
			feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(Intent.createChooser(feedbackIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_facebook:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getActivity().getString(R.string.facebook_url)));
			startActivity(Intent.createChooser(browserIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_rootdev:
			// Reuses the browserIntent local declared in the facebook case, because locals in a
			// switch block share one scope across cases.
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity()
					.getString(R.string.rootdev_url)));
			startActivity(Intent.createChooser(browserIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		case R.id.btn_twitter:
			browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getActivity().getString(R.string.twitter_url)));
			startActivity(Intent.createChooser(browserIntent,
					getString(R.string.zekr_share_chooser)));
			break;
		}
	}
}
