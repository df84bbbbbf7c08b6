/*
 * The two placements drawImage chooses between when it maps an image onto its rect.
 */
package ly.img.android.pesdk.kotlin_extension

/**
 * How [drawImage] places an image in its rect: [FIT] scales it to fill the rect, [CENTER] keeps its
 * aspect, scaled to fit inside the rect and centred in it.
 */
enum class ImageDrawMode {
    FIT,
    CENTER
}
