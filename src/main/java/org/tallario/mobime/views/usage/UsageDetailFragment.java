/*
 * Fragment showing when a usage started and, if known, when it finished, as labelled date-time
 * texts. newInstance stores the usage in a field, and onCreateView binds the views, sets a light
 * font on both labels and fills them. updateUsage swaps in a new usage and fills the views again,
 * so it relies on the views being bound.
 */
package org.tallario.mobime.views.usage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.interfaces.UsageDetailFragmentInterface;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.views.widgets.SmartTextView;

public class UsageDetailFragment extends Fragment implements UsageDetailFragmentInterface {

	@BindView(R.id.textview_usage_started_label) SmartTextView usageStartedLabel;
	@BindView(R.id.textview_usage_started) SmartTextView usageStarted;
	@BindView(R.id.textview_usage_finished_label) SmartTextView usageFinishedLabel;
	@BindView(R.id.textview_usage_finished) SmartTextView usageFinished;

	private Usage usage;

	/**
	 * The usage is kept in a field rather than in arguments; updateLayout does nothing while it is
	 * null.
	 */
	public static UsageDetailFragment newInstance(Usage usage) {

		final UsageDetailFragment fragment = new UsageDetailFragment();
		fragment.usage = usage;
		return fragment;

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_usage, container, false);

		ButterKnife.bind(this, view);
		setContentView();

		return view;

	}

	private void setContentView() {

		usageStartedLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
		usageFinishedLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
		updateLayout();

	}

	@Override public void onResume() {

		super.onResume();

	}

	@Override public void updateUsage(Usage usage) {

		this.usage = usage;
		updateLayout();

	}

	@Override public void updateLayout() {

		if (usage != null) {

			// A missing date becomes an empty string instead of a formatted value.
			String startTime = usage.getStartDate() != null ? Utils.getDateTimeStr(usage.getStartDate()) : "";
			String finishTime = usage.getEndDate() != null ? Utils.getDateTimeStr(usage.getEndDate()) : "";

			// Label text is lower-cased and followed by ": ", for example "started at: ".
			usageStartedLabel.setText(getString(R.string.usage_startedAt_label).toLowerCase()+": ");
			usageStarted.setText(startTime);

			// The finish row is made visible only when there is a finish time; with an empty one
			// this branch leaves the finish views unchanged.
			if(!StringUtils.isEmpty(finishTime)){
				usageFinishedLabel.setVisibility(View.VISIBLE);
				usageFinishedLabel.setText(getString(R.string.usage_finished_label).toLowerCase()+": ");
				usageFinished.setText(finishTime);

			}
		}

	}
}
