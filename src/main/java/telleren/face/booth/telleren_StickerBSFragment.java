/*
 * Shows the resource ids passed to setStickerListener as a four-column grid in a dialog placed at
 * the bottom of the screen. Each cell decodes its resource to a bitmap for display. A tap decodes
 * the resource again, passes that bitmap to the listener and closes the dialog. setStickerListener
 * must run before the grid is built, because the adapter and the click handler read both fields
 * with no null check.
 */
package telleren.face.booth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/** Bottom sheet with a grid of the stickers of one list; a tap hands one to the listener. */
public class telleren_StickerBSFragment extends DialogFragment {
    private StickerListener mStickerListener;
    /**
     * Resource ids of the stickers. The adapter returns each id both as the item and as the item
     * id, so getItemId(0) is the first sticker's resource.
     */
    private int[] mStickerIds;

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    public void setStickerListener(StickerListener stickerListener, int[] stickerIds) {
        mStickerListener = stickerListener;
        mStickerIds = stickerIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mStickerIds.length;
            }

            @Override
            public Object getItem(int position) {
                return mStickerIds[position];
            }

            @Override
            public long getItemId(int position) {
                return mStickerIds[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one. The cast holds because this
                // adapter only creates ImageViews.
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), mStickerIds[position]));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Decodes a fresh bitmap for the listener instead of taking the one shown in the
                // cell, then closes the sheet.
                mStickerListener.onStickerClick(BitmapFactory.decodeResource(getResources(), mStickerIds[position]));
                dismiss();
            }
        });
        return gridView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is set in onStart because the dialog window exists by then. Full width,
        // content height and bottom gravity make the dialog sit as a sheet along the bottom edge.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
