/*
 * Holds an error popup callback that receives a Boolean flag.
 */
package ly.img.android.pesdk.ui.widgets

class ErrorCallbackHolder(val callback: (Boolean) -> Unit)
