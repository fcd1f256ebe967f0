/*
 * Gives the Unity side its entry points as top-level functions that share process-wide singletons:
 * the appProxy back-channel, the current-activity reference, the EventBus and the data agents.
 * initIxtaTro must run first and takes effect once. It stores the proxy, queues ad setup on the
 * idle main thread unless the device is blacklisted, initializes every data agent and then tracks
 * the foreground activity through lifecycle callbacks. Requests to show, hide, position or destroy
 * ads are queued through Utils.addIdleMainHandler, and they do nothing if the matching UniAds
 * object is null when they run. Enable flags and readiness checks act at once on the caller's
 * thread. Analytics calls fan each event out to several agents in a fixed order.
 */
package com.ixtatro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import com.ixtatro.ads.UniAds
import com.ixtatro.ads.admob.AdMobDaemon
import com.ixtatro.data.AdjustAgent
import com.ixtatro.data.FirebaseAgent
import com.ixtatro.data.GoogleARO
import com.ixtatro.data.GoogleConversion
import com.ixtatro.data.MetaAgent
import com.ixtatro.data.TalkingDataAgent
import com.ixtatro.toolkit.Reflection
import com.ixtatro.toolkit.Utils
import java.lang.ref.WeakReference

/**
 * Has no members; everything in this file is a top-level function or property.
 */
class Invoker

const val TAG = "InvokerKt"

/**
 * Set to true before the sub-initializers run and never reset, so every later call to initIxtaTro
 * returns at the early check.
 */
var hasInited = false

/**
 * Assigned once in initIxtaTro; reading it earlier, from EventBus or testAndroidCallUnity, throws
 * UninitializedPropertyAccessException.
 */
lateinit var appProxy: IAppProxy

// 当前处于前台的 Activity,在 Activity 暂停时被清空
var currActivityHolder: WeakReference<Activity>? = null

// 事件集线器,用于实现 Android -> Unity 的回调调用
val eventBus = EventBus()

// 事件存储器,用于持久化记录一些数据
val saver = Saver()

// 数据埋点上报代理
val adjustAgent = AdjustAgent()
val metaAgent = MetaAgent()
val googleConversion = GoogleConversion()
val firebaseAgent = FirebaseAgent()
val talkingDataAgent = TalkingDataAgent()
/**
 * All agents are constructed with the file's top-level properties; initUniData later calls init on
 * each of them.
 */
val googleARO = GoogleARO()

/*
    Unity 端初始化时需要调用的方法.
    * mainActivity 必须是 Unity 的主 Activity
    * mainContent 必须是 mainActivity 的内容呈现图层
    * applicationProxy 必须是一个继承了 IAppProxy 接口的 Java 实现类实例
 */
@Suppress("unused")
fun initIxtaTro(mainActivity: Activity, mainContent: View, applicationProxy: IAppProxy) {
    if (hasInited) {
        Log.w(TAG, "initIxtaTro: Cant init multiple times")
        return
    }

    hasInited = true
    // Assigned before the sub-inits, so any EventBus callback they cause can already reach the
    // proxy.
    appProxy = applicationProxy

    initUniAds(mainActivity, mainContent)
    initIAB(mainActivity.applicationContext)
    initUniData(mainActivity, applicationProxy)
    // Seeds the holder with the main activity, because the callbacks registered below fire only
    // for lifecycle changes that happen after registration.
    currActivityHolder = WeakReference(mainActivity)
    mainActivity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // Created, started and resumed all overwrite the holder. When A opens B, the sequence
            // A paused (null), B created, B started, B resumed leaves B stored.
            currActivityHolder = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            currActivityHolder = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            currActivityHolder = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // Stopped, save-state and destroyed leave the holder untouched; this is the only place
            // it is cleared.
            currActivityHolder = null
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    })

    Log.i(TAG, "initIxtaTro: OK")
}

fun initUniAds(mainActivity: Activity, mainContent: View) {
    // Entries are compared exactly against the upper-cased Build.DEVICE, so they must be written
    // in upper case to match. A match returns before UniAds.init is ever queued.
    val blacklist = mainContent.resources.getStringArray(R.array.UNIADS_BLACKLIST)
    val currDevice = Build.DEVICE.uppercase()
    if (blacklist.contains(currDevice)) {
        Log.e(TAG, "init: Disable UniAds. $currDevice in blacklist.")
        return
    }

    // Ad setup is deferred to the idle main thread instead of running synchronously. Calls made
    // right after initIxtaTro may therefore still see no ad objects.
    Utils.addIdleMainHandler {
        UniAds.init(mainActivity, mainContent)
    }
}

fun initUniData(mainActivity: Activity, appProxy: IAppProxy) {
    // saver is initialized first, then each agent in a fixed order; adjustAgent and firebaseAgent
    // also receive the proxy.
    saver.init(mainActivity)
    adjustAgent.init(mainActivity, appProxy)
    metaAgent.init(mainActivity)
    googleConversion.init(mainActivity)
    firebaseAgent.init(mainActivity, appProxy)
    talkingDataAgent.init(mainActivity)
    googleARO.init(mainActivity)
}

// 启用横幅广告
@Suppress("unused")
fun setBannerEnable() {
    // Sets the flag immediately on the caller's thread, unlike showBanner and hideBanner, which
    // are queued.
    AdMobDaemon.bannerEnable = true
}

// 获取当前横幅广告的可见状态.这不是广告系统的展示状态,并不代表有否广告展现在屏幕上
@Suppress("unused")
fun isBannerVisible(): Boolean {
    // Reads on the caller's thread and reports false whenever UniAds.banner is null.
    return UniAds.banner?.visible ?: false
}

// 展示横幅广告
@Suppress("unused")
fun showBanner() {
    // Queued to the idle main thread; if banner is still null when the task runs, the request is
    // dropped and not retried.
    Utils.addIdleMainHandler {
        UniAds.banner?.visible = true
    }
}

// 隐藏横幅广告
@Suppress("unused")
fun hideBanner() {
    Utils.addIdleMainHandler {
        UniAds.banner?.visible = false
    }
}

// 销毁横幅广告
@Suppress("unused")
fun destoryBanner() {
    Utils.addIdleMainHandler {
        UniAds.banner?.destory()
    }
}

// 启用中形矩广告
@Suppress("unused")
fun setMediumRectangleEnable() {
    AdMobDaemon.mediumRectangleEnable = true
}

// 获取当前中形矩广告的可见状态.这不是广告系统的展示状态,并不代表有否广告展现在屏幕上
@Suppress("unused")
fun isMediumRectangleVisible(): Boolean {
    return UniAds.mediumRectangle?.visible ?: false
}

// 展示中形矩广告
@Suppress("unused")
fun showMediumRectangle() {
    Utils.addIdleMainHandler {
        UniAds.mediumRectangle?.visible = true
    }
}

// 展示指定方位的中形矩广告
@Suppress("unused")
fun showMediumRectangleWithAnchors(
    topAnchorMargin: Int, bottomAnchorMargin: Int,
    leftAnchorMargin: Int, rightAnchorMargin: Int
) {
    Utils.addIdleMainHandler {
        // Position and visibility change inside one queued task, so the new margins are applied
        // before the rectangle is made visible.
        UniAds.mediumRectangle?.setPosition(
            topAnchorMargin, bottomAnchorMargin,
            leftAnchorMargin, rightAnchorMargin
        )
        UniAds.mediumRectangle?.visible = true
    }
}

// 隐藏中形矩广告
@Suppress("unused")
fun hideMediumRectangle() {
    Utils.addIdleMainHandler {
        UniAds.mediumRectangle?.visible = false
    }
}

// 销毁中形矩广告
@Suppress("unused")
fun destoryMediumRectangle() {
    Utils.addIdleMainHandler {
        UniAds.mediumRectangle?.destory()
    }
}

// 启用插页广告
@Suppress("unused")
fun setInterstitialAdEnable() {
    AdMobDaemon.interstitialAdEnable = true
}

// 获取当前插页广告的缓存状态.当返回 true 的时候,可以成功调用 showInterstitialAd() 将一个插页广告呈现在界面上
@Suppress("unused")
fun isInterstitialAdReady(): Boolean {
    // False whenever no interstitial object exists yet, as well as when the existing one is not
    // ready.
    return UniAds.interstitialAd?.isReady ?: false
}

// 展示插页广告.需要判断 isInterstitialAdReady()
@Suppress("unused")
fun showInterstitialAd() {
    Utils.addIdleMainHandler {
        // show() runs later on the main thread, so readiness can differ from what
        // isInterstitialAdReady reported at call time.
        UniAds.interstitialAd?.show()
    }
}

// 启用激励广告
@Suppress("unused")
fun setRewardedAdEnable() {
    AdMobDaemon.rewardedAdEnable = true
}

// 获取当前激励广告的缓存状态.当返回 true 的时候,可以成功调用 showRewardedAd() 将一个激励广告呈现在界面上
@Suppress("unused")
fun isRewardedAdReady(): Boolean {
    return UniAds.rewardedAd?.isReady ?: false
}

// 展示激励广告.需要判断 isRewardedAdReady()
@Suppress("unused")
fun showRewardedAd() {
    Utils.addIdleMainHandler {
        UniAds.rewardedAd?.show()
    }
}

// 启用激励插页广告
@Suppress("unused")
fun setRewardedInterstitialAdEnable() {
    AdMobDaemon.rewardedInterstitialAdEnable = true
}

// 获取当前激励插页广告的缓存状态.当返回 true 的时候
// 可以成功调用 showRewardedInterstitialAd() 将一个激励插页广告呈现在界面上
@Suppress("unused")
fun isRewardedInterstitialAdReady(): Boolean {
    return UniAds.rewardedInterstitialAd?.isReady ?: false
}

// 展示激励插页广告.需要判断 isRewardedInterstitialAdReady()
@Suppress("unused")
fun showRewardedInterstitialAd() {
    Utils.addIdleMainHandler {
        UniAds.rewardedInterstitialAd?.show()
    }
}

// 启用开屏广告
@Suppress("unused")
fun setOpenAdEnable() {
    AdMobDaemon.openAdEnable = true
}

// 获取当前开屏广告的缓存状态.当返回 true 的时候,可以成功调用 showOpenAd() 将一个开屏广告呈现在界面上
@Suppress("unused")
fun isOpenAdReady(): Boolean {
    return UniAds.openAd?.isReady ?: false
}

// 展示开屏广告.需要判断 isOpenAdReady()
@Suppress("unused")
fun showOpenAd() {
    Utils.addIdleMainHandler {
        UniAds.openAd?.show()
    }
}

// 返回隐私选项按钮是否需要显示
fun isPrivacyOptionsRequired(): Boolean {
    // False when no mediation provider is available.
    return UniAds.getMediationProvider()?.isPrivacyOptionsRequired() ?: false
}

// 在当前 Activity 上展示隐私选项表单,返回任务是否成功投递到主线程
fun showPrivacyOptionsForm(): Boolean {
    return Utils.addIdleMainHandler {
        // Uses whichever activity is current when the task runs, not when it was queued. One must
        // be set at that moment, because both the holder and its referent are dereferenced with
        // !!.
        UniAds.getMediationProvider()?.showPrivacyOptionsForm(currActivityHolder!!.get()!!)
    }
}

// 开启广告中介的调试模式
fun debugAds(activity: Activity) {
    // Runs directly on the caller's thread with the activity passed in, not the tracked current
    // one.
    UniAds.getMediationProvider()?.debug(activity)
}

// 记录游戏内激活的AB测试分组名
@Suppress("unused")
fun logABTesting(abId: String) {
    // The group id goes to Adjust, TalkingData and Firebase, in that order.
    adjustAgent.logABTesting(abId)
    talkingDataAgent.logABTesting(abId)
    firebaseAgent.logABTesting(abId)
}

// 记录游戏内新手引导（任务）开始
@Suppress("unused")
fun logMissionBegin(missionId: String) {
    // TalkingData is called before Firebase for each mission stage.
    talkingDataAgent.onMissionBegin(missionId)
    firebaseAgent.onMissionBegin(missionId)
}

// 记录游戏内新手引导（任务）完成
@Suppress("unused")
fun logMissionCompleted(missionId: String) {
    talkingDataAgent.onMissionCompleted(missionId)
    firebaseAgent.onMissionCompleted(missionId)
}

// 记录游戏内新手引导（任务）失败
@Suppress("unused")
fun logMissionFailed(missionId: String, cause: String) {
    talkingDataAgent.onMissionFailed(missionId, cause)
    firebaseAgent.onMissionFailed(missionId, cause)
}

// 记录游戏内等级提升事件
@Suppress("unused")
fun logLevel(level: Int) {
    firebaseAgent.onLevelup(level)
    talkingDataAgent.setLevel(level)
}

// 记录游戏内 String 类型事件自定义数据
@Suppress("unused")
fun logEvent(eventName: String, paramName: String, paramValue: String) {
    // Each typed overload forwards the same three values to Firebase and then TalkingData. The
    // overload is chosen by the static type of paramValue: 5 selects the Int version and 5.0 the
    // Double one.
    firebaseAgent.logEvent(eventName, paramName, paramValue)
    talkingDataAgent.logEvent(eventName, paramName, paramValue)
}

// 记录游戏内 Int32 类型事件自定义数据
@Suppress("unused")
fun logEvent(eventName: String, paramName: String, paramValue: Int) {
    firebaseAgent.logEvent(eventName, paramName, paramValue)
    talkingDataAgent.logEvent(eventName, paramName, paramValue)
}

// 记录游戏内 Float 类型事件自定义数据
@Suppress("unused")
fun logEvent(eventName: String, paramName: String, paramValue: Float) {
    firebaseAgent.logEvent(eventName, paramName, paramValue)
    talkingDataAgent.logEvent(eventName, paramName, paramValue)
}

// 记录游戏内 Double 类型事件自定义数据
@Suppress("unused")
fun logEvent(eventName: String, paramName: String, paramValue: Double) {
    firebaseAgent.logEvent(eventName, paramName, paramValue)
    talkingDataAgent.logEvent(eventName, paramName, paramValue)
}

// 记录游戏内事件自定义数据
fun logEvent(eventName: String, params: Map<String, Any>) {
    // logEventWithTypes ends here, sending all converted parameters as one event.
    firebaseAgent.logEvent(eventName, params)
    talkingDataAgent.logEvent(eventName, params)
}

// 记录玩家在游戏内的反馈文本
@Suppress("unused")
fun logFeedback(txt: String) {
    adjustAgent.logABTesting(txt)
    // Sends a "feedback" event whose single parameter "txt" carries the text.
    talkingDataAgent.logEvent("feedback", "txt", txt)
}

// 记录游戏内事件自定义数据,参数值以字符串传入,由 types 指定每个参数转换后的类型.
// 可参考本类上面的其他 logEvent 函数
@Suppress("unused")
fun logEventWithTypes(eventName: String, params: Map<String, String>, types: Map<String, String>) {
    val typedParams = mutableMapOf<String, Any>()
    for (key in params.keys) {
        val value = params[key]
        var typedValue : Any? = value
        // Type names match exactly; a key missing from types, or any other name such as "Float",
        // keeps its string value. Example: params {level:"3", win:"TRUE"} with types
        // {level:"Int32", win:"Boolean"} gives 3 and true, since toBoolean ignores case. "3.5"
        // typed Int32 throws NumberFormatException, and then no event is logged.
        when (types[key]) {
            "String" -> typedValue = value
            "Int32" -> typedValue = value!!.toInt()
            "Int64" -> typedValue = value!!.toLong()
            "Boolean" -> typedValue = value!!.toBoolean()
            "Double" -> typedValue = value!!.toDouble()
        }
        typedParams[key] = typedValue!!
    }

    logEvent(eventName, typedParams)
}

// 上传文件
fun uploadFile(fileName: String, base64Str: String) {
    // Malformed Base64 throws IllegalArgumentException before Firebase is called, and the decoded
    // file is held fully in memory.
    val bytes = Base64.decode(base64Str, Base64.DEFAULT)
    firebaseAgent.uploadFile(fileName, bytes)
}

// 上传文件
fun uploadFile(filePath: String) {
    // Passes the path through unchanged; reading the file is left to firebaseAgent.
    firebaseAgent.uploadFile(filePath)
}

/*
    解决基础相机的贴花问题.
    相机贴花问题的处理逻辑在 pause resume 里,
    这里模拟触发一次 pause resume 来处理.
 */
@Suppress("unused")
fun fixBaseCameraBug(unityPlayer: View) {
    Utils.addIdleMainHandler {
        // Both calls sit in one queued task, so pause and resume run back to back on the main
        // thread.
        Reflection.invokeMethod(unityPlayer, "pause")
        Reflection.invokeMethod(unityPlayer, "resume")
    }
}

/**
 * Every call uses fixed placeholder values to exercise each Android-to-Unity callback once. It
 * requires initIxtaTro to have run first, otherwise the lateinit appProxy throws.
 */
fun testAndroidCallUnity() {
    Log.i(TAG, "testAndroidCallUnity")
    appProxy.triggerNetworkInitialized()
    appProxy.triggerAdImpression("network", "placement", "adformat")
    appProxy.triggerAdRevenue("network", "placement", "adformat", "precisionType", "currencyCode", 1.23)
    appProxy.triggerBannerLoaded("network", "placement", 100, 200)
    appProxy.triggerBannerFailedToLoad("network", "placement", "error")
    appProxy.triggerBannerOpened("network", "placement")
    appProxy.triggerBannerClicked("network", "placement")
    appProxy.triggerBannerClosed("network", "placement")

    appProxy.triggerInterstitialAdLoaded("network", "placement")
    appProxy.triggerInterstitialAdFailedToLoad("network", "placement", "error")
    appProxy.triggerInterstitialAdShowed("network", "placement")
    appProxy.triggerInterstitialAdFailedToShow("network", "placement", "error")
    appProxy.triggerInterstitialAdDismissed("network", "placement")
    appProxy.triggerInterstitialAdClicked("network", "placement")

    appProxy.triggerRewardedAdLoaded("network", "placement")
    appProxy.triggerRewardedAdFailedToLoad("network", "placement", "error")
    appProxy.triggerRewardedAdShowed("network", "placement")
    appProxy.triggerRewardedAdFailedToShow("network", "placement", "error")
    appProxy.triggerRewardedAdDismissed("network", "placement")
    appProxy.triggerRewardedAdEarnedReward("network", "placement", "rewardType", 9)
    appProxy.triggerRewardedAdClicked("network", "placement")

    appProxy.triggerRewardedInterstitialAdLoaded("network", "placement")
    appProxy.triggerRewardedInterstitialAdFailedToLoad("network", "placement", "error")
    appProxy.triggerRewardedInterstitialAdShowed("network", "placement")
    appProxy.triggerRewardedInterstitialAdFailedToShow("network", "placement", "error")
    appProxy.triggerRewardedInterstitialAdDismissed("network", "placement")
    appProxy.triggerRewardedInterstitialAdEarnedReward("network", "placement", "rewardType", 11)
    appProxy.triggerRewardedInterstitialAdClicked("network", "placement")

    appProxy.triggerOpenAdLoaded("network", "placement")
    appProxy.triggerOpenAdFailedToLoad("network", "placement", "error")
    appProxy.triggerOpenAdShowed("network", "placement")
    appProxy.triggerOpenAdFailedToShow("network", "placement", "error")
    appProxy.triggerOpenAdDismissed("network", "placement")
    appProxy.triggerOpenAdClicked("network", "placement")

    appProxy.triggerRemoteConfigFetched("jsonCfgs")
    appProxy.triggerUserIdAvailable("userId")
    // EventBus makes the same seven-argument call after a Google conversion, with "Google" as the
    // media source.
    appProxy.triggerMediaSourceTracked("mediaSource", "campaignId", "campaignName", "adGroupId", "adGroupName", "creativeId", "creativeName")
}

/*
    内购模块的初始化入口,目前不做任何处理
    applicationContext 来自宿主程序的主界面
 */
fun initIAB(applicationContext: Context) {
}

// 发起内购,目前不做任何处理
fun launchBilling(productId: String) {
}
