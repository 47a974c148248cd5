/*
 * Drives the torch through CameraManager.setTorchMode on the first back-facing camera that reports
 * a flash unit. isSupported must be called before toggle, since it is the only place cameraId is
 * set; until then toggle does nothing. torchOn records only the last successful setTorchMode call
 * here.
 */
package com.alsato.boost.toolbar.business.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.welvelix.common.Logger2;

/**
 * 如果当前设备支持硬件控制手电筒。
 * Camera v2
 */
public class Camera2Flashlight extends BaseFlashlight
{
	private static final Logger2 log = Logger2.createLogger(Camera2Flashlight.class);

	private CameraManager cameraManager;
	private String        cameraId;
	private boolean       torchOn;


	public Camera2Flashlight(Context context)
	{
		this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		this.cameraId = null;
		this.torchOn = false;
	}



	/**
	 * Checks camera ids in the order the system lists them and returns the first with a flash and
	 * a back-facing lens. It returns null if none qualifies or if the lookup fails.
	 */
	private static String findFlashCameraId(CameraManager cameraManager)
	{
		try
		{
			for (String cameraId : cameraManager.getCameraIdList())
			{
				final Boolean flashAvailable = cameraManager.getCameraCharacteristics(cameraId)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				final Integer lensFacing = cameraManager.getCameraCharacteristics(cameraId)
						.get(CameraCharacteristics.LENS_FACING);
				if (flashAvailable != null && flashAvailable &&
						lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK)
				{
					return cameraId;
				}
			}
		}
		catch (AssertionError | CameraAccessException e)
		{
			log.error(e);
		}
		return null;
	}

	/**
	 * @return {@code true} if a back-facing camera with a flash was found.
	 */
	@Override
	public final boolean isSupported()
	{
		// This is a Boolean because the characteristic lookup may return null; the final ternary
		// treats null as false.
		Boolean flashAvailable = false;
		// Resetting first means a failed lookup leaves cameraId null, which makes toggle a no-op.
		this.cameraId = null;
		try
		{
			this.cameraId = findFlashCameraId(cameraManager);
			if (this.cameraId != null)
			{
				flashAvailable = cameraManager.getCameraCharacteristics(cameraId)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			}
		}
		catch (CameraAccessException e)
		{
			log.error(e);
		}
		return flashAvailable != null ? flashAvailable : false;
	}

	/**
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
		// A failed setTorchMode leaves torchOn unchanged, so the next toggle retries the same
		// direction.
		if (!torchOn)
		{
			if (cameraManager != null && cameraId != null)
			{
				try
				{
					cameraManager.setTorchMode(cameraId , true);
					torchOn = true;
				}
				catch (CameraAccessException | IllegalArgumentException e)
				{
					log.error(e);
				}

			}
		}
		else
		{
			if (cameraManager != null && cameraId != null)
			{
				try
				{
					cameraManager.setTorchMode(cameraId , false);
					torchOn = false;
				}
				catch (CameraAccessException | IllegalArgumentException e)
				{
					log.error(e);
				}
			}
		}
	}
}
