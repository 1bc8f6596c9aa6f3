/*
 * Loads assistant card configuration, life-service banners and event banners from the config
 * service, plus a sales string from a separate endpoint, each through a TaskStatus subclass run by
 * the app's task manager. The config, lifes and events tasks first check the network. When offline
 * they parse the last reply stored in a cache file; when online they send the request, overwrite
 * that cache file with the raw reply and then parse it. Cache files are keyed by a fixed endpoint
 * URL, not by the request URL or its parameters, and the synchronous getters read the same files.
 */
package net.bravidor.module.assistant.business;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.task.TaskCallback;
import com.dalneno.common.task.TaskStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.module.assistant.article.bean.ColumnsInfo;
import net.bravidor.module.assistant.bean.UiMakeConfig;
import net.bravidor.module.assistant.model.AssistantBanner;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.storage.AssistantConstants;
import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;
import net.bravidor.utils.AppStoreUtils;
import net.bravidor.utils.DeviceUtils;
import net.bravidor.utils.FileUtils;
import net.bravidor.utils.UrlUtils;

import org.json.JSONException;

/**
 * Card business
 */
public class CardBusiness extends RequestClient {

	private Context context;

	private static CardBusiness instance;

	private static HashMap<Integer, HashMap<Integer, ArrayList<UiMakeConfig>>> cachedParts = null;

	private static HashMap<Integer, HashMap<Integer, ArrayList<UiMakeConfig>>> cachedActivities = null;

	public CardBusiness(Context c) {
		this.context = c;
	}

	/**
	 * Lazily creates one shared instance under the class lock. The context given on that first
	 * call is the one every task and cache read uses afterwards.
	 */
	public static CardBusiness getInstance(Context c) {
		synchronized (CardBusiness.class) {
			if (instance == null) {
				instance = new CardBusiness(c);
			}
		}
		return instance;
	}

	/**
	 * Writes the reply text into the cache file for the url, replacing any earlier content. Any
	 * failure is printed and ignored, so a task still delivers its result when the write fails.
	 */
	private void saveCache(String cacheTxt, String url) {
		BufferedWriter bw = null;
		try {
			File file = cacheFile(url);
			if (!file.exists()) {
				file.createNewFile();
			}
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(cacheTxt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(bw);
		}
	}

	/**
	 * Creates the cache directory on demand and maps the url to a file name through
	 * UrlUtils.toFileName, so the same url always lands in the same file.
	 */
	private File cacheFile(String url) {
		File dir = new File(AssistantConstants.cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, UrlUtils.toFileName(url));
	}

	// Item put before the cached ones; there is none at present
	private AssistantItem getLocalConfig() {
		return null;
	}

	/**
	 * Returns null when no cache file exists or reading fails. Only the first line of the file is
	 * returned, so a reply comes back whole only when it contains no line break.
	 */
	public String readCache(String url) {
		String line = null;
		File cache = cacheFile(url);
		if (cache.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(cache));
				line = br.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(br);
			}
		}
		return line;
	}

	/**
	 * Clear the cache of data
	 */
	public void clear() {
		// Dropping the instance and both static maps means the next getInstance builds a fresh
		// object with the context it is given.
		instance = null;
		if (null != cachedParts) {
			cachedParts.clear();
			cachedParts = null;
		}
		if (null != cachedActivities) {
			cachedActivities.clear();
			cachedActivities = null;
		}
	}

	public void requestSales(TaskCallback<String> callback) {
		SaleTask task = new SaleTask();
		task.setCallback(callback);
		XPhoneApp.getInstance().getTaskManager().execute(task);
	}

	public void requestCardConfig(TaskCallback<List<AssistantItem>> callback,
			int place) {
		CardConfigTask task = new CardConfigTask(place);
		task.setCallback(callback);
		XPhoneApp.getInstance().getTaskManager().execute(task);
	}

	public void requestArticleData(String url, int pi, int tagid,
			TaskCallback<ColumnsInfo> callback) {
		ArticleDataTask task = new ArticleDataTask(url, pi, tagid);
		task.setCallback(callback);
		XPhoneApp.getInstance().getTaskManager().execute(task);
	}

	public void requestListService(String url,
			TaskCallback<List<AssistantBanner>> callback) {
		ListServiceTask task = new ListServiceTask(url);
		task.setCallback(callback);
		XPhoneApp.getInstance().getTaskManager().execute(task);
	}

	/**
	 * Parses the cached uimake reply synchronously and returns an empty list when there is no
	 * cache file. The cache holds the reply for whichever place was fetched last, because the
	 * place is not part of the cache key.
	 */
	public List<AssistantItem> getCardConfigs() throws JSONException {
		List<AssistantItem> list = new ArrayList<AssistantItem>();
		if (getInstance(context)
				.readCache("http://config.appservice.example/api/client/uimake") != null) {
			list = AssistantItem.parseItems(getInstance(context)
					.readCache("http://config.appservice.example/api/client/uimake"));
			if (getLocalConfig() != null) {
				list.add(0, getLocalConfig());
			}
		}
		return list;
	}

	public void requestActivityList(String url,
			TaskCallback<List<AssistantBanner>> callback) {

		ActivityListDataTask task = new ActivityListDataTask(url);
		task.setCallback(callback);
		XPhoneApp.getInstance().getTaskManager().execute(task);
	}

	/**
	 * The cached reply, or null when none exists, goes straight to parseBanners without a null
	 * check.
	 */
	public List<AssistantBanner> getLifeList() throws JSONException {
		List<AssistantBanner> list = new ArrayList<AssistantBanner>();
		list = AssistantBanner
				.parseBanners(getInstance(context)
						.readCache(
								"http://config.appservice.example/api/client/lifes"));
		return list;
	}

	public List<AssistantBanner> getEventList() throws JSONException {
		List<AssistantBanner> list = new ArrayList<AssistantBanner>();
		list = AssistantBanner.parseBanners(getInstance(context).readCache(
				"http://config.appservice.example/api/client/events"));
		return list;
	}

	class SaleTask extends TaskStatus {

		@Override
		protected void execute() throws HttpException, JSONException {
			SignedRequest request = new SignedRequest(
					"http://www.dialerapp.example/sales.php");
			// The sales request carries the package name and the current version code, and the raw
			// reply text is passed on unparsed.
			request.addParam("p", context.getPackageName());
			request.addParam("v", Integer.toString(AppStoreUtils
					.getVersionCode()));
			request.build();
			String result = requestResult(request);
			if (result == null) {
				throw new HttpException(404, "not found");
			}
			handleCallback(result);
		}

	}

	class CardConfigTask extends TaskStatus {

		private int mPalce;

		public CardConfigTask(int palce) {
			mPalce = palce;
		}

		@Override
		protected void execute() throws HttpException, JSONException {
			boolean isAct = DeviceUtils.isNetworkAvailable(XPhoneApp.getContext());
			if (!isAct) {
				// Offline, the reply saved by the last successful online run is parsed; the place
				// given to this task plays no part in this branch.
				handleCallback(AssistantItem.parseItems(readCache("http://config.appservice.example/api/client/uimake")));
			} else {
				SignedRequest request = new SignedRequest(
						"http://config.appservice.example/api/client/uimake");
				request.addParam("uiplace", "" + mPalce);
				request.build();
				String result = requestResult(request);
				if (result == null) {
					throw new HttpException(404, "not found");
				}
				// Saving happens before parsing, so a reply that fails to parse is still cached,
				// and later offline runs will meet the same failure.
				saveCache(result, "http://config.appservice.example/api/client/uimake");
				handleCallback(AssistantItem.parseItems(result));
			}

		}

	}

	class ArticleDataTask extends TaskStatus {

		private String url;

		private int pi;

		private int tagid;

		public ArticleDataTask(String u, int p, int i) {
			this.url = u;
			this.pi = p;
			this.tagid = i;
		}

		@Override
		protected void execute() throws HttpException, JSONException {
			SignedRequest request = new SignedRequest(url);
			request.addParam("pi", "" + pi);
			request.addParam("tagid", "" + tagid);
			request.build();
			String result = requestResult(request);
			// TextUtils.isEmpty treats both a null and an empty reply as a 404 here, unlike the
			// null-only check in CardConfigTask.
			if (TextUtils.isEmpty(result)) {
				throw new HttpException(404, "not found");
			}
			try {
				ColumnsInfo info = new ColumnsInfo(result);
				// The requested page index pi is written into the result's page info as its
				// current count.
				info.getPageInfo().setCurrentCount(pi);
				handleCallback(info);
			} catch (Exception e) {
				handleCallback(new ColumnsInfo());
			}

		}

	}

	class ListServiceTask extends TaskStatus {

		private String url;

		public ListServiceTask(String u) {
			this.url = u;
		}

		@Override
		protected void execute() throws HttpException, JSONException {
			boolean isAct = DeviceUtils.isNetworkAvailable(XPhoneApp.getContext());
			if (!isAct) {
				handleCallback(AssistantBanner.parseBanners(readCache("http://config.appservice.example/api/client/lifes")));
			} else {
				SignedRequest request = new SignedRequest(url);
				request.build();
				String result = requestResult(request);
				if (TextUtils.isEmpty(result)) {
					throw new HttpException(404, "not found");
				}
				// The reply is cached under the lifes endpoint whatever url the caller passed, so
				// getLifeList and the offline branch read back the latest list service reply.
				saveCache(result, "http://config.appservice.example/api/client/lifes");
				handleCallback(AssistantBanner.parseBanners(result));
			}
		}

	}

	class ActivityListDataTask extends TaskStatus {

		private String url;

		public ActivityListDataTask(String u) {
			url = u;
		}

		@Override
		protected void execute() throws HttpException, JSONException {
			boolean isAct = DeviceUtils.isNetworkAvailable(XPhoneApp.getContext());
			if (!isAct) {
				handleCallback(AssistantBanner
						.parseBanners(readCache("http://config.appservice.example/api/client/events")));
			} else {
				SignedRequest request = new SignedRequest(url);
				request.build();
				String result = requestResult(request);
				if (TextUtils.isEmpty(result)) {
					throw new HttpException(404, "not found");
				}
				// The reply is cached under the events endpoint, which getEventList and the
				// offline branch read back.
				saveCache(result, "http://config.appservice.example/api/client/events");
				handleCallback(AssistantBanner.parseBanners(result));
			}

		}

	}
}
