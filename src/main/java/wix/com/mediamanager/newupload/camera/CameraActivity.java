/*
 * Hosts a camera screen. It reads the optional "mediaType" extra to choose the mode that opens
 * first and whether a type was given, then shows a CameraController as the whole content view.
 * When the controller reports a captured item, the activity returns that map under "item" with
 * RESULT_OK and finishes.
 */
package wix.com.mediamanager.newupload.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class CameraActivity extends AppCompatActivity {
    public CameraController cameraController;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean photosFirst = true;
        boolean typeGiven = false;
        String mediaType = intent.getStringExtra("mediaType");

        // Any other value, including a missing extra, keeps photos first with typeGiven false.
        if ("Videos".equals(mediaType)) {
            typeGiven = true;
            photosFirst = false;
        } else if ("Photos".equals(mediaType)) {
            typeGiven = true;
            photosFirst = true;
        }
        cameraController = new CameraController(this, photosFirst, typeGiven, new TempMediaCapture(this), new Function1() {

            @Override
            public Object invoke(Object obj) {

                Intent intent = new Intent();
                // Copying into a HashMap lets the map go in as a Serializable extra, which a plain
                // Map cannot.
                intent.putExtra("item", new HashMap<>((Map) obj));
                CameraActivity.this.setResult(RESULT_OK, intent);
                CameraActivity.this.finish();
                return null;
            }
        }, 0,0);

        setContentView(cameraController);
    }

    @Override
    public final void onDestroy() {

        // Resources are released before the field is cleared, because the release needs the live
        // controller.
        cameraController.releaseAllResources();
        cameraController = null;
        super.onDestroy();
    }
}
