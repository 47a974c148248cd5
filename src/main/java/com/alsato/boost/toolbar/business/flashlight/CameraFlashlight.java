/*
 * Lights the torch with the older Camera API by opening the default camera, setting torch flash
 * mode and running a preview. Turning it off sets flash off, stops the preview and releases the
 * camera. While lit, it holds a partial wake lock kept in the base-class field. isSupported checks
 * only the system flash feature, not whether the camera can actually be opened.
 */
package com.alsato.boost.toolbar.business.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.PowerManager;

import com.welvelix.common.Logger2;

/**
 * 如果当前设备支持硬件控制手电筒,则通过Camera API控制
 * Camera v1
 */
public class CameraFlashlight extends BaseFlashlight implements Camera.AutoFocusCallback
{
	private static final Logger2 log = Logger2.createLogger(CameraFlashlight.class);

	private Context context;
	private PackageManager packageManager;
	private Camera camera;
	private boolean torchOn;


	public CameraFlashlight(Context context)
	{
		this.context = context;
		this.packageManager = context.getPackageManager();
		this.torchOn = false;
	}



	/**
	 * 是否支持硬件控制手电筒
	 */
	@Override
	public final boolean isSupported()
	{
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * 是否点亮
	 *
	 * @return true if flashLight is on
	 */
	@Override
	public final boolean isOn()
	{
		return torchOn;
	}

	@Override
	public final void toggle()
	{
		if (!torchOn)
		{
			try
			{
				camera = Camera.open();
				final Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.startPreview();
				camera.stopPreview();
				camera.setParameters(parameters);
				camera.startPreview();
				camera.autoFocus(this);
				torchOn = true;

				// Keep the CPU awake while the torch is on
				try
				{
					// The wake lock is created once and reused across toggles. It is only acquired
					// when not already held, so repeated turn-on calls do not stack acquisitions.
					if (wakeLock == null)
					{
						PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						if (powerManager != null)
						{
							wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "fancy:flashlight");
						}
					}
					if (wakeLock != null && !wakeLock.isHeld())
					{
						wakeLock.acquire();
					}
				}
				catch (Exception e)
				{
					BaseFlashlight.log.error(e);
				}
			}
			catch (Exception e)
			{
				// Any failure while opening or configuring releases the camera and the wake lock
				// and leaves torchOn false, so the next toggle starts over.
				log.error("Failed to turn on torch, e: " , e);
				if (camera != null)
				{
					camera.release();
					camera = null;
				}
				releaseWakeLock();
			}
		}
		else
		{
			try
			{
				// With no camera held there is nothing to switch off, but returning here still
				// runs the finally block, which releases the wake lock.
				if (camera == null)
				{
					return;
				}
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.cancelAutoFocus();
				camera.stopPreview();
				camera.release();
				camera = null;
				torchOn = false;
			}
			catch (Exception e)
			{
				// On failure torchOn stays true, so a later toggle tries the turn-off path again.
				log.error("Failed to turn off torch, release camera." , e);
			}
			finally
			{
				releaseWakeLock();
			}
		}
	}

	/**
	 * This is intentionally empty; autoFocus requires a callback, and the result is not used.
	 */
	@Override
	public void onAutoFocus(boolean success , Camera camera)
	{
	}
}
