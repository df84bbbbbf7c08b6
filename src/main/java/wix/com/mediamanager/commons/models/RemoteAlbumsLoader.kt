/*
 * Loads remote media albums page by page through WixMediaRequestsManager and keeps a folder tree
 * keyed by folder id. loadAllALbums first checks migration, then fills the "media-root" album with
 * recent files. loadAlbumContent first adds any new subfolders of a folder, then appends the next
 * page of that folder's files. Each album's paging cursor is kept in lastCursorsForAlbums, and an
 * empty cursor means there are no more pages. Threads asking for an album's content wait on
 * albumWaitLoadingLock until that album exists or the recent-files load ends, so both the success
 * and the failure path clear loading and notify.
 */
package wix.com.mediamanager.commons.models

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.exceptions.CannotLoadAlbumException
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.wixmedia.models.RemoteFolderAlbum
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile

/**
 * mainly loads all the folders and then files
 */
class RemoteAlbumsLoader(private val wixMediaRequestManager: WixMediaRequestsManager)
    : AlbumsLoader() {

    // Loaded state combines the stored value with the albums and the root cursor
    override var loaded: Boolean = false
        get() = field && albumsList.isNotEmpty() &&
                getLastCursorForAlbumId("media-root").isEmpty()
        set(value) {field = value}

    /**
     * Holds the next-page cursor for each album id; getLastCursorForAlbumId reads a missing entry
     * as "".
     */
    private val lastCursorsForAlbums = mutableMapOf<String, String>()
    private val albumWaitLoadingLock = Object()

    override var mediaOptions = super.mediaOptions
        set(value) {
            // Runs before the field is assigned, so handleMediaOptionsChanged can compare the old
            // options with the new ones.
            handleMediaOptionsChanged(field, value); field = value
        }

    override fun loadAllALbums() {
        try {
            if (!isMigratedToV3()) {
                throw MigrationToV3InProgress()
            }
            loadRecentFiles()
        } catch (e: Exception) {
            // Without this reset and notify, threads waiting in loadFilesInAlbumFolder would keep
            // waiting after a failed load.
            loading = false
            synchronized(albumWaitLoadingLock) { albumWaitLoadingLock.notifyAll() }
            throw e
        }
    }

    private fun isMigratedToV3() = wixMediaRequestManager.checkAndSaveMigrationStatusForBusinessId(
        mediaOptions.businessId)

    /**
     * load in default album thumbnails of recent media
     */
    private fun loadRecentFiles() {
        loading = true

        val (albumName, defaultRecentsAlbum) = getOrCreateRootAlbum()

        val (mediaThumbs, cursor) = loadThumbsForRecentFiles()

        for (thumb in mediaThumbs) {
            defaultRecentsAlbum.addMediaThumb(thumb)
        }

        addAlbumIfNotExist(defaultRecentsAlbum)
        // Stores the cursor so the next call resumes from it. For example, a reply with cursor
        // "abc" leaves loaded false, and the next load requests from "abc"; an empty cursor marks
        // the last page.
        lastCursorsForAlbums[albumName] = cursor

        loading = false
        synchronized(albumWaitLoadingLock) { albumWaitLoadingLock.notifyAll() }
        loaded = getLastCursorForAlbumId(albumName).isEmpty()
    }

    private fun getOrCreateRootAlbum(): Pair<String, Album> {
        val albumName = "media-root"

        // Reuses the existing root album, so repeated calls append further pages to it instead of
        // replacing it.
        val defaultRecentsAlbum = albumsMap[albumName] as Album? ?:
                RemoteFolderAlbum(albumName, 0, 0, albumName, albumName)

        return albumName to defaultRecentsAlbum
    }

    private fun getLastCursorForAlbumId(albumName: String) : String {
        return lastCursorsForAlbums[albumName] ?: ""
    }

    private fun loadThumbsForRecentFiles(): Pair<List<MediaThumbedItem>, String> {
        val mediaType = MediaOptions.RemoteMediaTypes.fromLocalMediaType(mediaOptions.mediaType)
        val lastCursorForAlbumId = getLastCursorForAlbumId("media-root")

        val (remoteMediaFiles, cursor) =
            wixMediaRequestManager.getRecentFiles(lastCursorForAlbumId, mediaType)

        return mapRemoteMediaFilesToMediaThumbs(remoteMediaFiles) to cursor
    }

    private fun loadFolder(
        folderId: String = "media-root"): RemoteFolderAlbum {
        loadAllFoldersInFolder(folderId)
        return loadFilesInAlbumFolder(folderId)
    }

    override fun loadAlbumContent(albumId: String): Album = loadFolder(albumId)

    private fun loadFilesInAlbumFolder(albumId: String): RemoteFolderAlbum {
        synchronized(albumWaitLoadingLock) {
            // Loops instead of waiting once, so a wakeup ends the wait only when the album has
            // appeared or loading has stopped.
            while (!albumsMap.containsKey(albumId) && loading) albumWaitLoadingLock.wait()
        }

        if (!albumsMap.containsKey(albumId)) {
            // Reached when loading ended without this album being added.
            throw CannotLoadAlbumException(albumId)
        }

        val folderReference = albumsMap[albumId] as RemoteFolderAlbum

        val filesInHttpAlbum = wixMediaRequestManager.getFiles(
            albumId, lastCursorsForAlbums[albumId])

        // A null reply stores "", which ends paging for this album.
        lastCursorsForAlbums[albumId] = filesInHttpAlbum?.cursor ?: ""

        // Elvis binds tighter than >, so this reads as (count ?: 0) > 0.
        if (filesInHttpAlbum?.count ?: 0 > 0) {
            val mediaThumbedItems = mapRemoteMediaFilesToMediaThumbs(filesInHttpAlbum?.files ?: listOf())
            folderReference += mediaThumbedItems
        }

        return folderReference
    }

    private fun mapRemoteMediaFilesToMediaThumbs(
           filesInHttpAlbum: List<RemoteMediaFile>): List<MediaThumbedItem> {
        return filesInHttpAlbum.map { RemoteMediaThumbedItem.createFrom(it) }
    }

    private fun loadAllFoldersInFolder(folderId: String = "media-root") {
        val allFoldersInRequest = wixMediaRequestManager.getFoldersList(folderId)

        checkCreateRootAlbum()

        // The cast expects folderId to already be a key in albumsMap; checkCreateRootAlbum only
        // adds the root, and only when the map is empty.
        val rootFolderReference = albumsMap[folderId] as RemoteFolderAlbum

        if (!rootFolderReference.containsAll(allFoldersInRequest)) {
            // Keeps only the folders the parent does not already contain, so a repeated request
            // adds no duplicates to albumsList, the parent or albumsMap.
            val newFolders = allFoldersInRequest.filterNot { rootFolderReference.containsAll(listOf(it)) }
            albumsList.addAll(newFolders)
            rootFolderReference += newFolders
            val associatedAlbumsList =
                newFolders.map { it.folderId to it }
            albumsMap.putAll(associatedAlbumsList)
        }
    }

    private fun checkCreateRootAlbum() {
        if (albumsMap.isEmpty()) {
            val rootAlbum = RemoteFolderAlbum(null, Long.MAX_VALUE, Long.MAX_VALUE, "Root", "media-root")
            albumsMap[rootAlbum.folderId] = rootAlbum
            albumsList.add(rootAlbum)
        }
    }

    override fun clear() {
        super.clear()
        lastCursorsForAlbums.clear()
        loaded = false
        // Re-adds the root album so albumsList is not left empty, which the loaded getter
        // requires.
        addAlbumIfNotExist(getOrCreateRootAlbum().second)
    }

    override fun albumsList() = albumsList

    override fun addMediaThumb(mediaThumbedItem: MediaThumbedItem) {
        val album = getOrCreateAddAlbumToList(mediaThumbedItem)
        // Keys the album by albumName, whereas loadAllFoldersInFolder keys folders by folderId.
        albumsMap[album.albumName] = album
    }

    private fun handleMediaOptionsChanged(old: MediaOptions, new: MediaOptions) {
        // Any change of options clears loaded so the next load starts over; equal options keep it.
        loaded = loaded && old == new
        wixMediaRequestManager.setMediaOptions(new)
    }
}
