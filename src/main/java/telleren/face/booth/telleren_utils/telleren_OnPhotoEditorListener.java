package telleren.face.booth.telleren_utils;

/** Told by telleren_PhotoEditor when views are added, removed, or touched. */
public interface telleren_OnPhotoEditorListener {
    void onAddViewListener(telleren_ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(telleren_ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(telleren_ViewType viewType);

    void onStopViewChangeListener(telleren_ViewType viewType);
}
