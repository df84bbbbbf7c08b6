/*
 * Holds a confirm result callback that receives true or false.
 */
package ly.img.android.pesdk.ui.widgets

class ConfirmCallbackHolder (val callback: (Boolean) -> Unit)
