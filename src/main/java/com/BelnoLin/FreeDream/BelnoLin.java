/*
 * Hosts the cocos2d-x game activity and bridges its native code to Android-side services through
 * static methods. onCreate wires everything in order: sound and power helpers, the social module,
 * the ranking and payment Sdk with one receiver for its four reply actions, a screen receiver that
 * mutes music while the screen is off, and, depending on the SIM operator code, the Purchase
 * billing library. Request methods such as getUseInfo, upPlayerScore, getWorldRank and
 * payForWangYu send JSON through mySDK.req or Sdk.pay and return at once. The answers arrive later
 * in SdkBroadcastReceiver, which fills static fields that the game polls through the getters.
 */
package com.BelnoLin.FreeDream;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.debug.debug;
import com.umeng.social.CCUMSocialController;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class BelnoLin extends Cocos2dxActivity {
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	
	/**
	 * Shared by purchase.init and every CMOrder call; only created when the SIM operator matched
	 * the first group in onCreate.
	 */
	private static IAPListener mListener;
	public static final String GET_USER_INFO_ACTION = "get_user_info_action";
	public static final String SET_USER_RANK_ACTION = "set_user_rank_action";
	public static final String GET_USER_RANK_ACTION = "get_user_rank_action";
	public static final String SDK_OK = "ok";
	public static final String SDK_PAYEND_ACTION = "com.pelvevo.sdk.test_pay";
	/**
	 * Ranking state written by SdkBroadcastReceiver and read by the static getters; userId stays 0
	 * until a get_user_info reply has been parsed.
	 */
	static int userId = 0;
	/**
	 * Ten slots each; the rank getters expect an index from 0 to 9, and unfilled slots keep 0 or
	 * the placeholder name.
	 */
	static int[] rankUid = new int[10];
    static int[] rankScore = new int[10];
    static String[] rankName = {"虚位以待","虚位以待","虚位以待","虚位以待","虚位以待","虚位以待","虚位以待","虚位以待","虚位以待","虚位以待"};
    static int myRank = 0;
    static int myScore = 0;
    static String myName = "";
    static boolean isSetUserOK = false;
    public static Sdk mySDK;
    /**
     * Records which operator branch onCreate took (46000, 46001 or 46003); stays 0 when no branch
     * matched.
     */
    public static int mobileName = 0;
    
    /**
     * Set only by a pay reply with ret 0 or by setPayForWangYuSucess; onCreate clears it.
     */
    public static boolean isPayWangYuSucess = false;
	
	private static Context context;
	public static Activity actInstance;
	/**
	 * Returns the running activity as Object, typed loosely for callers that only need a
	 * reference.
	 */
	public static Object rtnActivity() {
		return actInstance;
	}
	public static SdkBroadcastReceiver receiver;
	public static Purchase purchase;

	String orderId = "";
	String Id = "";

	// 灭屏时静音背景音乐，解锁后恢复音量
	int oldMusicVolume = 0;
	boolean musicMuted = false;
    /**
     * Mutes the music stream when the screen turns off and restores it on unlock. Example: volume
     * 7, screen off saves 7 and sets 0; a second screen off keeps the saved 7 because musicMuted
     * is already true; unlock sets the volume back to 7.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
    	@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	
	        if( Intent.ACTION_SCREEN_OFF.equals(action) ) {
	        	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
	    		// Saving only when not already muted stops a repeated screen-off event from
	    		// overwriting the saved level with 0.
	    		if (!musicMuted) oldMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	    		musicMuted = true;
	    		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	        }
	
	        if( Intent.ACTION_USER_PRESENT.equals(action) ) {
	        	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
	    		am.setStreamVolume(AudioManager.STREAM_MUSIC, oldMusicVolume, 0);
	    		musicMuted = false;
	        }
	    }
    };
	
	static {
	    // Loads the native game library when the class is loaded, before any activity method runs.
	    System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static references are set first so static helpers such as CMOrder and rtnActivity
		// can reach this activity.
		BelnoLin.actInstance = this;
		isPayWangYuSucess = false;
		context = this;
		super.onCreate(savedInstanceState);
		//电源管理
		PuPowerManage.setPowerManager((PowerManager) getSystemService(Context.POWER_SERVICE));
		// Loads all sound effects immediately.
		SoundManage.setMr(this);
		
		//初始化社区模块
		CCUMSocialController.initSocialSDK(this, "com.MrPuJump.FreeDream");
		//初始化网娱sdk
        mySDK = new Sdk(this);
        // One receiver serves all four SDK reply actions; each filter gets the highest priority,
        // and the action strings match those passed to mySDK.req and Sdk.pay.
        receiver = new SdkBroadcastReceiver();
        IntentFilter filter = new IntentFilter(GET_USER_INFO_ACTION);  
        filter.setPriority(Integer.MAX_VALUE);  
        registerReceiver(receiver, filter);
        
        IntentFilter filter1 = new IntentFilter(SET_USER_RANK_ACTION);  
        filter1.setPriority(Integer.MAX_VALUE);  
        registerReceiver(receiver, filter1);
        
        IntentFilter filter2 = new IntentFilter(GET_USER_RANK_ACTION);  
        filter2.setPriority(Integer.MAX_VALUE);  
        registerReceiver(receiver, filter2);
        
        IntentFilter filter3 = new IntentFilter(SDK_PAYEND_ACTION);  
        filter3.setPriority(Integer.MAX_VALUE);  
        registerReceiver(receiver, filter3);
        
        // 注册屏幕灭屏幕亮,背景音乐开始和停止的广播  
	    IntentFilter  mScreenOnOff =  new IntentFilter(Intent.ACTION_SCREEN_OFF);  
	    registerReceiver(mScreenReceiver, mScreenOnOff);  
	    
	    mScreenOnOff =  new IntentFilter(Intent.ACTION_USER_PRESENT);  
	    registerReceiver(mScreenReceiver, mScreenOnOff);  
	    
	    // Indeterminate wait dialog; IAPListener callbacks close it through dismissProgressDialog.
	    mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("请稍候...");
		//支付SDK初始化、中国移动
        
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		// Operator codes decide the payment route: three codes set up Purchase and record 46000,
		// 46001 and 46003 only record their value, and anything else leaves mobileName unchanged.
		String operator = telManager.getSimOperator();  
		if (operator != null) 
		{  
		    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) 
		    {
		    	IAPHandler iapHandler = new IAPHandler(this);
		        BelnoLin.mListener = new IAPListener(this, iapHandler);
		        purchase = Purchase.getInstance();
		        try {   
		        	// A setAppInfo failure is only logged, and init is still attempted.
		        	purchase.setAppInfo(APPID, APPKEY);
		        } catch (Exception e1) {   
		            e1.printStackTrace();   
		        }   
		        try {   
		        	purchase.init(context, mListener);   
		        } catch (Exception e) {   
		            e.printStackTrace();   
		            // If init fails, onCreate returns here, so mobileName is not set for this
		            // branch.
		            return;   
		        }   
		        mobileName = 46000;
		    }
		    else if (operator.equals("46001")) 
		    {  
		    	mobileName = 46001;
		    }
		    else if (operator.equals("46003")) 
		    {  
		    	mobileName = 46003;
		    }  
		}
	}
	
	/**
	 * Returns 0 when the operator matched none of the branches.
	 */
	public static int getMobileName() 
	{
		return mobileName;
	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() 
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB 5-6-5, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The social module gets the result first so its login and share flows can finish.
		CCUMSocialController.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onDestroy() {
    	// Closes the SDK before the receivers are removed; any exception from unregistering is
    	// ignored.
    	Sdk.close();
    	if(mScreenReceiver != null) 
    	{  
            try 
            {  
            	unregisterReceiver(mScreenReceiver);  
            	unregisterReceiver(receiver);
            } catch (Exception e) {  
            }  
	    }  
    	super.onDestroy();
    }

    /**
     * Submits score x for userId, so getUseInfo's reply should already have set userId; the answer
     * comes back as SET_USER_RANK_ACTION and fills the ten-entry ranking plus the player's own
     * rank.
     */
    public static void upPlayerScore(int x)
    {
    	JSONObject person = new JSONObject();
    	try 
    	{
			person.put("uid", userId);  
		    person.put("nick", "nick");  
		    person.put("type", 1);
		    person.put("score", x);
		    person.put("size", 10);
		    person.put("app", 1);
		} 
    	catch (JSONException ex) 
		{
		    // should never happen
		    throw new RuntimeException(ex);
		}
        // The third argument is the broadcast action the SDK uses for its reply.
        mySDK.req("set_user_rank", person.toString(), SET_USER_RANK_ACTION);
        debug.out("PlayerScore data=" + person.toString());
    }
    
    /**
     * Asks for the top-10 ranking for userId; the reply arrives as GET_USER_RANK_ACTION.
     */
    public static void getWorldRank()
    {
    	 JSONObject person = new JSONObject();
    	 try 
    	 {
    		person.put("uid", userId);  
 		    person.put("type", 1);
 		   person.put("size", 10);
 		   person.put("app", 1);
 		} 
    	 catch (JSONException ex) 
 		{
 		    // should never happen
 		    throw new RuntimeException(ex);
 		}
         mySDK.req("get_user_rank", person.toString(), GET_USER_RANK_ACTION);
    }
    
    /**
     * Starts the login chain: its reply sets userId and then triggers getWorldRank automatically.
     */
    public static void getUseInfo()
    {
   	 	JSONObject person = new JSONObject();
   	 	try 
   	 	{
   		person.put("nick", "nick");  
		   person.put("app", 1);
		} 
   	 	catch (JSONException ex) 
		{
		    // should never happen
		    throw new RuntimeException(ex);
		}
        mySDK.req("get_user_info", person.toString(), GET_USER_INFO_ACTION);
    }
    
    /**
     * Becomes true after the first set_user_rank reply and is never cleared here.
     */
    public static boolean rtnIsSetUserOK()
    {
    	return isSetUserOK;
    }
    
    public static int getRankUid(int x)
    {
    	return rankUid[x];
    }
    
    public static int getRankScore(int x)
    {
    	return rankScore[x];
    }
    
    public static String getRankName(int x)
    {
    	return rankName[x];
    }
    
    public static int getMyRankId()
    {
    	return myRank;
    }
    
    public static int getMyRankScore()
    {
    	return myScore;
    }
    
    public static int getMyID()
    {
    	return userId;
    }
    
    public static String getMyRankName()
    {
    	return myName;
    }
    
    /**
     * Starts an SDK payment of payMoney; the outcome arrives as SDK_PAYEND_ACTION and is read
     * through isPayForWangYuSucess, which the caller resets with setPayForWangYuSucess.
     */
    public static void payForWangYu(String code, int payMoney, String name, String desc)
    {
    	debug.out("payMoney = " + payMoney);
    	Sdk.getSdk().pay(code, payMoney, SDK_PAYEND_ACTION, name, desc);
    }
    
    public static boolean isPayForWangYuSucess()
    {
    	return isPayWangYuSucess;
    }
    
    public static void setPayForWangYuSucess(boolean x)
    {
    	isPayWangYuSucess = x;
    }
    
    private ProgressDialog mProgressDialog;

    public void dismissProgressDialog() 
    {
        if (this.mProgressDialog != null) 
        {
            if (this.mProgressDialog.isShowing()) 
            {
                this.mProgressDialog.dismiss();
            }
        }
    }
    
    /**
     * Request codes 1 and 2 separate the two payment screens, but onActivityResult does not branch
     * on them.
     */
    public void CTOrder()
    {
    	Intent intent = new Intent();
		intent.setClass(context, CTPay.class);
		startActivityForResult(intent, 1);
    }
    
    public void UniOrder()
    {
    	Intent intent = new Intent();
		intent.setClass(context, UniPay.class);
		startActivityForResult(intent, 2);
    }
    
    /**
     * Needs purchase and mListener, which exist only when onCreate took the first operator branch
     * and init succeeded.
     */
    public static void CMOrder(String payCode)
    {
    	debug.out("payorder = " + payCode);
    	purchase.order(context, payCode, mListener);
    	
    }
    
    /**
     * An inner class, so the pay branch can write this activity's orderId and Id fields.
     */
    class SdkBroadcastReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (GET_USER_INFO_ACTION.equals(action))
            {
                // The data extra is JSON whose value field is itself a JSON string, so it is
                // parsed twice. Example: {"value":"{\"data\":{\"uid\":42}}"} sets userId to 42.
                String data = intent.getExtras().getString("data");
                debug.out("GET_USER_INFO_ACTION data=" + data);
                try
                {
                    JSONObject tempObject = new JSONObject(data);
                    userId = new JSONObject(tempObject.getString("value")).getJSONObject("data").getInt("uid");
                    getWorldRank();
                }
                catch(Exception e)
                {
                    // On a parse error userId is unchanged and no ranking request is sent.
                    debug.out("sdk on receive" + e);
                }
            }
            else if (SET_USER_RANK_ACTION.equals(action))
            {
                String data = intent.getExtras().getString("data");

                debug.out("SET_USER_RANK_ACTION data=" + data);
                JSONObject tempObj;
                try
                {
                    tempObj = new JSONObject(data);
                    tempObj = new JSONObject(tempObj.getString("value"));

                    // Entry i goes into slot i; slots past the returned count keep their earlier
                    // values.
                    for(int i = 0; i < tempObj.getJSONObject("data").getJSONArray("rank").length(); i++)
                    {
                    	rankUid[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getInt("uid");
                    	rankScore[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getInt("score");
                    	rankName[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getString("nick");
                    }
                    myRank = tempObj.getJSONObject("data").getJSONObject("myrank").getInt("id");
                    myScore = tempObj.getJSONObject("data").getJSONObject("myrank").getInt("score");
                    myName = tempObj.getJSONObject("data").getJSONObject("myrank").getString("nick");
                }
                catch (Exception e)
                {
                    debug.out("sdk on receive" + e);
                }
                // Set after the try block, so it becomes true even when parsing failed.
                isSetUserOK = true;
            }
            else if (GET_USER_RANK_ACTION.equals(action))
            {
                String data = intent.getExtras().getString("data");

                debug.out("GET_USER_RANK_ACTION data=" + data);
                JSONObject tempObj;
                try
                {
                    tempObj = new JSONObject(data);
                    tempObj = new JSONObject(tempObj.getString("value"));

                    for(int i = 0; i < tempObj.getJSONObject("data").getJSONArray("rank").length(); i++)
                    {
                    	rankUid[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getInt("uid");
                    	rankScore[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getInt("score");
                    	rankName[i] = tempObj.getJSONObject("data").getJSONArray("rank").getJSONObject(i).getString("nick");
                    }
                    myRank = tempObj.getJSONObject("data").getJSONObject("myrank").getInt("id");
                    myScore = tempObj.getJSONObject("data").getJSONObject("myrank").getInt("score");
                    myName = tempObj.getJSONObject("data").getJSONObject("myrank").getString("nick");
                }
                catch (Exception e)
                {
                    debug.out("sdk on receive" + e);
                }
            }
            else if (SDK_PAYEND_ACTION.equals(action)) 
            {
            		String data = intent.getExtras().getString("data");
	            debug.out("pay_result data=" + data);
	            try
	            {
	            	// Pay results are not nested under value; only method pay_result is handled,
	            	// and a ret other than 0 leaves the success flag unchanged.
	            	JSONObject json = new JSONObject(data);
	            	String method = json.getString("method");
	            	if ("pay_result".equals(method)) 
	            	{
	            		orderId = json.getJSONObject("data").getString("order");
	            		Id = json.getJSONObject("data").getString("id");
	            		int payRet = json.getJSONObject("data").getInt("ret");
	            		if (payRet == 0) //支付成功
	            		{
	            			isPayWangYuSucess = true;
	            		}
	            	}
	            }
	            catch (Exception e)
	            {
	            	debug.out("sdk on receive" + e);
	            }
            }
        }
    }
}
