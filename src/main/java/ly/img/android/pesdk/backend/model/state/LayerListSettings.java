package ly.img.android.pesdk.backend.model.state;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.LayerList;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * This settings holds all layer {@link ly.img.android.pesdk.backend.model.state.AbsLayerSettings} in a {@link LayerList}.
 * The list is guarded by a read/write lock: call {@link #lockRead()} before reading
 * and {@link #unlockRead()} when done.
 */
public class LayerListSettings extends ImglySettings {
    @NonNull
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel in) {
            return new LayerListSettings(in);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    /**
     * Java synchronisation lock that should be locked before reading and released when done.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Used to store all Layers in LayerListSettings. This List should not be made public.
     */
    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private LayerList layerSettingsList = null;
    /**
     * Store the selected layer on the {@link #selectedLayer} variable.
     */
    @Nullable
    public AbsLayerSettings selectedLayer;
    /**
     * Store the active layer on the {@link #activeLayer} variable.
     */
    @Nullable
    public AbsUILayerState activeLayer;
    public float[] backgroundColor = null;
    /**
     * Set while a new {@link #backgroundColor} is dispatched.
     */
    public boolean backgroundColorApplied = false;

    /**
     * Default Constructor for {@link LayerListSettings}. It will create
     * the synchronisation lock.
     */
    public LayerListSettings() {
        super();
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        readLock = reentrantReadWriteLock.readLock();
        writeLock = reentrantReadWriteLock.writeLock();
    }

    /**
     * Default Constructor for {@link LayerListSettings} with a passed parcel. It will create
     * the synchronisation lock and restore the layer list
     *
     * @see #CREATOR
     * @see #writeToParcel(Parcel, int)
     */
    public LayerListSettings(Parcel in) {
        super(in);
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        readLock = reentrantReadWriteLock.readLock();
        writeLock = reentrantReadWriteLock.writeLock();
        final ClassLoader classLoader = AbsLayerSettings.class.getClassLoader();
        layerSettingsList = new LayerList(this);
        in.readList(layerSettingsList, classLoader);
        backgroundColor = in.createFloatArray();
        backgroundColorApplied = (in.readByte() == (byte) 0x01);
    }

    /**
     * Lock the synchronisation lock for reading. Never forget to release it with {@link #unlockRead()}.
     */
    public final void lockRead() {
        readLock.lock();
    }

    /**
     * Unlock the synchronisation lock.
     */
    public final void unlockRead() {
        readLock.unlock();
    }

    /**
     * Adds the {@link ly.img.android.pesdk.backend.model.state.AbsLayerSettings} to this LayerListSettings instance.
     *
     * @param layer to layer to add should not be null
     * @see #removeLayer(AbsLayerSettings)
     */
    public final void addLayer(AbsLayerSettings layer) {
        // The write lock is taken before the null check so both branches must release it; it is
        // released before onAddedToLayerList() and the events so listeners run without holding it.
        writeLock.lock();

        if (layer != null) {
            // When L() is true only one layer of this class may exist: the first list entry of the
            // same class is replaced, then the new layer goes to the top.
            if (layer.isSingleton()) {
                Class removeClass = layer.getClass();
                AbsLayerSettings removeLayer = null;
                int layerListSize = layerSettingsList.size();
                for (int i = 0; i < layerListSize; i++) {
                    removeLayer = layerSettingsList.get(i);
                    if (removeLayer.getClass() == removeClass) {
                        break;
                    }
                    removeLayer = null;
                }
                if (removeLayer != null) {
                    layerSettingsList.remove(removeLayer);
                }
            } else {
                // Removing first keeps a layer from appearing twice; re-adding an existing layer
                // moves it to the top.
                layerSettingsList.remove(layer);
            }
            layerSettingsList.add(layer);

            // Binds the layer to this settings' manager only when it has none yet, so a layer
            // bound elsewhere keeps its binding.
            if (layer.getParentHandler() == null) {
                layer.attach(getParentHandler());
            }
            writeLock.unlock();
            layer.onAddedToLayerList();
            dispatchEvent("LayerListSettings.ADD_LAYER", false);
            dispatchEvent("LayerListSettings.LAYER_LIST", false);
        } else {
            writeLock.unlock();
        }
    }

    /**
     * Remove a layer from list and deselect it if it is the selected layer.
     *
     * @param layer to remove
     * @see #addLayer(AbsLayerSettings)
     */
    public final void removeLayer(AbsLayerSettings layer) {
        // REMOVE_LAYER fires before the list changes, so listeners still see the layer in the
        // list.
        dispatchEvent("LayerListSettings.REMOVE_LAYER", false);
        // Deselection runs outside the write lock because setSelectedLayer dispatches events of
        // its own.
        if (selectedLayer == layer) {
            setSelectedLayer(null);
        }
        writeLock.lock();

        layerSettingsList.remove(layer);

        writeLock.unlock();
        // The layer is only stopped when the settings are bound to a StateHandler.
        if (layer.getParentHandler() instanceof StateHandler) {
            layer.getLayer().onStop();
        }
        dispatchEvent("LayerListSettings.LAYER_LIST", false);

    }

    /**
     * Returns the lock able {@link LayerList} state object.
     *
     * @return Modifiable state object;
     */
    public final LayerList getLayerSettingsList() {
        return layerSettingsList;
    }

    /**
     * Reads the background color of the ui theme into {@link #backgroundColor}.
     */
    public final void updateBackgroundColor() {
        // Returns early while a colour dispatch is in progress, so a listener that calls back here
        // does not recurse.
        if (backgroundColorApplied) {
            return;
        }
        UiConfigTheme uiConfig = getState(UiConfigTheme.class);
        int theme = uiConfig.getTheme();
        int[] color2Get = new int[]{R.attr.imgly_background_color};
        final TypedArray styleArr = ly.img.android.SdkUtils.getAppContext().obtainStyledAttributes(theme, color2Get);
        // Falls back to the imgly_background_color colour resource when the theme does not define
        // the attribute.
        int color = styleArr.getColor(0, ly.img.android.SdkUtils.getAppResources().getColor(R.color.imgly_background_color));
        styleArr.recycle();
        // Colour channels are normalised to 0..1 in RGBA order; for example a red channel of 255
        // becomes 1.0 and 128 becomes about 0.502.
        backgroundColor = new float[4];
        backgroundColor[0] = Color.red(color) / 255f;
        backgroundColor[1] = Color.green(color) / 255f;
        backgroundColor[2] = Color.blue(color) / 255f;
        backgroundColor[3] = Color.alpha(color) / 255f;
        // The flag is true only for the duration of the BACKGROUND_COLOR dispatch and is false
        // again afterwards.
        backgroundColorApplied = true;
        dispatchEvent("LayerListSettings.BACKGROUND_COLOR", false);
        backgroundColorApplied = false;
    }

    /**
     * Updates the size and bounds of all layers from the given show state.
     *
     * @param state The {@link EditorShowState} where the rect is set
     */
    public final void updateLayerRects(EditorShowState state) {
        // Only the read lock is held because the list itself is not changed, only each layer's
        // size and image rect.
        lockRead();
        try {
            Rect imageRect = state.getImageRect();
            Rect viewRect = state.getViewRect();
            for (AbsLayerSettings settings : layerSettingsList) {
                ly.img.android.pesdk.backend.layer.base.LayerContract layer = settings.getLayer();
                layer.setSize(viewRect.width(), viewRect.height());
                layer.setBounds(imageRect);
            }
        } finally {
            unlockRead();
        }
    }

    /**
     * Set the selected layer
     *
     * @param newLayer the layer that should be selected.
     */
    public final void setSelectedLayer(@Nullable AbsLayerSettings newLayer) {
        final AbsLayerSettings oldLayer = selectedLayer;
        // Reselecting the same non-null layer does not toggle selection; it only reapplies its
        // canvas mode flags and fires RESELECTED_LAYER.
        if (oldLayer != newLayer) {
            if (oldLayer != null) {
                oldLayer.setInEditMode(false, false);
            }
            selectedLayer = newLayer;
            if (newLayer != null) {
                newLayer.setInEditMode(true, false);
            } else {
                EditorShowState showState = getState(EditorShowState.class);
                // Default canvas mode flags.
                showState.setFlags(15);
                showState.dispatchEvent("EditorShowState.CANVAS_MODE", false);
            }
            dispatchEvent("LayerListSettings.SELECTED_LAYER", false);
        } else if (oldLayer != null) {
            Integer overwriteFlags = oldLayer.getCanvasFlags();
            EditorShowState showState = getState(EditorShowState.class);
            // A layer that returns null from getCanvasFlags() gets the default canvas flags 15.
            showState.setFlags(overwriteFlags != null ? overwriteFlags : 15);
            showState.dispatchEvent("EditorShowState.CANVAS_MODE", false);
            dispatchEvent("LayerListSettings.RESELECTED_LAYER", false);
        }
    }

    /**
     * Bring selected {@link AbsLayerSettings} to front of list and so into foreground.
     *
     * @param layer layer to bring to front
     */
    public final void bringToFront(AbsLayerSettings layer) {
        if (layer != null) {
            dispatchEvent("LayerListSettings.BRING_TO_FRONT", false);
            boolean doUpdate = false;
            writeLock.lock();
            try {
                // A layer not in the list, or already on top, is left alone and LAYER_LIST is not
                // fired.
                int index = layerSettingsList.lastIndexOf(layer);
                if (index >= 0 && index != layerSettingsList.topLayerIndex()) {
                    layerSettingsList.remove(layer);
                    layerSettingsList.add(layer);
                    doUpdate = true;
                }
            } finally {
                writeLock.unlock();
            }
            if (doUpdate) {
                dispatchEvent("LayerListSettings.LAYER_LIST", false);
            }
        }
    }

    /**
     * Checks whether the given layer is the top layer of the list.
     *
     * @param layer layer to check
     * @return true if the layer is on top.
     */
    public final Boolean isTopLayer(AbsLayerSettings layer) {
        readLock.lock();
        try {
            int topLayerIndex = layerSettingsList.topLayerIndex();
            // An empty list gives a negative top index, so the result is false instead of an
            // out-of-range get.
            return topLayerIndex >= 0 && layerSettingsList.get(topLayerIndex) == layer;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Clearing the active layer keeps the selection and re-applies it through the reselect path;
     * otherwise only a matching selected layer is deselected.
     */
    public final void deselectLayer(@NonNull AbsLayerSettings layer) {
        if (activeLayer == layer) {
            activeLayer = null;
            dispatchEvent("LayerListSettings.ACTIVE_LAYER", false);
            setSelectedLayer(selectedLayer);
        } else if (selectedLayer == layer) {
            setSelectedLayer(null);
            dispatchEvent("LayerListSettings.SELECTED_LAYER", false);
        }
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        ly.img.android.pesdk.backend.model.state.manager.StateManager manager = getParentHandler();
        // A list restored from a parcel is kept; only a fresh instance gets an empty list here.
        if (layerSettingsList == null) {
            layerSettingsList = new LayerList(this);
        }

        StateHandler stateHandler = getHandler();
        if (stateHandler != null) {
            // These states are forced to the bottom of the list, in this order, starting at index
            // 0; entries that are null are skipped and do not take an index.
            AbsLayerSettings[] mastImportStates = new AbsLayerSettings[]{
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.ColorPipetteState"),
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.FocusSettings"),
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.OverlaySettings"),
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.TransformSettings"),
            };
            // These states are added on top only when they are not already in the list.
            AbsLayerSettings[] isImportStates = new AbsLayerSettings[]{
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.FrameSettings"),
                    stateHandler.getStateByName(AbsLayerSettings.class,
                            "ly.img.android.pesdk.backend.model.state.BrushSettings"),
            };
            boolean[] checkList = new boolean[isImportStates.length];

            final LayerList layerList;
            layerList = layerSettingsList;
            int offsetIndex = 0;
            for (int i = 0; i < mastImportStates.length; i++) {
                AbsLayerSettings findRetainedLayer = mastImportStates[i];
                if (findRetainedLayer != null) {
                    writeLock.lock();
                    layerList.add(offsetIndex, findRetainedLayer);
                    findRetainedLayer.attach(getParentHandler());
                    writeLock.unlock();
                    findRetainedLayer.onAddedToLayerList();
                    dispatchEvent("LayerListSettings.ADD_LAYER", false);
                    dispatchEvent("LayerListSettings.LAYER_LIST", false);
                    offsetIndex++;
                }
            }
            // Starts after the forced states so they are not matched again; their earlier copies
            // found further up are removed and i is decremented to avoid skipping the next entry.
            for (int i = offsetIndex; i < layerList.size(); i++) {
                AbsLayerSettings layer = layerList.get(i);
                // Parcelled placeholders are swapped for the real state instance of the recorded
                // class.
                if (layer instanceof AbsStaticLayerReferance) {
                    Class<? extends Settings> stateClass = ((AbsStaticLayerReferance) layer).stateClass;
                    layer = (AbsLayerSettings) stateHandler.getStateModel(stateClass);
                    layerList.set(i, layer);
                }
                layer.attach(manager);

                for (int ii = 0; ii < isImportStates.length; ii++) {
                    if (isImportStates[ii] == layer) {
                        checkList[ii] = true;
                        break;
                    }
                }

                for (int ii = 0; ii < mastImportStates.length; ii++) {
                    if (mastImportStates[ii] == layer) {
                        layerList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            for (int i = 0; i < checkList.length; i++) {
                if (!checkList[i]) {
                    AbsLayerSettings layer = isImportStates[i];
                    if (layer != null) {
                        addLayer(layer);
                    }
                }
            }
            if (backgroundColor == null || !backgroundColorApplied) {
                updateBackgroundColor();
            }
            initSettings();
        } else {
            // Without a StateHandler, placeholders are resolved through the manager instead, and
            // each layer gets onAddedToLayerList() after the lock is released.
            for (int i = 0; i < layerSettingsList.size(); i++) {
                writeLock.lock();
                AbsLayerSettings layer;
                try {
                    ly.img.android.pesdk.backend.model.state.manager.StateManager stateManager = getParentHandler();
                    layer = layerSettingsList.get(i);
                    if (layer instanceof AbsStaticLayerReferance) {
                        layer = (AbsLayerSettings) stateManager.getSettingsModel(((AbsStaticLayerReferance) layer).stateClass);
                        layerSettingsList.set(i, layer);
                    }
                    layer.attach(stateManager);
                } finally {
                    writeLock.unlock();
                }
                layer.onAddedToLayerList();
            }
        }
    }

    /**
     * Checks {@link AbsLayerSettings#getHasChanges()} on all Layers in list.
     *
     * @return true if one of the layers returned true.
     */
    @Override
    public final boolean getHasChanges() {
        for (AbsLayerSettings layerSetting : layerSettingsList) {
            if (layerSetting.getHasChanges()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        lockRead();
        try {
            ArrayList<AbsLayerSettings> writeBuffer = new ArrayList<>(layerSettingsList.size());
            AbsLayerSettings layer;
            for (int i = 0; i < layerSettingsList.size(); i++) {
                layer = layerSettingsList.get(i);
                // Layers that may not be saved are not written to the parcel at all.
                if (layer.isSaveAllowed()) {
                    // Singleton layers are written only as a class reference and are swapped
                    // for the live state instance when r() runs after restore.
                    if (layer.isSingleton()) {
                        AbsStaticLayerReferance stateReferance = new AbsStaticLayerReferance();
                        stateReferance.stateClass = layer.getClass();
                        writeBuffer.add(stateReferance);
                    } else {
                        writeBuffer.add(layer);
                    }
                }
            }
            out.writeList(writeBuffer);
            out.writeFloatArray(backgroundColor);
            out.writeByte((byte) (backgroundColorApplied ? 0x01 : 0x00));
        } finally {
            unlockRead();
        }
    }

    @Override
    public final boolean equals(Object o) {
        // The lock of this instance alone guards the comparison; the other list is read without
        // its own lock.
        final ReentrantReadWriteLock.ReadLock readLock = this.readLock;
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        LayerListSettings that = (LayerListSettings) o;

        try {
            readLock.lock();
            return layerSettingsList.equals(that.layerSettingsList);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        // Reads the list without taking the lock, unlike equals.
        result = 31 * result + layerSettingsList.hashCode();
        return result;
    }

    /**
     * Runs the block while the list is locked for reading (the editor view walks the layers so).
     */
    public final void doWhileLockedRead(Runnable block) {
        lockRead();
        try {
            block.run();
        } finally {
            unlockRead();
        }
    }

    /**
     * The history keeps the list (its field is marked SETTINGS_LIST_REVERT): the layers the list alone
     * holds, with the values of each; the singletons are states of their own (as in writeToParcel),
     * which the history saves by themselves. Each entry is a (layer, values) list, so two states of
     * the same layers with the same values are equal (a save with nothing changed adds no step).
     */
    @Override
    public Settings.SaveState createSaveState() {
        Settings.SaveState state = super.createSaveState();
        ArrayList<List<Object>> layers = new ArrayList<>();
        lockRead();
        try {
            for (AbsLayerSettings layer : layerSettingsList) {
                if (!layer.isSingleton() && layer.isSaveAllowed()) {
                    layers.add(Arrays.asList(layer, layer.createSaveState()));
                }
            }
        } finally {
            unlockRead();
        }
        state.getValues().put("layerSettingsList", layers);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void revertState(Settings.SaveState saveState) {
        Object layers = saveState.getValues().get("layerSettingsList");
        if (layers instanceof ArrayList) {
            // The list gets the layers it held back: layers added since go, removed ones return.
            ArrayList<AbsLayerSettings> saved = new ArrayList<>();
            for (List<Object> entry : (ArrayList<List<Object>>) layers) {
                saved.add((AbsLayerSettings) entry.get(0));
            }
            for (AbsLayerSettings layer : new ArrayList<>(layerSettingsList)) {
                if (!layer.isSingleton() && layer.isSaveAllowed() && !saved.contains(layer)) {
                    removeLayer(layer);
                }
            }
            for (List<Object> entry : (ArrayList<List<Object>>) layers) {
                AbsLayerSettings layer = (AbsLayerSettings) entry.get(0);
                if (!layerSettingsList.contains(layer)) {
                    addLayer(layer);
                }
                layer.revertState((Settings.SaveState) entry.get(1));
            }
        }
        super.revertState(saveState);
    }
}
