/*
 * Gives activities a helper that requests one permission, plus a fullscreen switch.
 * requestPermission returns true at once when the permission is held. Otherwise it asks the system
 * and returns false, and the answer arrives later through onRequestPermissionsResult. That method
 * forwards the first result to isPermissionGranted, which is an empty hook for subclasses to
 * override.
 */
package telleren.face.booth.telleren_base;

import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class telleren_BaseActivity extends FragmentActivity {
    private static final int PERMISSION_REQUEST_CODE = 52;

    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this class's own request code are passed on. An empty result array,
        // which the system gives for a cancelled request, is dropped.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }

    public void isPermissionGranted(boolean isGranted, String permission) {
    }

    public void makeFullScreen() {
        // requestWindowFeature must be called before setContentView, so makeFullScreen has to run
        // early in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
