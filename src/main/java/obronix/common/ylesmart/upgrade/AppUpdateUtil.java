/*
 * Downloads an update package over HTTP into the app's external cache directory and then opens the
 * system installer on it. One shared instance holds the OkHttp client, the running call, the
 * target file and the listener, so downLoad must run before toInstall (which reads newAppFile) and
 * before cancel. Progress goes to the DownloadCallback as bytes read against the size declared in
 * the UpdateBean, while the body is written to disk on OkHttp's callback thread.
 */
package obronix.common.ylesmart.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sytero.upg.UpgHelper;
import com.sytero.upg.core.ProgressResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import obronix.common.ylesmart.App;

/**
 * 软件自动更新
 */
public class AppUpdateUtil {


	/**
	 * Created eagerly; with the private constructor, getInstance is the only way in, so all
	 * callers share one client, call and file.
	 */
	private static AppUpdateUtil updateUtil = new AppUpdateUtil();


	/** 下载监听类 */
	public static abstract class DownloadCallback {
		/**
		 * Receives a percentage on a 0 to 100 scale, not a fraction.
		 */
		public abstract void onPrgress(float prgress);

		public abstract void onFinish(File file);

		public void onFailure() {
		}

		public void onCancel() {
		}
	}

	/** 下载监听类，实际在此监听下载进度，完成事件 */
	private DownloadCallback callback = null;


	private AppUpdateUtil() {

	}

	public static AppUpdateUtil getInstance() {
		return updateUtil;
	}

	OkHttpClient client = new OkHttpClient();
	/** 下载完成的安装包 */
	File newAppFile = null;

	/**
	 * Replaced by each downLoad, so cancel only reaches the latest request.
	 */
	Call call = null;

	/** 安装 */
	public void toInstall(Context context) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// newAppFile is null until downLoad has run at least once.
		install.setDataAndType(Uri.fromFile(newAppFile),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context.
		context.startActivity(install);
	}

	/** 下载 */
	public void downLoad(final UpdateBean bean,final DownloadCallback callback) {
		this.callback = callback;
		// A fixed name, so each download overwrites the previous package.
		newAppFile = new File(App.getApp().getExternalCacheDir(), "YLsmart.apk");
		Request request = new Request.Builder().url(bean.download_url).build();
		// The timeouts are set on the shared client and stay in force for every later request it
		// sends.
		client.setConnectTimeout(1000, TimeUnit.MINUTES);// 设置连接超时
		client.setReadTimeout(1000,TimeUnit.MINUTES);
		client.setWriteTimeout(1000,TimeUnit.MINUTES);
		callback.onPrgress(0);
		call = UpgHelper.download(client, new ProgressResponse.ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                // Divides by the declared size string with its commas removed, not by
                // contentLength; e.g. 4124240 bytes read of size "8,248,481" gives about 50.0.
                callback.onPrgress(bytesRead * 1.0f / Long.valueOf(bean.size.replace(",","")) * 100);//此处进度条显示占百分比
            }
        }).newCall(request);
		// Both callbacks run on OkHttp's worker thread, so DownloadCallback implementations must
		// post any UI work themselves.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.e("net", "onFailure");
				callback.onFailure();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx reply stops here before the file is opened.
				if (!response.isSuccessful()) {
					callback.onFailure();
					return;
				}
				FileOutputStream fos = new FileOutputStream(newAppFile);
				byte[] buf = new byte[1024 * 4];
				int len = 0;
				InputStream is = response.body().byteStream();
				try {
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						fos.flush();
					}
					fos.close();
					// Called only after the stream is closed, so the file on disk is complete.
					callback.onFinish(newAppFile);
				} catch (IOException e) {
					fos.close();
					// The partial file is removed so a truncated package is not left for
					// toInstall.
					newAppFile.delete();
					callback.onFailure();
				}

			}
		});
	}

	public void cancel() {
		// call stays null until a download has been started.
		if(call!=null)
			call.cancel();
		callback.onCancel();
	}
}
