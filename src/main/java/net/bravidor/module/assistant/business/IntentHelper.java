/*
 * Turns an assistant action code, a target string and a title into an Android intent and starts it
 * as a new task. jumpByAction picks the builder for the code. The private builders return null for
 * an empty target, and a null intent, an unknown code or a null context means nothing is launched.
 */
package net.bravidor.module.assistant.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import net.bravidor.R;
import net.bravidor.engine.ContactActions;
import net.bravidor.module.assistant.FamilyActivity;
import net.bravidor.module.assistant.article.ArticleActivity;
import net.bravidor.module.assistant.article.ArticleDetailActivity;
import net.bravidor.module.assistant.market.AppInstallChecker;
import net.bravidor.module.assistant.market.MarketRedirectHelper;
import net.bravidor.module.assistant.web.WebViewActivity;
import net.bravidor.module.setting.theme.SettingThemeActivity;
import net.bravidor.utils.Analytics;

public class IntentHelper {

	/**
	 * Builds a market view intent for this app's own package id.
	 */
	private static Intent getMarketIntent() {
		String uriStr = "market://details?id=" + "net.bravidor";
		Intent autoDownSet = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
		return autoDownSet;
	}

	/**
	 * Returns null for an empty url or when no installed activity can handle the view intent. In
	 * the second case a toast is shown, but only when called on the main thread.
	 */
	public static Intent createBrowserIntent(Context context, String url) {
		Intent intent = null;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!AppInstallChecker.canResolveIntent(context, intent)) {
				intent = null;
				try {
					if (Looper.myLooper() == Looper.getMainLooper())
						Toast.makeText(context, R.string.intent_no_browser,
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return intent;
	}

	private static Intent createArticleIntent(Context context, String url,
			String title) {
		Intent intent = null;
		if (!TextUtils.isEmpty(url)) {
			intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("bundle_key_title", title);
			intent.putExtra("bundle_key_url", url);
		}
		return intent;
	}

	public static void jumpByAction(Context context, int cact, String target,
			String title) {
		// cact：0、4 图文详情，2 浏览器跳转，3 内置浏览器跳转，
		// 26 选择主题，27 跳转到应用市场
		com.dalneno.common.log.LogUtil.d("sb", "gotoIntentByAct cact = " + cact);
		Intent intent = null;
		Bundle bundle = new Bundle();
		// The event is recorded before dispatch, so every call is tracked even when the code is
		// unknown or no intent results.
		Analytics.getInstance().trackEvent("助手页", "助手页操作-点击", "" + cact);
		switch (cact) {
		case 0:
		case 4:
			intent = createArticleIntent(context, target, title);
			break;
		case 1:
			intent = MarketRedirectHelper.resolveIntent(context, target);
			break;
		case 2:
			intent = createBrowserIntent(context, target);
			break;
		case 3:
			intent = createWebIntent(context, target, title);
			break;
		case 10:
		case 11:
		case 24:
		case 25:
			// These four codes share ArticleActivity, which receives the title and the code itself
			// in the bundle.
			bundle.clear();
			bundle.putString("bundle_key_title", title);
			bundle.putInt("bundle_key_cact", cact);
			intent = new Intent(context, ArticleActivity.class);
			intent.putExtras(bundle);
			break;
		case 26:
			intent = new Intent(context, SettingThemeActivity.class);
			break;
		case 27:
			intent = getMarketIntent();
			break;
		case 28:
			// This code opens settings directly and leaves intent null, so the launch step below
			// does nothing.
			ContactActions.openSettings(context, 9);
			break;
		case 29:
			intent = new Intent(context, FamilyActivity.class);
			break;
		}

		if ((intent != null) && (context != null)) {
			try {
				// NEW_TASK is set because context need not be an Activity; any launch failure is
				// printed and ignored.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Intent createWebIntent(Context context, String url,
			String title) {
		Intent intent = null;
		if (!TextUtils.isEmpty(url)) {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("bundle_key_title", title);
			intent.putExtra("bundle_key_url", url);
		}
		return intent;
	}
}
