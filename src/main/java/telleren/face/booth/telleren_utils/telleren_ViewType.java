/*
 * Tags listener callbacks with the kind of view changed; stickers report IMAGE.
 */
package telleren.face.booth.telleren_utils;

public enum telleren_ViewType {
    IMAGE
}
