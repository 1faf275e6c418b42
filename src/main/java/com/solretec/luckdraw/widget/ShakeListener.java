/*
 * Watches the default accelerometer and calls the registered OnShakeListener when a single reading
 * is strong on both the x and y axes, but only while canShake is true. Listening starts as soon as
 * the object is constructed; stop unregisters it and start registers it again.
 */
package com.solretec.luckdraw.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇动手机监听器
 * 
 */
public class ShakeListener implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor sensor;

	private OnShakeListener onShakeListener;
	private Context mContext;

	/**
	 * Starts false, so no callback fires until setCanShake(true), even though the sensor is
	 * already registered.
	 */
	private boolean canShake = false;

	/**
	 * 摇动手机事件接口
	 */
	public interface OnShakeListener {
		public void onShake();
	}

	/**
	 * 构造方法
	 * 
	 * @param c
	 */
	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	/** 启动监听 */
	public void start() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);// 获取SensorManager对象

		if (sensorManager != null) {
			// 获取加速度传感器对象
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// With no SensorManager or no accelerometer, nothing is registered and onShake can never
		// fire.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 终止监听 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);// 注销监听
		}
	}

	/** 设置内部类监听事件 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing to do...
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (canShake) {
			int sensorType = event.sensor.getType();// 获取传感器Type
			float[] values = event.values;

			if (sensorType == Sensor.TYPE_ACCELEROMETER) {// 加速度传感器
				// Both axes must pass their limits in the same reading, in m/s². For example, x=9
				// and y=11 fires, while x=9 and y=5 does not. Each qualifying reading fires again,
				// so one shake can give several callbacks. A listener must be set before canShake
				// is turned on.
				if ((Math.abs(values[0]) > 8) && Math.abs(values[1]) > 10) {
					onShakeListener.onShake();
				}
			}
		}
	}

	public boolean isCanShake() {
		return canShake;
	}

	public void setCanShake(boolean canShake) {
		this.canShake = canShake;
	}

}
