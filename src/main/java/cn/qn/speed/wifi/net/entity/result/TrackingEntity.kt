/*
 * Builds a session tracking record whose fields all default to values read from the app and device
 * when an instance is created: package and version info, a ROM label, channel, device ids, and MD5
 * hex digests of the IMEI, Android ID and MAC address. The private helpers feed the hashed fields.
 * readImei and readMac read raw identifiers, macMd5 normalizes the MAC, and md5Hex turns any input
 * into hex. Every default is evaluated again on each construction, so creating an instance queries
 * system services and, on API 23, starts a shell process.
 */
package cn.qn.speed.wifi.net.entity.result

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import app.config.AppConfig
import cn.qn.speed.wifi.base.App
import com.ut.device.UTDevice
import core.app.base.common.util.MacUtils
import lib.base.app.BaseApplication
import lib.base.app.util.RomUtils
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.util.Locale

/**
 * 埋点基础数据
 */
data class TrackingEntity(
    val pkg: String = BaseApplication.baseInstance.packageName,
    val appVer: String = BaseApplication.baseInstance.versionName,
    val os: String = "android",
    val osVer: String = Build.VERSION.RELEASE,
    val rom: String = if (TextUtils.isEmpty(Build.MANUFACTURER)) {
        "gc"
    } else if (Build.MANUFACTURER.contains("xiaomi", true)
        || Build.MANUFACTURER.contains("redmi", true)) {
        "miui"
    } else if (Build.MANUFACTURER.contains("huawei", true)) {
        "emui"
    } else if (Build.MANUFACTURER.contains("oppo", true)) {
        "oppo"
    } else if (Build.MANUFACTURER.contains("vivo", true)) {
        "vivo"
    } else {
        "gc"
    },
    val romver: String = RomUtils.getRomVersion(RomUtils.getRomName()).let {
        // The ROM version lookup may return null; the literal string "null" keeps the field
        // non-null.
        if (it == null) "null" else it
    },
    val channel: String = BaseApplication.baseInstance.channel,
    val humeid: String = if (TextUtils.isEmpty(n.e.c.a.a.b(BaseApplication.context))) {
        // When the call returns an empty value, the channel is used instead; when it returns a
        // non-empty value, the call runs a second time to read it.
        BaseApplication.baseInstance.channel
    } else {
        n.e.c.a.a.b(BaseApplication.context)
    },
    val brand: String = Build.BRAND,
    val model: String = Build.MODEL,
    val build: String = "Build/" + Build.ID,
    val event: String = "session",
    val ts: Long = System.currentTimeMillis(),
    val devId: String = UTDevice.getUtdid(BaseApplication.context),
    val im_md5: String = md5Hex(readImei(App.appContext)),
    val adr_md5: String = md5Hex(Settings.System.getString(
        App.appContext.contentResolver, Settings.Secure.ANDROID_ID)),
    val oaid: String = AppConfig.getOaid(),
    val ma_md5: String = macMd5(App.appContext),
    val cid: String = ""
)

/** MD5 的 hex 字符串，空输入或计算失败时返回空串 */
private fun md5Hex(str: String?): String {
    // Null or empty input gives "" rather than the digest of an empty string, so missing
    // identifiers stay empty.
    if (str.isNullOrEmpty()) return ""
    val digest = try {
        MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
    } catch (_: Exception) {
        null
    } ?: return ""
    if (digest.isEmpty()) return ""
    val sb = StringBuilder(digest.size * 2)
    for (b in digest) {
        // The infix calls group left to right, so this is (b and 0xFF) shr 4, the high nibble; for
        // byte 0xA5 the indices are 10 and 5, giving two characters per byte and 32 for a 16-byte
        // MD5 digest.
        sb.append(MacUtils.HEX[b.toInt() and 0xFF shr 4])
        sb.append(MacUtils.HEX[b.toInt() and 0xF])
    }
    return sb.toString()
}

/** 读取 IMEI，没有 READ_PHONE_STATE 权限时返回空串 */
private fun readImei(ctx: Context): String? {
    // Without the permission the result is "", which md5Hex also turns into "".
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
        Log.d("ImeiUtil", "获取ImeiUtil")
        Log.d("ImeiUtil", "获取失败 没有READ_PHONE_STATE权限")
        return ""
    }
    Log.d("ImeiUtil", "获取ImeiUtil")
    val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    var deviceId: String? = ""
    var error = false
    try {
        // From API 26 both slots are read, but slot 1 is kept only when slot 0 is empty; otherwise
        // deviceId is cleared so the deprecated lookup below supplies the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val imei1 = tm!!.getImei(0)
            deviceId = tm.getImei(1)
            Log.d("ImeiUtil", "imei1-->$imei1")
            Log.d("ImeiUtil", "imei2-->$deviceId")
            if (!TextUtils.isEmpty(imei1)) {
                deviceId = ""
            }
        }
    } catch (_: Exception) {
        // Any exception here also skips the deprecated lookup, so the result stays whatever
        // deviceId held when the exception was thrown.
        error = true
    }
    try {
        // Below API 26 deviceId is still "", so this lookup is the only source.
        if (!error && TextUtils.isEmpty(deviceId)) {
            @Suppress("DEPRECATION")
            deviceId = tm!!.deviceId
        }
    } catch (_: Exception) {
        error = true
    }
    if (error) Log.d("ImeiUtil", "获取报错 请求失败")
    Log.d("ImeiUtil", "最终IMEI结果-->$deviceId")
    return deviceId
}

/** 按系统版本读取 MAC 地址 */
private fun readMac(ctx: Context): String? {
    // Below API 23 the address comes from the current Wi-Fi connection info and is uppercased when
    // present.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        val wifi = ctx.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
        var info: WifiInfo? = null
        try {
            info = wifi!!.connectionInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (info == null) return null
        var mac = info.macAddress
        if (!TextUtils.isEmpty(mac)) {
            mac = mac?.uppercase(Locale.ENGLISH)
        }
        return mac
    }
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
        try {
            // On API 23 exactly, the first line of the wlan0 sysfs address file is read and
            // trimmed; an IO failure gives null.
            val pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val ir = InputStreamReader(pp.inputStream)
            val input = LineNumberReader(ir)
            val line = input.readLine()
            return line?.trim()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
    val macSerial = StringBuffer()
    try {
        // Above API 23, eth1 is preferred over wlan0; bytes 0x02,0x1A become "02:1A" after the
        // trailing colon is removed.
        var netInterface = NetworkInterface.getByName("eth1")
        if (netInterface == null) {
            netInterface = NetworkInterface.getByName("wlan0")
        }
        val addr = netInterface?.hardwareAddress ?: return ""
        for (b in addr) {
            macSerial.append(String.format("%02X:", b))
        }
        if (macSerial.isNotEmpty()) {
            macSerial.deleteCharAt(macSerial.length - 1)
        }
        return macSerial.toString()
    } catch (e: SocketException) {
        e.printStackTrace()
    }
    return ""
}

/** 去掉冒号并转成大写后的 MAC 地址的 MD5 */
private fun macMd5(ctx: Context): String {
    // Null and empty addresses both give "".
    val mac = readMac(ctx) ?: return ""
    if (mac.isEmpty()) return ""
    Log.d("MacUtils", "getTrackingMac: mac-->$mac")
    // Separators are removed and letters uppercased, so "aa:bb:cc" becomes "AABBCC"; the different
    // readMac branches then hash the same address to the same value.
    val newMac = mac.replace(":", "").uppercase()
    Log.d("MacUtils", "getTrackingMac: newMac-->$newMac")
    return md5Hex(newMac)
}
