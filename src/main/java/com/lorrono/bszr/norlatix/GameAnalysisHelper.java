/*
 * Wraps the analytics, online-configuration, update, push and social-sharing SDKs behind static
 * methods that a game layer calls. Init must run first: it stores the Activity in sActivity, which
 * the SDK calls, dialogs and package lookups pass on, then signs in the player, registers share
 * platforms and starts push. Share requests go through ShareH5 or SharePng, which pack their
 * arguments into a Bundle and post a Message to msgHandler. The handler fills the shared
 * mController with per-platform content, picks platforms from the "share_white_list" online
 * parameter and opens the share panel. GetResult reports whether a share started since it was last
 * read.
 */
package com.lorrono.bszr.norlatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import game.helper.gameLog;

import java.util.HashMap;

/**
 * 在Android上需要有的方法
 *
 */
public class GameAnalysisHelper {

    /**
     * Set by Init and read by the SDK calls, dialogs and package lookups below; it stays null
     * until Init runs.
     */
    private static Activity sActivity = null;


    public static void Init(Activity activity) {

        // Assigned before anything else because ConfigPlatforms and its helpers build SSO handlers
        // from sActivity; moving this later would hand them null.
        sActivity = activity;
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(activity);

        // 多账户统计
        UMGameAgent.onProfileSignIn(GamePlatHelper.getInstance().getMyUUID());

        // 在线参数
        MobclickAgent.updateOnlineConfig(activity);

        gameLog.d("game", "SignIn" + GamePlatHelper.getInstance().getMyUUID());
        /**
         * 分享平台
         */
        ConfigPlatforms();
        /**
         * 推送
         */
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        mPushAgent.enable();
        mPushAgent.onAppStart();
    }

    /**
     * 取在线参数
     */
    public static String GetOnlineParam(String key)
    {
        gameLog.d("game", "GetOnlineParam Android");
        // Returns the value the online-config SDK holds for key after the updateOnlineConfig call
        // in Init; msgHandler reads "share_white_list" through here to decide whether Sina is
        // offered.
        String value = MobclickAgent.getConfigParams(sActivity, key);
        gameLog.d("game", "GetOnlineParam Android2");
        return value;
    }

    /**
     * 检查更新
     */
    public static void OpenUpdateCheck() {
        // Forces the update check even off Wi-Fi, then installs a listener that ends the game
        // whichever button the user picks.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.forceUpdate(sActivity);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // Status 5 shows the update_loading message and every other status shows
                // update_must; both go through ShowQuitMes, so the app closes once the user
                // confirms.
                switch (status) {
                    // 用户选择了更新
                    case 5:

                        ShowQuitMes(R.string.update_loading);

                        break;
                    default:
                        ShowQuitMes(R.string.update_must);
                        break;
                }

            }
        });
    }


    /**
     * Umeng
     */
    public static void OnResume() {
        // OnResume and OnPause forward lifecycle events to the game agent using the stored
        // sActivity, so Init must have run first.
        UMGameAgent.onResume(sActivity);
    }

    public static void OnPause() {
        UMGameAgent.onPause(sActivity);
    }

    /**
     * StartPass, FailPass and FinishPass each take the level name as pass, so a start and its
     * outcome carry the same identifier.
     */
    public static void StartPass(String pass)
    {
        UMGameAgent.startLevel(pass);
        gameLog.d("game", "StartPass" + pass);
    }

    public static void FailPass(String pass)
    {
        UMGameAgent.failLevel(pass);
        gameLog.d("game", "FailPass" + pass);
    }

    public static void FinishPass(String pass)
    {
        UMGameAgent.finishLevel(pass);
        gameLog.d("game", "FinishPass" + pass);
    }

    /**
     * Records a real-money purchase of virtual currency: currency is the amount paid,
     * virtualCurrencyAmount the diamonds credited, and paySource a payment code passed through
     * unchanged.
     */
    public static void DiamondBuy(double currency,double virtualCurrencyAmount, int paySource)
    {
        UMGameAgent.pay(currency, virtualCurrencyAmount, paySource);
        gameLog.d("game", "DiamondBuy" + currency);
    }

    public static void ItemBuy(double currency, String item,int amount, double price, int paySource)
    {
        // This pay overload records buying amount units of item with money at price each, rather
        // than buying currency.
        UMGameAgent.pay( currency,  item, amount,  price,  paySource);
        gameLog.d("game", "ItemBuy:" + item);
    }

    public static void DiamondUse(String item, int number, double total_price)
    {
        // Records spending virtual currency on number of item for total_price in all, as opposed
        // to DiamondBuy, which records money paid.
        UMGameAgent.buy( item,  number,  total_price);
        gameLog.d("game", "DiamondUse:" + item + " Price" + total_price);
    }

    public static void DiamondBonus(int diamonds, int reason)
    {
        // Records diamonds given without payment; reason is a code passed through unchanged.
        UMGameAgent.bonus( diamonds,  reason);
        gameLog.d("game", "DiamondBonus:" + reason);
    }

    public static void SetPlayerLevel(int level)
    {
        UMGameAgent.setPlayerLevel(level);
        gameLog.d("game", "SetPlayerLevel:" + level);
    }

    public static void CalcuEvent(String eventID)
    {
        MobclickAgent.onEvent(sActivity, eventID);
        gameLog.d("game", "CalcuEvent:" + eventID);
    }

    public static void CalcuEvent(String eventID, String key, String eventTag)
    {
        // One attribute pair maps key to eventTag. In the two-pair overload below, a duplicate key
        // keeps only eventTag2, because HashMap.put overwrites.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, eventTag);
        MobclickAgent.onEvent(sActivity, eventID, map);
        gameLog.d("game", "CalcuEvent:" + eventID + " Key" + key);
    }

    public static void CalcuEvent(String eventID, String key1,String eventTag1, String key2, String eventTag2)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key1, eventTag1);
        map.put(key2, eventTag2);
        MobclickAgent.onEvent(sActivity, eventID, map);
        gameLog.d("game", "CalcuEvent:" + eventID + " Key1" + key1 + " Key2" + key2);
    }

    public static void CalcuEventValue(String eventID, int value)
    {
        // The attribute map is left empty, so only eventID and the numeric value are sent.
        HashMap<String, String> map_value = new HashMap<String, String>();
        MobclickAgent.onEventValue(sActivity, eventID, map_value, value);
        gameLog.d("game", "CalcuEventValue:" + eventID);
    }

    /**
     * 分享出去的Controller
     */
    private static int mResultCode = -1;
    /**
     * Created when the class loads, before Init runs. The config, SSO handlers and share media all
     * live on this one shared instance, so each share overwrites the content set by the previous
     * one.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * onStart sets mResultCode to 0, which GetResult returns once and then resets to -1.
     */
    private static SocializeListeners.SnsPostListener mSnsListener = new SocializeListeners.SnsPostListener() {


        @Override
        public void onStart() {
            mResultCode = 0;

        }


        @Override
        public void onComplete(SHARE_MEDIA share_media, int stCode, SocializeEntity socializeEntity) {
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class, so
     * the share UI built here runs on that thread whichever thread calls ShareH5 or SharePng. A
     * what of 0 is a link share and a what of 1 is a picture share.
     */
    private static Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x0) {

                Bundle b = msg.getData();
                String content = b.getString("content");
                String url = b.getString("url");

                SetShareH5(content, url);
                mController.registerListener(mSnsListener);
                // 在线参数白名单中有sina时添加新浪微博
                String sysOnlineValue = GetOnlineParam("share_white_list");
                // This is a plain substring test: a whitelist such as "weixin,sina" adds Sina,
                // while any value without "sina" leaves only WeChat and Moments.
                int index = sysOnlineValue.indexOf("sina");
                if (index != -1) {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
                } else {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }

                mController.openShare(sActivity, false);

            } else if (msg.what == 0x1) {

                // Follows the same flow as the what-0 branch, but also reads the "pngFile" key and
                // builds image-based content.
                Bundle b = msg.getData();
                String content = b.getString("content");
                String url = b.getString("url");
                String PngFile = b.getString("pngFile");

                SetSharePng(content, url, PngFile);
                mController.registerListener(mSnsListener);

                // 在线参数白名单中有sina时添加新浪微博
                String sysOnlineValue = GetOnlineParam("share_white_list");
                int index = sysOnlineValue.indexOf("sina");
                if (index != -1) {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
                } else {
                    mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }

                mController.openShare(sActivity, false);
            }
        }
    };

    /**
     * Can be called from any thread: the arguments travel in the Message's Bundle and msgHandler
     * does the UI work.
     */
    public static void ShareH5(String content, String url) {
        Message msg = new Message();
        msg.what = 0x0;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("url", url);

        msg.setData(data);
        msgHandler.sendMessage(msg);
    }

    /**
     * PngFile is a file path that SetSharePng decodes with BitmapFactory; an empty string skips
     * the decoding.
     */
    public static void SharePng(String content, String url, String PngFile) {
        Message msg = new Message();
        msg.what = 0x1;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("url", url);
        data.putString("pngFile", PngFile);

        msg.setData(data);
        msgHandler.sendMessage(msg);
    }

    /**
     * 配置SDK分享平台参数
     */
    private static void ConfigPlatforms() {

        // 添加新浪和腾讯微博
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // QQ
        AddQQQZonePlatform();
        // 添加微信、朋友圈平台
        AddWXPlatform();
    }

    /**
     * 添加QQ和QQ空间平台支持
     */
    private static void AddQQQZonePlatform() {
        // One appId and appKey pair serves both the QQ and the QZone handler.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(sActivity, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(sActivity, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 添加微信平台分享
     */
    private static void AddWXPlatform() {
        // Two separate UMWXHandler instances share the same credentials; setToCircle marks the
        // second as the Moments target, and both turn off the compression toast.
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(sActivity, appId, appSecret);
        wxHandler.addToSocialSDK();
        wxHandler.showCompressToast(false);
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(sActivity, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        wxCircleHandler.showCompressToast(false);
    }

    private static void SetShareH5(String content, String url) {
        // The Sina SSO handler is set on the shared config again on every link share.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());


        // A single image object is shared by the WeChat, Moments and Sina content.
        UMImage urlImage = new UMImage(sActivity, "");

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setTitle("滴滴打人-最火的休闲格斗游戏");
        weixinContent.setShareContent(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        // 设置朋友圈title
        circleMedia.setTitle("滴滴打人-最火的休闲格斗游戏");
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        // 设置微博的
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(content);
        sinaContent.setShareImage(urlImage);
        mController.setShareMedia(sinaContent);


    }

    private static void SetSharePng(String content, String url, String PngFile) {
        UMImage localImage = null;
        // PngFile must be non-null, since equals is called on it; an empty string builds the image
        // from an empty path instead of decoding a file.
        if (PngFile.equals("")) {
            localImage = new UMImage(sActivity, "");
        } else {
            localImage = new UMImage(sActivity, BitmapFactory.decodeFile(PngFile));
        }

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setTitle("滴滴打人-最火的休闲格斗游戏");
        // Unlike SetShareH5, the WeChat and Moments content here carries no share text, only the
        // title (WeChat only), image and link; Sina alone gets content.
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(localImage);
        mController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareImage(localImage);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        // 设置微博的
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareContent(content);
        sinaContent.setShareImage(localImage);
        mController.setShareMedia(sinaContent);

    }

    /**
     * 取渠道号
     */
    public static String GetChannelName() {
        // Starts empty, so a missing meta-data bundle or a lookup failure returns "" rather than
        // throwing. Bundle.getString can still return null when the UMENG_CHANNEL key is absent.
        String channelName = "";

        try {
            PackageManager packageManager = sActivity.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null)
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelName;
    }

    /**
     * 取包名签名
     */
    public static String GetPackageSign() {
        gameLog.d("game", "GetPackageSign" );

        try {
            PackageManager manager = sActivity.getPackageManager();
            // Concatenates every signature's toCharsString form in order with no separator. Any
            // exception, including one from a null signature array, returns the fixed fallback
            // string instead.
            PackageInfo signInfo = manager.getPackageInfo(sActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = signInfo.signatures;

            StringBuilder builder = new StringBuilder();
            for (Signature sign : signs) {
                builder.append(sign.toCharsString());
                gameLog.d("game", sign.toCharsString() );
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "XXXXXXXX";
        }
    }

    public static String GetChannelLastFourID()
    {
        // Depends on GetChannelName, so sActivity must already be set by Init.
        String channelID = GetChannelName();
        // A name of four or more characters gives its last four: "abc12345" gives "2345" and
        // "1234" gives "1234". A shorter, empty or null name gives "0000".
        if(channelID != null && channelID.length() >= 4)
        {
            return channelID.substring(channelID.length() - 4);
        }

        return "0000";
    }



    /**
     * 确定是否要退出
     */
    public static void ShowQuitMes(int strID) {
        // The dialog is non-cancelable and has a single yes button, so the only way out is
        // finishing sActivity; strID is a string resource id.
        AlertDialog.Builder adb = new AlertDialog.Builder(sActivity);
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 结束整个活动
                        sActivity.finish();
                    }
                });

        adb.setMessage(strID);
        adb.show();

    }

    /**
     * Reads and resets the value: it returns 0 once after a share starts, then -1 until the next
     * onStart.
     */
    public static int GetResult() {
        int rst = mResultCode;
        mResultCode = -1;
        return rst;
    }

}
