/*
 * Runs the app under Robolectric with native graphics, so bitmaps really decode, draw and
 * compress. The tests check each screen from the outside: launch with a photo, the sticker sheets,
 * touch gestures, saving with and without the storage permission, the close dialog and the share
 * screen. Helpers write small PNGs to temp files, build touch events, and list what was saved in
 * the FaceBooth folder of external storage. The counts of saved files assume that folder starts
 * each test empty.
 */
package telleren.face.booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import telleren.face.booth.telleren_utils.telleren_PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class telleren_FaceBoothTest {
    /**
     * The write permission that saving asks for. Tests grant it through the application shadow
     * when a save should go ahead at once.
     */
    private static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static String writePng(int color) throws Exception {
        // A 7 by 5 image in one colour, so any pixel read inside it, such as (3, 2), gives that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Starts the app as the launcher does, with a photo in the "image" extra. */
    private static telleren_EditImageActivity start() throws Exception {
        // Reads the activity class from the launcher intent, so the test starts whichever activity
        // the manifest marks as the launcher, then casts it to telleren_EditImageActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("telleren.face.booth").putExtra("image", writePng(Color.GREEN));
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(telleren_EditImageActivity.class), intent).setup().get();
    }

    private static void idle() {
        // Runs pending main-looper tasks, such as fragment transactions posted by a click, so
        // their results can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static telleren_PhotoEditorView editorView(telleren_EditImageActivity activity) {
        return activity.findViewById(R.id.photoEditorView);
    }

    private static File[] savedFiles() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "FaceBooth").listFiles();
        // listFiles returns null when the folder does not exist, as before any save, and that
        // counts as no files.
        return files == null ? new File[0] : files;
    }

    /** Fingers at the given x, one a value. */
    private static boolean touch(View view, int action, float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        // Pointer ids are 0 and 1 and only x is set, so y is 0 for every finger. With no offset,
        // the raw x equals this x.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void launchOpensEditorWithTheLoadedPhoto() throws Exception {
        telleren_EditImageActivity activity = start();
        assertTrue(activity.getApplication() instanceof telleren_PhotoApp);
        // Checks the width of the bitmap the editor shows, not the width of the 7-pixel file that
        // was passed in.
        assertEquals(100, ((BitmapDrawable) editorView(activity).getSource().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachButtonOpensTheSheetOfItsOwnList() throws Exception {
        telleren_EditImageActivity activity = start();
        int[] buttons = {R.id.a, R.id.b, R.id.c, R.id.d, R.id.e, R.id.f};
        // Expected sheet sizes and first resource ids, one of each per button in the same order.
        int[] counts = {57, 31, 31, 21, 5, 25};
        int[] firsts = {R.raw.a_0, R.raw.rage_7, R.raw.rage_14, R.raw.bald1, R.raw.fat1, R.raw.glasses1};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            List<Fragment> sheets = activity.getSupportFragmentManager().getFragments();
            // Takes the newest fragment, which is the sheet just opened.
            GridView grid = (GridView) sheets.get(sheets.size() - 1).getView();
            assertEquals(counts[i], grid.getAdapter().getCount());
            assertEquals(firsts[i], grid.getAdapter().getItemId(0));
        }
    }

    @Test
    public void tappedStickerClosesSheetAndGoesOnThePhoto() throws Exception {
        telleren_EditImageActivity activity = start();
        activity.findViewById(R.id.f).performClick();
        idle();
        Fragment sheet = activity.getSupportFragmentManager().getFragments().get(0);
        ((GridView) sheet.getView()).performItemClick(null, 2, 0);
        idle();
        assertFalse(sheet.isAdded());
        // Two children: the source image and the one sticker.
        assertEquals(2, editorView(activity).getChildCount());
        assertEquals("Sticker", ((TextView) activity.findViewById(R.id.txtCurrentTool)).getText().toString());
    }

    @Test
    public void stickerFollowsADragAndAPinch() throws Exception {
        telleren_EditImageActivity activity = start();
        // Calls the activity's sticker callback directly, skipping the sheet.
        activity.onStickerClick(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        View sticker = editorView(activity).getChildAt(1);
        // Drag: down at 10, then a move to 30, gives a translation of 20.
        touch(sticker, MotionEvent.ACTION_DOWN, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 30);
        // A second finger goes down as pointer index 1 at 40, so the start span is 10 at scale 1.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 40);
        // Moving the second finger to 60 makes the span 30, so the scale becomes 3.
        touch(sticker, MotionEvent.ACTION_MOVE, 30, 60);
        assertEquals(20, sticker.getTranslationX(), 0.01);
        assertEquals(3, sticker.getScaleY(), 0.01);
    }

    @Test
    public void saveWritesThePhotoWithItsStickerAndOpensTheShareScreen() throws Exception {
        telleren_EditImageActivity activity = start();
        // Granting first lets the save run at once instead of waiting on a request.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.BLUE);
        activity.onStickerClick(sticker);
        idle();
        activity.findViewById(R.id.imgSave).performClick();

        File saved = savedFiles()[0];
        // The name is eight digits, an underscore, six digits, then .png.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The sticker is centred, so the middle pixel of the saved picture is blue.
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
        // The saved width matches the width of the shown photo's drawable.
        assertEquals(png.getWidth(), editorView(activity).getSource().getDrawable().getIntrinsicWidth());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(telleren_SaveShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved path in the "img" extra, which
        // telleren_SaveShareActivity reads.
        assertEquals(saved.getPath(), share.getStringExtra("img"));
        // After the save, close finishes the activity at once.
        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveSaysSoAndLeavesNoFile() throws Exception {
        telleren_EditImageActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Zero size makes the bitmap creation fail, which is the first failed save, and no file is
        // written.
        editorView(activity).layout(0, 0, 0, 0);
        activity.findViewById(R.id.imgSave).performClick();
        assertEquals(0, savedFiles().length);
        File folder = new File(Environment.getExternalStorageDirectory(), "FaceBooth");
        // Replacing the folder with a plain file of the same name makes the second save fail when
        // it writes there.
        folder.delete();
        folder.createNewFile();
        activity.findViewById(R.id.imgSave).performClick();
        // One toast for each of the two failed saves.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void saveWaitsForTheStoragePermission() throws Exception {
        telleren_EditImageActivity activity = start();
        activity.findViewById(R.id.imgSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Denied: nothing is saved.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, savedFiles().length);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Granted: the save that was waiting on the request now runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void closeAsksBeforeDroppingStickers() throws Exception {
        telleren_EditImageActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Each round adds a new sticker first, so there is something to lose and the dialog
        // appears.
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            activity.onStickerClick(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
            activity.findViewById(R.id.imgClose).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Are you want to exit without saving image ?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            idle();
            // Negative leaves nothing saved and the activity open. Positive saves one file.
            // Neutral finishes the activity without adding a file, so the count stays at 1.
            assertEquals(button == AlertDialog.BUTTON_NEUTRAL, activity.isFinishing());
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 0 : 1, savedFiles().length);
        }
    }

    @Test
    public void shareScreenShowsThePictureAndSharesItsFile() throws Exception {
        String path = writePng(Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), telleren_SaveShareActivity.class).putExtra("img", path);
        telleren_SaveShareActivity activity = Robolectric.buildActivity(telleren_SaveShareActivity.class, intent).setup().get();
        ImageView imgShow = activity.findViewById(R.id.imgShow);
        // Pixel (3, 2) lies inside the 7 by 5 red image.
        assertEquals(Color.RED, ((BitmapDrawable) imgShow.getDrawable()).getBitmap().getPixel(3, 2));

        activity.findViewById(R.id.btnShare).performClick();
        // The started activity is the chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream is a file Uri built from the same path.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
