/*
 * Fetches latest-version info and downloads an update file through OkHttp, then can launch the
 * installer. getLastAppInfo sends an async GET, passes the body through a BaseParser, and hands
 * the result to a NetCallback. downLoad streams the response into an .apk in the external cache
 * directory and reports progress to a DownloadCallback. cancel() and toInstall() act on the
 * Context, call and callback that the shared instance holds.
 */
package com.sytero.upg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sytero.modes.net.OKHttpUtil;
import com.sytero.upg.core.BaseParser;
import com.sytero.upg.core.NetCallback;
import com.sytero.upg.core.ProgressResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class UpgHelper<N> {

    /**
     * Created lazily by getInstance, so the Context from the first call is kept and later contexts
     * are ignored.
     */
    private static UpgHelper helper = null;
    private static OKHttpUtil okHttpUtil = OKHttpUtil.getInstance();

    /**
     * Both are overwritten by every downLoad, so cancel() reaches only the most recent download.
     */
    private DownloadCallback callback = null;
    Call call = null;

    private Context context;

    private UpgHelper(Context context) {
        this.context = context;
    }

    public static UpgHelper getInstance(Context context) {
        if (helper == null) {
            helper = new UpgHelper(context);
        }
        return helper;
    }

    public void getLastAppInfo(String url, BaseParser parser, NetCallback callback) {
        okHttpUtil.asyncGetRequest(url, resolveJson(parser, callback));
    }

    private static Callback resolveJson(final BaseParser parser, final NetCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                if (e != null) {
                    e.printStackTrace();
                    // Errors with a null or empty message are only printed and never reach the
                    // callback.
                    if (callback != null && !TextUtils.isEmpty(e.getMessage())) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body can be read only once, so this one string both feeds the parser and
                // goes to the callback raw.
                String body = response.body().string();
                if (callback != null) {
                    callback.onResponse(parser.parserFromNet(body), body);
                }
            }
        };
    }

    // Returns a copy of the client whose responses report read progress to the listener.
    public static OkHttpClient download(OkHttpClient client, final ProgressResponse.ProgressResponseListener listener) {
        // Cloning keeps the interceptor off the caller's client, so only the copy reports
        // progress.
        OkHttpClient clone = client.clone();
        clone.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponse(originalResponse.body(), listener))
                        .build();
            }
        });
        return clone;
    }

    public void downLoad(final N bean, final Messager<N> messager, final DownloadCallback callback) {
        this.callback = callback;
        String name = messager.returnName(bean);
        final String appName;
        // The name falls back to the package name and then to "tmp.demo"; a name of "shop" yields
        // shop.apk.
        if (TextUtils.isEmpty(name)) {
            name = messager.returnPaakageName(bean);
            if(TextUtils.isEmpty(name)){
                name="tmp.demo";
            }
        }
        appName=name;
        final File newAppFile = new File(context.getExternalCacheDir(), appName + ".apk");
        Request request = new Request.Builder()
                .url(messager.returnDownloadUrl(bean))
                .build();
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(1000, TimeUnit.MINUTES);
        client.setReadTimeout(1000, TimeUnit.MINUTES);
        client.setWriteTimeout(1000, TimeUnit.MINUTES);
        // Reports 0 before the request is queued, and later values come as the body is read in
        // onResponse.
        callback.onPrgress(0);
        // Kept in the field so cancel() can reach the running call.
        call = download(client, new ProgressResponse.ProgressResponseListener() {
            // Example: 1,048,576 bytes read against a reported size of 4,194,304 gives 25.0.
            // contentLen is ignored, so the percentage depends entirely on the messager's size.
            @Override
            public void onResponseProgress(final long byteRead, final long contentLen, boolean done) {
                // percentage relative to the size reported by the messager
                callback.onPrgress(byteRead * 1f / messager.returnFileSize(bean) * 100);
            }
        }).newCall(request);
        if (call != null) {
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    callback.onFailure();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        callback.onFailure();
                        return;
                    }
                    // Opened before the try, so a failure to create the file leaves onResponse
                    // without calling callback.onFailure().
                    FileOutputStream outputStream = new FileOutputStream(newAppFile);
                    byte[] data = new byte[4096];
                    InputStream in = response.body().byteStream();
                    int len;
                    try {
                        // Copies in 4 KB chunks and flushes after each one, until read() returns
                        // -1.
                        while ((len = in.read(data)) != -1) {
                            outputStream.write(data, 0, len);
                            outputStream.flush();
                        }
                        outputStream.close();
                        // onFinish comes only after close, so the callback sees a complete file.
                        callback.onFinish(newAppFile);
                    } catch (IOException e) {
                        Log.e("debug_close", "关闭更新");
                        // On a read or write error, the partial file is closed and deleted before
                        // failure is reported.
                        outputStream.close();
                        newAppFile.delete();
                        callback.onFailure();
                    }

                }
            });
        }
    }


    /**
     * Needs a prior downLoad to have set callback, and onCancel fires even when no call exists.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        callback.onCancel();
    }

    /**
     * Opens the package installer through a file Uri, and NEW_TASK lets a non-Activity context
     * start it.
     */
    public void toInstall(File newAppFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(newAppFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Implementers must supply progress and finish, while failure and cancel do nothing by
     * default.
     */
    public static abstract class DownloadCallback {

        public abstract void onPrgress(float prgress);

        public abstract void onFinish(File file);

        public void onFailure() {

        }

        public void onCancel() {

        }
    }

}
