/*
 * Holds the preview operations in a LockedList typed to PreviewOperation.
 */
package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.pesdk.utils.LockedList

class OperationList : LockedList<PreviewOperation>()
