/*
 * Client side of a payment and statistics SDK that talks to a local Android service by sending
 * JSON command strings. Constructing an Sdk reads the app's signing-certificate digest and
 * manifest meta-data, starts the service and binds to it; the newest instance is kept in a static
 * field that the static helpers use. pay, checkOrder, pay_back, sendStatistic and req each build a
 * JSON object with a "method" key and pass its text to service.service_execute. check shows an
 * update or restriction dialog based on an error code held in Config, and close sends quit_app,
 * unbinds and clears the static instance.
 */
package com.pelvevo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.pelvevo.sdk.core.Config;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.debug.debug;
import com.pelvevo.sdk.utils.Md5;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Sdk {
    /**
     * Filled by get_meta from the manifest meta-data and read by make_data.
     */
    private static String cid, pid, app_id;
    public static service iservice;
    public static String md5;
    public static String app_ver;
    /**
     * Replaced by each constructor and cleared by close; check, info and close dereference it, so
     * an instance must exist when they are called.
     */
    private static Sdk isdk=null;    
    //下面是返回值定义
    public static final int SDK_CONNECT_ERROR = -2;
    public static final int SDK_INIT_ERROR = -1;
    public static final int SDK_SUCCESS = 0;
    public static final int SDK_STATISTIC_ERROR = -3;
    public static final int SDK_PAY_FAILED = -4;
    //下面是交互接口操作码
    public static final int SDK_OP_INIT = 0;
    /**
     *提供debug命令下发,用于调试
     */
    private static final int SDK_OP_DEBUG = 1;
    public static final int SDK_OP_STATISTIC = 3;
    /**
     * 请求计费
     */
    public static final int SDK_OP_PAY = 4;
    public static final int SDK_OP_CHECK_ORDER = 5;
    public static final int SDK_PAY_SUCCESS_PART = -5;

    private boolean exit = false;
    /**
     * Automatically restarts and rebinds whenever the service disconnects, unless close has set
     * exit first.
     */
    private ServiceConnection service_connect = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

            debug.out("sdk onServiceDisconnected");
            if (exit == false) {
                start_server();
                bind_service();
            }
        }

        public void onServiceConnected(ComponentName name,
                IBinder binder) {
            try {
                JSONObject s = new JSONObject();
                debug.out("sdk onserviceconnected");
                s.put("method", "start_app");
                // Once bound, tells the service the app has started.
                service.service_execute(s.toString(), null);

            } catch (Exception e) {
                print_str("sdk service connected found Exception: " + e.toString());
            }
        }
    };

    /**
     * The signing-certificate digest and version are read before the meta-data, so md5 is still
     * set if the meta-data is missing. Any exception, such as a null metaData bundle, is printed
     * and ignored, which leaves the rest of the fields unset.
     */
    private void get_meta() {
        try {
            PackageInfo packageinfo = act.getPackageManager().getPackageInfo(this.act.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            Signature sign = packageinfo.signatures[0];
            app_ver = packageinfo.versionName;
            MessageDigest digest = Md5.getDigest();
            Md5.exec(sign.toByteArray(), digest);
            md5 = Md5.getmd5_str(digest);
            Config.md5 = md5;
            ApplicationInfo info = this.act.getPackageManager().getApplicationInfo(this.act.getPackageName(), PackageManager.GET_META_DATA);
            cid = info.metaData.getString("CID");
            pid = info.metaData.getString("PID");
            app_id = info.metaData.getString("APPID");
            String config=info.metaData.getString("APP_CONFIG");
            // APP_CONFIG is optional; without it Config keeps its existing file name.
            if(config!=null)
            {
            	Config.config_file_name=config;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Activity act;
    
    public Sdk(Activity act,String app_id){
    	this.act = act;    	
        // get_meta runs afterwards and replaces this value with the manifest's APPID entry.
        Sdk.app_id = app_id;    
        isdk = this;
        get_meta();
        // The service is started and then bound, so it keeps running after close unbinds it.
        start_server();
        bind_service();        
    }
    private void bind_service()
    {
    	bind_server(service_connect);
    }
    public Sdk(Activity act) {
        this.act = act;    	
        isdk=this;        
        get_meta();
        start_server();
        bind_service();        
    }
    public static Sdk getSdk()
    {
    	return isdk;
    }
    public static void close() {
        try {                        
        	isdk.print_str("sdk exit");
        	// exit is set before unbinding so the disconnect callback does not restart and rebind
        	// the service.
        	isdk.exit = true;
            JSONObject s = new JSONObject();
            s.put("method", "quit_app");
            service.service_execute(s.toString(), null);
            isdk.unbind_server(isdk.service_connect);
            isdk=null;
        } catch (Exception e) {
            System.out.println("" + e);
        }

    }


    private void start_server()
    {
        Intent i = new Intent(act, service.class);        
        act.startService(i);
        debug.out("sdk start_server");
    }
    private void bind_server(ServiceConnection connect)
    {
        Intent i = new Intent(act, service.class);    
        act.bindService(i, connect, Context.BIND_AUTO_CREATE);
        debug.out("sdk bind_server");
    }
    private void unbind_server(ServiceConnection connect)
    {                            
        act.unbindService(connect);        
    }
    private void print_str(String args)
    {
    	System.out.println(args);
    }
    
    public static void check()
    {
    	// Only error codes 1 and -1 show a dialog; 0 and any other value do nothing.
    	if(Config.error!=0)
        {
    		if(Config.error==1)
    		{
    			info("警告","发现新的应用版本，是否更新?");
    		}
    		if(Config.error==-1)
    		{
    			info("警告","非法应用，部分功能将被受限");
    		}        		
        }
    }
    /**
     * The dialog's buttons still depend on Config.error, not on this argument, because info reads
     * Config.error directly.
     */
    public static void check(int error)
    {
    	if(error!=0)
        {
    		if(error==1)
    		{
    			info("警告","发现新的应用版本，是否更新?");
    		}
    		if(error==-1)
    		{
    			info("警告","非法应用，部分功能将被受限");
    		}        		
        }
    }


    /**
     * Sends the request on a new thread, so the caller does not wait, and failures are only
     * printed.
     */
    public void pay_back(final String code, final int fee, final String action, final String item_name, final String item_desc)
    {
    	Thread t=new Thread()
    	{
    		public void run()
    		{
    			try
    			{
    				JSONObject s = new JSONObject();           
    				s.put("method", "pay_back");           
    				s.put("fee_id", code);           
    				s.put("action", action);
    				s.put("item_name", item_name);
    				s.put("item_desc", item_desc);
    				s.put("fee", fee);
    				service.service_execute(s.toString(), null);  
    			}catch(Exception e)
    			{
    				print_str("Sdk.pay_back found Exception"+e.toString());
    			}
    		}
    	};
    	t.start();
    }
    public void checkOrder(final String order,final String id,final String action,final int price) 
    {
    	Thread t=new Thread()
    	{
    		public void run()
    		{
    			try
    			{
    				// check may open a dialog; info posts it to the UI thread, so calling it from
    				// this worker thread is allowed.
    				check();
    				JSONObject s = new JSONObject();       
    				s.put("method", "checkorder");           
    				s.put("id", id);            
    				s.put("fee", price); 
    				s.put("action", action);
    				s.put("order",order);
    				service.service_execute(s.toString(), null);
    			}
    			catch(Exception e)
    			{
    				print_str("Sdk.pay found Exception "+e.toString());
    			}
    		}
    	};
    	t.start();
    	
    }
    /**
     * Unlike pay_back and checkOrder, runs on the caller's thread.
     */
    public void pay(final String code, final int fee, final String action, final String item_name, final String item_desc) 
    {
        try
        {
        	check();
        	JSONObject s = new JSONObject();           
        	s.put("method", "pay");           
        	s.put("fee_id", code);           
        	s.put("action", action);
        	s.put("item_name", item_name);
        	s.put("item_desc", item_desc);
        	s.put("fee", fee);
        	service.service_execute(s.toString(), null);  
        }catch(Exception e)
        {
        	print_str("Sdk.pay found Exception "+e.toString());
        }
    }
    public void sendStatistic(final String code,final int fee,final String item_name,final String item_desc)
    {
    	try
    	{
    		check();
    		JSONObject s = new JSONObject();           
    		s.put("method", "pay_statistic");           
    		s.put("fee_id", code);           
    		s.put("item_name", item_name);
    		s.put("item_desc", item_desc);
    		s.put("fee", fee);
    		
    		// The pay_statistic record is not sent on its own. Its JSON text is stored as the
    		// value field of a write_db command with type "0".
    		JSONObject s2= new JSONObject();
            s2.put("method", "write_db");
            s2.put("type", "0");
            s2.put("value",s.toString());
            service.service_execute(s2.toString(), null);
    	}catch(Exception e)
    	{
    		print_str("Sdk.pay found Exception "+e.toString());
    	}
    }

    public void req(String op, final String value, final String action)
    {
    	try
    	{
    		check();
    		JSONObject s = new JSONObject();
    		s.put("method", "req");
    		s.put("op", op);
    		s.put("value", value);
    		s.put("action", action);
    		service.service_execute(s.toString(), null); 
    	}catch(Exception e)
    	{
    		print_str("Sdk.pay found Exception "+e.toString());
    	}
    }
    private static String phone_info(Context context) {
        // Joins the model, SDK level and release with underscores, e.g. MODEL_SDK_RELEASE.
        String modelandsdk = Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE;
        return modelandsdk;
    }

    /**
     * Collects app identity, the current time and device identifiers into one JSON object. The
     * TelephonyManager and WifiManager calls need the matching permissions, and any exception they
     * throw goes to the caller.
     */
    public static JSONObject make_data(Context context) throws Exception {
        JSONObject obj = new JSONObject();

        obj = obj.put("app_id", app_id);

        obj = obj.put("cid", cid);
        obj = obj.put("pid", pid);
        // The key is spelled "secrect"; whatever reads this object must use that spelling.
        obj = obj.put("secrect", md5);
        obj = obj.put("app_ver", app_ver);
        obj = obj.put("ver", Config.version);
        
        // Formatted with the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间   
        String timeStr = formatter.format(curDate);

        obj.put("time", timeStr);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        obj.put("IMEI", imei);

        String imsi = tm.getSubscriberId();        

        obj.put("IMSI", imsi);

        String phone = tm.getLine1Number();

        obj.put("phone", phone);

        String phone_ver = phone_info(context);

        obj.put("phone_ver", phone_ver);

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();

        obj.put("mac", mac);		
        return obj;
    }

    public static void info(final String title,final String msg) {
        
        // Builds and shows the dialog on the activity's UI thread, so info can be called from any
        // thread.
        isdk.act.runOnUiThread(new Runnable() {
		public void run()
		{
			try
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(isdk.act);
				dlg.setMessage(msg);
				dlg.setTitle(title);
				/* set cancel button can be pressed */
				dlg.setCancelable(true);

				// For error code 1 the positive button asks the service to download the APK at
				// Config.apk_url; for any other code the dialog has only an OK button that does
				// nothing.
				if (Config.error == 1) {
					dlg.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									try {
										JSONObject s = new JSONObject();
										s.put("method", "download_apk");
										s.put("url", Config.apk_url);									
										service
												.service_execute(s
														.toString(),
														null);
									} catch (Exception e) {
										isdk.print_str("update button exception "
														+ e);
									}
								}
							});

					dlg.setNegativeButton("不更新",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
				} else {
					dlg.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
				}

				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});

				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,
										 int keyCode, android.view.KeyEvent event) {
						// Returning false for Back lets the default handling cancel the dialog,
						// since it is cancelable; returning true for any other key consumes it.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return false;
						} else {
							return true;
						}
					}
				});
								
				// The dialog from create() is discarded; show() builds and shows a new one.
				dlg.create();
				dlg.show();				
			}catch(Exception e){
				isdk.print_str("quit exception"+e.toString());
			}
		}
	});
        
    }
    
}
