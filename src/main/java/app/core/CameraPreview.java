/*
 * Shows a camera preview on a SurfaceView by acting as its own SurfaceHolder callback. The camera
 * and both callbacks come from the caller and are never opened or released here. surfaceCreated
 * only attaches the display. surfaceChanged stops the preview, rotates it, re-attaches it and
 * restarts it with the preview and autofocus callbacks, so frames and focus start after the first
 * size change. surfaceDestroyed leaves the camera untouched.
 */
package app.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCb;
        this.autoFocusCallback = autoFocusCb;

        this.holder = getHolder();
        holder.addCallback(this);

        // Push-buffer surfaces are needed for camera preview on old Android versions. Newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to draw into, so the preview is left as it is.
        if (this.holder.getSurface() == null){
            return;
        }

        try {
            // The preview must be stopped before the display settings change. The exception is
            // ignored because the preview may not have been running yet.
            camera.stopPreview();
        } catch (Exception e){
        }

        try {
            // Rotates the preview 90 degrees. This is applied on every surface change.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(this.previewCallback);
            camera.startPreview();
            // Autofocus is requested once per restart, and the result goes to the caller's
            // callback.
            camera.autoFocus(this.autoFocusCallback);
        } catch (Exception e){
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("DBG", "Error setting camera preview1: " + e.getMessage());
        } catch (Exception e) {
            Log.e("DBG", "Error setting camera preview2: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }



}
