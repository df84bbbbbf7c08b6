/*
 * Empty marker interface, with no members, for media item types.
 */
package wix.com.mediamanager.wixmedia.models;

public interface WixMediaItem {
}
