package telleren.face.booth.telleren_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** Holds the picture in its source view; the views that telleren_PhotoEditor adds sit above it. */
public class telleren_PhotoEditorView extends RelativeLayout {
    private final ImageView mImgSource;

    public telleren_PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImgSource = new ImageView(context);
        // Added first, so it is child 0 and draws beneath every sticker added later. It fills the
        // whole view.
        addView(mImgSource, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return mImgSource;
    }
}
