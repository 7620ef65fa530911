package velvitor;

public interface VelviTorKeyFormatOrBuilder extends se.s1_2 {

  /**
   * @return The params.
   */
  public VelviTorParams getParams();

   /**
   * @return The variant.
   */
  public int getVariant();

  /**
   * <pre>
   * Version of the VelviTorKeyFormat.
   * </pre>
   */

  int getVersion();
}
