/*
 * Shows one site message passed in through the launching intent and, if it is unread, tells the
 * server it has been read. doInit binds the views and sets up the title bar before reading the
 * message. The read request and the display both use that same bean. A successful request notifies
 * listeners so the unread counter can refresh.
 */
package com.draneza.merchant.activity;

import android.text.Html;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.StandInsideLetterBean;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.StringUtils;
import com.lanrovio.util.NotificationCenter;

import org.json.JSONObject;

/**
 * 站内信详情
 * 
 */
public class StandInsideLetterDetailActivity extends BaseActivity {
	@InjectView(R.id.itme_tv)
	TextView time;
	@InjectView(R.id.content_tv)
	TextView content;

	@Override
	protected int getContentView() {
		return R.layout.activity_stand_inside_letter_detail;
	}

	@Override
	protected void doInit() {
		// Views must be bound before fillData, because displayUI writes into time and content.
		ButterKnife.inject(this);
		initTitle();
		goBack();
		fillData();
	}

	private void fillData() {
		// The caller must put the bean in the intent under this exact key, because both calls
		// below use it directly.
		StandInsideLetterBean standInsideLetterBean = (StandInsideLetterBean) getIntent().getSerializableExtra(
				"standInsideLetterBean");
		changeLetterState(standInsideLetterBean);
		displayUI(standInsideLetterBean);
	}

	private void displayUI(StandInsideLetterBean standInsideLetterBean) {
		time.setText(standInsideLetterBean.getCreateTime());
		// The content is trimmed and then parsed as HTML, so any tags in the stored text are shown
		// as formatting rather than literal markup.
		content.setText(Html.fromHtml(StringUtils.trim(standInsideLetterBean.getIeContent())));
	}

	private void initTitle() {
		titleView.setTitle("站内信详情");
	}

	/**
	 * 如果未读，则更改为已读状态
	 */
	private void changeLetterState(StandInsideLetterBean standInsideLetterBean) {
		// Only unread letters (getIeState false) send the request, so reopening a letter that is
		// already read sends nothing.
		if (!standInsideLetterBean.getIeState()) {
			post(ConstantsValue.standInsideLetterDetail).param("ieId", standInsideLetterBean.getIeId())
					.param("ieSiId", standInsideLetterBean.getIeSiId()).run().done(new NetCallback() {

						@Override
						protected void onSuccess(JSONObject json, JsonMessageCode message) {
							// Broadcasts on the refreshCounter channel with the unread-count key
							// and no data, so listeners get a signal to refresh rather than a new
							// value.
							NotificationCenter.getDefaultCenter().send(
									ConstantsValue.refreshCounter,
									new NotificationCenter.Notification(ConstantsValue.standInsideLetterUnReadCount,
											null));
						}

						@Override
						protected void onError(JSONObject json, JsonMessageCode message) {
							super.onError(json, message);
							// After the base class handles the error, the server's error text is
							// shown to the user.
							DialogUtil.hintMessage(message.getEm());
						}

					});
		}
	}
}
