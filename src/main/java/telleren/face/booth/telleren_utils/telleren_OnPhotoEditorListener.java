/*
 * Callbacks that telleren_PhotoEditor fires as stickers are added, removed or touched. The count
 * is the number of views still added after the change.
 */
package telleren.face.booth.telleren_utils;

public interface telleren_OnPhotoEditorListener {
    void onAddViewListener(telleren_ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(telleren_ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(telleren_ViewType viewType);

    void onStopViewChangeListener(telleren_ViewType viewType);
}
