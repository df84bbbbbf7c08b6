/*
 * Final class with no fields, constructors or methods beyond the default.
 */
package wix.com.mediamanager.embeddedMediaPicker;

public final class EmbeddedMediaPickerStub {
}
