package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcelable;

import kotlin.reflect.KClass;

import ly.img.android.IMGLYProduct;

import org.jetbrains.annotations.NotNull;

/**
 * The StateManager interface offers access to all settings
 */
public interface StateManager extends Parcelable {

    /**
     * Returns a certain settings object
     * @param type The settings object you need
     */
    @NotNull
    <StateClass extends StateObservable<?>> StateClass getState(@NotNull Class<StateClass> type);

    /**
     * Returns a certain settings object
     * @param type The settings object you need
     */
    @NotNull
    <StateClass extends StateObservable<?>> StateClass getSettingsModel(@NotNull Class<StateClass> type);

    /**
     * Returns a certain settings object
     * @param kClass The settings object you need
     */
    @NotNull
    <StateClass extends StateObservable<?>> StateClass get(@NotNull KClass<StateClass> kClass);


    /**
     * Returns the product
     * @return the product, but never null
     */
    @NotNull
    IMGLYProduct getProduct();
}
