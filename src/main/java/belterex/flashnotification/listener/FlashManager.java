/*
 * Blinks the device's camera flash on a background thread, as one shared Runnable set up by
 * getInstance with on and off times in milliseconds, a repeat count and a flash choice read from
 * shared preferences. run picks one of three drivers: a MotorolaFlash object when the model name
 * contains "motorola", legacy Camera objects with a running preview on API 23 and below, or
 * CameraManager torch mode above it. Each cycle calls turnOnFlash, sleeps, calls turnOffFlash and
 * sleeps again, until the count is reached or stop sets mFinished. The isFlashOn flag and the
 * static typeFlash (0 both cameras, 1 front, 2 back) are read by every on and off helper. Legacy
 * cameras that run opens are released by turnOffCamera when its loop ends.
 */
package belterex.flashnotification.listener;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import belterex.flashnotification.ultis.MotorolaFlash;
import belterex.flashnotification.ultis.SharePreferenceUtils;

import java.io.IOException;
import java.util.List;

public class FlashManager implements Runnable {

    /**
     * True whenever no loop should run. The constructor sets it, stop() sets it, and a loop that
     * ends while it is still the runner sets it. run only starts a loop when it finds this true.
     */
    private volatile boolean mFinished;

    // The thread whose loop is current. A loop that finds another thread here ends.
    private volatile Thread runner;

    /**
     * camera1 holds the front-facing legacy camera and camera2 the one Camera.open() returns. Both
     * stay null above API 23, and turnOffCamera releases and nulls them.
     */
    private Camera camera1;
    private Camera camera2;

    /**
     * These are read once when each camera opens. Flash mode changes are written into them and
     * then applied with setParameters, so each must belong to its matching camera.
     */
    private Camera.Parameters params1;
    private Camera.Parameters params2;

    /**
     * Milliseconds the flash stays on, and then off, in each cycle. With the defaults of 500 and
     * 500, one blink takes about one second.
     */
    private int time_on;
    private int time_off;

    /**
     * 0 means blink until stop(). A positive n means at most n on/off cycles, so repeat 3 with
     * 500/500 lasts about three seconds.
     */
    private int repeat;

    private static FlashManager instance;

    /**
     * The on helpers set this and the off helpers clear it, so each helper only acts when the
     * flash is in the opposite state.
     */
    private boolean isFlashOn;

    /**
     * Only updates the context used for torch calls. Timing, repeat and typeFlash keep their last
     * values, and typeFlash stays 0 (both cameras) until the four-argument version has run.
     */
    static FlashManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    /**
     * Reconfigures the one shared instance on each call, and a loop that is already running reads
     * the new timing at its next sleep. typeFlash is reloaded from preferences only here.
     */
    public static FlashManager getInstance(Context context, int timeOn, int timeOff, int repeat) {
        mContext = context;
        if (instance == null) {
            instance = new FlashManager();
        }
        instance.setNormalMode();
        instance.setTime_on(timeOn);
        instance.setTime_off(timeOff);
        instance.setRepeat(repeat);
        typeFlash = SharePreferenceUtils.getInstance(mContext).getFlash();
        flagDevice = Build.MODEL.contains("motorola");
        return instance;
    }

    /**
     * Starts in the finished state, so the first call to run begins a loop.
     */
    private FlashManager() {
        flagDevice = Build.MODEL.contains("motorola");
        isFlashOn = false;
        mFinished = true;

        time_on = 500;
        time_off = 500;
        repeat = 0;

    }

    private void setNormalMode() {
    }


    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    private void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * True when the model name contains "motorola". run then drives the flash through
     * MotorolaFlash and opens no cameras.
     */
    private static boolean flagDevice;

    @Override
    public void run() {
        try {
            // A call to run while a loop is active does nothing. A new loop starts only after the
            // current one has ended or stop() has been called.
            if (mFinished) {
                mFinished = false;
                // A loop that stop() left sleeping ends at its next check, as it is no longer the
                // runner. It is waited for, so two loops never drive the cameras at once.
                Thread previous = runner;
                runner = Thread.currentThread();
                if (previous != null) {
                    previous.join();
                }
                if (flagDevice) {
                    MotorolaFlash motorolaFlash = new MotorolaFlash();
                    // Exceptions from enable are logged and the blinking continues. A stop that
                    // arrives during the on time still turns the flash off and sleeps time_off
                    // before the next check.
                    if (repeat == 0) {
                        while (!mFinished && runner == Thread.currentThread()) {
                            try {
                                motorolaFlash.enable(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep(time_on);
                            try {
                                motorolaFlash.enable(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep(time_off);
                        }
                    } else {
                        for (int i = 0; i < repeat; i++) {
                            if (mFinished || runner != Thread.currentThread()) {
                                break;
                            }
                            try {
                                motorolaFlash.enable(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep(time_on);
                            try {
                                motorolaFlash.enable(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SystemClock.sleep(time_off);
                        }
                    }
                } else {
                    // Turn on the camera
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        // typeFlash 0 opens both cameras, 1 opens only the front-facing one and 2
                        // opens only the one Camera.open() returns. Any other value opens none,
                        // and the on/off helpers then do nothing.
                        if (typeFlash == 0) {
                            getCamera1();
                            getCamera2();
                        }
                        if (typeFlash == 1) {
                            getCamera1();
                        }
                        if (typeFlash == 2) {
                            getCamera2();
                        }
                    }
                    if (repeat == 0) {
                        while (!mFinished && runner == Thread.currentThread()) {
                            turnOnFlash();
                            SystemClock.sleep(time_on);
                            turnOffFlash();
                            SystemClock.sleep(time_off);
                        }
                    } else {
                        for (int i = 0; i < repeat; i++) {
                            if (mFinished || runner != Thread.currentThread()) {
                                break;
                            }
                            turnOnFlash();
                            SystemClock.sleep(time_on);
                            turnOffFlash();
                            SystemClock.sleep(time_off);
                        }
                    }
                    // This also runs when a newer run has taken over. isFlashOn keeps it from
                    // switching the flash off twice, and releasing the cameras last lets the next
                    // loop open them again.
                    turnOffFlash();
                    turnOffCamera();
                }
                // Only the current runner marks the work finished. A loop that was replaced after
                // stop() must leave mFinished alone, or it would end the newer loop that set it to
                // false.
                if (runner == Thread.currentThread()) {
                    mFinished = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the preview of each open legacy camera and releases it, nulling the field only when
     * release succeeds. A failing stopPreview is logged and release is still tried. Above API 23
     * this does nothing, because both fields stay null there.
     */
    public void turnOffCamera() {
        if (camera1 != null) {
            try {
                camera1.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                camera1.release();
                camera1 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera2 != null) {
            try {
                camera2.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                camera2.release();
                camera2 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // turn on flash
    private void turnOnFlash() {
        // Uses the same SDK test as run, so the helper always matches the cameras that run opened.
        // Exceptions, such as a missing camera id index, are logged and the loop keeps going.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                turnOnBelow23();
            } else {
                turnOnAbove23();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // turn off flash
    private void turnOffFlash() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                turnOffBelow23();
            } else {
                turnOffAbove23();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // preview camera front
    private void getCamera1() {
        try {
            // Turn on the camera
            if (camera1 != null) {
                try {
                    camera1.release();
                    camera1 = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (camera1 != null) {
                return;
            }
            // When no front-facing camera opens, this returns null and getParameters throws into
            // the outer catch. camera1 then stays null, so the on/off helpers skip it.
            camera1 = openFrontFacingCameraGingerbread();
            params1 = camera1.getParameters();

            try {
                // startPreview needs a preview surface or texture, so an unattached SurfaceTexture
                // is supplied and nothing is shown on screen.
                camera1.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera1.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // preview camera back
    private void getCamera2() {
        try {
            // Turn on the camera
            if (camera2 != null) {
                try {
                    camera2.release();
                    camera2 = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (camera2 != null) {
                return;
            }
            // Camera.open() without an id opens the first back-facing camera.
            camera2 = Camera.open();
            params2 = camera2.getParameters();

            try {
                camera2.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera2.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stop thread
    public void stop() {
        // Only sets the flag. The loop sees it at its next check, so stopping can take up to
        // time_on plus time_off milliseconds, and run's cleanup then turns the flash off and
        // releases the cameras.
        mFinished = true;
    }

    // check thread
    boolean isRunning() {
        // True from the start of a loop until it ends or stop() is called. It does not wait for
        // the loop's cleanup.
        return !mFinished;
    }


    // ------------------------------------------CODE FOR DEVICE<=23
    private void turnOffBelow23() {
        // typeFlash 0 only acts when both cameras and both parameter sets exist. isFlashOn is
        // cleared only after every call has succeeded, so a RuntimeException leaves it set and the
        // next off call tries again.
        if (typeFlash == 0) {
            if (isFlashOn && camera1 != null && camera2 != null & params1 != null & params2 != null) {
                try {
                    params1.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera1.setParameters(params1);
                    camera1.startPreview();

                    params2.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera2.setParameters(params2);
                    camera2.startPreview();

                    isFlashOn = false;

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
        if (typeFlash == 1) {
            if (isFlashOn && camera1 != null && params1 != null) {
                try {
                    params1.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera1.setParameters(params1);
                    camera1.startPreview();

                    isFlashOn = false;

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
        if (typeFlash == 2) {
            if (isFlashOn && camera2 != null && params2 != null) {
                try {
                    params2.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera2.setParameters(params2);
                    camera2.startPreview();
                    isFlashOn = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void turnOnBelow23() {

        if (typeFlash == 0) {
            // Both cameras are switched inside one try block. If configuring the first camera
            // throws, the second is never touched and isFlashOn stays false.
            if (!isFlashOn && camera1 != null & camera2 != null & params1 != null & params2 != null) {
                try {
                    configFlashParameters(params1);
                    camera1.setParameters(params1);
                    camera1.startPreview();
                    configFlashParameters(params2);
                    camera2.setParameters(params2);
                    camera2.startPreview();
                    isFlashOn = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
        if (typeFlash == 1) {
            if (!isFlashOn && camera1 != null && params1 != null) {
                try {
                    configFlashParameters(params1);
                    camera1.setParameters(params1);
                    camera1.startPreview();
                    isFlashOn = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
        if (typeFlash == 2) {
            if (camera2 != null && params2 != null) {
                try {
                    configFlashParameters(params2);
                    camera2.setParameters(params2);
                    camera2.startPreview();
                    isFlashOn = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }

    }


    private static Context mContext;

    private static int typeFlash;

    /**
     * Uses CameraManager torch mode without keeping any camera open, and looks up the camera ids
     * again on every call.
     */
    private void turnOnAbove23() {

        if (typeFlash == 0) {
            // isFlashOn is one flag for both cameras. The torch helpers catch
            // CameraAccessException themselves, so the flag is set even when the torch did not
            // change. It is set before the front torch, whose id may be missing, so the off path
            // still turns the back torch off.
            if (!isFlashOn) {
                turnOnBack23();
                isFlashOn = true;
                turnOnFront23();
            }
        }
        if (typeFlash == 1) {
            if (!isFlashOn) {
                turnOnFront23();
                isFlashOn = true;
            }
        }
        if (typeFlash == 2) {
            if (!isFlashOn) {
                turnOnBack23();
                isFlashOn = true;
            }
        }
    }

    /**
     * Mirrors turnOnAbove23: for typeFlash 0, the back torch is turned off and the flag is cleared
     * before the front torch, so a missing front id still leaves the state off.
     */
    private void turnOffAbove23() {
        if (typeFlash == 0) {
            if (isFlashOn) {
                turnOffBack23();
                isFlashOn = false;
                turnOffFront23();
            }
        }
        if (typeFlash == 1) {
            if (isFlashOn) {
                turnOffFront23();
                isFlashOn = false;
            }
        }
        if (typeFlash == 2) {
            if (isFlashOn) {
                turnOffBack23();
                isFlashOn = false;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void turnOnBack23() {
        try {
            CameraManager camManager;
            String cameraId;
            camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // Index 0 of the id list is treated as the back camera here, and index 1 as the front
            // in the helpers below. With a single camera, the index 1 lookup throws
            // ArrayIndexOutOfBoundsException, which these helpers do not catch and turnOnFlash or
            // turnOffFlash logs. mContext must already have been set by getInstance.
            cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, true);   //Turn ON
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOffBack23() {
        try {
            CameraManager camManager;
            String cameraId;
            camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, false);   //Turn OFF
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOnFront23() {
        try {
            CameraManager camManager;
            String cameraId;
            camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraId = camManager.getCameraIdList()[1];
            camManager.setTorchMode(cameraId, true);   //Turn ON
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOffFront23() {
        try {
            CameraManager camManager;
            String cameraId;
            camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraId = camManager.getCameraIdList()[1];
            camManager.setTorchMode(cameraId, false);   //Turn OFF
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // FRONT -------------------------------------------------------------------------------
    private Camera openFrontFacingCameraGingerbread() {
        // Scans each camera index and opens the first front-facing camera that opens successfully.
        // One whose open throws is logged and the scan moves on, and null is returned when none
        // opens.
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;

                } catch (RuntimeException e) {
                    Log.e("ContentValues", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Prefers torch mode, which keeps the light on steadily, over plain on mode. A null list means
     * the camera reports no flash modes. Either failure throws IllegalStateException, which the
     * caller's RuntimeException catch logs, leaving isFlashOn unchanged.
     */
    private void configFlashParameters(Camera.Parameters params) {

        Log.v("FlashlightService", "configFlashParameters");

        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            throw new IllegalStateException();
        }

        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            throw new IllegalStateException();
        }
    }
}
