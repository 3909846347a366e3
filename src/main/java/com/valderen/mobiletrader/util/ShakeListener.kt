/*
 * Turns accelerometer readings into shake events. The constructor looks up the sensor manager and
 * the default accelerometer. register and unregister attach and detach this listener at game rate.
 * Readings are sampled at least 100 ms apart, and each is compared with the previous one. When the
 * change per millisecond, scaled by 10000, reaches 3000, the callback's onShake runs. Without a
 * sensor manager, register and unregister do nothing.
 */
package com.valderen.mobiletrader.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeListener(private val mContext: Context) : SensorEventListener {

    private var sensorManager: SensorManager? = null // 定义系统传感器管理器
    private var accelerometer: Sensor? = null // 定义传感器
    private var lastShakeTime: Long = 0 // 记录上次检测时间
    private var lastX = 0f // 记录最后x轴数
    private var lastY = 0f // 记录最后y轴数
    private var lastZ = 0f // 记录最后z轴数
    private var shakeCallback: OnShakeListenerCallBack? = null // 定义是否摇动回调

    interface OnShakeListenerCallBack {
        fun onShake()
    }

    fun register() { // 注册手机监听事件
        sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun unregister() { // 反注册事件
        sensorManager?.unregisterListener(this)
    }

    fun setShakeCallback(callback: OnShakeListenerCallBack?) {
        shakeCallback = callback
    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        val diffTime = currentTime - lastShakeTime
        // Events under 100 ms after the last accepted one are skipped. lastShakeTime moves only on
        // accepted events. On the first event lastShakeTime is 0, so diffTime is huge and speed is
        // near zero.
        if (diffTime < 100) {
            return
        }

        lastShakeTime = currentTime
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ
        lastX = x
        lastY = y
        lastZ = z
        // Example: deltas (3, 4, 0) over 100 ms give sqrt(25) = 5, and 5 / 100 * 10000 = 500. At
        // 100 ms the change must reach 30 to hit 3000.
        val speed = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble() + deltaZ * deltaZ) / diffTime * 10000

        if (speed >= 3000) { // 当速度比较大的时候我们执行震动函数
            // A callback must be set before the listener is registered, or this throws when a
            // shake is detected.
            shakeCallback!!.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    companion object {
    }

    init {
        // as? leaves sensorManager null instead of throwing if the service isn't a SensorManager.
        sensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }
}
