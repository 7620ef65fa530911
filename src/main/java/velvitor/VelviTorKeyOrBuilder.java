package velvitor;

public interface VelviTorKeyOrBuilder extends se.s1_2 {

  /**
   * @return Whether the params field is set.
   */
  public boolean hasParams();

  /**
   * @return The params.
   */
  public VelviTorKeyParams getParams();

  /**
   * @return The version.
   */

  int getVersion();

  /**
   * @return The keyValue.
   */
  com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue();
}
