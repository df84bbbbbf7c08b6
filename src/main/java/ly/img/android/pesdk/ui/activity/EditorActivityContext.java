/*
 * Contract for an editor activity host that, besides its state handler, supplies asset config,
 * synchronous and asynchronous layout inflaters, and contexts and inflaters styled by a theme
 * resource id.
 */
package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

public interface EditorActivityContext extends StateHandlerProvider {

  AssetConfig getConfig();

  LayoutInflater getInflater();

  AsyncLayoutInflater getAsyncInflater();

  ImgLyActivity.StyledContext createStyledContext(int themeResId);

  LayoutInflater createStyledInflater(int themeResId);
}
