/*
 * Keeps sport, heart-rate and oxygen, and blood records in step between the local database and the
 * server, using one shared singleton. Each entry point starts a fresh thread that first asks the
 * local store for the time of its last sync record. When that time is zero, the server is queried:
 * an empty server list leads to uploading local data, and a non-empty one is parsed and written
 * locally. For sport data that already has a sync time, records from that time up to 24 hours ago
 * are uploaded once the last sync is more than a day old. Each upload runs on its own thread
 * through SyncSportRun.
 */
package obronix.common.ylesmart.service;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.data.HisDataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.util.Common;

public class SyncDataService
{
    /**
     * Created eagerly when the class loads; the private constructor leaves getService as the only
     * way to reach it, so every caller shares this one instance.
     */
    private static final SyncDataService service = new SyncDataService();

    private SyncDataService()
    {

    }

    public static SyncDataService getService()
    {
        return service;
    }

    /**
     * Runnable that uploads one record, passing the record's own dateTime as the time argument and
     * no callback, so the upload's outcome is never reported back to this class. As an inner
     * class, each instance keeps a reference to the enclosing service.
     */
    public class SyncSportRun implements Runnable
    {
        private HealthData healthData;

        public SyncSportRun(HealthData healthData)
        {
            this.healthData = healthData;
        }

        @Override
        public void run()
        {
            //上传当前的数据
            NetUtil.uploadSportData(healthData, healthData.dateTime, null);
        }
    }

    /**
     * Runs the sport sync decision off the calling thread. What happens depends on the local sync
     * table: a lastDate of 0 triggers a server fetch, and any other value may upload local records
     * from lastDate up to 24 hours ago.
     */
    private void getSportData()
    {
        //1.查询本地同步表中最后一条同步数据的时间
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This is a blocking database read, and running it inside the new thread keeps it
                // off the caller's thread.
                long lastDate = DataHelper.getHelper().querySportSyncLastDate();
                Log.e("debug_last_time", lastDate + "===>");
                if (lastDate == 0L)//本地没有一条同步的数据
                {
                    Log.e("debug_last_time", "没有一条同步的数据，要获取远程的数据来同步数据");
                    //1.2从服务器获取数据
                    NetUtil.getSportData(new NetCallback()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            super.onResponse(result);
                            Log.e("debug_get_from_server:", result);
                            try
                            {
                                JSONObject obj = new JSONObject(result);
                                // getJSONArray throws JSONException when the key is missing or is
                                // not an array. That lands in the catch below, which only prints
                                // the trace, so nothing is written or uploaded.
                                JSONArray arr = obj.getJSONArray("userSportDatas");
                                // An empty array means the server holds nothing, so every local
                                // record is pushed instead, with 0 passed for both range bounds.
                                if (arr.length() < 1)
                                {
                                    Log.e("debug_last_time", "服务器没有一条同步的数据，需要通过本地来上传数据");
                                    //1.1把本地数据全部写入服务器
                                    queryLocalAllSportData(0, 0);
                                } else
                                {
                                    Log.e("debug_last_time", "服务器有数据，下载下来同步到本地的同步数据");
                                    //1.1把服务器返回的数据全部写到同步中。
                                    Log.e("debug_time",System.currentTimeMillis()+"");
                                    // The whole server array is converted by
                                    // HealthData.parserFromServer and written in one addSyncData
                                    // call, and later runs read lastDate from that table.
                                    DataHelper.getHelper().addSyncData(HealthData.parserFromServer(arr));
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                            // Network failures are only printed and no retry is scheduled, so the
                            // next call starts over from the local lookup.
                            super.onFailure(e);
                            e.printStackTrace();
                        }
                    });
                } else//本地有同步表数据，进行一个log的打印
                {
                    // Marks the moment exactly 24 hours before now: 24*60*60*1000 = 86,400,000 ms,
                    // which fits in an int before it is widened to long.
                    long yersTay = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
                    Log.e("debug_time",System.currentTimeMillis()+"");
                    Log.e("debug_last_time", "本地有同步数据 ，最后一条数据是" + Common.yyyymmddSmp.format(lastDate));
                    //根据上次的同步时间，比较是否是大于24小时，进行同步。
                    if (yersTay - lastDate > 1)//如果是超过 24小时，
                    {
                        Log.e("debug_time", "同步表数据 最后一次数据 小于昨天的数据了");
                        // Uploads local records between the last sync time and the 24-hour mark.
                        // Example: now = 200,000,000 gives yersTay = 113,600,000. With lastDate =
                        // 100,000,000 the gap is 13,600,000, which is more than 1, so that range
                        // is sent. With lastDate = 150,000,000 the gap is negative and nothing is
                        // sent.
                        queryLocalAllSportData(lastDate, yersTay);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the local records in the given time range and hands each one to syncData, so one
     * thread is started per returned row.
     */
    private void queryLocalAllSportData(long startTime, long endTime)
    {
        ArrayList<HealthData> allLocalData = DataHelper.getHelper().queryLocalAllAportData(startTime, endTime);
        //往服务器写数据
        for (HealthData healthData : allLocalData)
        {
            syncData(healthData);
        }
    }

    /**
     * 实时同步单条数据
     *
     * @param healthData
     */
    public void syncData(HealthData healthData)
    {
        // Starts a new unpooled thread per call and returns at once, so the order of uploads
        // across threads is not fixed.
        new Thread(new SyncSportRun(healthData)).start();
    }

    /**
     * Follows the same local-then-server flow as the sport sync, but for heart-rate and oxygen
     * records read through HisDataHelper. Only the zero-lastDate branch does any work; otherwise
     * the method just logs the last sync date.
     */
    public void getRateData()
    {
        //1.查询本地同步表中最后一条同步数据的时间
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long lastDate = HisDataHelper.getHelper().queryRateSyncLastDate();
                Log.e("debug_last_time", lastDate + "===>");
                if (lastDate == 0L)//本地没有一条同步的数据
                {
                    Log.e("debug_last_time", "没有一条同步的数据，要获取远程的数据来同步数据");
                    //1.2从服务器获取数据
                    NetUtil.getRateOxdata(System.currentTimeMillis(), new NetCallback()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            super.onResponse(result);
                            Log.e("debug_get_from_server:", result);
                            try
                            {
                                JSONObject obj = new JSONObject(result);
                                // Reads the userData key; a missing key throws, and the catch
                                // below only prints the trace.
                                JSONArray arr = obj.getJSONArray("userData");
                                if (arr.length() < 1)
                                {
                                    Log.e("debug_last_time", "服务器没有一条同步的数据，需要通过本地来上传数据");
                                    queryLocalAllRateData();
                                } else
                                {
                                    Log.e("debug_last_time", "服务器有数据，下载下来同步到本地的同步数据");
                                    //1.1把服务器返回的数据全部写到同步中。
                                    for (SyncRateOxService.SyncRateOxData rateOxData : SyncRateOxService.parserFromNet(arr))
                                    {
                                        // Parsing and conversion are delegated to the static
                                        // helpers of SyncRateOxService, and each converted record
                                        // is stored one at a time.
                                        HisDataHelper.getHelper().addRateOxData(SyncRateOxService.solveFromNet(rateOxData));
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                            super.onFailure(e);
                            e.printStackTrace();
                        }
                    });
                } else//本地有同步表数据，进行一个log的打印
                {
                    // When a sync date already exists, nothing is fetched or uploaded; the date is
                    // only formatted for the log.
                    Log.e("debug_last_time", "本地有同步数据 ，最后一条数据是" + Common.yyyymmddSmp.format(lastDate));
                }
            }
        }).start();
    }

    private void queryLocalAllRateData()
    {

    }

    /**
     * Blood-data counterpart of getRateData. On a new thread it reads the last blood sync time,
     * fetches from the server only when that time is zero, and stores each parsed record locally.
     */
    public void getBloodData()
    {
        //1.查询本地同步表中最后一条同步数据的时间
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long lastDate = HisDataHelper.getHelper().queryBloodSyncLastDate();
                Log.e("debug_last_time", lastDate + "===>");
                if (lastDate == 0L)//本地没有一条同步的数据
                {
                    Log.e("debug_last_time", "没有一条同步的数据，要获取远程的数据来同步数据");
                    //1.2从服务器获取数据
                    NetUtil.getBloodData(System.currentTimeMillis(), new NetCallback()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            super.onResponse(result);
                            Log.e("debug_get_from_server:", result);
                            try
                            {
                                JSONObject obj = new JSONObject(result);
                                JSONArray arr = obj.getJSONArray("userData");
                                if (arr.length() < 1)
                                {
                                    Log.e("debug_last_time", "服务器没有一条同步的数据，需要通过本地来上传数据");
                                    queryLocalAllBloodData();
                                } else
                                {
                                    Log.e("debug_last_time", "服务器有数据，下载下来同步到本地的同步数据");
                                    //1.1把服务器返回的数据全部写到同步中。
                                    for (SyncBloodService.SyncBloodData bloodData : SyncBloodService.parserFromNet(arr))
                                    {
                                        // Each server record is parsed by
                                        // SyncBloodService.parserFromNet, converted by
                                        // solveFromNet and stored with false as the second
                                        // addBloodData argument.
                                        HisDataHelper.getHelper().addBloodData(SyncBloodService.solveFromNet(bloodData), false);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                            super.onFailure(e);
                            e.printStackTrace();
                        }
                    });
                } else//本地有同步表数据，进行一个log的打印
                {
                    // With an existing blood sync date the method ends after logging it.
                    Log.e("debug_last_time", "本地有同步数据 ，最后一条数据是" + Common.yyyymmddSmp.format(lastDate));
                }
            }
        }).start();
    }

    private void queryLocalAllBloodData()
    {

    }
}
