/*
 * Function1 that captures the photo picker's selection state and forwards each result list to
 * MediaPickerViewKt$PhotoPicker$4$1.onSelectionResult along with that state. The handler adds no
 * logic of its own. Because the flow and the map are held by reference, whatever onSelectionResult
 * does to them is visible to later invocations and to other holders.
 */
package wix.com.mediamanager.embeddedMediaPicker;

import androidx.photopicker.compose.M;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class PhotoPickerSelectionHandler implements Function1 {
    public final MutableStateFlow selectionFlow;
    public final boolean allowMultiple;
    public final CoroutineScope coroutineScope;
    public final SelectionMode selectionMode;
    public final Function2 onSelectionChanged;
    public final Map selectedItems;
    public final M pickerState;

    /**
     * The map comes third here, but it is passed sixth to onSelectionResult, after
     * onSelectionChanged. Keep both orders in mind when changing either signature.
     */
    public PhotoPickerSelectionHandler(MutableStateFlow mutableStateFlow, boolean z, Map map, CoroutineScope coroutineScope, SelectionMode selectionMode, Function2 function2, M m) {
        this.selectionFlow = mutableStateFlow;
        this.allowMultiple = z;
        this.selectedItems = map;
        this.coroutineScope = coroutineScope;
        this.selectionMode = selectionMode;
        this.onSelectionChanged = function2;
        this.pickerState = m;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a List; anything else throws ClassCastException before any state is
        // touched.
        return MediaPickerViewKt$PhotoPicker$4$1.onSelectionResult(this.selectionFlow, this.allowMultiple, this.coroutineScope, this.selectionMode, this.onSelectionChanged, this.selectedItems, this.pickerState, (List) obj);
    }
}
