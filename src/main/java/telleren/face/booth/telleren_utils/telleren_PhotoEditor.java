/*
 * Keeps its own list of the sticker views it has placed on the parent, apart from the parent's
 * other children such as the source image. Only these stickers are counted to the listener and
 * removed on save. Each sticker carries its own touch handler, with private drag and pinch state,
 * and reports the start and stop of each gesture. saveAsFile draws the parent into a bitmap of its
 * current size, writes the file, then may clear the stickers before calling back. A listener must
 * be set before addImage or any touch, because both use it with no null check.
 */
package telleren.face.booth.telleren_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds sticker images over the picture of a telleren_PhotoEditorView, lets a finger move them and
 * a pinch scale them, and saves the view as it stands to a PNG file.
 */
public class telleren_PhotoEditor {
    private final Context mContext;
    private final telleren_PhotoEditorView mParentView;
    /**
     * Stickers in the order they were added. Clearing after a save removes from the end, so the
     * last sticker added goes first.
     */
    private final List<View> mAddedViews = new ArrayList<>();
    private telleren_OnPhotoEditorListener mOnPhotoEditorListener;

    private telleren_PhotoEditor(Builder builder) {
        mContext = builder.mContext;
        mParentView = builder.mParentView;
    }

    public void setOnPhotoEditorListener(telleren_OnPhotoEditorListener onPhotoEditorListener) {
        mOnPhotoEditorListener = onPhotoEditorListener;
    }

    public void addImage(Bitmap desiredImage) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(desiredImage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New stickers start centred in the parent, with translation and scale at their defaults.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // Last raw finger position (NaN after a pinch); finger distance and scale at pinch start.
            private float mLastX, mLastY, mStartSpan, mStartScale;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnPhotoEditorListener.onStartViewChangeListener(telleren_ViewType.IMAGE);
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pinch start. The span is measured in the view's own scaled coordinates,
                        // so multiplying by the current scale gives screen distance. Example: at
                        // scale 1, fingers 10 apart give a start span of 10.
                        mStartScale = view.getScaleX();
                        mStartSpan = span(event) * mStartScale;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger of a pinch marks the last position unknown. The next
                        // single-finger move then only records its position instead of jumping by
                        // the gap to the remaining finger.
                        mLastX = Float.NaN;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() > 1) {
                            // Event coordinates are the view's own: its scale makes them screen distance.
                            if (mStartSpan > 0) {
                                // Scale is the start scale times the ratio of the current screen
                                // span to the start span. Example: start at scale 1 with fingers
                                // at 30 and 40 gives 10. Moving them to 30 and 60 gives 30, so the
                                // scale becomes 1 * 30 * 1 / 10 = 3.
                                float scale = mStartScale * span(event) * view.getScaleX() / mStartSpan;
                                view.setScaleX(scale);
                                view.setScaleY(scale);
                            }
                        } else {
                            // Raw coordinates are screen based, so they do not shift as the view
                            // moves. Each move adds the screen change since the last event.
                            // Example: down at 10, then a move to 30, adds 20 to the translation.
                            if (!Float.isNaN(mLastX)) {
                                view.setTranslationX(view.getTranslationX() + event.getRawX() - mLastX);
                                view.setTranslationY(view.getTranslationY() + event.getRawY() - mLastY);
                            }
                            mLastX = event.getRawX();
                            mLastY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mOnPhotoEditorListener.onStopViewChangeListener(telleren_ViewType.IMAGE);
                        break;
                }
                // Claims every event so the view keeps receiving the rest of the gesture.
                return true;
            }

            private float span(MotionEvent event) {
                // Distance between the first two pointers. It is only called when at least two
                // fingers are down.
                return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            }
        });
        mParentView.addView(imageView, params);
        mAddedViews.add(imageView);
        mOnPhotoEditorListener.onAddViewListener(telleren_ViewType.IMAGE, mAddedViews.size());
    }

    public boolean isCacheEmpty() {
        return mAddedViews.isEmpty();
    }

    public void saveAsFile(@NonNull String imagePath, @NonNull telleren_SaveSettings saveSettings,
                           @NonNull OnSaveListener onSaveListener) {
        try {
            // Uses the parent's laid-out size. A width or height of zero makes createBitmap throw,
            // and that ends in onFailure.
            Bitmap bitmap = Bitmap.createBitmap(mParentView.getWidth(), mParentView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // With transparency on, areas the view does not paint stay transparent in the PNG.
            // With it off, they come out white.
            if (!saveSettings.mIsTransparencyEnabled) {
                canvas.drawColor(Color.WHITE);
            }
            mParentView.draw(canvas);
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closes the stream even when compress throws. A failure to close also reaches
                // onFailure.
                out.close();
            }
        } catch (Exception e) {
            // On failure the stickers stay in place and onSuccess is not called.
            onSaveListener.onFailure(e);
            return;
        }
        if (saveSettings.mIsClearViewsEnabled) {
            // Removes stickers one at a time from the end, telling the listener the count left
            // after each removal, down to 0.
            while (!mAddedViews.isEmpty()) {
                mParentView.removeView(mAddedViews.remove(mAddedViews.size() - 1));
                mOnPhotoEditorListener.onRemoveViewListener(telleren_ViewType.IMAGE, mAddedViews.size());
            }
        }
        onSaveListener.onSuccess(imagePath);
    }

    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    public static class Builder {
        private final Context mContext;
        private final telleren_PhotoEditorView mParentView;
        private boolean mIsTextPinchZoomable = true;

        public Builder(Context context, telleren_PhotoEditorView photoEditorView) {
            mContext = context;
            mParentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean textPinchZoomable) {
            mIsTextPinchZoomable = textPinchZoomable;
            return this;
        }

        public telleren_PhotoEditor build() {
            return new telleren_PhotoEditor(this);
        }
    }
}
