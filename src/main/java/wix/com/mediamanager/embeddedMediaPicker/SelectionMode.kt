/*
 * Declares two selection modes, ALL and SINGLE, with no further data.
 */
package wix.com.mediamanager.embeddedMediaPicker

enum class SelectionMode {
    ALL,
    SINGLE,
}
