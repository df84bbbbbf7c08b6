/*
 * Shows a list of color adjustment options and a single slider that edits whichever adjustment is
 * selected in the shared ColorAdjustmentSettings. Clicking an option sets seekMode. applySeekMode
 * then reads that setting, converts it to a slider value, sets the slider range from the option's
 * limits and animates the slider in. Moving the slider calls onValueChanged, which applies the
 * reverse conversion and writes the setting back. Clicking the open option again, or the reset
 * entry, switches to a closed mode that hides the slider and saves local state. An optional quick
 * row offers undo and redo, and its toggle states follow the history through updateOptionStates.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fullstory.FS;
import com.alrolio.android.R;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterEntity;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustmentOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.LayerTypeRestorer;

/**
 * The panel listens to both the slider and the main option list itself. The quick row gets a
 * separate ItemClickHandler, so undo and redo clicks never reach onItemClick.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekChangeListener,
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {
  public final ColorAdjustmentSettings settings;
  public final UiConfigAdjustment config;
  /**
   * optionList, adapter and seekBar are assigned in onAttached, so applySeekMode and the show and
   * exit animators must only run after it.
   */
  public HorizontalListView optionList;
  @Nullable
  public DataSourceListAdapter quickAdapter;
  @Nullable
  public HorizontalListView quickOptionList;
  public DataSourceListAdapter adapter;
  public SeekSlider seekBar;
  @Nullable
  public DataSourceArrayList<OptionItem> quickOptions;

  // 2: no adjustment selected
  @NonNull
  public int seekMode = 2;

  @Keep
  public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    settings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
    config = stateHandler.getStateModel(UiConfigAdjustment.class);
  }

  @Override
  public final int getLayoutResource() {
    return R.layout.imgly_panel_tool_adjust;
  }

  @Override
  public final void onAttached(Context context, @NonNull final View view) {
    super.onAttached(context, view);
    optionList = view.findViewById(R.id.optionList);

    adapter = new DataSourceListAdapter();
    List<AdjustmentOption> adjustmentOptions = config.getOptions();
    adapter.setData(adjustmentOptions);
    adapter.setOnItemClickListener(this);
    optionList.setAdapter(adapter);

    quickOptionList = view.findViewById(R.id.quickOptionList);
    if (quickOptionList != null) {
      quickAdapter = new DataSourceListAdapter();
      quickOptions = config.getQuickOptions();
      quickAdapter.setData(quickOptions);
      quickAdapter.setOnItemClickListener(new ItemClickHandler());
      quickOptionList.setAdapter(quickAdapter);
    }

    seekBar = view.findViewById(R.id.seekBar);
    seekBar.setAlpha(0);
    seekBar.setOnSeekBarChangeListener(this);
    // Posted so it runs after layout, when getHeight returns the real height; moving the slider
    // and quick row down by that height puts both in the closed position that applySeekMode
    // animates from.
    seekBar.post(new Runnable() {
      @Override
      public void run() {
        seekBar.setAlpha(0);
        seekBar.setTranslationY(seekBar.getHeight());
        if (quickOptionList != null) {
          quickOptionList.setTranslationY(seekBar.getHeight());
        }
      }
    });

    // seekMode survives detaching, so on reattach an adjustment that was open is selected again,
    // scrolled into view and its slider reopened.
    if (seekMode != 2 && seekMode != 14) {
      for (int i = 0; i < adjustmentOptions.size(); i++) {
        OptionItem optionItem = adjustmentOptions.get(i);
        if (optionItem.type == seekMode) {
          this.adapter.setSelection(optionItem);
          optionList.smoothScrollToPosition(i);
          applySeekMode();
          break;
        }
      }
    }

  }

  @Override
  public final void onDetached() {
    // Dropping the listener keeps slider callbacks after detach from writing into settings.
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(null);
    }
  }

  /**
   * The target value comes from settings before the range changes. The thumb's position is then
   * kept as a fraction across the range change, and only after that does the thumb animate to the
   * target while the slider fades and slides.
   */
  public final void applySeekMode() {
    float value = 0.0F;
    boolean isEnabled = false;
    switch (seekMode) {
      case 3:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        // inverse of the slider to gamma mapping in onValueChanged
        value = settings.getGamma() - 1;
        if (value <= 0) {
          value /= 0.5f;
        }
        break;
      case 12:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getBlacks();
        break;
      case 13:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getWhites();
        break;
      case 11:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        // Shadow is stored doubled, so a shadow of 0.5 shows as 0.25 on the slider.
        value = settings.getShadow() / 2f;
        break;
      case 4:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getClarity();
        break;
      case 10:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getExposure();
        break;
      case 5:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getContrast();
        if (value > 0) {
          // Only positive contrast is halved: 0.6 shows as 0.3, while -0.4 stays -0.4.
          value /= 2f;
        }
        break;
      case 9:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getHighlight();
        break;
      case 15:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getSharpness();
        break;
      case 6:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getSaturation();
        break;
      case 7:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getBrightness();
        break;
      case 8:
        seekBar.setSnapValue(0f);
        isEnabled = true;
        value = settings.getTemperature();
        break;
      case 2:
      case 14:
        // Closed modes keep value 0 and isEnabled false, so the animation below fades the slider
        // out and moves it down, after the edit is saved through saveLocalState.
        saveLocalState();
        break;
      default:
        // Clicking an option whose type has no case here ends in this exception instead of an
        // animation.
        throw new RuntimeException("Unsupported SeekMode " + seekMode);
    }
    // Read before setMin and setMax so that setPercentageProgress can put the thumb back at the
    // same fraction of the new range; the thumb animator then starts from there.
    final float currentAbsoluteProgress = seekBar.getPercentageProgress();

    final float targetValue = value;
    final boolean isSeekModeActive = isEnabled;


    List<AdjustmentOption> adjustmentOptions = config.getOptions();
    AdjustmentOption optionItem = null;
    for (AdjustmentOption option : adjustmentOptions) {
      if (option.type == seekMode) {
        optionItem = option;
        break;
      }
    }

    // The track is cut into 1024 steps, so a -1 to 1 range moves in increments of about 0.002.
    seekBar.setSteps(1024);

    // When no option has the current type, as is usual for the closed modes, the range falls back
    // to -1 to 1.
    if (optionItem == null) {
      seekBar.setMin(-1f);
      seekBar.setMax(1f);
    } else {
      // A range whose min is not below max is logged and replaced by -1 to 1, so the slider never
      // gets an empty or inverted range.
      if (optionItem.minValue < optionItem.maxValue) {
        seekBar.setMin(optionItem.minValue);
        seekBar.setMax(optionItem.maxValue);
      } else {
        FS.log_i("IMGLY", "Adjustment limit of " + optionItem.name + "ignored because `min` is bigger" +
            " or equal `max`");
        seekBar.setMin(-1f);
        seekBar.setMax(1f);
      }
    }

    seekBar.setPercentageProgress(currentAbsoluteProgress);

    View[] views = {seekBar};

    AnimatorSet set = new AnimatorSet();
    // All four animators share the 300 ms accelerate-decelerate timing set below. Opening brings
    // alpha to 1 and both translations to 0, while closing fades out and moves both down by the
    // slider height.
    ObjectAnimator thumbAnimator = ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), targetValue);
    ObjectAnimator alphaAnimator = ObjectAnimator
        .ofFloat(seekBar, "alpha", seekBar.getAlpha(), isSeekModeActive ? 1 : 0);
    ObjectAnimator seekBarTranslateYAnimator = ObjectAnimator.ofFloat(seekBar, "translationY",
        seekBar.getTranslationY(), isSeekModeActive ? 0 : seekBar.getHeight());
    ObjectAnimator optionsTranslateYAnimator = ObjectAnimator.ofFloat(quickOptionList, "translationY",
        seekBar.getTranslationY(), isSeekModeActive ? 0 : seekBar.getHeight());

    set.playTogether(thumbAnimator, alphaAnimator, seekBarTranslateYAnimator, optionsTranslateYAnimator);
    if (isSeekModeActive) {
      int[] loc = new int[2];
      seekBar.getLocationOnScreen(loc);
      // loc[1] minus the current translation is the slider's screen top once translationY reaches
      // 0, so the stage learns where the open slider will sit; closing passes -1.
      updateStageOverlapping((int) (loc[1] - seekBar.getTranslationY()));
    } else {
      updateStageOverlapping(-1);
    }
    set.addListener(new LayerTypeRestorer(seekBar, views));
    set.setInterpolator(new AccelerateDecelerateInterpolator());
    set.setDuration(300L);
    set.start();
  }

  @Override
  public final void onStartTrackingTouch(SeekSlider seekSlider) {
  }

  @Override
  public final void onValueChanged(SeekSlider seekSlider, float value) {
    switch (seekMode) {
      case 3:
        // Slider 0.4 gives gamma 1.4, and slider -1 gives -0.5 + 1 = 0.5, so the negative half of
        // the track covers gamma 0.5 to 1.
        if (value > 0) {
          value += 1;
        } else {
          value = value * 0.5f + 1;
        }
        settings.setGamma(value);
        break;
      case 12:
        settings.setBlacks(value);
        break;
      case 13:
        settings.setWhites(value);
        break;
      case 11:
        // Slider 0.25 stores a shadow of 0.5.
        settings.setShadow(value * 2);
        break;
      case 4:
        settings.setClarity(value);
        break;
      case 10:
        settings.setExposure(value);
        break;
      case 5:
        // Positive values double, so slider 1 stores contrast 2; negative values pass through
        // unchanged.
        if (value > 0) {
          value *= 2;
        }
        settings.setContrast(value);
        break;
      case 9:
        settings.setHighlight(value);
        break;
      case 15:
        settings.setSharpness(value);
        break;
      case 6:
        settings.setSaturation(value);
        break;
      case 7:
        settings.setBrightness(value);
        break;
      case 8:
        settings.setTemperature(value);
        break;
    }
  }

  @Override
  public final void onItemClick(@NonNull AdapterEntity item) {
    // The cast holds because the main adapter is filled only from config.getOptions().
    AdjustmentOption adjustmentItem = (AdjustmentOption) item;
    final int actionId = adjustmentItem.type;
    // 14: reset all adjustments
    if (actionId == 14) {
      // Gamma resets to 1, not 0, because slider 0 maps to gamma 1 in onValueChanged, the neutral
      // point.
      settings.setGamma(1f);
      settings.setBlacks(0f);
      settings.setWhites(0f);
      settings.setShadow(0f);
      settings.setClarity(0f);
      settings.setExposure(0f);
      settings.setContrast(0f);
      settings.setHighlight(0f);
      settings.setSharpness(0f);
      settings.setSaturation(0f);
      settings.setBrightness(0f);
      settings.setTemperature(0f);
      adapter.setSelection(null);
    }

    // Clicking the open option closes it with mode 2 and clears the selection, while any other
    // click opens that option. A reset sets mode 14, or 2 if 14 was already set, and either way
    // the slider closes.
    final boolean open = seekMode != actionId;
    seekMode = open ? actionId : 2;
    if (!open) {
      adapter.setSelection(null);
    }

    applySeekMode();
  }

  @Override
  @NonNull
  public final Animator createShowAnimator(@NonNull View panelView) {
    AnimatorSet showSet = new AnimatorSet();

    showSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", optionList.getHeight(), 0)
    );
    showSet.addListener(new LayerTypeRestorer(panelView));
    showSet.setDuration(
        "imgly_tool_adjustment".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId()) ?
            0L :
            300L
    );

    return showSet;
  }

  @Override
  @NonNull
  public final Animator createExitAnimator(@NonNull View panelView) {
    AnimatorSet showSet = new AnimatorSet();

    showSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0, optionList.getHeight())
    );
    showSet.addListener(new LayerTypeRestorer(panelView));
    showSet.setDuration(300L);

    return showSet;
  }

  @Override
  @Nullable
  public final Class<? extends Settings<?>>[] getHistorySettings() {
    return new Class[]{ColorAdjustmentSettings.class};
  }

  /**
   * Does nothing when the layout has no quick row. Each ToggleOption has toggled recomputed from
   * scratch and is redrawn; items of other classes are skipped.
   */
  public final void updateOptionStates(HistoryState state) {
    if (quickOptions != null) {
      int size = quickOptions.size();
      for (int i = 0; i < size; i++) {
        OptionItem optionItem = quickOptions.get(i);
        if (optionItem instanceof ToggleOption) {
          ToggleOption item = (ToggleOption) optionItem;
          // 1: redo toggle, 0: undo toggle
          item.toggled =
              (item.type == 1 && state.hasRedoState(1)) ||
                  (item.type == 0 && state.hasUndoState(1));
          quickAdapter.invalidateItem(item);
        }
      }

    }
  }

  /**
   * Quick row clicks: type 0 undoes and type 1 redoes local state, and other types are ignored.
   */
  public final class ItemClickHandler implements DataSourceListAdapter.ItemClickListener<AdapterEntity> {
    @Override
    public final void onItemClick(AdapterEntity item) {
      int actionId = ((OptionItem) item).type;

      if (actionId == 0) {
        undoLocalState();
      } else if (actionId == 1) {
        redoLocalState();
      }
    }
  }
}
