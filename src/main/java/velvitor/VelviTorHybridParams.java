/*
 * Holds two enum-typed settings, velviTorInstance_ and classicalAlgorithm_, each stored as a raw
 * int so that numbers with no matching enum constant survive a read and a write. The typed getters
 * map the stored number through forNumber and fall back to UNRECOGNIZED, the Value getters return
 * the number unchanged, and clearing resets it to 0. Every parse overload and newBuilder starts
 * from the shared DEFAULT_INSTANCE, which the static initializer sets when the class loads. p9
 * answers the library's requests for new instances, builders, field metadata, the default instance
 * and a lazily created, shared parser.
 */
package velvitor;

 public final class VelviTorHybridParams extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite<
        VelviTorHybridParams, VelviTorHybridParams.Builder> implements
    VelviTorHybridParamsOrBuilder {
  /**
   * Wire tag 1, the field that velviTorInstance_ holds.
   */
  public static final int ML_DSA_INSTANCE_FIELD_NUMBER = 1;
  /**
   * <code>VelviTorInstance ml_dsa_instance = 1;</code>
   * @return The enum numeric value on the wire for velviTorInstance.
   */
  @Override public int getVelviTorInstanceValue() {
    // Returns the stored number as is, even when forNumber has no constant for it.
    return velviTorInstance_;
  }
  /**
   * <code>VelviTorInstance ml_dsa_instance = 1;</code>
   * @return The velviTorInstance.
   */
  @Override public VelviTorInstance getVelviTorInstance() {
    // forNumber gives null for a number with no constant, so an instance holding 99 reports
    // UNRECOGNIZED here while getVelviTorInstanceValue still returns 99.
    VelviTorInstance result = VelviTorInstance.forNumber(velviTorInstance_);
    return result == null ? VelviTorInstance.UNRECOGNIZED : result;
  }
  /**
   * <code>VelviTorInstance ml_dsa_instance = 1;</code>
   * @param value The enum numeric value on the wire for velviTorInstance to set.
   */
  public final void setVelviTorInstanceValue(int value) {
      // No range check: any int is kept, including numbers that then read back as UNRECOGNIZED.
      velviTorInstance_ = value;
  }
  /**
   * <code>VelviTorInstance ml_dsa_instance = 1;</code>
   * @param value The velviTorInstance to set.
   */
  public final void setVelviTorInstance(VelviTorInstance value) {
    // A null value throws NullPointerException before the field is changed.
    velviTorInstance_ = value.D();

  }
  /**
   * <code>VelviTorInstance ml_dsa_instance = 1;</code>
   */
  public final void clearVelviTorInstance() {

    // 0 is also the value a new instance has, because int fields start at 0.
    velviTorInstance_ = 0;
  }

  /**
   * Wire tag 2, the field that classicalAlgorithm_ holds.
   */
  public static final int CLASSICAL_ALGORITHM_FIELD_NUMBER = 2;
  private int classicalAlgorithm_;
  /**
   * @return The enum numeric value on the wire for classicalAlgorithm.
   */
  @Override public int getClassicalAlgorithmValue() {
    // As with the first field, the raw number is kept whether or not the enum knows it.
    return classicalAlgorithm_;
  }
  /**
   * @return The classicalAlgorithm.
   */
  @Override public ClassicalAlgorithm getClassicalAlgorithm() {
    // An unknown number maps to UNRECOGNIZED through the same null check as getVelviTorInstance.
    ClassicalAlgorithm result = ClassicalAlgorithm.forNumber(classicalAlgorithm_);
    return result == null ? ClassicalAlgorithm.UNRECOGNIZED : result;
  }
  /**
   * @param value The enum numeric value on the wire for classicalAlgorithm to set.
   */
  public final void setClassicalAlgorithmValue(int value) {
      // Accepts any int, without checking it against ClassicalAlgorithm.
      classicalAlgorithm_ = value;
  }
  /**
   * @param value The classicalAlgorithm to set.
   */
  public final void setClassicalAlgorithm(ClassicalAlgorithm value) {
    // A null value throws NullPointerException and leaves the field unchanged.
    classicalAlgorithm_ = value.D();

  }
  public final void clearClassicalAlgorithm() {

    // Returns the field to the same 0 that a new instance starts with.
    classicalAlgorithm_ = 0;
  }

  // Static entry points that forward to the instance mutators.
  public static void clearClassicalAlgorithmOf(VelviTorHybridParams params) {
    // These change the instance they are given in place and return nothing; a null params throws
    // NullPointerException.
    params.clearClassicalAlgorithm();
  }

  public static void clearVelviTorInstanceOf(VelviTorHybridParams params) {
    params.clearVelviTorInstance();
  }

  public static void setClassicalAlgorithmOf(VelviTorHybridParams params, ClassicalAlgorithm value) {
    params.setClassicalAlgorithm(value);
  }

  /**
   * The int forms bypass the enum, so they can store numbers that the typed getters report as
   * UNRECOGNIZED.
   */
  public static void setClassicalAlgorithmValueOf(VelviTorHybridParams params, int value) {
    params.setClassicalAlgorithmValue(value);
  }

  public static void setVelviTorInstanceOf(VelviTorHybridParams params, VelviTorInstance value) {
    params.setVelviTorInstance(value);
  }

  public static void setVelviTorInstanceValueOf(VelviTorHybridParams params, int value) {
    params.setVelviTorInstanceValue(value);
  }

  public static VelviTorHybridParams parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    // Each parseFrom overload passes DEFAULT_INSTANCE together with its input to a library helper;
    // byte and ByteString input fails with InvalidProtocolBufferException, stream input with
    // IOException.
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.da(DEFAULT_INSTANCE, data);
  }
  public static VelviTorHybridParams parseFrom(
      java.nio.ByteBuffer data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    // The extensionRegistry overloads differ from the plain ones only in passing the registry
    // through.
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.ea(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static VelviTorHybridParams parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.X9(DEFAULT_INSTANCE, data);
  }
  public static VelviTorHybridParams parseFrom(
      com.google.crypto.tink.shaded.protobuf.ByteString data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Y9(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static VelviTorHybridParams parseFrom(byte[] data)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.fa(DEFAULT_INSTANCE, data);
  }
  public static VelviTorHybridParams parseFrom(
      byte[] data,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.ga(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static VelviTorHybridParams parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.V9(
        DEFAULT_INSTANCE, input);
  }
  public static VelviTorHybridParams parseFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.W9(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * The delimited overloads hand the stream to separate helpers from the ones
   * parseFrom(InputStream) uses.
   */
  public static VelviTorHybridParams parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.ba(DEFAULT_INSTANCE, input);
  }
  public static VelviTorHybridParams parseDelimitedFrom(
      java.io.InputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.ca(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static VelviTorHybridParams parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Z9(DEFAULT_INSTANCE, input);
  }
  public static VelviTorHybridParams parseFrom(
      com.google.crypto.tink.shaded.protobuf.CodedInputStream input,
      com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.aa(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // Both factories ask DEFAULT_INSTANCE for the builder and cast the result to this class's
    // Builder.
    return (Builder) DEFAULT_INSTANCE.n9();
  }
  public static Builder newBuilder(VelviTorHybridParams prototype) {
    return (Builder) DEFAULT_INSTANCE.o9(prototype);
  }

   public static final class Builder extends
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder<
          VelviTorHybridParams, Builder> implements
      VelviTorHybridParamsOrBuilder {
    public Builder(VelviTorHybridParamsAccess access) {
      this();
    }

    public Builder() {
      // Every builder made with either constructor is handed the shared DEFAULT_INSTANCE.
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>VelviTorInstance ml_dsa_instance = 1;</code>
     * @return The velviTorInstance.
     */
    @Override
    public VelviTorInstance getVelviTorInstance() {
      // Getters read straight from b and never call J9.
      return b.getVelviTorInstance();
    }

    @Override
    public ClassicalAlgorithm getClassicalAlgorithm() {
      return b.getClassicalAlgorithm();
    }
    public Builder clearClassicalAlgorithm() {
      // Each builder mutator calls J9 first, then changes b, then returns this so that calls can
      // be chained.
      J9();
      b.clearClassicalAlgorithm();
      return this;
    }
    /**
     * <code>VelviTorInstance ml_dsa_instance = 1;</code>
     */
    public Builder clearVelviTorInstance() {
      J9();
      b.clearVelviTorInstance();
      return this;
    }
    public Builder setClassicalAlgorithm(ClassicalAlgorithm value) {
      J9();
      b.setClassicalAlgorithm(value);
      return this;
    }
    /**
     * <code>VelviTorInstance ml_dsa_instance = 1;</code>
     * @param value The velviTorInstance to set.
     * @return This builder for chaining.
     */
    public Builder setVelviTorInstance(VelviTorInstance value) {
      J9();
      b.setVelviTorInstance(value);
      return this;
    }
   
    /**
     * <code>VelviTorInstance ml_dsa_instance = 1;</code>
     * @return The enum numeric value on the wire for velviTorInstance.
     */
    @Override
    public int getVelviTorInstanceValue() {
      return b.getVelviTorInstanceValue();
    }
    /**
     * <code>VelviTorInstance ml_dsa_instance = 1;</code>
     * @param value The enum numeric value on the wire for velviTorInstance to set.
     * @return This builder for chaining.
     */
    public Builder setVelviTorInstanceValue(int value) {
      J9();
      // Like the instance setter, this stores any int without a check.
      b.setVelviTorInstanceValue(value);
      return this;
    }

    /**
     * @return The enum numeric value on the wire for classicalAlgorithm.
     */
    @Override
    public int getClassicalAlgorithmValue() {
      return b.getClassicalAlgorithmValue();
    }
    /**
     * @param value The enum numeric value on the wire for classicalAlgorithm to set.
     * @return This builder for chaining.
     */
    public Builder setClassicalAlgorithmValue(int value) {
      J9();
      b.setClassicalAlgorithmValue(value);
      return this;
    }

  }

  @Override
  public final Object p9(
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke m,
      Object arg0, Object arg1) {
    // Each case handles one kind of request from the library; a new mutable instance starts with
    // both fields at 0.
    switch (m) {
      case NEW_MUTABLE_INSTANCE: {
        return new VelviTorHybridParams();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The strings match the private field names exactly, in tag order, so renaming a field
          // means changing its string here too.
          Object[] objects = new Object[] {
            "velviTorInstance_",
            "classicalAlgorithm_",
        };
        String info =
            "";
        return DEFAULT_INSTANCE.R9(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile read skips the lock once PARSER is set, and the
        // second read inside the lock stops two threads that arrive at the same time from each
        // building a parser.
        se.e2_2<VelviTorHybridParams> parser = PARSER;
        if (parser == null) {
          synchronized (VelviTorHybridParams.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<VelviTorHybridParams>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Returns 1 in every case, without looking at the fields.
      return (byte) 1;
    }
    }
    throw null;
  }


  /**
   * Returns the same shared object as defaultInstance(), so callers must not mutate it.
   */
  public static VelviTorHybridParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Assigned exactly once, in the static initializer, before any parse or builder call can use it.
   */
  private static final VelviTorHybridParams DEFAULT_INSTANCE;

  public static VelviTorHybridParams defaultInstance() {
 return DEFAULT_INSTANCE;
}

  public static se.e2_2<VelviTorHybridParams> parser() {
    return DEFAULT_INSTANCE.H6();
  }

  static {
    // DEFAULT_INSTANCE is set before na runs, so na never receives null.
    VelviTorHybridParams defaultInstance = new VelviTorHybridParams();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.na(
      VelviTorHybridParams.class, DEFAULT_INSTANCE);
  }

  /**
   * Null until the first GET_PARSER request; volatile so that other threads see the parser only
   * after it is fully built.
   */
  private static volatile se.e2_2<VelviTorHybridParams> PARSER;

  /**
   * Starts at 0 in each new instance, like classicalAlgorithm_.
   */
  private int velviTorInstance_;
}
