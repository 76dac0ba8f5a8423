/*
 * DfuBaseService subclass that names OTAUI as the activity its notification opens and takes its
 * debug switch from Logger.Debug whenever the base service asks.
 */
package no.nordicsemi.android.helper;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

import obronix.common.ylesmart.user.setting.ota.OTAUI;

/**
 * The DFU service OTAHelper starts: the library's DfuBaseService, whose notification opens the
 * update screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return OTAUI.class;
    }

    @Override
    protected boolean isDebug() {
        return Logger.Debug;
    }
}
