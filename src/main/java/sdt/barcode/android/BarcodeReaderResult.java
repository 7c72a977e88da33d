package sdt.barcode.android;

/**
 * This class represents a recognition result.
 *
 */
public class BarcodeReaderResult {
  private String value = null;
  private String typeName = null;

  public long type; ///< barcode type
  public long direction; ///< read direction
  public long left; ///< left coordinate
  public long right; ///< right coordinate
  public long top; ///< top coordinate
  public long bottom; ///< bottom coordinate

  /**
   * returns barcode type as string value
   */
  public String getTypeName() {
     if (typeName != null)
         return new String(typeName);
     return "";
  }

  /**
   * returns barcode text value
   */
  public String getValue() {
     if (value != null)
         return new String(value);
     return "";
  }
}
