/*
 * Loads the image whose path arrives in the launching intent, shows it in a photo-editor view, and
 * lets the user lay stickers over it. The stickers come from six fixed groups of raw resources,
 * one group per button. Each sticker button opens a new bottom-sheet fragment holding its group,
 * and a tapped sticker comes back through onStickerClick to be added to the editor. Saving needs
 * storage write permission; it writes a timestamped PNG on external storage and, on success, opens
 * the save-and-share screen with that path. Back first clears the filter flag, then offers a save
 * dialog while the editor cache holds edits, and otherwise leaves.
 */
package telleren.face.booth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import telleren.face.booth.telleren_base.telleren_BaseActivity;
import telleren.face.booth.telleren_utils.telleren_OnPhotoEditorListener;
import telleren.face.booth.telleren_utils.telleren_PhotoEditor;
import telleren.face.booth.telleren_utils.telleren_PhotoEditorView;
import telleren.face.booth.telleren_utils.telleren_SaveSettings;
import telleren.face.booth.telleren_utils.telleren_ViewType;

public class telleren_EditImageActivity extends telleren_BaseActivity implements telleren_OnPhotoEditorListener,
        telleren_StickerBSFragment.StickerListener {

    private static final String TAG = telleren_EditImageActivity.class.getSimpleName();
    /**
     * sourcePath is the "image" extra. The screen size is read once in onCreate and used only to
     * scale the buttons.
     */
    String sourcePath; int screenWidth, screenHeight; public static int sharedStatus;
    private telleren_PhotoEditorView mPhotoEditorView;private telleren_PhotoEditor mPhotoEditor;
    private TextView mTxtCurrentTool; private telleren_StickerBSFragment mStickerBSFragment;
    /**
     * Reused by showFilter, which overwrites it with the root layout's current constraints on
     * every call.
     */
    private ConstraintLayout mRootView; private ConstraintSet mConstraintSet = new ConstraintSet();
    /**
     * Set only by showFilter and read by onBackPressed to decide whether back first leaves the
     * filter state.
     */
    private boolean mIsFilterVisible; ImageView imgClose,imgSave, stickerButtonA, stickerButtonB, stickerButtonC, stickerButtonD, stickerButtonE, stickerButtonF;
    /**
     * Raw resource ids, one array per sticker button, handed as they are to the fragment. bm holds
     * the decoded source image and stays null if loading fails.
     */
    int ListA[], ListB[], ListC[], ListD[], ListE[], ListF[]; Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        setContentView(R.layout.telleren_activity_edit_image);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // String concatenation turns a missing extra into the text "null" in the URI built below.
        sourcePath = getIntent().getStringExtra("image");
        ListA = new int[]{R.raw.a_0,R.raw.a_1,R.raw.a_2,R.raw.a_3,R.raw.a_4_1,R.raw.a_4_2,R.raw.a_5,R.raw.a_6,R.raw.a_8,R.raw.a_9,
                R.raw.rage_1,R.raw.rage_2,R.raw.rage_3,R.raw.rage_4,R.raw.rage_5,R.raw.rage_6,R.raw.rage_10,
                R.raw.rage_13,R.raw.rage_16,R.raw.rage_17,R.raw.rage_28,R.raw.rage_29,R.raw.rage_30,R.raw.rage_34,R.raw.rage_38,
                R.raw.rage_42,R.raw.rage_46,R.raw.rage_47,R.raw.rage_48,R.raw.rage_49,R.raw.rage_50,R.raw.rage_58,R.raw.rage_60,
                R.raw.old1,R.raw.old2,R.raw.old3,R.raw.old4,R.raw.old5,R.raw.old6,R.raw.old7,R.raw.old8,R.raw.old9,R.raw.old10,
                R.raw.old11,R.raw.old12,R.raw.old13,R.raw.old14,R.raw.old15,R.raw.old16,R.raw.old17,R.raw.old18,R.raw.old19,R.raw.old20,
                R.raw.old21,R.raw.old22,R.raw.old23,R.raw.old24
        };
        ListB = new int[]{R.raw.rage_7,R.raw.rage_20,R.raw.rage_21,R.raw.rage_43,R.raw.rage_44,
                R.raw.rage_51,R.raw.rage_57,R.raw.beard1,R.raw.beard2,R.raw.beard3,R.raw.beard4,R.raw.beard5,R.raw.beard6,R.raw.beard7,R.raw.beard8,R.raw.beard9,R.raw.beard10,R.raw.beard11,R.raw.beard12,R.raw.beard13,R.raw.beard14,R.raw.beard15,R.raw.beard16,R.raw.beard17,R.raw.beard18,R.raw.beard19,R.raw.beard20,R.raw.beard21,R.raw.beard22,R.raw.beard23,R.raw.beard24
        };
        ListC = new int[]{R.raw.rage_14,R.raw.rage_19,R.raw.rage_59,R.raw.mustache1,R.raw.mustache2,R.raw.mustache3,R.raw.mustache4,
                R.raw.mustache5,R.raw.mustache6,R.raw.mustache7,R.raw.mustache8,R.raw.mustache9,R.raw.mustache10,
                R.raw.mustache11,R.raw.mustache12,R.raw.mustache13,R.raw.mustache14,R.raw.mustache15,R.raw.mustache16,
                R.raw.mustache17,R.raw.mustache18,R.raw.mustache19,R.raw.mustache20,R.raw.mustache21,R.raw.mustache22,R.raw.mustache23
                ,R.raw.mustache24,R.raw.mustache25,R.raw.mustache26,R.raw.mustache27,R.raw.mustache28
        };
        ListD = new int[]{R.raw.bald1,R.raw.bald2,R.raw.bald3,R.raw.bald4,R.raw.bald5,R.raw.bald6,R.raw.bald7,R.raw.bald8,R.raw.bald9,R.raw.bald10,
                R.raw.bald11,R.raw.bald12,R.raw.bald13,R.raw.bald14,R.raw.bald15,R.raw.bald16,R.raw.bald17,R.raw.bald18,R.raw.bald19,
                R.raw.bald20,R.raw.bald21
        };
        ListE = new int[]{R.raw.fat1,R.raw.fat2,R.raw.fat3,R.raw.fat4,R.raw.fat5};
        ListF = new int[]{R.raw.glasses1,R.raw.glasses2,R.raw.glasses3,R.raw.glasses4,R.raw.glasses5,R.raw.glasses6,R.raw.glasses7,R.raw.glasses8,R.raw.glasses9,R.raw.glasses10,
                R.raw.glasses11,R.raw.glasses12,R.raw.glasses13,R.raw.glasses14,R.raw.glasses15,R.raw.glasses16,R.raw.glasses17,R.raw.glasses18,R.raw.glasses19,
                R.raw.glasses20,R.raw.glasses21,R.raw.glasses22,R.raw.glasses23,R.raw.glasses24,R.raw.glasses25};
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mTxtCurrentTool = findViewById(R.id.txtCurrentTool);
        mRootView = findViewById(R.id.rootView);
        imgSave = findViewById(R.id.imgSave);
        imgClose = findViewById(R.id.imgClose);
        stickerButtonA = findViewById(R.id.a);
        stickerButtonB = findViewById(R.id.b);
        stickerButtonC = findViewById(R.id.c);
        stickerButtonD = findViewById(R.id.d);
        stickerButtonE = findViewById(R.id.e);
        stickerButtonF = findViewById(R.id.f);

        try {
            // Decodes the whole file through the content resolver, so the full-size bitmap is held
            // in memory.
            bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse("file:///" + sourcePath));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        }
        // This also runs after a load failure, when bm is null and the source view shows no image.
        mPhotoEditorView.getSource().setImageBitmap(bm);


        mPhotoEditor = new telleren_PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build();
        // Registers this activity, so the four view callbacks below receive the editor's add,
        // remove and change events.
        mPhotoEditor.setOnPhotoEditorListener(this);

        // All six button handlers differ only in the array they pass. Each click builds a fresh
        // fragment and replaces the previous reference in mStickerBSFragment.
        stickerButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListA);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });
        stickerButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListB);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });
        stickerButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListC);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });
        stickerButtonD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListD);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });
        stickerButtonE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListE);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });
        stickerButtonF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerBSFragment = new telleren_StickerBSFragment();
                mStickerBSFragment.setStickerListener(telleren_EditImageActivity.this,ListF);
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through onBackPressed, so it gets the same filter and unsaved-edit
                // checks as the system back key.
                onBackPressed();
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Square icons at 50 px per 1080 px of screen width. Multiplying before dividing keeps
        // integer precision; at a width of 1440, 72000 / 1080 gives 66.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                50 * screenWidth / 1080,
                50 * screenWidth / 1080);
        imgClose.setLayoutParams(iconLayoutParams);
        imgSave.setLayoutParams(iconLayoutParams);
        // Buttons are 174 of every 1080 px of width and 139 of every 1920 px of height. On
        // 1080x1920 that is 174x139; on 720x1280 it is 116x92 after integer division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                174 * screenWidth / 1080,
                139 * screenHeight/1920);
        // One LayoutParams object is shared by all six buttons, so any later change to it affects
        // all of them.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerButtonA.setLayoutParams(layoutParams);
        stickerButtonB.setLayoutParams(layoutParams);
        stickerButtonC.setLayoutParams(layoutParams);
        stickerButtonD.setLayoutParams(layoutParams);
        stickerButtonE.setLayoutParams(layoutParams);
        stickerButtonF.setLayoutParams(layoutParams);
    }

    /**
     * The four editor callbacks only log their arguments and change no state.
     */
    @Override
    public void onAddViewListener(telleren_ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRemoveViewListener(telleren_ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(telleren_ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onStopViewChangeListener(telleren_ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    /**
     * Does nothing unless requestPermission returns true. When it returns false,
     * isPermissionGranted calls this method again once the permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The name only has one-second resolution, so two saves within the same second produce
            // the same path.
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File myDir = new File(Environment.getExternalStorageDirectory() + "/FaceBooth");
            // The result is ignored; a folder that already exists is left as it is.
            myDir.mkdirs();
            File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "FaceBooth" + File.separator + timeStamp + ".png");
            // Removes any file with the same name, so a save in the same second replaces the
            // earlier file.
            if (imageFile.exists()) imageFile.delete();
            try {
                // An IOException here skips the editor save and shows the failure toast from the
                // catch block.
                imageFile.createNewFile();
                telleren_SaveSettings saveSettings = new telleren_SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .build();

                // Saving reports back through callbacks, so this method returns before the file is
                // written.
                mPhotoEditor.saveAsFile(imageFile.getAbsolutePath(), saveSettings, new telleren_PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        // Shows the saved file as the new source before opening the share screen
                        // with its path under the "img" extra.
                        mPhotoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                        Intent intent = new Intent(telleren_EditImageActivity.this, telleren_SaveShareActivity.class);
                        intent.putExtra("img", imagePath);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Removes the empty file created above, so a failed save leaves no file
                        // behind.
                        imageFile.delete();
                        Toast.makeText(telleren_EditImageActivity.this, "Failed to save image", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each bitmap picked in the sticker sheet becomes a new overlay in the editor, and the tool
     * label switches to the sticker text.
     */
    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
        mTxtCurrentTool.setText(R.string.label_sticker);
    }

    /**
     * Retries the save only when the permission is granted; a denial ends the save silently.
     */
    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
        if (isGranted) {
            saveImage();
        }
    }

    /**
     * Save runs saveImage and keeps this screen open, Cancel only closes the dialog, and Discard
     * finishes the activity without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you want to exit without saving image ?");
        builder.setPositiveButton("Save", (dialog, which) -> saveImage());
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton("Discard", (dialog, which) -> finish());

        builder.create().show();
    }

    /**
     * Stores the flag, then takes the root layout's current constraints and applies them again. On
     * KitKat and later this runs inside a 350 ms ChangeBounds transition with an
     * anticipate-overshoot curve, so any bounds change animates.
     */
    void showFilter(boolean isVisible) {
        mIsFilterVisible = isVisible;
        mConstraintSet.clone(mRootView);
        // beginDelayedTransition needs API 19; older devices apply the constraints with no
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChangeBounds changeBounds = new ChangeBounds();
            changeBounds.setDuration(350);
            changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            TransitionManager.beginDelayedTransition(mRootView, changeBounds);
        }
        mConstraintSet.applyTo(mRootView);
    }

    /**
     * The checks run in a fixed order: leaving the filter state comes first, then the unsaved-edit
     * dialog, and only then normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (mIsFilterVisible) {
            showFilter(false);
            mTxtCurrentTool.setText(R.string.app_name);
        } else if (!mPhotoEditor.isCacheEmpty()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }
}
