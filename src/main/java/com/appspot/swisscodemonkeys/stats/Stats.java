/*
 * Defines two protocol buffer lite message types: StatEvent, holding one timestamp, name and
 * integer, and StatsMessage, holding many optional strings, counts and timestamps plus a repeated
 * list of StatEvent values. Each message is built through its nested Builder, which mutates one
 * private message instance and hands that instance over on build, after which the builder is
 * spent. Parsing always runs newBuilder, then a mergeFrom that dispatches on wire tags, then
 * buildParsed; writing runs getSerializedSize to cache sizes and then emits only the fields whose
 * has-flag is set, in field-number order. A single default instance per type, created in a static
 * block, stands for the empty message and short-circuits merges.
 */
package com.appspot.swisscodemonkeys.stats;

public final class Stats {
  /**
   * Not instantiable; the outer class only groups the two message types and the two static hooks
   * below.
   */
  private Stats() {}
  
  /**
   * The body is empty; the static blocks call it only so that the outer class is initialized
   * before a default instance is finished.
   */
  public static void internalForceInit() {}
  
  /**
   * Adds nothing to the registry, since neither message here declares extensions; the parse
   * overloads that take a registry still accept one.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  
  /**
   * A tracked event: a timestamp, an event name and an integer value.
   */
  public static final class StatEvent extends
      com.google.protobuf.GeneratedMessageLite {
    // Use StatEvent.newBuilder() to construct.
    private StatEvent() {
      // Only Builder.create and clear use this constructor. Field initializers have already set
      // every value to its zero default and every has-flag to false, and initFields adds nothing
      // on top.
      initFields();
    }
    /**
     * Skips initFields; only the static block uses it, and that block calls initFields itself
     * after forcing outer-class initialization.
     */
    private StatEvent(boolean noInit) {}
    
    /**
     * Assigned once in the static block at the end of this class and shared by every caller; it
     * has every has-flag false, so writing it produces zero bytes.
     */
    private static final StatEvent defaultInstance;
    /**
     * Builders compare against this exact object in mergeFrom to skip merging an empty message.
     */
    public static StatEvent getDefaultInstance() {
      return defaultInstance;
    }
    
    public StatEvent getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 timestamp = 1;
    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    /**
     * The flag is kept apart from the value so that an explicit zero can be told from an unset
     * field: setTimestamp(0) makes writeTo emit two bytes, while an unset timestamp emits none.
     */
    private boolean hasTimestamp;
    private long timestamp_ = 0L;
    public boolean hasTimestamp() { return hasTimestamp; }
    public long getTimestamp() { return timestamp_; }
    
    // optional string event = 2;
    public static final int EVENT_FIELD_NUMBER = 2;
    private boolean hasEvent;
    /**
     * Never null: the field starts as an empty string, setEvent rejects null and clearEvent copies
     * the default instance's value back.
     */
    private java.lang.String event_ = "";
    public boolean hasEvent() { return hasEvent; }
    public java.lang.String getEvent() { return event_; }
    
    // optional int32 value = 3;
    public static final int VALUE_FIELD_NUMBER = 3;
    /**
     * Same pattern as the other fields: writeTo and getSerializedSize look only at this flag,
     * never at whether value_ is zero.
     */
    private boolean hasValue;
    private int value_ = 0;
    public boolean hasValue() { return hasValue; }
    public int getValue() { return value_; }
    
    /**
     * Empty because no field needs a non-constant default; it is kept so both construction paths
     * run the same hook.
     */
    private void initFields() {
    }
    /**
     * No field is required, so every message counts as complete; as a result build and buildParsed
     * never throw an uninitialized-message exception here.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // The return value is ignored; the call only fills the size cache so that a containing
      // message and later calls reuse it.
      getSerializedSize();
      // Each field is written only when its has-flag is set, in ascending field number, so an
      // unset field costs no bytes and reads back as unset.
      if (hasTimestamp()) {
        output.writeInt64(1, getTimestamp());
      }
      if (hasEvent()) {
        output.writeString(2, getEvent());
      }
      if (hasValue()) {
        output.writeInt32(3, getValue());
      }
    }
    
    /**
     * -1 means not yet computed; any real size is zero or more, so the sentinel cannot clash with
     * a result.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded size of each set field. Example: timestamp 5, event "ab" and value 3 cost 2
     * (tag and one-byte varint), 4 (tag, length byte and two bytes) and 2, so the total is 8.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached number without checking fields again, so the sum is taken at most once
      // per instance.
      if (size != -1) return size;
    
      // A message with no flags set gets size 0, which is then cached like any other result.
      size = 0;
      if (hasTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, getTimestamp());
      }
      if (hasEvent()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getEvent());
      }
      // A negative int32 is sign-extended to a ten-byte varint, so value -1 costs 11 bytes here,
      // while value 3 costs 2.
      if (hasValue()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, getValue());
      }
      // Stored so that later calls, including the one at the start of writeTo, return at once.
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // All parse overloads share one shape: a fresh builder reads the bytes, then buildParsed
      // hands over its message, so a parse failure surfaces as InvalidProtocolBufferException from
      // mergeFrom.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is passed down to mergeFrom; with no extensions declared, it only affects how
      // unknown fields are handed to the base class.
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // A zero-length array yields a message with every field unset, because the first readTag
      // returns 0 and ends the loop.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the stream to its end as one message; for several messages on one stream, the
      // delimited variant below is needed.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow each other on one stream.
     */
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      // A false return means the stream ended before any byte of a new message, which ends a
      // sequence of delimited messages.
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        // Callers must treat null as end of stream, not as an empty message; an empty message
        // would come back non-null with every field unset.
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Takes a stream that is already positioned; parsing stops at a zero tag or at the end of
      // the stream's current limit.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatEvent parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Every builder starts from a fresh empty message, not from the shared default instance, so
     * setters never touch that instance.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields set in prototype; the prototype itself is left unchanged.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.stats.Stats.StatEvent prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Gives a builder pre-filled with this message's set fields, the usual way to derive a changed
     * copy of a built message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Holds one mutable message in result and writes straight into its private fields; build hands
     * that very object to the caller and nulls the reference, so one builder yields at most one
     * message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.stats.Stats.StatEvent, Builder> {
      /**
       * The message under construction; null once build, buildPartial or buildParsed has run, and
       * every later setter call would then fail.
       */
      private com.appspot.swisscodemonkeys.stats.Stats.StatEvent result;
      
      // Construct using com.appspot.swisscodemonkeys.stats.Stats.StatEvent.newBuilder()
      private Builder() {}
      
      /**
       * The private constructor leaves result null, so this factory is the only place that pairs a
       * builder with its message.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.stats.Stats.StatEvent();
        return builder;
      }
      
      /**
       * Hook for the base builder class, which reads the message being built through it.
       */
      protected com.appspot.swisscodemonkeys.stats.Stats.StatEvent internalGetResult() {
        return result;
      }
      
      /**
       * Replaces the message instead of resetting fields one by one; calling it after build is an
       * error because no message is owned any more.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.appspot.swisscodemonkeys.stats.Stats.StatEvent();
        return this;
      }
      
      /**
       * Makes an independent builder by merging the current fields into a fresh one; later setters
       * on either builder do not affect the other.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.appspot.swisscodemonkeys.stats.Stats.StatEvent getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.stats.Stats.StatEvent.getDefaultInstance();
      }
      
      /**
       * Delegates to the message, which always reports true.
       */
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check lets a second build fall through to buildPartial, which then throws the
       * clearer already-built error.
       */
      public com.appspot.swisscodemonkeys.stats.Stats.StatEvent build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse paths; it reports an incomplete message as
       * InvalidProtocolBufferException rather than an unchecked exception, matching what parse
       * callers already catch.
       */
      private com.appspot.swisscodemonkeys.stats.Stats.StatEvent buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands over ownership of result without a copy; nulling the field keeps later setter calls
       * from changing a message that is already in a caller's hands.
       */
      public com.appspot.swisscodemonkeys.stats.Stats.StatEvent buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The local is needed because result is cleared before returning.
        com.appspot.swisscodemonkeys.stats.Stats.StatEvent returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Copies each field that other has set, overwriting this builder's value; fields unset in
       * other keep their current value here.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.stats.Stats.StatEvent other) {
        // Identity check only: the shared empty instance has nothing to copy, so the merge is
        // skipped; an empty message that is a different object runs the checks below with the same
        // effect.
        if (other == com.appspot.swisscodemonkeys.stats.Stats.StatEvent.getDefaultInstance()) return this;
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasEvent()) {
          setEvent(other.getEvent());
        }
        if (other.hasValue()) {
          setValue(other.getValue());
        }
        return this;
      }
      
      /**
       * Reads tags until the end of input or a tag that ends an enclosing group; a field that
       * appears twice keeps the later value because every case calls its setter.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // A tag packs field number and wire type as number times eight plus type, so each case
          // label below names one field with one wire type.
          int tag = input.readTag();
          switch (tag) {
            // Zero is what readTag returns at the end of the input, so the merge finishes there.
            case 0:
              
              return this;
            default: {
              // Any tag not listed, including a known field number with an unexpected wire type,
              // goes to the base class, which consumes it; such fields are not stored and writeTo
              // never emits them again.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Field 1 as a varint: 1 times eight plus 0 is 8.
            case 8: {
              setTimestamp(input.readInt64());
              break;
            }
            // Field 2 as a length-delimited string: 2 times eight plus 2 is 18.
            case 18: {
              setEvent(input.readString());
              break;
            }
            // Field 3 as a varint: 3 times eight plus 0 is 24.
            case 24: {
              setValue(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      // optional int64 timestamp = 1;
      public boolean hasTimestamp() { return result.hasTimestamp(); }
      public long getTimestamp() { return result.getTimestamp(); }
      /**
       * Writes straight into the message's private fields; this works because the builder is
       * nested in the message class.
       */
      public Builder setTimestamp(long value) {
        // Setting the flag is what makes writeTo emit the field, even when value is zero.
        result.hasTimestamp = true;
        result.timestamp_ = value;
        return this;
      }
      /**
       * Clearing resets both the flag and the value, so the field reads as zero and is left out of
       * the output.
       */
      public Builder clearTimestamp() {
        result.hasTimestamp = false;
        result.timestamp_ = 0L;
        return this;
      }
      
      // optional string event = 2;
      public boolean hasEvent() { return result.hasEvent(); }
      public java.lang.String getEvent() { return result.getEvent(); }
      public Builder setEvent(java.lang.String value) {
        // A null string is rejected at once instead of failing later in writeTo or
        // getSerializedSize.
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasEvent = true;
        result.event_ = value;
        return this;
      }
      public Builder clearEvent() {
        result.hasEvent = false;
        // Takes the default instance's value, the same one a fresh message starts with, so
        // getEvent after clearing matches a never-set field.
        result.event_ = getDefaultInstance().getEvent();
        return this;
      }
      
      // optional int32 value = 3;
      public boolean hasValue() { return result.hasValue(); }
      public int getValue() { return result.getValue(); }
      /**
       * Any int is accepted; negative values are legal but cost ten bytes of varint on the wire.
       */
      public Builder setValue(int value) {
        result.hasValue = true;
        result.value_ = value;
        return this;
      }
      public Builder clearValue() {
        result.hasValue = false;
        result.value_ = 0;
        return this;
      }
    }
    
    static {
      // Built with the constructor that skips initFields, so that outer-class initialization can
      // be forced before initFields runs on this instance.
      defaultInstance = new StatEvent(true);
      com.appspot.swisscodemonkeys.stats.Stats.internalForceInit();
      // Must follow the assignment above, since getDefaultInstance hands out this object and the
      // builders compare against it.
      defaultInstance.initFields();
    }
  }
  
  /**
   * Usage statistics: app and device meta data plus any number of events.
   */
  public static final class StatsMessage extends
      com.google.protobuf.GeneratedMessageLite {
    // Use StatsMessage.newBuilder() to construct.
    private StatsMessage() {
      // Used by Builder.create and clear; every has-flag starts false and the event list starts as
      // the shared empty list.
      initFields();
    }
    /**
     * Only the static block uses this constructor, for the default instance.
     */
    private StatsMessage(boolean noInit) {}
    
    /**
     * Shared empty message; its event list is the immutable empty list, so it cannot be changed
     * through getEventList.
     */
    private static final StatsMessage defaultInstance;
    public static StatsMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public StatsMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional string version = 1;
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * Every optional field below follows the same pattern: a has-flag drives writing and sizing,
     * and the value falls back to its zero or empty default while unset.
     */
    private boolean hasVersion;
    /**
     * Never null for the same reason as the other strings: the initializer is non-null, the setter
     * rejects null and clear restores the default.
     */
    private java.lang.String version_ = "";
    public boolean hasVersion() { return hasVersion; }
    public java.lang.String getVersion() { return version_; }
    
    // optional int64 timestamp = 2;
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    /**
     * A 64-bit varint field; values are written as given, with no unit conversion anywhere in this
     * class.
     */
    private boolean hasTimestamp;
    private long timestamp_ = 0L;
    public boolean hasTimestamp() { return hasTimestamp; }
    public long getTimestamp() { return timestamp_; }
    
    // optional string android_id = 3;
    public static final int ANDROID_ID_FIELD_NUMBER = 3;
    private boolean hasAndroidId;
    private java.lang.String androidId_ = "";
    public boolean hasAndroidId() { return hasAndroidId; }
    public java.lang.String getAndroidId() { return androidId_; }
    
    // optional string app_name = 4;
    public static final int APP_NAME_FIELD_NUMBER = 4;
    private boolean hasAppName;
    private java.lang.String appName_ = "";
    public boolean hasAppName() { return hasAppName; }
    public java.lang.String getAppName() { return appName_; }
    
    // optional string app_version = 5;
    public static final int APP_VERSION_FIELD_NUMBER = 5;
    private boolean hasAppVersion;
    private java.lang.String appVersion_ = "";
    public boolean hasAppVersion() { return hasAppVersion; }
    public java.lang.String getAppVersion() { return appVersion_; }
    
    // optional string language = 6;
    public static final int LANGUAGE_FIELD_NUMBER = 6;
    private boolean hasLanguage;
    private java.lang.String language_ = "";
    public boolean hasLanguage() { return hasLanguage; }
    public java.lang.String getLanguage() { return language_; }
    
    // optional string sys_version = 7;
    public static final int SYS_VERSION_FIELD_NUMBER = 7;
    private boolean hasSysVersion;
    private java.lang.String sysVersion_ = "";
    public boolean hasSysVersion() { return hasSysVersion; }
    public java.lang.String getSysVersion() { return sysVersion_; }
    
    // optional string nscm = 8;
    public static final int NSCM_FIELD_NUMBER = 8;
    private boolean hasNscm;
    private java.lang.String nscm_ = "";
    public boolean hasNscm() { return hasNscm; }
    public java.lang.String getNscm() { return nscm_; }
    
    // optional string scm = 9;
    public static final int SCM_FIELD_NUMBER = 9;
    private boolean hasScm;
    private java.lang.String scm_ = "";
    public boolean hasScm() { return hasScm; }
    public java.lang.String getScm() { return scm_; }
    
    // optional int32 install_time = 10;
    public static final int INSTALL_TIME_FIELD_NUMBER = 10;
    /**
     * An int32 field; negative values are accepted and encoded as ten-byte varints.
     */
    private boolean hasInstallTime;
    private int installTime_ = 0;
    public boolean hasInstallTime() { return hasInstallTime; }
    public int getInstallTime() { return installTime_; }
    
    // optional int32 all_app_count = 11;
    public static final int ALL_APP_COUNT_FIELD_NUMBER = 11;
    private boolean hasAllAppCount;
    private int allAppCount_ = 0;
    public boolean hasAllAppCount() { return hasAllAppCount; }
    public int getAllAppCount() { return allAppCount_; }
    
    // optional int32 paid_app_count = 12;
    public static final int PAID_APP_COUNT_FIELD_NUMBER = 12;
    private boolean hasPaidAppCount;
    private int paidAppCount_ = 0;
    public boolean hasPaidAppCount() { return hasPaidAppCount; }
    public int getPaidAppCount() { return paidAppCount_; }
    
    // optional string sdk_version = 13;
    public static final int SDK_VERSION_FIELD_NUMBER = 13;
    private boolean hasSdkVersion;
    private java.lang.String sdkVersion_ = "";
    public boolean hasSdkVersion() { return hasSdkVersion; }
    public java.lang.String getSdkVersion() { return sdkVersion_; }
    
    // optional string network_country = 14;
    public static final int NETWORK_COUNTRY_FIELD_NUMBER = 14;
    private boolean hasNetworkCountry;
    private java.lang.String networkCountry_ = "";
    public boolean hasNetworkCountry() { return hasNetworkCountry; }
    public java.lang.String getNetworkCountry() { return networkCountry_; }
    
    // optional string sim_country = 15;
    public static final int SIM_COUNTRY_FIELD_NUMBER = 15;
    private boolean hasSimCountry;
    private java.lang.String simCountry_ = "";
    public boolean hasSimCountry() { return hasSimCountry; }
    public java.lang.String getSimCountry() { return simCountry_; }
    
    // optional string model = 16;
    public static final int MODEL_FIELD_NUMBER = 16;
    private boolean hasModel;
    private java.lang.String model_ = "";
    public boolean hasModel() { return hasModel; }
    public java.lang.String getModel() { return model_; }
    
    // repeated StatEvent event = 17;
    public static final int EVENT_FIELD_NUMBER = 17;
    /**
     * Starts as the immutable shared empty list; builders replace it with an ArrayList on first
     * add, and buildPartial wraps any other list as unmodifiable before handing the message out.
     */
    private java.util.List<com.appspot.swisscodemonkeys.stats.Stats.StatEvent> event_ =
      java.util.Collections.emptyList();
    /**
     * Returns the list itself; for a built message it is either the immutable empty list or an
     * unmodifiable wrapper, so callers cannot add to it.
     */
    public java.util.List<com.appspot.swisscodemonkeys.stats.Stats.StatEvent> getEventList() {
      return event_;
    }
    /**
     * Repeated fields have no has-flag; a count of zero means the field is absent and nothing is
     * written for it.
     */
    public int getEventCount() { return event_.size(); }
    /**
     * Follows the list's rules, so an index outside zero to count minus one throws
     * IndexOutOfBoundsException.
     */
    public com.appspot.swisscodemonkeys.stats.Stats.StatEvent getEvent(int index) {
      return event_.get(index);
    }
    
    // optional int64 server_timestamp = 18;
    public static final int SERVER_TIMESTAMP_FIELD_NUMBER = 18;
    /**
     * Another varint timestamp, sized and written like the one at field 2.
     */
    private boolean hasServerTimestamp;
    private long serverTimestamp_ = 0L;
    public boolean hasServerTimestamp() { return hasServerTimestamp; }
    public long getServerTimestamp() { return serverTimestamp_; }
    
    // optional int64 send_timestamp = 19;
    public static final int SEND_TIMESTAMP_FIELD_NUMBER = 19;
    private boolean hasSendTimestamp;
    private long sendTimestamp_ = 0L;
    public boolean hasSendTimestamp() { return hasSendTimestamp; }
    public long getSendTimestamp() { return sendTimestamp_; }
    
    // optional string manufacturer = 20;
    public static final int MANUFACTURER_FIELD_NUMBER = 20;
    private boolean hasManufacturer;
    private java.lang.String manufacturer_ = "";
    public boolean hasManufacturer() { return hasManufacturer; }
    public java.lang.String getManufacturer() { return manufacturer_; }
    
    // optional string humanmodel = 21;
    public static final int HUMANMODEL_FIELD_NUMBER = 21;
    private boolean hasHumanModel;
    private java.lang.String humanModel_ = "";
    public boolean hasHumanModel() { return hasHumanModel; }
    public java.lang.String getHumanModel() { return humanModel_; }
    
    // optional string product = 22;
    public static final int PRODUCT_FIELD_NUMBER = 22;
    private boolean hasProduct;
    private java.lang.String product_ = "";
    public boolean hasProduct() { return hasProduct; }
    public java.lang.String getProduct() { return product_; }
    
    /**
     * Empty, as for StatEvent; kept so both construction paths run the same hook.
     */
    private void initFields() {
    }
    /**
     * No required fields exist here either, and nested events are never checked, so this is always
     * true.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Besides this message's own size, the call caches each event's size; writeMessage then uses
      // that cached size as the length prefix it writes before each event.
      getSerializedSize();
      // Fields go out in ascending field number, each only if its flag is set, so the byte order
      // matches a reader that expects numeric order.
      if (hasVersion()) {
        output.writeString(1, getVersion());
      }
      if (hasTimestamp()) {
        output.writeInt64(2, getTimestamp());
      }
      if (hasAndroidId()) {
        output.writeString(3, getAndroidId());
      }
      if (hasAppName()) {
        output.writeString(4, getAppName());
      }
      if (hasAppVersion()) {
        output.writeString(5, getAppVersion());
      }
      if (hasLanguage()) {
        output.writeString(6, getLanguage());
      }
      if (hasSysVersion()) {
        output.writeString(7, getSysVersion());
      }
      if (hasNscm()) {
        output.writeString(8, getNscm());
      }
      if (hasScm()) {
        output.writeString(9, getScm());
      }
      if (hasInstallTime()) {
        output.writeInt32(10, getInstallTime());
      }
      if (hasAllAppCount()) {
        output.writeInt32(11, getAllAppCount());
      }
      if (hasPaidAppCount()) {
        output.writeInt32(12, getPaidAppCount());
      }
      if (hasSdkVersion()) {
        output.writeString(13, getSdkVersion());
      }
      if (hasNetworkCountry()) {
        output.writeString(14, getNetworkCountry());
      }
      if (hasSimCountry()) {
        output.writeString(15, getSimCountry());
      }
      if (hasModel()) {
        output.writeString(16, getModel());
      }
      // Each event becomes its own field 17 entry, in list order; an empty list writes nothing.
      for (com.appspot.swisscodemonkeys.stats.Stats.StatEvent element : getEventList()) {
        output.writeMessage(17, element);
      }
      // Written after the events because its field number, 18, is higher than 17.
      if (hasServerTimestamp()) {
        output.writeInt64(18, getServerTimestamp());
      }
      if (hasSendTimestamp()) {
        output.writeInt64(19, getSendTimestamp());
      }
      if (hasManufacturer()) {
        output.writeString(20, getManufacturer());
      }
      if (hasHumanModel()) {
        output.writeString(21, getHumanModel());
      }
      if (hasProduct()) {
        output.writeString(22, getProduct());
      }
    }
    
    /**
     * -1 marks a size not yet computed; the first call stores the sum here.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds up the cost of every set field and every event, then caches the total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Fields 1 to 15 use a one-byte tag: version "1.0" costs 1 tag byte, 1 length byte and 3
      // bytes, so 5.
      if (hasVersion()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getVersion());
      }
      if (hasTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, getTimestamp());
      }
      if (hasAndroidId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getAndroidId());
      }
      if (hasAppName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getAppName());
      }
      if (hasAppVersion()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getAppVersion());
      }
      if (hasLanguage()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getLanguage());
      }
      if (hasSysVersion()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(7, getSysVersion());
      }
      if (hasNscm()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(8, getNscm());
      }
      if (hasScm()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(9, getScm());
      }
      if (hasInstallTime()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(10, getInstallTime());
      }
      if (hasAllAppCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(11, getAllAppCount());
      }
      if (hasPaidAppCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(12, getPaidAppCount());
      }
      if (hasSdkVersion()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(13, getSdkVersion());
      }
      if (hasNetworkCountry()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(14, getNetworkCountry());
      }
      if (hasSimCountry()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(15, getSimCountry());
      }
      // From field 16 on the tag needs two bytes: model "x" costs 2 tag bytes, 1 length byte and 1
      // byte, so 4.
      if (hasModel()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(16, getModel());
      }
      // Each event costs a two-byte tag, a length varint and its own size: an event of 8 bytes
      // adds 2 plus 1 plus 8, so 11.
      for (com.appspot.swisscodemonkeys.stats.Stats.StatEvent element : getEventList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(17, element);
      }
      if (hasServerTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(18, getServerTimestamp());
      }
      if (hasSendTimestamp()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(19, getSendTimestamp());
      }
      if (hasManufacturer()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(20, getManufacturer());
      }
      if (hasHumanModel()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(21, getHumanModel());
      }
      if (hasProduct()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(22, getProduct());
      }
      // Later calls, such as the one at the start of writeTo, return this stored number.
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Same parse path as StatEvent: fresh builder, merge, then buildParsed, which hands over the
      // message and nulls the builder.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Consumes the whole stream as one message; mixing this with delimited reads on one stream
      // would swallow later messages.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message and returns null only when the stream is already at its
     * end.
     */
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parsing stops at a zero tag or at the stream's current limit.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.appspot.swisscodemonkeys.stats.Stats.StatsMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Builders always own a fresh message, never the shared default instance.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the set fields and appends the prototype's events to a new list; the event objects
     * themselves are shared, not copied.
     */
    public static Builder newBuilder(com.appspot.swisscodemonkeys.stats.Stats.StatsMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Handy for deriving a changed copy; the built message stays unchanged because the builder
     * owns its own list.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Same ownership rule as the StatEvent builder: result is mutated in place and handed over
     * once, after which this builder can only fail.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.appspot.swisscodemonkeys.stats.Stats.StatsMessage, Builder> {
      /**
       * Null after build; until then its event list is either the immutable empty list or a
       * private ArrayList.
       */
      private com.appspot.swisscodemonkeys.stats.Stats.StatsMessage result;
      
      // Construct using com.appspot.swisscodemonkeys.stats.Stats.StatsMessage.newBuilder()
      private Builder() {}
      
      /**
       * The only place a builder receives its message; the private constructor leaves result null.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.appspot.swisscodemonkeys.stats.Stats.StatsMessage();
        return builder;
      }
      
      protected com.appspot.swisscodemonkeys.stats.Stats.StatsMessage internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        // A fresh message brings back the immutable empty event list, dropping any ArrayList built
        // so far.
        result = new com.appspot.swisscodemonkeys.stats.Stats.StatsMessage();
        return this;
      }
      
      /**
       * Builds an independent builder by merging; the new builder gets its own ArrayList of
       * events.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.appspot.swisscodemonkeys.stats.Stats.StatsMessage getDefaultInstanceForType() {
        return com.appspot.swisscodemonkeys.stats.Stats.StatsMessage.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Because result is null after a build, a second build skips the check and reaches the
       * already-built error in buildPartial.
       */
      public com.appspot.swisscodemonkeys.stats.Stats.StatsMessage build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by parse paths; since isInitialized is always true, in practice it only hands
       * over the message.
       */
      private com.appspot.swisscodemonkeys.stats.Stats.StatsMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Freezes the event list and hands over the message without copying; no list mutation is
       * possible through the result afterwards.
       */
      public com.appspot.swisscodemonkeys.stats.Stats.StatsMessage buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Collections.emptyList() returns the EMPTY_LIST singleton, so an untouched list is caught
        // by identity; an empty ArrayList, as left by addAllEvent with no values, is still
        // wrapped.
        if (result.event_ != java.util.Collections.EMPTY_LIST) {
          result.event_ =
            java.util.Collections.unmodifiableList(result.event_);
        }
        // Result is nulled right after, so setters called on this builder later cannot alter the
        // returned message.
        com.appspot.swisscodemonkeys.stats.Stats.StatsMessage returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Scalar fields set in other overwrite this builder's values; events are appended after the
       * ones already here, never replacing them.
       */
      public Builder mergeFrom(com.appspot.swisscodemonkeys.stats.Stats.StatsMessage other) {
        // Identity shortcut for the shared empty message; any other empty message runs the checks
        // to the same effect.
        if (other == com.appspot.swisscodemonkeys.stats.Stats.StatsMessage.getDefaultInstance()) return this;
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasAndroidId()) {
          setAndroidId(other.getAndroidId());
        }
        if (other.hasAppName()) {
          setAppName(other.getAppName());
        }
        if (other.hasAppVersion()) {
          setAppVersion(other.getAppVersion());
        }
        if (other.hasLanguage()) {
          setLanguage(other.getLanguage());
        }
        if (other.hasSysVersion()) {
          setSysVersion(other.getSysVersion());
        }
        if (other.hasNscm()) {
          setNscm(other.getNscm());
        }
        if (other.hasScm()) {
          setScm(other.getScm());
        }
        if (other.hasInstallTime()) {
          setInstallTime(other.getInstallTime());
        }
        if (other.hasAllAppCount()) {
          setAllAppCount(other.getAllAppCount());
        }
        if (other.hasPaidAppCount()) {
          setPaidAppCount(other.getPaidAppCount());
        }
        if (other.hasSdkVersion()) {
          setSdkVersion(other.getSdkVersion());
        }
        if (other.hasNetworkCountry()) {
          setNetworkCountry(other.getNetworkCountry());
        }
        if (other.hasSimCountry()) {
          setSimCountry(other.getSimCountry());
        }
        if (other.hasModel()) {
          setModel(other.getModel());
        }
        // Appending keeps both sets of events: merging a message with 2 events into a builder
        // holding 3 leaves 5, in that order.
        if (!other.event_.isEmpty()) {
          // An empty list here may be the immutable empty list, which rejects adds, so a fresh
          // ArrayList takes its place; a non-empty list is already an ArrayList from an earlier
          // add.
          if (result.event_.isEmpty()) {
            result.event_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.stats.Stats.StatEvent>();
          }
          // The added StatEvent objects are the same ones other holds; a built StatEvent has no
          // setters, so they are shared rather than copied.
          result.event_.addAll(other.event_);
        }
        if (other.hasServerTimestamp()) {
          setServerTimestamp(other.getServerTimestamp());
        }
        if (other.hasSendTimestamp()) {
          setSendTimestamp(other.getSendTimestamp());
        }
        if (other.hasManufacturer()) {
          setManufacturer(other.getManufacturer());
        }
        if (other.hasHumanModel()) {
          setHumanModel(other.getHumanModel());
        }
        if (other.hasProduct()) {
          setProduct(other.getProduct());
        }
        return this;
      }
      
      /**
       * Reads tags until the end of input or until the base class reports a group-ending tag;
       * repeated scalar fields keep the last value, while every event entry is appended.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // Each tag is field number times eight plus wire type; the cases below match string
          // fields with type 2 and numeric fields with type 0.
          int tag = input.readTag();
          switch (tag) {
            // Zero means the input has no more tags.
            case 0:
              
              return this;
            default: {
              // Unlisted tags, including a known field with the wrong wire type, are consumed by
              // the base class and dropped, so writeTo never writes them back.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Field 1 as a string: 1 times eight plus 2 is 10.
            case 10: {
              setVersion(input.readString());
              break;
            }
            // Field 2 as a varint: 2 times eight plus 0 is 16.
            case 16: {
              setTimestamp(input.readInt64());
              break;
            }
            case 26: {
              setAndroidId(input.readString());
              break;
            }
            case 34: {
              setAppName(input.readString());
              break;
            }
            case 42: {
              setAppVersion(input.readString());
              break;
            }
            case 50: {
              setLanguage(input.readString());
              break;
            }
            case 58: {
              setSysVersion(input.readString());
              break;
            }
            case 66: {
              setNscm(input.readString());
              break;
            }
            case 74: {
              setScm(input.readString());
              break;
            }
            // Field 10 as a varint: 10 times eight plus 0 is 80.
            case 80: {
              setInstallTime(input.readInt32());
              break;
            }
            case 88: {
              setAllAppCount(input.readInt32());
              break;
            }
            case 96: {
              setPaidAppCount(input.readInt32());
              break;
            }
            case 106: {
              setSdkVersion(input.readString());
              break;
            }
            case 114: {
              setNetworkCountry(input.readString());
              break;
            }
            case 122: {
              setSimCountry(input.readString());
              break;
            }
            // Field 16 as a string: 16 times eight plus 2 is 130, which no longer fits in one
            // varint byte, so on the wire it takes two.
            case 130: {
              setModel(input.readString());
              break;
            }
            // Field 17 as an embedded message: 17 times eight plus 2 is 138.
            case 138: {
              com.appspot.swisscodemonkeys.stats.Stats.StatEvent.Builder subBuilder = com.appspot.swisscodemonkeys.stats.Stats.StatEvent.newBuilder();
              // Reads the length prefix and parses exactly that many bytes into the sub-builder,
              // so the nested event cannot read past its own entry.
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the initialization check, which is harmless because StatEvent
              // has no required fields; each entry on the wire becomes one list element.
              addEvent(subBuilder.buildPartial());
              break;
            }
            // Field 18 as a varint: 18 times eight plus 0 is 144.
            case 144: {
              setServerTimestamp(input.readInt64());
              break;
            }
            case 152: {
              setSendTimestamp(input.readInt64());
              break;
            }
            case 162: {
              setManufacturer(input.readString());
              break;
            }
            case 170: {
              setHumanModel(input.readString());
              break;
            }
            // Field 22 as a string: 22 times eight plus 2 is 178.
            case 178: {
              setProduct(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional string version = 1;
      public boolean hasVersion() { return result.hasVersion(); }
      public java.lang.String getVersion() { return result.getVersion(); }
      /**
       * Every string setter rejects null and then sets the flag, so setting an empty string still
       * marks the field as present and writes it.
       */
      public Builder setVersion(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasVersion = true;
        result.version_ = value;
        return this;
      }
      /**
       * Resets the flag and restores the default instance's value, so the field reads like one
       * that was never set.
       */
      public Builder clearVersion() {
        result.hasVersion = false;
        result.version_ = getDefaultInstance().getVersion();
        return this;
      }
      
      // optional int64 timestamp = 2;
      public boolean hasTimestamp() { return result.hasTimestamp(); }
      public long getTimestamp() { return result.getTimestamp(); }
      /**
       * Sets the flag even for zero, so an explicit zero is written while an unset field is not.
       */
      public Builder setTimestamp(long value) {
        result.hasTimestamp = true;
        result.timestamp_ = value;
        return this;
      }
      /**
       * After this the timestamp is left out of the output and getTimestamp returns zero.
       */
      public Builder clearTimestamp() {
        result.hasTimestamp = false;
        result.timestamp_ = 0L;
        return this;
      }
      
      // optional string android_id = 3;
      public boolean hasAndroidId() { return result.hasAndroidId(); }
      public java.lang.String getAndroidId() { return result.getAndroidId(); }
      public Builder setAndroidId(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAndroidId = true;
        result.androidId_ = value;
        return this;
      }
      public Builder clearAndroidId() {
        result.hasAndroidId = false;
        result.androidId_ = getDefaultInstance().getAndroidId();
        return this;
      }
      
      // optional string app_name = 4;
      public boolean hasAppName() { return result.hasAppName(); }
      public java.lang.String getAppName() { return result.getAppName(); }
      public Builder setAppName(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAppName = true;
        result.appName_ = value;
        return this;
      }
      public Builder clearAppName() {
        result.hasAppName = false;
        result.appName_ = getDefaultInstance().getAppName();
        return this;
      }
      
      // optional string app_version = 5;
      public boolean hasAppVersion() { return result.hasAppVersion(); }
      public java.lang.String getAppVersion() { return result.getAppVersion(); }
      public Builder setAppVersion(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAppVersion = true;
        result.appVersion_ = value;
        return this;
      }
      public Builder clearAppVersion() {
        result.hasAppVersion = false;
        result.appVersion_ = getDefaultInstance().getAppVersion();
        return this;
      }
      
      // optional string language = 6;
      public boolean hasLanguage() { return result.hasLanguage(); }
      public java.lang.String getLanguage() { return result.getLanguage(); }
      public Builder setLanguage(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasLanguage = true;
        result.language_ = value;
        return this;
      }
      public Builder clearLanguage() {
        result.hasLanguage = false;
        result.language_ = getDefaultInstance().getLanguage();
        return this;
      }
      
      // optional string sys_version = 7;
      public boolean hasSysVersion() { return result.hasSysVersion(); }
      public java.lang.String getSysVersion() { return result.getSysVersion(); }
      public Builder setSysVersion(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSysVersion = true;
        result.sysVersion_ = value;
        return this;
      }
      public Builder clearSysVersion() {
        result.hasSysVersion = false;
        result.sysVersion_ = getDefaultInstance().getSysVersion();
        return this;
      }
      
      // optional string nscm = 8;
      public boolean hasNscm() { return result.hasNscm(); }
      public java.lang.String getNscm() { return result.getNscm(); }
      public Builder setNscm(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNscm = true;
        result.nscm_ = value;
        return this;
      }
      public Builder clearNscm() {
        result.hasNscm = false;
        result.nscm_ = getDefaultInstance().getNscm();
        return this;
      }
      
      // optional string scm = 9;
      public boolean hasScm() { return result.hasScm(); }
      public java.lang.String getScm() { return result.getScm(); }
      public Builder setScm(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasScm = true;
        result.scm_ = value;
        return this;
      }
      public Builder clearScm() {
        result.hasScm = false;
        result.scm_ = getDefaultInstance().getScm();
        return this;
      }
      
      // optional int32 install_time = 10;
      public boolean hasInstallTime() { return result.hasInstallTime(); }
      public int getInstallTime() { return result.getInstallTime(); }
      /**
       * Stores the int as given; negative values are legal and cost ten bytes on the wire.
       */
      public Builder setInstallTime(int value) {
        result.hasInstallTime = true;
        result.installTime_ = value;
        return this;
      }
      public Builder clearInstallTime() {
        result.hasInstallTime = false;
        result.installTime_ = 0;
        return this;
      }
      
      // optional int32 all_app_count = 11;
      public boolean hasAllAppCount() { return result.hasAllAppCount(); }
      public int getAllAppCount() { return result.getAllAppCount(); }
      public Builder setAllAppCount(int value) {
        result.hasAllAppCount = true;
        result.allAppCount_ = value;
        return this;
      }
      public Builder clearAllAppCount() {
        result.hasAllAppCount = false;
        result.allAppCount_ = 0;
        return this;
      }
      
      // optional int32 paid_app_count = 12;
      public boolean hasPaidAppCount() { return result.hasPaidAppCount(); }
      public int getPaidAppCount() { return result.getPaidAppCount(); }
      public Builder setPaidAppCount(int value) {
        result.hasPaidAppCount = true;
        result.paidAppCount_ = value;
        return this;
      }
      public Builder clearPaidAppCount() {
        result.hasPaidAppCount = false;
        result.paidAppCount_ = 0;
        return this;
      }
      
      // optional string sdk_version = 13;
      public boolean hasSdkVersion() { return result.hasSdkVersion(); }
      public java.lang.String getSdkVersion() { return result.getSdkVersion(); }
      public Builder setSdkVersion(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSdkVersion = true;
        result.sdkVersion_ = value;
        return this;
      }
      public Builder clearSdkVersion() {
        result.hasSdkVersion = false;
        result.sdkVersion_ = getDefaultInstance().getSdkVersion();
        return this;
      }
      
      // optional string network_country = 14;
      public boolean hasNetworkCountry() { return result.hasNetworkCountry(); }
      public java.lang.String getNetworkCountry() { return result.getNetworkCountry(); }
      public Builder setNetworkCountry(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasNetworkCountry = true;
        result.networkCountry_ = value;
        return this;
      }
      public Builder clearNetworkCountry() {
        result.hasNetworkCountry = false;
        result.networkCountry_ = getDefaultInstance().getNetworkCountry();
        return this;
      }
      
      // optional string sim_country = 15;
      public boolean hasSimCountry() { return result.hasSimCountry(); }
      public java.lang.String getSimCountry() { return result.getSimCountry(); }
      public Builder setSimCountry(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasSimCountry = true;
        result.simCountry_ = value;
        return this;
      }
      public Builder clearSimCountry() {
        result.hasSimCountry = false;
        result.simCountry_ = getDefaultInstance().getSimCountry();
        return this;
      }
      
      // optional string model = 16;
      public boolean hasModel() { return result.hasModel(); }
      public java.lang.String getModel() { return result.getModel(); }
      public Builder setModel(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasModel = true;
        result.model_ = value;
        return this;
      }
      public Builder clearModel() {
        result.hasModel = false;
        result.model_ = getDefaultInstance().getModel();
        return this;
      }
      
      // repeated StatEvent event = 17;
      public java.util.List<com.appspot.swisscodemonkeys.stats.Stats.StatEvent> getEventList() {
        // A read-only view of the list held right now; if the builder later swaps lists, on the
        // first add to an empty list or on clearEvent, this view keeps showing the old one.
        return java.util.Collections.unmodifiableList(result.event_);
      }
      /**
       * Delegates to the message, so the count includes every event added or merged so far.
       */
      public int getEventCount() { return result.getEventCount(); }
      public com.appspot.swisscodemonkeys.stats.Stats.StatEvent getEvent(int index) {
        return result.getEvent(index);
      }
      /**
       * Replaces an existing entry only; it never grows the list, so the index must already be
       * within the current count.
       */
      public Builder setEvent(int index, com.appspot.swisscodemonkeys.stats.Stats.StatEvent value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Null values are refused above, so the list never holds null.
        result.event_.set(index, value);
        return this;
      }
      public Builder setEvent(int index, com.appspot.swisscodemonkeys.stats.Stats.StatEvent.Builder builderForValue) {
        // Calls build on the given builder, which uses it up; reusing that builder afterwards
        // fails.
        result.event_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Appends one event, swapping in a growable ArrayList the first time, since the starting
       * empty list rejects adds.
       */
      public Builder addEvent(com.appspot.swisscodemonkeys.stats.Stats.StatEvent value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // An empty list here may be the immutable empty list; a fresh ArrayList makes the add
        // below possible.
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.stats.Stats.StatEvent>();
        }
        result.event_.add(value);
        return this;
      }
      /**
       * Appends the message built from the given builder; that builder is used up by the call.
       */
      public Builder addEvent(com.appspot.swisscodemonkeys.stats.Stats.StatEvent.Builder builderForValue) {
        // Same swap as in addEvent, done before building so the add below always targets an
        // ArrayList.
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.stats.Stats.StatEvent>();
        }
        result.event_.add(builderForValue.build());
        return this;
      }
      /**
       * Appends every value in order through the base builder's addAll, after making sure the
       * target list can grow.
       */
      public Builder addAllEvent(
          java.lang.Iterable<? extends com.appspot.swisscodemonkeys.stats.Stats.StatEvent> values) {
        if (result.event_.isEmpty()) {
          result.event_ = new java.util.ArrayList<com.appspot.swisscodemonkeys.stats.Stats.StatEvent>();
        }
        // The base class does the copying into this builder's own list, so later changes to values
        // do not reach the message.
        super.addAll(values, result.event_);
        return this;
      }
      /**
       * Points back to the shared immutable empty list; the next add swaps in a fresh ArrayList
       * again.
       */
      public Builder clearEvent() {
        result.event_ = java.util.Collections.emptyList();
        return this;
      }
      
      // optional int64 server_timestamp = 18;
      public boolean hasServerTimestamp() { return result.hasServerTimestamp(); }
      public long getServerTimestamp() { return result.getServerTimestamp(); }
      /**
       * Another varint timestamp; the flag makes even zero appear on the wire.
       */
      public Builder setServerTimestamp(long value) {
        result.hasServerTimestamp = true;
        result.serverTimestamp_ = value;
        return this;
      }
      public Builder clearServerTimestamp() {
        result.hasServerTimestamp = false;
        result.serverTimestamp_ = 0L;
        return this;
      }
      
      // optional int64 send_timestamp = 19;
      public boolean hasSendTimestamp() { return result.hasSendTimestamp(); }
      public long getSendTimestamp() { return result.getSendTimestamp(); }
      public Builder setSendTimestamp(long value) {
        result.hasSendTimestamp = true;
        result.sendTimestamp_ = value;
        return this;
      }
      public Builder clearSendTimestamp() {
        result.hasSendTimestamp = false;
        result.sendTimestamp_ = 0L;
        return this;
      }
      
      // optional string manufacturer = 20;
      public boolean hasManufacturer() { return result.hasManufacturer(); }
      public java.lang.String getManufacturer() { return result.getManufacturer(); }
      /**
       * Same rule as the other string setters: null throws at once and any other string, empty
       * included, is marked present.
       */
      public Builder setManufacturer(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasManufacturer = true;
        result.manufacturer_ = value;
        return this;
      }
      public Builder clearManufacturer() {
        result.hasManufacturer = false;
        result.manufacturer_ = getDefaultInstance().getManufacturer();
        return this;
      }
      
      // optional string humanmodel = 21;
      public boolean hasHumanModel() { return result.hasHumanModel(); }
      public java.lang.String getHumanModel() { return result.getHumanModel(); }
      public Builder setHumanModel(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasHumanModel = true;
        result.humanModel_ = value;
        return this;
      }
      public Builder clearHumanModel() {
        result.hasHumanModel = false;
        result.humanModel_ = getDefaultInstance().getHumanModel();
        return this;
      }
      
      // optional string product = 22;
      public boolean hasProduct() { return result.hasProduct(); }
      public java.lang.String getProduct() { return result.getProduct(); }
      /**
       * The last field, 22; writeTo emits it after every other field.
       */
      public Builder setProduct(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasProduct = true;
        result.product_ = value;
        return this;
      }
      /**
       * Restores the shared empty default, so getProduct on a cleared builder matches a fresh
       * message.
       */
      public Builder clearProduct() {
        result.hasProduct = false;
        result.product_ = getDefaultInstance().getProduct();
        return this;
      }
    }
    
    static {
      // Uses the constructor that skips initFields, so outer-class initialization can be forced
      // first.
      defaultInstance = new StatsMessage(true);
      com.appspot.swisscodemonkeys.stats.Stats.internalForceInit();
      // Runs after the assignment, so the default instance is already in place when builders
      // compare against it.
      defaultInstance.initFields();
    }
  }
}
