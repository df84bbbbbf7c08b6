package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.StickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerUploadItem;
import ly.img.android.pesdk.ui.utils.PermissionRequestTask;
import ly.img.android.pesdk.ui.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's launch path: a settings list with assets and UI config is put into the launcher's
 * intent and reaches the started activity intact.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

  @Test
  public void settingsListReachesTheStartedActivity() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    settingsList.getSettingsModel(AssetConfig.class)
        .addAsset(new FontAsset("helvetica_neue_bold", "Helvetica_Neue_LT_Pro_75_Bold.otf"));
    UiConfigText text = settingsList.getSettingsModel(UiConfigText.class);
    text.getFontList().set(Arrays.asList(
        new FontItem("DEFAULT", "System", null),
        new FontItem("helvetica_neue_bold", "Helvetica Neue Bold", null)));
    settingsList.getSettingsModel(UiConfigSticker.class).getStickerListsValue().set(Arrays.<AbstractIdItem>asList(
        new StickerUploadItem("imgly_add_personal_sticker", R.string.pesdk_sticker_button_add,
            ImageSource.create(R.drawable.imgly_icon_add)),
        new StickerCategoryItem("imgly_sticker_category_emoticons", R.string.imgly_sticker_category_name_emoticons,
            ImageSource.create(R.drawable.imgly_sticker_emoticons_grin),
            new ArrayList<>(Arrays.asList(new StickerItem("imgly_sticker_emoticons_grin",
                R.string.imgly_sticker_category_name_emoticons, ImageSource.create(R.drawable.imgly_sticker_emoticons_grin)))))));
    // The font list keeps its preview list in step.
    assertEquals(2, text.getFontPreviewList().size());

    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityLauncher launcher = new ActivityLauncher(host, Activity.class);
    launcher.putSettingsList(settingsList);
    launcher.launchForResult(host, 6666);

    Intent started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
    Parcel parcel = Parcel.obtain();
    started.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent received = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    Bundle bundle = received.getBundleExtra("SETTINGS_LIST");
    bundle.setClassLoader(getClass().getClassLoader());
    SettingsList restored = bundle.getParcelable("BUNDLE");

    assertNotNull(restored);
    FontAsset font = restored.getSettingsModel(AssetConfig.class)
        .getAssetById(FontAsset.class, "helvetica_neue_bold");
    assertNotNull(font);
    assertEquals("Helvetica_Neue_LT_Pro_75_Bold.otf", font.getAssetsPath());
    UiConfigText restoredText = restored.getSettingsModel(UiConfigText.class);
    assertEquals("Helvetica Neue Bold", restoredText.getFontList().findById("helvetica_neue_bold").getFontName());
    assertTrue(restoredText.getFontList().get(0) instanceof FontItem);
    StickerCategoryItem category = (StickerCategoryItem) restored.getSettingsModel(UiConfigSticker.class)
        .getStickerListsValue().findById("imgly_sticker_category_emoticons");
    assertEquals(R.drawable.imgly_sticker_emoticons_grin, category.stickers.get(0).getThumbnailSource().getResourceId());
  }

  @Test
  public void permissionsAlreadyHeldAreReportedAsGranted() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    ArrayList<String> answers = new ArrayList<>();
    new PermissionRequestTask(new ActivityIntentBase.PermissionDelegator(host), new String[] {Manifest.permission.CAMERA},
        new PermissionUtils.PermissionCallback() {
          @Override
          public void onPermissionsGranted() {
            answers.add("granted");
          }

          @Override
          public void onPermissionsDenied() {
            answers.add("denied");
          }
        }).run();
    assertEquals(Arrays.asList("granted"), answers);
  }
}
