/*
 * Maps feature names read from a licence to enum constants, each of which keeps the lower-case
 * name it has in the licence file.
 */
package ly.img.android;

/**
 * The features a licence can grant; the licence file names them in lower case.
 */
public enum Feature {
  TEXT("text"),
  BRUSH("brush"),
  FOCUS("focus"),
  FRAME("frame"),
  MAGIC("magic"),
  CAMERA("camera"),
  FILTER("filter"),
  STICKER("sticker"),
  OVERLAY("overlay"),
  TRANSFORM("transform"),
  ADJUSTMENTS("adjustment"),
  TEXT_DESIGN("textdesign"),
  ALLOW_CUSTOM_ASSET("customassets"),
  TRIM("trim"),
  AUDIO("audio"),
  VIDEO_LIBRARY("videolibrary"),
  COMPOSITION("composition"),
  NO_EXPORT_TRACKING("noexporttracking"),
  WHITE_LABEL("whitelabel");

  /**
   * The feature's name in a licence. It can differ from the constant name, as ADJUSTMENTS is
   * "adjustment".
   */
  private final String licenseName;

  Feature(String licenseName) {
    this.licenseName = licenseName;
  }

  /**
   * Returns the feature named in a licence, or null for a name this SDK does not know.
   */
  public static Feature parse(String name) {
    if (name == null) {
      return null;
    }
    // The name is trimmed, lower-cased and stripped of underscores and dashes, so "Text_Design",
    // "text-design" and "textdesign" all give TEXT_DESIGN. The constant name matches as well, so
    // "adjustments" gives ADJUSTMENTS and "allow_custom_asset" gives ALLOW_CUSTOM_ASSET.
    String key = name.trim().toLowerCase().replace("_", "").replace("-", "");
    for (Feature feature : values()) {
      if (feature.licenseName.equals(key) || feature.name().replace("_", "").toLowerCase().equals(key)) {
        return feature;
      }
    }
    return null;
  }
}
