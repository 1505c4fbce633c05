/*
 * Gives a game layer access to platform services. These include key-value storage in the
 * "GameInfo" preferences file, package and device identifiers, hardware and storage figures read
 * from system services or from /proc and /sys files, the network type, URL opening and clipboard
 * text. Init must run first, because the methods use the activity it stores, and getInstance
 * returns null until Init has run. URL opening through openURL and clipboard reading are posted to
 * a Handler bound to the Looper of the thread that first loads this class. Clipboard access takes
 * two steps: PrepareClipboard queues a read, the handler stores the text, and a later
 * GetClipboardStr takes it.
 */
package com.lorrono.bszr.norlatix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import game.helper.gameLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

public class GamePlatHelper {
	/**
	 * Hand-off slot between the handler and GetClipboardStr. The handler writes it while holding
	 * the class lock, which is the same lock the static synchronized GetClipboardStr takes.
	 */
	private static String sClipboardStr="";
	private static Activity sActivity;

	private static GamePlatHelper sInstance;  
	
	/**
	 * Message code 0 opens the URL stored under the bundle key "url", and code 2 copies the
	 * clipboard text into sClipboardStr. Any other code only reaches super.handleMessage.
	 */
	private static Handler sDefaultMsgHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what==0){
                                gameLog.d("GamePlatHelper","OpenUrl Msg Begin");
			        String url=msg.getData().getString("url");
                Intent intent=new
                Intent(Intent.ACTION_VIEW);
                Uri content_url=
                Uri.parse(url);
                intent.setData(content_url);
                sActivity.startActivity(intent);			       			       			       
                gameLog.d("GamePlatHelper","OpenUrl Msg End:"+url);                
			    }else if(msg.what==2){
                    gameLog.d("game","gamePlatHelper GetClipboardStr Begin!"); 
                   ClipboardManager cmb = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
                   CharSequence clipText = cmb.getText();
                   synchronized (GamePlatHelper.class) {
                       // An empty clipboard (null text) is stored as "", and other text is
                       // trimmed, so "  abc \n" becomes "abc".
                       sClipboardStr = clipText == null ? "" : clipText.toString().trim();
                   }
                   gameLog.d("game","gamePlatHelper GetClipboardStr:"+sClipboardStr);                 
			    }	
                super.handleMessage(msg);
				}
	};						
			
	
	/**
	 * Each call replaces the stored activity, but the instance is created only once. Instance
	 * methods read the static activity, so they always use the latest one passed in.
	 */
	public static void Init(Activity activity) {
		sActivity = activity;	
		if(sInstance == null)
			sInstance = new GamePlatHelper();	
	}
	
    //保存本地数据
  public static void SaveLocalInfo(String key, int value) {
       // All preference methods here share the one "GameInfo" file, so int and string values live
       // under the same keys. Reading a string key with getInt throws ClassCastException. commit
       // writes synchronously before returning.
       SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
       android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putInt(key,value);
       editor.commit();
  }
     //读取本地数据
   public static int LoadLocalInfo(String key) {
       SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
       // A missing key returns 0, which cannot be told apart from a stored 0.
       int value = sharedPreferences.getInt(key, 0);
       return value;                
   }
    //保存本地数据
  public static void SaveLocalStr(String key, String value) {
       SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
       android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putString(key,value);
       editor.commit();
  }
     //读取本地数据
   public static String LoadLocalStr(String key) {
       SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
       // A missing key returns "", whereas the instance loadLocalInfo returns "default" for the
       // same case.
       String value = sharedPreferences.getString(key, "");
       return value;                
   }
   
   
   
       //查询Sim卡是否好了
    public static boolean IsSimReady(){
        TelephonyManager mTelephonyManager =(TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so an absent, locked or unknown SIM all give false.
        return mTelephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY;
    }
    
        //获取包版本号
    public static String GetPackageVersion(){
        String pkVersion = "1.0.0.0";
        try {
            PackageManager manager = sActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(sActivity.getPackageName(), 0);
            pkVersion = info.versionName;			
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkVersion;
    }

    //获取由ANDROID_ID生成的设备ID
    public static String GetDeviceID(){
     gameLog.d("game","GetDeviceID");
     // Returns the decimal hashCode of ANDROID_ID rather than the ID itself, so the result can be
     // negative, for example "-12345".
     String androidId = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
     gameLog.d("game", "GetDeviceID "+androidId+" "+androidId.hashCode());
     return ""+androidId.hashCode();
    }

    //获取由设备IMEI生成的设备ID
    public static String GetDeviceID2(){    	
    	TelephonyManager tm = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);        
        gameLog.d("game", "GetDeviceID2");
        // String concatenation turns a null device ID into "null", so a device without an IMEI
        // still returns the hash of the text "null".
        String sIMEI = ""+tm.getDeviceId();
        gameLog.d("game", "GetDeviceID2 "+sIMEI+" "+sIMEI.hashCode());
    	return ""+sIMEI.hashCode();
    }    
 
        //获取当前签名
    public static String GetPackageSign(){
    	// The placeholder is returned only when the lookup throws. Otherwise the result is each
    	// signature's hex character string appended in array order, and an empty array gives "".
    	String pkgSign ="XXXXXXXX";
    	try{
            gameLog.d("game", "GetPackageSign");
            PackageManager manager = sActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(sActivity.getPackageName(), 
                                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            StringBuilder builder = new StringBuilder();
            for (int i = 0, length = signatures.length; i < length; i++) {
                    builder.append(signatures[i].toCharsString());
                    gameLog.d("game", signatures[i].toCharsString());
            }
            pkgSign = builder.toString();
    	}catch (Exception e) {
            e.printStackTrace();
        }    	
    	return pkgSign;
    }
       
	   /**
	    * Starts the activity directly on the caller's thread, unlike openURL, which goes through
	    * the handler. If no app handles the URI, startActivity throws ActivityNotFoundException.
	    */
	   public static void OpenWeb(String url){
	    	Intent intent=new
	    	Intent(Intent.ACTION_VIEW);
	    	Uri content_url=
	    	Uri.parse(url);
	    	intent.setData(content_url);
	        sActivity.startActivity(intent);
	   }
	   
	   /**
	    * Only queues the read. The text appears after the handler runs, so calling GetClipboardStr
	    * straight away may still return "".
	    */
	   public static void PrepareClipboard(){	
		   Message msg= new Message();
		   msg.what=2;
		   sDefaultMsgHandler.sendMessage(msg);
			}
	   
	   //前面设置好过去值
	   public static synchronized String GetClipboardStr(){	
		   // Read-once: the value is cleared here, so a second call returns "" until the handler
		   // stores new text.
		   String ret=sClipboardStr;
		   sClipboardStr="";
		   return ret;
		}
	   public static GamePlatHelper getInstance(){
			return sInstance;
		}
	   
	    public String getTermSoftVer() {
			
			return Build.VERSION.RELEASE;
		}
	    public String getTermHardVer() {
			
			return Build.MODEL;
		}
		public String getAppVersion() {
			
			 // Same lookup as GetPackageVersion, but a failure returns "" instead of a fixed
			 // version string.
			 String version="";
		    	
		        // 获取packagemanager的实例
		         PackageManager packageManager = sActivity.getPackageManager();
		         // getPackageName()是你当前类的包名，0代表是获取版本信息
		         PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(sActivity.getPackageName(),0);
			         version = packInfo.versionName;	         
				} catch (PackageManager.NameNotFoundException e) {
					
					e.printStackTrace();
				}
		         
		         
		        return version;
		}
	    public long getScreenHeight(){
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	    	sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	// Size of the default display in pixels, widened to long.
	    	return   dm.heightPixels;
	    }
	    
	    public long getScreenWidth(){
	    
	    	DisplayMetrics dm = new DisplayMetrics();
	    	sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	return   dm.widthPixels;
	    }
		public float getDensity(){
		    DisplayMetrics dm = new DisplayMetrics();
		    sActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    return dm.density;
		}
	    
	    //sim卡运营商（中国移动为46000 46002，中国联通 46001，中国电信 46003）
	    
	    public String getSimProvider(){
	    	
	    	 TelephonyManager telManager = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
	         // The SIM operator code, MCC followed by MNC, such as the codes listed above. A null
	         // value is normalised to "".
	         String operator = telManager.getSimOperator();
	         if (operator== null){
	         	operator = "";
	         }
	         
	         return operator;
	    }
	    
	    public int getCPUHZ(){ 
	        int frequency = 0;
	        FileReader fstream = null;
	        BufferedReader in = null;
	        try {
	            // The first line holds the maximum frequency as an integer, which the Linux
	            // cpufreq interface gives in kHz. If the file is missing, 0 is returned. Only IO
	            // exceptions are caught, so a parse failure propagates.
	            fstream = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	             in = new BufferedReader(fstream);
	            String line = in.readLine();
	            frequency = Integer.parseInt(line.trim());
	        }catch (FileNotFoundException ex) {
	                ex.printStackTrace();
	        }catch (IOException ex) {
	            ex.printStackTrace();
	        }finally{
	            if(fstream != null)
	            try {
	                fstream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if(in != null)
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return frequency;
	    }
	    
	    
	   
	    /**
	    * 获取CPU名字
	    */
	    public String getCPUType(){
	        FileReader fstream = null;
	        BufferedReader in = null;
	        try {
	            fstream = new FileReader("/proc/cpuinfo");
	             in = new BufferedReader(fstream);
	            String aLine =null;
	            while((aLine=in.readLine())!=null){
	                if(aLine.contains(":")){
	                    // Splits at the first colon followed by whitespace into at most two parts.
	                    // For example, "Processor\t: ARMv7 Processor rev 1" gives the key
	                    // "Processor" after trimming and the value "ARMv7 Processor rev 1".
	                    String[] values = aLine.split(":\\s+", 2);
	                    if(values[0].trim().equals("Processor")){//第一个字符串trim() //判断如果第一个字符串相等
	                        // Returning inside the try still runs the finally block, which closes
	                        // the readers. If no "Processor" line exists, null is returned.
	                        return values[1];
	                    }
	                }
	            }
	        } catch (FileNotFoundException ex) {
	            ex.printStackTrace();
	            } catch (IOException ex) {
	                ex.printStackTrace();
	            }finally{
	            if(fstream != null)
	            try {
	                fstream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if(in != null)
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return null;
	    }
	    
	    public long getTotalMemory(){ 
	        long totalMemory =0;
	        FileReader fstream = null;
	        BufferedReader in = null;
	        try {
	            fstream = new FileReader("/proc/meminfo");
	             in = new BufferedReader(fstream);
	            String memInfo = in.readLine();
	            // The first line looks like "MemTotal:  2048000 kB". Splitting on whitespace gives
	            // ["MemTotal:", "2048000", "kB"], so the result is in kB, and 0 is returned if the
	            // file cannot be read.
	            String[] memValue = memInfo.split("\\s+");
	            totalMemory = Integer.parseInt(memValue[1]);
	            gameLog.d("gamefff", "******Total Memory: "+totalMemory);
	        } catch (FileNotFoundException ex) {
	                ex.printStackTrace();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }finally{
	            if(fstream != null)
	            try {
	                fstream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if(in != null)
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        gameLog.d("gamefff", "******Total Memory: "+totalMemory);
	        return totalMemory;
	    }
	    
	    /**
	    * 获取可用内存（字节）
	    */
	    
	    public long getAvailableMemory() {
	    	
	    	ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(mi);
	        // availMem is reported in bytes, unlike getTotalMemory, which returns kB.
	        return mi.availMem;
	    }
	    
	    
	    /**
	     * 取SD卡剩余空间
	     * @return 单位为M
	     */
	    public long getSDCardFreeSize(){
	    	File path= Environment.getExternalStorageDirectory();
	    	gameLog.d("ExternalStorageDirectory", path.getPath());	    	
	    	StatFs sf = new StatFs(path.getPath());
	    	long blockSize = sf.getBlockSize();
	    	long freeBlocks = sf.getAvailableBlocks();// 可用空间，
	    	gameLog.d("getSDCardFreeSize",""+freeBlocks * blockSize / 1024 / 1024);
	    	// Available blocks times block size gives bytes, and the two divisions truncate this
	    	// to whole MiB. For example, 262144 blocks of 4096 bytes is 1 GiB, which returns 1024.
	    	return freeBlocks * blockSize / 1024 / 1024;
	    }
	   
	    /**
	     * 取ROM剩余空间
	     * @return 单位为M
	     */
	    public long getRomFreeSize(){
	    	File path= Environment.getDataDirectory();
	    	gameLog.d("DataDirectory", Environment.getDataDirectory().getPath());
	    	StatFs sf = new StatFs(path.getPath());
	    	
	    	long blockSize = sf.getBlockSize();
	    	long freeBlocks = sf.getAvailableBlocks();// 可用空间，
	    	gameLog.d("getRomFreeSize",""+freeBlocks * blockSize / 1024 / 1024);
	    	// Same calculation as getSDCardFreeSize, applied to the data partition instead of
	    	// external storage.
	    	return freeBlocks * blockSize/1024/1024;
	    }
	   	  	  
		
		public int getCoresNum(){
			//获取CPU核数
			int cores;
			try {
			// Counts only the entries accepted by CpuFilter. Any exception, including a null
			// result from listFiles, falls back to 1 core.
			cores = new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
			} catch(Exception e) {
			cores = 1;
			}
			return cores;
		}
			/**
			 * Inner class, so it is created with the enclosing instance. Pattern.matches must
			 * match the whole name, so "cpufreq" and "cpuidle" are rejected, and so are "cpu10"
			 * and above. The count therefore tops out at 10.
			 */
			class CpuFilter implements FileFilter {
			
			@Override
			public boolean accept(File pathname) {
			//Check if filename is "cpu", followed by a single digit number
			if(Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
			}
		}
		
		
		//由设备ID、SIM序列号和ANDROID_ID生成UUID
		public String getMyUUID(){
    	TelephonyManager tm = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);        
        final String tmDevice, tmSerial, androidId;
        // Each null identifier becomes the text "null" through concatenation, so a UUID is still
        // produced without a SIM or an IMEI.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(sActivity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are the ANDROID_ID hash. The low 64 bits are the device-ID hash shifted
		// up 32, OR'd with the SIM-serial hash masked to its 32 bits, so a negative serial hash
		// keeps the device-ID hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String uuid = deviceUuid.toString();
		return uuid;
	    };
	    
	  //获取WiFi MAC地址
		    public String getMacAddress() {
		        WifiManager wifi = (WifiManager) sActivity.getSystemService(Context.WIFI_SERVICE);
		        WifiInfo info = wifi.getConnectionInfo();
		        String macAdd=info.getMacAddress();
		        // A null MAC address is normalised to "".
		        if(macAdd==null)macAdd="";
		        return macAdd;
		    };
		    
		    

		 
		  public   String  getNetworkType( ){  
			  String result="";  
			  ConnectivityManager connectMgr = (ConnectivityManager) sActivity 
					            .getSystemService(Context.CONNECTIVITY_SERVICE);
			  NetworkInfo   mNetworkInfo  = connectMgr.getActiveNetworkInfo();      
			  // With no active network, "" is returned.
			  if  (mNetworkInfo == null ) return result;  

			  int   type  = mNetworkInfo.getType();  

			  if (type == ConnectivityManager.TYPE_WIFI) {  
				result=  "WIFI" ;  

			  } else   if (type == ConnectivityManager.TYPE_MOBILE) {  
				int   subType  =mNetworkInfo.getSubtype();  
				// Only the listed subtypes map to "2G" or "3G". LTE and any other subtype fall
				// through default and leave "". Network types other than Wi-Fi and mobile also
				// give "".
				switch (subType){  
				case   TelephonyManager.NETWORK_TYPE_GPRS:  
				case   TelephonyManager.NETWORK_TYPE_CDMA:  
				case   TelephonyManager.NETWORK_TYPE_EDGE:  
					 result=  "2G";  
					break ;  
				case   TelephonyManager.NETWORK_TYPE_UMTS:  
				case   TelephonyManager.NETWORK_TYPE_EVDO_0:  
				case   TelephonyManager.NETWORK_TYPE_EVDO_A:  
				case   TelephonyManager.NETWORK_TYPE_HSDPA:  
				case   TelephonyManager.NETWORK_TYPE_HSUPA:  
				case   TelephonyManager.NETWORK_TYPE_HSPA:    
					 result=  "3G";  
					break ;  
				default :  
				}
			  }  
			  return  result;  
			}  
		  
		  /**
		   * Writes the same string entry as the static SaveLocalStr, in the shared "GameInfo"
		   * file.
		   */
		  public void SaveLocalInfo(String key,String txt) {
		         SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
		         android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
		         editor.putString(key,txt);
		         editor.commit();
		    }
		     public String loadLocalInfo(String key){
		         SharedPreferences sharedPreferences = sActivity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
		         // Reads the same entries as LoadLocalStr, but a missing key yields "default"
		         // instead of "".
		         String text = sharedPreferences.getString(key, "default");      
		         return text;                
		     }
		     
		  /**
		   * Posts message code 0 with the URL under "url", which is the key the handler reads. The
		   * intent is then started on the handler's thread rather than the caller's.
		   */
		  static  public  void openURL(String url){
	            	Message msg= new Message();
	            	msg.what=0;
	            	Bundle data= new Bundle();
	            	data.putString("url", url);
	            	msg.setData(data);
	            	sDefaultMsgHandler.sendMessage(msg);
	        	  }
}
