package telleren.face.booth.telleren_utils;

/** The kinds of view that telleren_PhotoEditor adds over the picture. */
public enum telleren_ViewType {
    IMAGE
}
