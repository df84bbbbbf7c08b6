/*
 * Lists the two products under lowercase names. fromName lowercases its input, so PESDK and pesdk
 * both match, and returns null otherwise.
 */
package ly.img.android;

public enum Product {
  PESDK("pesdk"),
  VESDK("vesdk");

  String name;

  Product(String name) {
    this.name = name;
  }

  public static Product fromName(String name) {
    String str = name != null ? name.toLowerCase() : null;
    for(Product option: Product.values()) {
      if (option.name.equals(str)) {
        return option;
      }
    }
    return null;
  }
}
