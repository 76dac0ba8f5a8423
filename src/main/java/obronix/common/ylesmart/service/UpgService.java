/*
 * Bound Android service that checks for a newer app build, asks the user, downloads the build with
 * progress and hands the file to install. A caller binds through UpgServiceBinder, must call
 * initCfg with an Activity, and then calls checkUpg. The Activity supplies the dialogs and the UI
 * thread for every callback. checkUpg creates the dialogs once, shows a busy dialog and fetches
 * the latest version info through UpgHelper. When that version is newer than the installed version
 * name, it offers the upgrade in a prompt that only its buttons can close.
 */
package obronix.common.ylesmart.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sytero.net.ProDialog;
import com.sytero.upg.Messager;
import com.sytero.upg.UpgHelper;
import com.sytero.upg.core.NetCallback;
import com.sytero.upg.rcu.LocalVersionInfo_3;
import com.sytero.upg.rcu.RCUParser;
import com.sytero.upg.rcu.RCURespData;

import java.io.File;

import obronix.common.ylesmart.R;
import obronix.common.ylesmart.dialog.DownloadProgressDialog;

public class UpgService extends Service {
    // The host is a setting (system property "ylesmart.upgHost") so that a run can point it at a stand-in.
    static final String upgUrl = System.getProperty("ylesmart.upgHost", "http://upgrade.example") + "/app_upload/index.php/home/index/getfirmware?name=YLsmart";
    /**
     * Activity set by initCfg. Every dialog and runOnUiThread call uses it, so it must be set
     * before checkUpg.
     */
    private Activity context;
    DownloadProgressDialog downloadProgressDialog = null;
    private UpgServiceBinder binder = new UpgServiceBinder();
    /**
     * Set in cfgAppUpgrade and used later by the download and by the progress dialog's cancel
     * button.
     */
    UpgHelper<RCURespData> helper = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, which hands back this service.
        return binder;
    }

    public UpgService initCfg(Activity context) {
        this.context = context;
        return this;
    }

    public void checkUpg() {
        // The dialogs must exist first, because cfgAppUpgrade shows proDialog immediately.
        initDialogs();
        cfgAppUpgrade();
    }

    private void cfgAppUpgrade() {
        proDialog.show();
        final RCUParser<LocalVersionInfo_3> rcuParser = new RCUParser<LocalVersionInfo_3>() {
            @Override
            public boolean isEnableUpg(RCURespData rcuRespData, LocalVersionInfo_3 localVersionInfo_3) {
                // Only the first data entry's version is compared: it is parsed and passed with
                // the local version to enableUpdate, whose result decides whether the upgrade is
                // offered.
                return localVersionInfo_3.enableUpdate(localVersionInfo_3, LocalVersionInfo_3.parser(rcuRespData.getData().get(0).getVersion()));
            }

            @Override
            public LocalVersionInfo_3 parserFromLocal() {
                // The local version comes from the Activity's version name, so initCfg must
                // already have run.
                return LocalVersionInfo_3.parser(LocalVersionInfo_3.getVersionName(context));
            }
        };
        helper = UpgHelper.getInstance(this);
        helper.getLastAppInfo(upgUrl, rcuParser,
                new NetCallback<RCURespData>() {
                    @Override
                    public void onResponse(final RCURespData net, String result) {
                        Log.e("debug_net", net.getData().toString());
                        // Dialog work is posted to the Activity's UI thread, because Android views
                        // must be touched there.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proDialog.cancel();

                                if (rcuParser.isEnableUpg(net, rcuParser.parserFromLocal())) {
                                    // The confirm prompt shows the server version through the
                                    // sure_for_upgrade_format string.
                                    final AlertDialog alert = new AlertDialog.Builder(context).setMessage(getString(R.string.sure_for_upgrade_format, net.getData().get(0).getVersion())).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The progress dialog opens at 0 before the download
                                            // starts.
                                            progressDialog.showDialog().updataPro("0");
                                            helper.downLoad(net, new Messager<RCURespData>() {
                                                @Override
                                                public long returnFileSize(RCURespData rcuRespData) {
                                                    // Long.valueOf throws NumberFormatException if the
                                                    // size string is not numeric.
                                                    return Long.valueOf(net.getData().get(0).getSize());
                                                }

                                                @Override
                                                public String returnDownloadUrl(RCURespData rcuRespData) {
                                                    return net.getData().get(0).getDownload_url();
                                                }

                                            }, new UpgHelper.DownloadCallback() {
                                                @Override
                                                public void onPrgress(final float pro) {
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Progress is shown with two decimals and a percent
                                                            // sign, so 42.5 becomes 42.50%.
                                                            progressDialog.updataPro(String.format("%.2f%%", pro));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFinish(File newAppFile) {
                                                    // The downloaded file goes straight to the helper's
                                                    // install step.
                                                    helper.toInstall(newAppFile);
                                                }
                                            });
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                                    // Together with the next line, this stops the prompt from
                                    // closing through the back key or an outside touch, so only
                                    // its two buttons end it.
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.setCancelable(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        // A failure only closes the busy dialog, and only when an Activity has
                        // been set; no message is shown.
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    proDialog.cancel();
                                }
                            });
                        }
                    }
                });
    }


    private DownloadProgressDialog progressDialog = null;
    private ProDialog proDialog = null;

    /**
     * Builds each dialog only once, so repeated checkUpg calls reuse them along with their
     * overridden button handlers.
     */
    private void initDialogs() {
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(context) {
                @Override
                public void onLeftClick() {
                    super.onLeftClick();
                    // The left button aborts the running download through helper.
                    helper.cancel();
                }

                @Override
                public void onRightClick() {
                    super.onRightClick();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // startActivity here is the Service's own method, so FLAG_ACTIVITY_NEW_TASK is
                    // required to send the user to the home screen from outside an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            };
            // The progress dialog cannot be dismissed by the back key or an outside touch; only
            // its buttons close it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (proDialog == null)
            proDialog = new ProDialog(context);
    }

    /**
     * Binder handed to bound clients; getService returns the running instance so clients can call
     * initCfg and checkUpg.
     */
    public class UpgServiceBinder extends Binder {
        public UpgService getService() {
            return UpgService.this;
        }
    }
}
