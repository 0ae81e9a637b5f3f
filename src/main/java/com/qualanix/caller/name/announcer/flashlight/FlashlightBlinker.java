/*
 * Blinks the camera flash, with one shared instance used as a Runnable. configure writes the
 * on/off durations, the repeat count and the flash-enabled flag into that instance and looks up
 * the CameraManager. run then blinks on whatever thread calls it, blocking with SystemClock.sleep.
 * On API 23+ it switches torch mode on the first camera ID through CameraManager; below that it
 * opens a legacy Camera, sets its flash mode each cycle and releases the camera at the end. The
 * volatile stopped flag marks the idle state and lets stop() end the loop from another thread; run
 * does nothing while stopped is false.
 */
package com.qualanix.caller.name.announcer.flashlight;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.qualanix.caller.name.announcer.AppApplication;

import java.io.IOException;

import debug.util.log.DebugLog;

public class FlashlightBlinker implements Runnable {
    /**
     * Shared instance, created on first use by configure or getInstance.
     */
    public static FlashlightBlinker instance;
    /**
     * Set only by configure. If only getInstance has been used, it stays null, and the API 23+
     * torch calls then do nothing.
     */
    static CameraManager cameraManager;
    /**
     * Legacy camera used by the pre-M blink loop. It is opened in openCamera and released at the
     * end of run.
     */
    private Camera camera;
    /**
     * Written only by the TorchCallback built in the constructor.
     */
    boolean torchModeOn;

    private Camera.Parameters cameraParameters;
    private Camera torchCamera;
    private boolean flashEnabled;
    /**
     * true means idle. The field is volatile so that a stop() call from another thread is seen by
     * the running loop.
     */
    private volatile boolean stopped;
    /**
     * Tracks the legacy flash state, so turnOnFlash and turnOffFlash act only when the state
     * actually changes.
     */
    private boolean torchOn;
    private int offDuration;
    private int onDuration;
    /**
     * A value of 0 means a single blink on API 23+, but blinking until stop() on older devices.
     */
    private int repeatCount;

    /**
     * The durations are set to 200 and later overwritten, so an instance that is never configured
     * blinks 500 ms on and 500 ms off, with a repeat count of 0.
     */
    private FlashlightBlinker() {
        this.torchOn = false;
        this.stopped = true;
        this.onDuration = 200;
        this.offDuration = 200;
        this.repeatCount = 0;
        new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                FlashlightBlinker.this.torchModeOn = enabled;
            }

            @Override
            public void onTorchModeUnavailable(String cameraId) {
                super.onTorchModeUnavailable(cameraId);
            }
        };
        this.onDuration = 500;
        this.offDuration = 500;
    }

    /**
     * Overwrites all four settings on every call. The loops read the durations and count on each
     * cycle, so calling this during a run changes the blink already in progress.
     */
    public static FlashlightBlinker configure(int onDuration, int offDuration, int repeatCount, boolean flashEnabled) {
        if (instance == null) {
            instance = new FlashlightBlinker();
        }
        instance.setFlashEnabled(flashEnabled);
        instance.setOnDuration(onDuration);
        instance.setOffDuration(offDuration);
        instance.setRepeatCount(repeatCount);
        cameraManager = (CameraManager) AppApplication.getAppContext().getSystemService("camera");
        return instance;
    }

    public static FlashlightBlinker getInstance() {
        if (instance == null) {
            instance = new FlashlightBlinker();
        }
        return instance;
    }

    /**
     * Any camera this object already holds is released first, because Camera.open fails while the
     * device is in use. If open or preview throws, the exception is logged; when open itself
     * fails, camera stays null and the flash methods do nothing.
     */
    private void openCamera() {
        if (this.camera != null) {
            try {
                this.camera.release();
                this.camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("@@@@ openCamera.er==>" + Log.getStackTraceString(e));
            }
        }
        if (this.camera == null) {
            try {
                this.camera = Camera.open();
                this.cameraParameters = this.camera.getParameters();
                if (Build.MODEL.contains("Nexus")) {
                    try {
                        this.camera.setPreviewTexture(new SurfaceTexture(100));
                    } catch (IOException e) {
                    }
                }
                this.camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                DebugLog.log("@@@@ openCamera11.er==>" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * On API 23+ this switches off torch mode on the first ID in the camera list. Below that, it
     * opens a new Camera on each call.
     */
    private void disableTorch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager != null) {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            this.torchCamera = Camera.open();
            this.cameraParameters = this.torchCamera.getParameters();
            this.cameraParameters.setFlashMode("off");
            this.torchCamera.setParameters(this.cameraParameters);
            this.torchCamera.stopPreview();
        }
    }

    /**
     * Mirrors disableTorch. On API 23+ any access error is logged and the torch is simply left as
     * it was.
     */
    private void enableTorch() {
        StringBuilder stringBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager != null) {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
                    return;
                }
                return;
            } catch (CameraAccessException e) {
                Log.e("ContentValues", e.toString());
                stringBuilder = new StringBuilder();
                stringBuilder.append("@@@@ turnOnFlash.er==>");
                stringBuilder.append(Log.getStackTraceString(e));
                DebugLog.log(stringBuilder.toString());
                return;
            }
        }
        try {
            this.torchCamera = Camera.open();
            this.cameraParameters = this.torchCamera.getParameters();
            this.cameraParameters.setFlashMode("torch");
            this.torchCamera.setParameters(this.cameraParameters);
            this.torchCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            stringBuilder = new StringBuilder();
            stringBuilder.append("@@@@ turnOnFlash11.er==>");
            stringBuilder.append(Log.getStackTraceString(e));
            DebugLog.log(stringBuilder.toString());
        }
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setFlashEnabled(boolean enable) {
        this.flashEnabled = enable;
    }

    public boolean isFlashEnabled() {
        return this.flashEnabled;
    }

    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
    }

    public boolean isRunning() {
        if (this.stopped) {
            return false;
        }
        return true;
    }

    public void stop() {
        this.stopped = true;
    }

    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
    }

    /**
     * Acts only when the flash is believed on and the camera is open. If setParameters throws,
     * torchOn stays true, so a later call tries again.
     */
    public void turnOffFlash() {
        if (this.torchOn && this.camera != null && this.cameraParameters != null) {
            try {
                this.cameraParameters.setFocusMode("continuous-picture");
                this.cameraParameters.setFlashMode("off");
                this.camera.setParameters(this.cameraParameters);
                this.torchOn = false;
                DebugLog.log("@@turnOffFlash");
            } catch (RuntimeException e) {
                e.printStackTrace();
                DebugLog.log("@@@@ turnOffFlash.er==>" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Acts only when the flash is believed off and the camera is open. If setParameters throws,
     * torchOn stays false.
     */
    public void turnOnFlash() {
        if (!this.torchOn && this.camera != null && this.cameraParameters != null) {
            try {
                this.cameraParameters.setFocusMode("continuous-picture");
                this.cameraParameters.setFlashMode("torch");
                this.camera.setParameters(this.cameraParameters);
                this.torchOn = true;
                DebugLog.log("@@turnOnFlash");
            } catch (RuntimeException e) {
                e.printStackTrace();
                DebugLog.log("@@@@ turnOnFlash.er==>" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Blocks the calling thread for the whole sequence. For example, a repeat count of 3 with
     * 500/500 ms takes about 3 seconds.
     */
    @Override
    public void run() {
        StringBuilder stringBuilder;
        int i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (this.stopped) {
                    this.stopped = false;
                    DebugLog.log("@@@@ repeat ==>" + this.repeatCount);
                    // A nonzero count gives that many on/off cycles, cut short once stop() sets
                    // the flag. A count of 0 falls through to exactly one cycle.
                    if (this.repeatCount != 0) {
                        i = 0;
                        while (i < this.repeatCount && !this.stopped) {
                            enableTorch();
                            SystemClock.sleep(this.onDuration);
                            disableTorch();
                            SystemClock.sleep(this.offDuration);
                            i++;
                        }
                    } else {
                        enableTorch();
                        SystemClock.sleep(this.onDuration);
                        disableTorch();
                        SystemClock.sleep(this.offDuration);
                    }
                    // Marks the blinker idle, so isRunning reports false and a later run can
                    // start.
                    this.stopped = true;
                    DebugLog.log("@@@@ isStopping ==>" + this.stopped);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stringBuilder = new StringBuilder();
                stringBuilder.append("@@@@ turnOnFlash.er==>");
                stringBuilder.append(Log.getStackTraceString(e));
                DebugLog.log(stringBuilder.toString());
            }
        } else if (this.stopped) {
            this.stopped = false;
            // The camera is opened once for the whole loop, and the cycles only change its flash
            // mode.
            openCamera();
            DebugLog.log("@@@@ repeat==>" + this.repeatCount);
            if (this.repeatCount == 0) {
                // A repeat count of 0 blinks until stop() is called
                while (!this.stopped) {
                    turnOnFlash();
                    SystemClock.sleep(this.onDuration);
                    turnOffFlash();
                    SystemClock.sleep(this.offDuration);
                }
            } else {
                i = 0;
                while (i < this.repeatCount && !this.stopped) {
                    turnOnFlash();
                    SystemClock.sleep(this.onDuration);
                    turnOffFlash();
                    SystemClock.sleep(this.offDuration);
                    i++;
                }
            }
            // If the last turnOffFlash threw, torchOn is still true; this call makes sure the
            // flash ends off before the camera is stopped and released. Clearing the field lets
            // the next run open a fresh camera.
            turnOffFlash();
            if (this.camera != null) {
                try {
                    this.camera.stopPreview();
                } catch (RuntimeException e) {
                }
                try {
                    this.camera.release();
                    this.camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.log("@@@@ run.er==>" + Log.getStackTraceString(e));
                }
            }
            // Marks the blinker idle again so that the next run call goes ahead.
            this.stopped = true;
            stringBuilder = new StringBuilder();
            stringBuilder.append("@@@@ isStopping==>");
            DebugLog.log(stringBuilder.toString());
        }
    }
}
