/*
 * Scans a voucher barcode with the device camera and returns its 16-character id to the calling
 * activity. The camera opens in onCreate, and again in onResume after onPause has released it.
 * Each open gets a fresh CameraPreview that delivers frames to previewCallback and focus results
 * to autoFocusCallback. Frames are decoded by a ZBar ImageScanner. The first hit freezes the
 * preview; a valid id finishes with RESULT_OK and a "voucherId" extra, and anything else shows a
 * toast and waits for the rescan button. The scanning flag gates the repeating autofocus chain,
 * and scanned gates rescanning.
 */
package com.quanenor.tma.ui.activity;

import app.core.CameraPreview;
import res.Ids;
import res.Layouts;
import res.Strings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.quanenor.tma.application.App;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class VoucherScannerActivity extends FragmentActivity
{
    /**
     * Main-thread handler that posts the next autofocus request a second after each focus pass
     * completes.
     */
    private Handler handler;

    /**
     * Loads the native iconv library once, when the class is initialised, before any scanner
     * instance is created.
     */
    static
    {
        System.loadLibrary("iconv");
    }

    /**
     * Null when no camera could be opened or after releaseCamera; onResume reopens the camera only
     * when this is null.
     */
    private Camera camera;
    private CameraPreview previewView;
    /**
     * scanned turns true once a decoded frame has been handled, and the rescan button acts only
     * then; scanning turns false after a hit or a release, which ends the autofocus chain.
     */
    private boolean scanned = false;
    private boolean scanning = true;
    ImageScanner scanner;

    /**
     * Returns null instead of throwing when Camera.open fails, for example while another client
     * holds the camera; Camera.open itself also gives null on a device without a back-facing
     * camera.
     */
    public static Camera openCamera()
    {
        Camera camera;
        try
        {
            camera = Camera.open();
        }
        catch( Exception e )
        {
            camera = null;
        }
        return camera;
    }

    private void releaseCamera()
    {
        if( camera != null )
        {
            // Clearing scanning first keeps a pending autoFocusRunnable from calling autoFocus,
            // and detaching the preview callback stops frames, before the camera is released and
            // the field dropped.
            scanning = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        if( App.getInstance().useSensorOrientation() == true )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if( App.getInstance().isHotelMode() == true )
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(Layouts.activityVoucherScanner);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();

        // Create an instance of Camera
        camera = openCamera();

        // create scanner instance
        scanner = new ImageScanner();
        // Symbology 0 applies the setting to every symbology; a density of 3 makes ZBar scan every
        // third pixel column and row, trading thoroughness for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // Create our Preview view and set it as the content of our activity.
        previewView = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        FrameLayout preview = findViewById(Ids.cameraPreview);
        preview.addView(previewView);

        Button rescanButton = findViewById(Ids.rescanButton);
        rescanButton.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    // Only after a hit: reattaching the callback and restarting the preview bring
                    // frames back, and setting scanning before autoFocus lets the focus chain keep
                    // re-arming itself.
                    if( scanned == true )
                    {
                        scanned = false;
                        camera.setPreviewCallback(previewCallback);
                        camera.startPreview();
                        scanning = true;
                        camera.autoFocus(autoFocusCallback);
                    }
                }
            }
        );

        Button cancelButton = findViewById(Ids.cancelButton);
        cancelButton.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    // Cancel returns RESULT_CANCELED with an empty intent, so the caller receives
                    // no voucherId extra.
                    Intent returnIntent = new Intent();
                    setResult( Activity.RESULT_CANCELED, returnIntent );
                    finish();
                }
            }
        );

        // While this screen is in front, the hardware volume keys adjust the media stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Releases the camera on every pause; because the field is then null, onResume opens it
        // again.
        releaseCamera();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        App.getInstance().onActivityResumed();

        // onPause releases the camera, so a resume after a pause reopens it, restarts the focus
        // chain and puts a new preview view in place of the old one. On the first resume,
        // onCreate has already opened it.
        if( camera == null )
        {
            // Create an instance of Camera
            camera = openCamera();
            scanning = true;

            // Create our Preview view and set it as the content of our activity.
            previewView = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
            FrameLayout preview = findViewById(Ids.cameraPreview);
            preview.removeAllViews();
            preview.addView(previewView);
        }
    }

    private Runnable autoFocusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Re-arms focusing only while scanning is still true; after a hit or a release the
            // chain ends here.
            if( scanning == true )
            {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        @Override
        public void onPreviewFrame( byte[] data, Camera camera )
        {
            // The camera passed to the callback supplies the preview size, and the raw frame is
            // given to ZBar as an 8-bit greyscale Y800 image of that width and height.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // A nonzero result ends scanning: the focus chain stops, frames are detached and the
            // preview freezes until the rescan button is pressed.
            if( result != 0 )
            {
                scanning = false;
                VoucherScannerActivity.this.camera.setPreviewCallback(null);
                VoucherScannerActivity.this.camera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for( Symbol sym : syms )
                {
                    // Set for every decoded symbol, whether or not it turns out valid, so the
                    // rescan button becomes usable either way.
                    scanned = true;

                    String voucherId = sym.getData();

                    Log.d("VoucherScannerActivity", "scanner voucherId=" + voucherId);

                    try
                    {
                        if( voucherId.contains("\"type\":\"voucher\",\"id\":") == true )
                        {
                            int index = voucherId.indexOf("\"type\":\"voucher\",\"id\":") + 18;

                            // Takes the 16 characters starting five past the marker's "id": four
                            // for id": and one more. With the marker at index 1 this is
                            // substring(24, 40). Input that is too short throws here and ends in
                            // the invalid-voucher toast.
                            voucherId = voucherId.substring(index + 5, index + 21);
                        }

                        // Only a 16-character string passes here, and Long.valueOf then rejects
                        // anything it cannot parse through the same catch. For example,
                        // "1234567890123456" is accepted, while "12345678901234AB" throws and
                        // shows the toast.
                        if( voucherId.length() != 16 )
                        {
                            throw new Exception();
                        }

                        long id = Long.valueOf(voucherId).longValue();

                        Intent returnIntent = new Intent();
                        // The caller reads the id back as a String extra under this key.
                        returnIntent.putExtra("voucherId", voucherId);

                        setResult( Activity.RESULT_OK, returnIntent );
                        finish();
                    }
                    catch( Exception e )
                    {
                        App.getInstance().showToast(Strings.voucherInvalid);
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        public void onAutoFocus( boolean success, Camera camera ) {
            // Posts the next focus request 1000 ms after each focus pass, whether or not it
            // succeeded, which gives a repeating focus cycle.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };
}
